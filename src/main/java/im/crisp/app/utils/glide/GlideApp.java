/*
 * Hands out GlideRequests bound to the lifecycle of an activity or a fragment, all through one
 * shared RequestManagerRetriever.
 */
package im.crisp.app.utils.glide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * The app's Glide entry point: like Glide.with, bound to the caller's lifecycle, but it hands out
 * {@link GlideRequests}.
 */
public final class GlideApp {

    /**
     * The GlideRequests::new factory makes every manager this retriever creates a GlideRequests,
     * which is why the casts below hold.
     */
    private static final RequestManagerRetriever retriever = new RequestManagerRetriever(GlideRequests::new);

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) retriever.get(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) retriever.get(fragment);
    }
}
