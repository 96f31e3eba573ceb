/*
 * Builds the osmdroid info window that renders each BeaconMarker: a dot view (mCount) with a
 * looping ripple animation behind it. The constructor lets the superclass inflate view_map_marker,
 * looks up the ripple and count views, caches pixel sizes in static fields shared by all
 * instances, and loads a per-instance animation. onOpen sizes both views according to whether the
 * marker is a cluster, shows the cluster count, starts the ripple and attaches the click runnable;
 * onClose removes the listener and stops the animation, and onDetach drops the view references.
 * The static getSize and getMaxSize expose the cached ripple sizes, which stay 0 until the first
 * instance has been built.
 */
package im.crisp.app.ui.views.map;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import im.crisp.app.R;
import im.crisp.common.utils.EnvironmentUtils;

import java.util.Locale;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class BeaconInfoWindow extends InfoWindow {

    /**
     * Optional; when it is null, the dot gets no click listener.
     */
    private final Runnable mOnClickRunnable;

    private Animation mRippleAnim;
    private View mRipple;
    private AppCompatTextView mCount;

    private static final int DEFAULT_RIPPLE_SIZE_DP = 28;
    private static final int DEFAULT_DOT_SIZE_DP = 8;
    private static final int CLUSTER_RIPPLE_SIZE_DP = 82;
    private static final int CLUSTER_DOT_SIZE_DP = 32;

    /**
     * Pixel sizes are computed once from the first context seen and are then reused by every
     * instance.
     */
    private static boolean sPxSizesSet;
    private static int sDefaultRippleSizePx;
    private static int sDefaultDotSizePx;
    private static int sClusterRippleSizePx;
    private static int sClusterDotSizePx;

    public BeaconInfoWindow(@NonNull MapView mapView, @Nullable Runnable onClickRunnable) {
        this(R.layout.view_map_marker, mapView, onClickRunnable);
    }

    private BeaconInfoWindow(int layoutResId, @NonNull MapView mapView, @Nullable Runnable onClickRunnable) {
        super(layoutResId, mapView);

        Context context = mapView.getContext();

        this.mRipple = mView.findViewById(R.id.ripple);
        this.mCount = mView.findViewById(R.id.count);

        this.mOnClickRunnable = onClickRunnable;

        // Must run before getSize returns non-zero values; BeaconMarker builds this window before
        // it calls showInfoWindow.
        initPxSizes(context);
        loadRippleAnimation(context);
    }

    private static void initPxSizes(@Nullable Context context) {
        if (!sPxSizesSet) {
            sDefaultRippleSizePx = EnvironmentUtils.dpToPx(context, DEFAULT_RIPPLE_SIZE_DP);
            sDefaultDotSizePx = EnvironmentUtils.dpToPx(context, DEFAULT_DOT_SIZE_DP);
            sClusterRippleSizePx = EnvironmentUtils.dpToPx(context, CLUSTER_RIPPLE_SIZE_DP);
            sClusterDotSizePx = EnvironmentUtils.dpToPx(context, CLUSTER_DOT_SIZE_DP);
            sPxSizesSet = true;
        }
    }

    @Override
    public void onOpen(Object o) {
        // The object is cast without a check, so open() must be given a BeaconMarker;
        // BeaconMarker.showInfoWindow passes itself.
        BeaconMarker marker = (BeaconMarker) o;

        FrameLayout.LayoutParams rippleLayoutParams = (FrameLayout.LayoutParams) mRipple.getLayoutParams();
        FrameLayout.LayoutParams countLayoutParams = (FrameLayout.LayoutParams) mCount.getLayoutParams();

        // A cluster gets an 82dp ripple and a 32dp dot wide enough for the count; a single beacon
        // gets a 28dp ripple and a plain 8dp dot with no text.
        if (marker.isCluster()) {
            rippleLayoutParams.width = rippleLayoutParams.height = sClusterRippleSizePx;
            countLayoutParams.width = countLayoutParams.height = sClusterDotSizePx;
            // The count is formatted with the default locale, so its digits follow the user's
            // number system.
            mCount.setText(String.format(Locale.getDefault(), "%d", marker.getClusterCount()));
        } else {
            rippleLayoutParams.width = rippleLayoutParams.height = sDefaultRippleSizePx;
            countLayoutParams.width = countLayoutParams.height = sDefaultDotSizePx;
            mCount.setText(null);
        }

        startRippleAnimation();

        if (mOnClickRunnable != null) {
            // The listener is attached on each open and removed again in onClose.
            mCount.setOnClickListener(view -> mOnClickRunnable.run());
        }
    }

    @Override
    public void onClose() {
        mCount.setOnClickListener(null);
        stopRippleAnimation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once these references are cleared, onOpen and onClose must not run again on this
        // instance.
        mRipple = null;
        mCount = null;
        mRippleAnim = null;
    }

    private void loadRippleAnimation(@Nullable Context context) {
        mRippleAnim = AnimationUtils.loadAnimation(context, R.anim.map_marker_ripple);

        // The ripple repeats until onClose calls clearAnimation.
        mRippleAnim.setRepeatCount(Animation.INFINITE);
        // De-sync the ripple animation
        mRippleAnim.setStartOffset((long) (Math.random() * 1000));
    }

    private void startRippleAnimation() {
        mRipple.startAnimation(mRippleAnim);
    }

    private void stopRippleAnimation() {
        mRipple.clearAnimation();
    }

    /**
     * Returns the ripple size in pixels for the marker's kind, or 0 before any window has been
     * constructed.
     */
    public static int getSize(@NonNull BeaconMarker marker) {
        return marker.isCluster() ? sClusterRippleSizePx : sDefaultRippleSizePx;
    }

    public static int getMaxSize() {
        return sClusterRippleSizePx;
    }
}
