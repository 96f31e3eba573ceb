package im.crisp.client.internal.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import im.crisp.client.R;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.network.rest.image.CrispImage;
import im.crisp.client.internal.ui.adapter.gallery.GalleryPage;
import im.crisp.client.internal.utils.DelayedLoadingImageView;
import im.crisp.client.internal.utils.GifDecoder;
import im.crisp.client.internal.utils.RoundBackgroundDrawable;
import im.crisp.client.internal.utils.RoundImageDrawable;
import im.crisp.client.internal.utils.Theme;
import im.crisp.client.internal.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process-wide on-disk cache for avatars, link previews and GIFs, backed by a single-value
 * DiskLruCache.
 */
public final class ImageCache {

    private static final String TAG = "CrispImageCache";

    /** Crisp on-disk image cache current version. */
    private static final int CRISP_IMAGE_VERSION = 1;

    /** Crisp on-disk image cache maximum size in bytes. */
    private static final int IMAGE_CACHE_SIZE = 20971520; // 20 MB

    /** Crisp images relative path in app's internal cache directory. */
    private static final String IMAGE_CACHE_INTERNAL_PATH = "/im.crisp.client/cache/img";

    /**
     * Key prefixes; the operator key is suffixed with the user ID, preview and GIF keys with the
     * URL hash code, so URLs with equal hash codes share one entry.
     */
    private static final String AVATAR_OPERATOR_KEY = "avatar_operator_";
    private static final String AVATAR_WEBSITE_KEY = "avatar_website";
    private static final String PREVIEW_KEY = "preview_";
    private static final String GIF_KEY = "gif_";

    private static ImageCache sCache;

    /**
     * Stays null when opening the cache fails; every accessor checks for null and then behaves as
     * a cache miss.
     */
    private DiskLruCache mCache;
    /**
     * Tracks running GIF downloads so they can be cancelled together; entries are removed when a
     * task finishes or is cancelled.
     */
    private ConcurrentLinkedQueue<GIFDownloadTask> mGIFDownloadTasks = new ConcurrentLinkedQueue<>();

    /**
     * Implements Crisp on-disk image cache.
     *
     * @param context The {@link Context} where the cache is created.
     */
    private ImageCache(Context context) {
        File cacheDir = context.getCacheDir();
        try {
            String path = cacheDir.getCanonicalPath() + IMAGE_CACHE_INTERNAL_PATH;
            // Changing the version makes DiskLruCache discard entries written under the old one;
            // the single value index 0 holds the encoded image.
            mCache = DiskLruCache.open(new File(path), CRISP_IMAGE_VERSION, 1, IMAGE_CACHE_SIZE);
        } catch (IOException e) {
            // A failed open leaves mCache null, so the cache keeps working as an always-empty one.
            e.printStackTrace();
        }
    }

    /**
     * Retrieve Crisp image cache instance.
     * <p>
     * Creates the instance in case it hasn't already been created.
     *
     * @param context The {@link Context} where the cache is created.
     *
     * @return The unique instance of Crisp image cache.
     */
    public static ImageCache getInstance(Context context) {
        // Not synchronized, so the first call is expected on one thread; the first context given
        // is the one used to locate the cache directory.
        if (sCache == null) {
            sCache = new ImageCache(context);
        }
        return sCache;
    }

    /**
     * Retrieve Crisp image cache instance if it was already created.
     *
     * @return The unique instance of Crisp image cache, {@code null} if it doesn't exist yet.
     */
    public static ImageCache getInstance() {
        return sCache;
    }

    /**
     * Checks if the specified bitmap is valid or not.
     * <p>
     * Bitmaps of 1 pixel width or height aren't accepted.
     *
     * @param bitmap The bitmap to be checked.
     * @return {@code false} if bitmap is invalid, {@code true} otherwise.
     */
    private boolean isValidImage(Bitmap bitmap) {
        // A bitmap with a width or height of 0 or 1 is rejected.
        return bitmap.getHeight() > 1 && bitmap.getWidth() > 1;
    }

