/*
 * Markwon plugin that attaches a ripple-drawing link movement method to rendered text. The
 * constructor builds one RippleLinkMovementMethod from the given view. configure tells the core
 * plugin that the movement method is set explicitly. afterSetText then installs that same instance
 * on the TextView after each render.
 */
package im.crisp.common.markdown.link;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.core.CorePlugin;

/**
 * Markdown custom movement method plugin.
 */
public final class CrispMovementMethodPlugin extends AbstractMarkwonPlugin {

    @NonNull
    private final RippleLinkMovementMethod movementMethod;

    /**
     * Create a movement method plugin for the provided {@link View}.
     *
     * @param view {@link View}
     * @return {@link CrispMovementMethodPlugin}
     */
    @NonNull
    public static CrispMovementMethodPlugin create(@NonNull View view) {
        return new CrispMovementMethodPlugin(view);
    }

    private CrispMovementMethodPlugin(@NonNull View view) {
        movementMethod = new RippleLinkMovementMethod(view);
    }

    @Override
    public void configure(@NonNull MarkwonPlugin.Registry registry) {
        registry.require(CorePlugin.class).hasExplicitMovementMethod(true);
    }

    @Override
    public void afterSetText(@NonNull TextView textView) {
        // With a transparent highlight, no tint covers a pressed link, so the ripple on the view
        // is the visible pressed feedback.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(movementMethod);
    }

}
