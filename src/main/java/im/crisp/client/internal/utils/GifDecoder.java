/*
 * Builds Glide's standard GIF decoder for use outside a Glide request.
 */
package im.crisp.client.internal.utils;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

/**
 * GIF decoder over Glide's, whose read(InputStream, int) returns 0 when decoded, 1 on a format
 * error and 2 when the stream cannot be opened. Frames are allocated without a shared pool.
 */
public final class GifDecoder extends StandardGifDecoder {

    public GifDecoder() {
        // GifBitmapProvider takes frame bitmaps from this adapter, which keeps nothing returned to
        // it.
        super(new GifBitmapProvider(new BitmapPoolAdapter()));
    }
}
