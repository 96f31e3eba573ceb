// Stand-in for the BlurView 2.x library (not served by the reachable registries): the library's
// default BlurAlgorithm; it draws no blur.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
