package im.crisp.app.utils.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The type of the default request options that {@link GlideRequests} holds.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
