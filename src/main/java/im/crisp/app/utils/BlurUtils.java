/*
 * Builds the RenderScript-based blur for a BlurView from the context of the view that hosts it.
 */
package im.crisp.app.utils;

import android.view.View;

import androidx.annotation.NonNull;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.RenderScriptBlur;

public final class BlurUtils {

    /**
     * Blur step for a BlurView placed in the given item view.
     */
    @NonNull
    public static BlurAlgorithm getBlurAlgorithm(@NonNull View itemView) {
        // A new algorithm object comes back on every call; none is shared between item views.
        return new RenderScriptBlur(itemView.getContext());
    }
}