    /**
     * @param decoder The GIF decoder to be checked.
     * @return {@code false} if GIF decoder is invalid, {@code true} otherwise.
     */
    private boolean isValidGif(GifDecoder decoder) {
        return decoder.getHeight() > 1 && decoder.getWidth() > 1;
    }

    /**
     * Displays the operator avatar specified on the given {@link ImageView}.
     * <p>
     * If the avatar is not available at the time it is downloaded in the background, and once
     * ready, the operator avatar will be updated on the {@link ImageView}.
     *
     * @param context The {@link Context} instance.
     * @param imageView The {@link ImageView} in which the avatar will be placed.
     * @param size The desired size of the avatar.
     * @param operator The {@link Operator} owns the avatar.
     */
    public void loadOperatorAvatarBitmap(Context context, @NonNull AppCompatImageView imageView,
            int size, @NonNull Operator operator) {
        // The system operator has no avatar of its own and shares the website avatar entry.
        final boolean isSystemOperator = operator.isSystemOperator();

        // Try to get operator cached avatar
        Bitmap bitmap = isSystemOperator ?
                // 'Crisp' system operator uses website avatar
                getWebsiteAvatarBitmap() :
                getOperatorAvatarBitmap(operator);

        if (bitmap != null) {
            // Process cached operator avatar bitmap
            if(!loadBitmap(imageView, size, -1f, ImageView.ScaleType.FIT_XY, bitmap)) {
                loadAvatarPlaceholder(context, imageView, size);
            }
        } else {
            // Apply avatar placeholder while websites fetches from Crisp servers.
            loadAvatarPlaceholder(context, imageView, size);
            if (isSystemOperator) {
                // 'Crisp' system operator uses website avatar
                loadWebsiteAvatarBitmap(imageView, size);
            } else {
                // Fetch operator avatar from Crisp servers
                CrispImage.getOperatorAvatar(new CrispImage.ImageListener() {
                    @Override
                    public void onImage(Bitmap bitmap) {
                        // Invalid downloads are neither displayed nor cached, leaving the
                        // placeholder in view.
                        if (isValidImage(bitmap)) {
                            // Process fetched operator avatar bitmap
                            loadBitmap(imageView, size, -1f, ImageView.ScaleType.FIT_XY, bitmap);
                            setOperatorAvatarBitmap(bitmap, operator);
                        }
                    }

                    @Override
                    public void onImageError(Throwable throwable) {
                        // An operator avatar error falls back to the website avatar, from cache or
                        // network.
                        Log.e(TAG, throwable.toString());
                        // Load website avatar if operator's is not available
                        loadWebsiteAvatarBitmap(imageView, size);
                    }
                }, operator.userID);
            }
        }
    }

    private void loadWebsiteAvatarBitmap(final AppCompatImageView imageView, final int size) {
        // Try to get website cached avatar
        Bitmap websiteAvatarBitmap = getWebsiteAvatarBitmap();
        if (websiteAvatarBitmap != null) {
            // Process cached website avatar bitmap
            loadBitmap(imageView, size, -1f, ImageView.ScaleType.FIT_XY, websiteAvatarBitmap);
        } else {
            // Fetch website avatar from Crisp servers
            CrispImage.getWebsiteAvatar(new CrispImage.ImageListener() {
                @Override
                public void onImage(Bitmap bitmap) {
                    if (isValidImage(bitmap)) {
                        // Process fetched website avatar bitmap
                        loadBitmap(imageView, size, -1f, ImageView.ScaleType.FIT_XY, bitmap);
                        setWebsiteAvatarBitmap(bitmap);
                    }
                }

                @Override
                public void onImageError(Throwable throwable) {
                    // No fallback exists past the website avatar; the placeholder already shown
                    // stays.
                    Log.e(TAG, throwable.toString());
                }
            });
        }
    }

