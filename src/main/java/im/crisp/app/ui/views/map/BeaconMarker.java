/*
 * Defines an osmdroid marker whose icon draws nothing, so what shows on the map is its
 * BeaconInfoWindow, which the constructor opens at once. The marker stores a cluster count and
 * treats any count above one as a cluster. It places the window at an offset scaled by the ripple
 * size for its kind, rotated by the marker bearing, and it redraws the window on each map draw.
 */
package im.crisp.app.ui.views.map;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.osmdroid.util.RectL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;

/**
 * This is a customized {@link Marker} with custom display offset based on dynamic cluster size.
 */
public class BeaconMarker extends Marker {

    private final int clusterCount;

    public BeaconMarker(final MapView mapView) {
        this(mapView, 1, null);
    }

    public BeaconMarker(final MapView mapView, int clusterCount, @Nullable Runnable onDotClicked) {
        super(mapView);
        this.clusterCount = clusterCount;
        // The icon is anchored at the top edge and the info window at mid-height; the map does not
        // pan when the marker is tapped, and the marker is flat, so draw() rotates by the bearing
        // alone.
        mAnchorV = 0.0f;
        mIWAnchorV = 0.5f;
        mPanToView = false;
        mFlat = true;
        // An empty icon rather than null, because draw() returns early when mIcon is null.
        mIcon = new EmptyDrawable();
        mInfoWindow = new BeaconInfoWindow(mapView, onDotClicked);
        // Show info window immediately, don't wait for marker click
        showInfoWindow();
    }

    public final int getClusterCount() {
        return this.clusterCount;
    }

    public final boolean isCluster() {
        // A count of 1, the default, or any smaller value marks a single beacon.
        return this.clusterCount > 1;
    }

    @Override
    public void showInfoWindow() {
        if (mInfoWindow == null)
            return;

        // The offset is the anchor difference times the ripple size; with the V anchors set here,
        // offsetY = ripple × 0.5, for example 41px for an 82px cluster ripple.
        float ripple = BeaconInfoWindow.getSize(this);

        int offsetX = (int) (ripple * (mIWAnchorU - mAnchorU));
        int offsetY = (int) (ripple * (mIWAnchorV - mAnchorV));

        // With a non-zero bearing, the offset is rotated about the origin by minus the bearing, so
        // the window follows the rotated marker.
        if (mBearing == 0) {
            mInfoWindow.open(this, mPosition, offsetX, offsetY);
        } else {
            double angleCos = Math.cos(-mBearing * Math.PI / 180);
            double angleSin = Math.sin(-mBearing * Math.PI / 180);

            int offsetX2 = (int) RectL.getRotatedX(offsetX, offsetY, 0, 0, angleCos, angleSin);
            int offsetY2 = (int) RectL.getRotatedY(offsetX, offsetY, 0, 0, angleCos, angleSin);

            mInfoWindow.open(this, mPosition, offsetX2, offsetY2);
        }
    }

    @Override
    public void draw(final Canvas canvas, final Projection projection) {
        // Disabled markers draw neither the icon nor the info window.
        if (mIcon == null || !isEnabled()) {
            return;
        }

        final Point position = mPositionPixels;
        projection.toPixels(mPosition, position);

        // A flat marker rotates only by its bearing; otherwise the map orientation is subtracted
        // as well.
        final float orientation = (mFlat ? -mBearing : -projection.getOrientation() - mBearing);

        drawAt(canvas, position.x, position.y, orientation);

        // On each pass the info window is redrawn after the icon while it is shown.
        if (isDisplayed() && isInfoWindowShown()) {
            mInfoWindow.draw();
        }
    }

    /**
     * Icon that draws nothing and reports TRANSPARENT, so the marker itself stays invisible.
     */
    private static final class EmptyDrawable extends Drawable {
        @Override
        public void draw(@NonNull Canvas canvas) {
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }
    }
}
