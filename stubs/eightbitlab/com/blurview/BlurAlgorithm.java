// Stand-in for the BlurView 2.x library (not served by the reachable registries): the blur step
// that BlurView.setupWith takes. No blur is drawn here.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
