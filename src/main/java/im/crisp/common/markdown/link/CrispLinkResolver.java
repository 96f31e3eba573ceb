package im.crisp.common.markdown.link;

import android.view.View;

import androidx.annotation.NonNull;

import im.crisp.common.utils.IntentUtils;

import io.noties.markwon.LinkResolver;

/**
 * Markdown custom link resolver.
 */
public final class CrispLinkResolver implements LinkResolver {

    /**
     * Opens the provided URL externally.
     *
     * @param view {@link View}
     * @param url  {@link String} url to be resolved
     */
    @Override
    public void resolve(View view, @NonNull String url) {
        // Every link tap leaves the app through an external intent; nothing is handled in place.
        IntentUtils.openExternalUrl(view.getContext(), url);
    }

}
