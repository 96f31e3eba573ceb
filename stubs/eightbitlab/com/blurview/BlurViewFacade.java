// Stand-in for the BlurView 2.x library (not served by the reachable registries): the settings
// chain that BlurView.setupWith returns.
package eightbitlab.com.blurview;

public interface BlurViewFacade {
    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setBlurEnabled(boolean enabled);
}