    /**
     * Loads the fake avatar default placeholder with the theme color.
     *
     * @param context The {@link Context} instance.
     * @param imageView The {@link ImageView} in which the placeholder will be placed.
     * @param size The desired size of the placeholder.
     */
    private void loadAvatarPlaceholder(final Context context, final AppCompatImageView imageView,
            final int size) {
        // Runs on the UI thread because callers include network callbacks.
        ThreadUtils.runOnUIThread(() -> {
            // Load avatar in a rounded color shape
            final Drawable shapeDrawable = new RoundBackgroundDrawable(
                    Theme.Color.getThemeColor().getShade600(), size);
            imageView.setBackground(shapeDrawable);

            // Load transparent "No image" bitmap into the shape
            final Bitmap noImgBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.crisp_avatar_placeholder);
            // Avatars are square, so the placeholder is scaled to size by size.
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(noImgBitmap, size, size, false);
            imageView.setImageDrawable(new RoundImageDrawable(scaledBitmap, RoundImageDrawable.CIRCLE_DRAWABLE));
        });
    }

    /**
     * Displays the preview of the specified image URL on the given {@link ImageView}.
     * <p>
     * If the preview is not cached yet, it is downloaded in the background and displayed
     * once ready.
     *
     * @param imageView The {@link ImageView} in which the image will be placed.
     * @param imageUrl The image URL of the image.
     */
    public void loadPreviewImage(final DelayedLoadingImageView imageView, final URL imageUrl) {
        final Bitmap bitmap = getPreviewBitmap(imageUrl);
        // Without a cached bitmap, the download task displays the image once it is stored.
        if (bitmap != null) {
            // Rescale bitmap to the View size
            final int contentWidth = imageView.getMeasuredWidth();
            // The measured width is 0 before layout; gallery pages still get their bitmap, while
            // preview pages show nothing in that case.
            if (imageView instanceof GalleryPage) {
                // Bitmap is centered horizontally and vertically within GalleryPage
                loadBitmap(imageView, contentWidth, imageView.getMeasuredHeight(), 0f,
                        ImageView.ScaleType.MATRIX, bitmap);
            } else if (contentWidth > 0){
                // Bitmap has a fixed height, cropped horizontally centered within PreviewPage
                loadBitmap(imageView, contentWidth, RoundImageDrawable.PREVIEW_MESSAGE_HEIGHT,
                        RoundImageDrawable.PREVIEW_MESSAGE_RADIUS, ImageView.ScaleType.CENTER_CROP, bitmap);
            }
        } else {
            PreviewDownloadTask downloadTask = new PreviewDownloadTask(imageView);
            downloadTask.execute(imageUrl);
        }
    }

    /**
     * Square variant, used for avatars.
     */
    private boolean loadBitmap(final AppCompatImageView imageView, final int scaledWidth, final float radius,
            final ImageView.ScaleType scaleType, final Bitmap bitmap) {
        return loadBitmap(imageView, scaledWidth, scaledWidth, radius, scaleType, bitmap);
    }

    /**
     * Returns synchronously whether the bitmap is valid; the drawing itself is posted to the UI
     * thread and happens later.
     */
    private boolean loadBitmap(final AppCompatImageView imageView, final int scaledWidth,
            final int scaledHeight, final float radius, final ImageView.ScaleType scaleType,
            final Bitmap bitmap) {
        final boolean isValidBitmap = isValidImage(bitmap);
        if (isValidBitmap) {
            ThreadUtils.runOnUIThread(() -> {
                // Make the View background transparent
                imageView.setBackgroundResource(android.R.color.transparent);
                // Load the rounded image
                switch (scaleType) {
                    // MATRIX is only passed for GalleryPage views, so the cast relies on that
                    // pairing.
                    case MATRIX:
                        // The gallery page lays out the bitmap itself
                        GalleryPage galleryPage = (GalleryPage) imageView;
                        galleryPage.setBitmap(bitmap);
                        break;
                    case CENTER_CROP:
                        // Scale and crop bitmap to fill the given dimensions
                        final int bitmapWidth = bitmap.getWidth();
                        final int bitmapHeight = bitmap.getHeight();
                        // Calculate the scale ratio
                        float scaleFactorX = (float) scaledWidth / bitmapWidth;
                        float scaleFactorY = (float) scaledHeight / bitmapHeight;
                        // The larger factor makes the image cover both dimensions and crop the
                        // overflow. For example a 200x100 bitmap in a 100x100 target gives factors
                        // 0.5 and 1, scale 1, crop 100x100 at offset 50, 0.
                        float scale = Math.max(scaleFactorX, scaleFactorY);
                        // Compute scaled crop rectangle size
                        Matrix matrix = new Matrix();
                        matrix.setScale(scale, scale);
                        // Crop size in source pixels, clamped to at least 1 so createBitmap never
                        // gets a zero size.
                        int desiredWidth = Math.max(1, (int) Math.floor(scaledWidth / scale));
                        int desiredHeight = Math.max(1, (int) Math.floor(scaledHeight / scale));
                        // Crop bitmap to fit within given dimensions
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
                                (bitmapWidth - desiredWidth) / 2, (bitmapHeight - desiredHeight) / 2,
                                desiredWidth, desiredHeight,
                                matrix, false);
                        // CENTER_CROP is only passed for preview pages, so the view is assumed to
                        // be a DelayedLoadingImageView.
                        DelayedLoadingImageView previewPage = (DelayedLoadingImageView) imageView;
                        RoundImageDrawable imageDrawable = new RoundImageDrawable(croppedBitmap, radius);
                        previewPage.setDrawable(imageDrawable);
                        break;
                    default:
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
                                scaledHeight, false);
                        imageView.setImageDrawable(new RoundImageDrawable(scaledBitmap, radius));
                        break;
                }
            });
        }
        return isValidBitmap;
    }

    /**
     * @param content The GIF content.
     * @param loader The GIF loader listener.
     */
    public synchronized void loadGIF(AnimationContent content, final GIFLoaderListener loader) {
        URL url = content.getUrl();
        if (url == null) {
            loader.onGIFError();
            return;
        }

        GifDecoder decoder = getGIF(url);
        if (decoder != null) {
            loader.onGIFLoaded(decoder);
            return;
        }

        GIFDownloadTask task = new GIFDownloadTask(loader);
        mGIFDownloadTasks.add(task);
        task.execute(url);
    }

    private synchronized void onGIFDownloadTaskFinished(GIFDownloadTask task) {
        mGIFDownloadTasks.remove(task);
    }

    /**
     * Cancels all pending GIF download tasks.
     */
    public synchronized void cancelPendingGIFDownloads() {
        Iterator<GIFDownloadTask> iterator = mGIFDownloadTasks.iterator();
        while (iterator.hasNext()) {
            // Tasks that can no longer be cancelled stay queued until their own completion removes
            // them.
            if (iterator.next().cancel(true)) {
                iterator.remove();
            }
        }
    }

    private Bitmap getOperatorAvatarBitmap(Operator operator) {
        return getBitmap(AVATAR_OPERATOR_KEY + operator.userID);
    }

    private Bitmap getWebsiteAvatarBitmap() {
        return getBitmap(AVATAR_WEBSITE_KEY);
    }

    private Bitmap getPreviewBitmap(URL imageUrl) {
        // Keys use the URL hash code, not the URL itself.
        return getBitmap(PREVIEW_KEY + imageUrl.hashCode());
    }

    private Bitmap getBitmap(String key) {
        try {
            // The snapshot is closed once the bitmap is decoded.
            DiskLruCache.Snapshot snapshot = (mCache != null) ? mCache.get(key) : null;
            if (snapshot == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(snapshot.getInputStream(0));
            } finally {
                snapshot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean setOperatorAvatarBitmap(Bitmap bitmap, Operator operator) {
        return setBitmap(bitmap, AVATAR_OPERATOR_KEY + operator.userID);
    }

    private boolean setWebsiteAvatarBitmap(Bitmap bitmap) {
        return setBitmap(bitmap, AVATAR_WEBSITE_KEY);
    }

    /**
     * Forcibly resets the current cached website avatar, ensures to call
     * {@link #loadOperatorAvatarBitmap(Context, AppCompatImageView, int, Operator)} right after
     * to make sure the cache refresh actually occurs.
     *
     * @return {@code true} when website avatar was reset, {@code false} otherwise.
     */
    public boolean resetWebsiteAvatarBitmap() {
        return removeBitmap(AVATAR_WEBSITE_KEY);
    }

    private void removePreviewBitmap(URL imageUrl) {
        removeBitmap(PREVIEW_KEY + imageUrl.hashCode());
    }

    private boolean setBitmap(Bitmap bitmap, String key) {
        try {
            // edit returns null while another edit of the same key is in progress, which is
            // reported as false.
            DiskLruCache.Editor editor = (mCache != null) ? mCache.edit(key) : null;
            if (editor == null) {
                return false;
            }
            OutputStream outputStream = editor.newOutputStream(0);
            // PNG ignores the quality value; it keeps the bitmap lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            editor.commit();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean removeBitmap(String key) {
        try {
            return mCache != null && mCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private GifDecoder getGIF(URL url) {
        try {
            DiskLruCache.Snapshot snapshot = (mCache != null) ?
                    mCache.get(GIF_KEY + url.hashCode()) : null;

            if (snapshot == null) {
                return null;
            }

            try {
                GifDecoder decoder = new GifDecoder();
                final InputStream inputStream = snapshot.getInputStream(0);
                Log.d(TAG, "GIF: Trying to decode GIF from " + url);
                // The whole stream is handed to the decoder with available() as its length hint.
                int decoderStatus = decoder.read(inputStream, inputStream.available());
                // 0: decoded, 1: decoding error, 2: unable to open
                switch (decoderStatus) {
                    case 0:
                        return decoder;
                    case 1:
                        Log.e(TAG, "GIF: Error decoding " + url);
                        break;
                    case 2:
                        Log.e(TAG, "GIF: Unable to open " + url);
                        break;
                }
            } finally {
                snapshot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean removeGIF(URL url) {
        try {
            return mCache != null && mCache.remove(GIF_KEY + url.hashCode());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static final class PreviewDownloadTask extends AsyncTask<URL, Integer, URL> {

        private final WeakReference<DelayedLoadingImageView> imageView;

        private PreviewDownloadTask(DelayedLoadingImageView imageView) {
            this.imageView = new WeakReference<>(imageView);
        }

        @Override
        protected URL doInBackground(URL... params) {
            URL imageUrl = params[0];

            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            DiskLruCache.Editor editor = null;

            try {
                ImageCache cache = ImageCache.getInstance();

                // Opening the editor first means a concurrent download of the same key finds it
                // busy and stops without fetching.
                editor = (cache.mCache != null) ?
                        cache.mCache.edit(PREVIEW_KEY + imageUrl.hashCode()) : null;
                if (editor == null) {
                    return null;
                }
                outputStream = editor.newOutputStream(0);

                connection = (HttpURLConnection) imageUrl.openConnection();
                connection.connect();

                // Any status other than 200 returns null without committing, so no entry is
                // written.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();

                    int length;
                    byte[] buffer = new byte[4096];

                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }

                    editor.commit();
                    return imageUrl;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (editor != null) {
                        editor.abortUnlessCommitted();
                    }
                } catch (IOException ignored) { }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(URL imageUrl) {
            if (imageUrl != null) {
                ImageCache cache = ImageCache.getInstance();
                Bitmap bitmap = cache.getPreviewBitmap(imageUrl);
                if (bitmap != null) {
                    // A stored image too small to display is removed so it is fetched again on the
                    // next request.
                    if (cache.isValidImage(bitmap)) {
                        DelayedLoadingImageView imageView = this.imageView.get();
                        if (imageView != null) {
                            // Rescale bitmap to the View size
                            final int contentWidth = imageView.getMeasuredWidth();
                            if (imageView instanceof GalleryPage) {
                                // Bitmap is centered horizontally and vertically within GalleryPage
                                cache.loadBitmap(imageView, contentWidth, imageView.getMeasuredHeight(),
                                        0f, ImageView.ScaleType.MATRIX, bitmap);
                            } else if (contentWidth > 0){
                                // Bitmap has a fixed height, cropped horizontally centered within PreviewPage
                                cache.loadBitmap(imageView, contentWidth,
                                        RoundImageDrawable.PREVIEW_MESSAGE_HEIGHT,
                                        RoundImageDrawable.PREVIEW_MESSAGE_RADIUS,
                                        ImageView.ScaleType.CENTER_CROP, bitmap);
                            }
                        }
                    } else {
                        cache.removePreviewBitmap(imageUrl);
                    }
                }
            }
        }
    }

    private static final class GIFDownloadTask extends AsyncTask<URL, Integer, URL> {

        private final GIFLoaderListener listener;

        private GIFDownloadTask(GIFLoaderListener listener) {
            this.listener = listener;
        }

        @Override
        protected URL doInBackground(URL... params) {
            URL imageUrl = params[0];

            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            DiskLruCache.Editor editor = null;

            try {
                ImageCache cache = ImageCache.getInstance();

                editor = (cache.mCache != null) ?
                        cache.mCache.edit(GIF_KEY + imageUrl.hashCode()) : null;
                if (editor == null) {
                    return null;
                }
                outputStream = editor.newOutputStream(0);

                connection = (HttpURLConnection) imageUrl.openConnection();
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();

                    int length;
                    byte[] buffer = new byte[4096];

                    while ((length = inputStream.read(buffer)) != -1) {
                        // On cancellation the partial entry is returned without commit;
                        // onCancelled receives the URL and removes the key.
                        if (isCancelled()) {
                            return imageUrl;
                        }
                        outputStream.write(buffer, 0, length);
                    }

                    editor.commit();
                    return imageUrl;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (editor != null) {
                        editor.abortUnlessCommitted();
                    }
                } catch (IOException ignored) { }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(URL url) {
            final ImageCache cache = ImageCache.getInstance();
            // Removed from the tracking queue first so cancelPendingGIFDownloads no longer sees a
            // finished task.
            cache.onGIFDownloadTaskFinished(this);

            if (url == null) {
                listener.onGIFError();
                return;
            }

            GifDecoder decoder = cache.getGIF(url);
            if (decoder == null) {
                listener.onGIFError();
                return;
            }

            // A GIF that decodes but is too small is reported as an error and removed so the next
            // load downloads it again.
            if (!cache.isValidGif(decoder)) {
                listener.onGIFError();
                cache.removeGIF(url);
                return;
            }

            listener.onGIFLoaded(decoder);
        }

        @Override
        protected void onCancelled(URL url) {
            final ImageCache cache = ImageCache.getInstance();
            cache.onGIFDownloadTaskFinished(this);
            listener.onGIFError();

            if (url != null) {
                cache.removeGIF(url);
            }
        }
    }

    /**
     * A callback interface for GIF cache retrieval.
     */
    public interface GIFLoaderListener {

        /**
         * Called when GIF has successfully been loaded and has been decoded properly.
         *
         * @param decoder The loaded GIF decoder.
         */
        void onGIFLoaded(GifDecoder decoder);

        /**
         * Called if anything went wrong during the GIF loading or the GIF decoding.
         */
        void onGIFError();
    }

}
