package im.crisp.app.ui.adapter.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * Dynamic image viewer.
 *
 * The image is loaded once the view has been measured, then drawn as a scaled bitmap
 * positioned through the image matrix (scale type MATRIX), allowing zoom and pan gestures.
 */
public final class GalleryPage extends FrameLayout {
    /**
     * Upper byte size of a scaled bitmap; larger zoom steps are dropped rather than drawn.
     */
    private static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024; // max. 100 MB

    private static final int FIT_HORIZONTAL = 0; // Bitmap fits the view width
    private static final int FIT_VERTICAL = 1; // Bitmap fits the view height
    /**
     * Computed once from the first context and shared by all pages; zero means not yet computed.
     */
    private static int CONTROLS_VERTICAL_HEIGHT;

    /**
     * Listener for page updates.
     */
    public interface GalleryPageListener {
        /**
         * Notify page updated.
         * @param position of page in slider
         * @param offset vertical margin around the fitted bitmap
         */
        void onPageUpdated(int position, int offset);

        /**
         * Notify page zoom gesture started.
         * @param sender this view
         */
        void onZoomStarted(GalleryPage sender);
    }

    /**
     * Listen to scale gestures.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Display zoom control
            if (!zoomFreed) {
                // The first pinch unlocks panning and tells the listener that zooming began.
                freeZoom();
            }

            // Compute zoom ratio
            final float ratio = previousRatio * scaleGestureDetector.getScaleFactor();

            // Limit scale
            final float boundedRatio = Math.max(zoomMinRatio, Math.min(ratio, zoomMaxRatio));

            // Update zoom
            updateZoom(boundedRatio, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            return true;
        }
    }

    /**
     * Listen to pan gestures.
     */
    private class PanListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent previousEvent, MotionEvent currentEvent, float dX, float dY) {
            updatePosition(dX, dY);

            return true;
        }
    }

    private int position;
    private WeakReference<GalleryPageListener> listener;

    private ShimmerFrameLayout shimmerLayout;
    private AppCompatImageView imgView;

    private GestureDetector panDetector;
    private ScaleGestureDetector scaleDetector;

    private RequestManager glideManager;
    private String imageToLoad;
    private CustomTarget<Bitmap> imageTarget;

    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean imageLoaded;

    // View dimensions, used to compute the zoom ratios and check for panning bounds
    private int viewWidth;
    private int viewHeight;
    // Vertical space available in view
    // omit the surrounding space reserved to controls (navigation...)
    private int fitAvailableHeight;
    // Axis the bitmap fits on, one of FIT_* constants
    private int fitDimension;

    private float zoomMaxRatio;
    private float zoomMinRatio;
    private float fitRatio;

    private float previousRatio;
    private float previousOffsetX;
    private float previousOffsetY;

    /**
     * Flag to indicate whether zoom actions have started or not.
     */
    private boolean zoomFreed;

    public GalleryPage(final Context context) {
        this(context, null);
    }

    public GalleryPage(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryPage(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * First loading of view, create inner views
     * @param context of app
     */
    private void init(final Context context) {
        // Pre-calculate layout dimension
        if (CONTROLS_VERTICAL_HEIGHT == 0) {
            // Vertical space reserved for the surrounding controls, 80 dp.
            CONTROLS_VERTICAL_HEIGHT = EnvironmentUtils.dpToPx(context, 80);
        }

        // Inflate inner view
        final View root = inflate(context, R.layout.row_gallery, this);
        shimmerLayout = root.findViewById(R.id.shimmer);
        imgView = root.findViewById(R.id.img);

        initGestureDetectors(context);
    }

    /**
     * Load bitmap once dimension retrieved.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Loading waits for a measure so the view size used by computeZoomRatios is known; it runs
        // once per loadImage call.
        if (imageToLoad == null || imageLoaded) {
            return;
        }

        // Cancels any earlier request for this page before starting the new one.
        glideManager.clear(imageTarget);
        setPlaceholder(true);

        imageTarget = glideManager.asBitmap()
                .load(ImageUtils.urlFor(imageToLoad))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // Resources that fail the validity check are ignored, leaving the shimmer
                        // placeholder showing.
                        if (ImageUtils.isValidResource(resource)) {
                            setBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        applyPlaceholder();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        applyPlaceholder();
                    }
                });
    }

    /**
     * Set position of page.
     * @param position of page in gallery
     */
    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * Listen to bitmap transforms events.
     * @param listener bind to events
     */
    public void setListener(final WeakReference<GalleryPageListener> listener) {
        this.listener = listener;
    }

    /**
     * Request loading of the image, done once the view has been measured.
     * @param url of image to load
     * @param glideManager to use for loading
     */
    public void loadImage(@NonNull final String url, @NonNull final RequestManager glideManager) {
        this.glideManager = glideManager;
        this.imageToLoad = url;
        // Clearing the flag makes the next measure start a new load.
        this.imageLoaded = false;
    }

    private void applyPlaceholder() {
        setPlaceholder(false);
        hideShimmer();
    }

    private void setPlaceholder(final boolean withLoader) {
        imgView.setImageResource(R.drawable.img_placeholder_icon);
        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if (withLoader) {
            showShimmer();
        }

        notifyImageUpdated();
    }

    /**
     * Define the bitmap to display.
     * @param bitmap fetched bitmap
     */
    private void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;

        // Position image through its matrix
        imgView.setScaleType(ImageView.ScaleType.MATRIX);

        // Compute values to handle move and scale of the view
        computeZoomRatios();

        // Hide loading shimmer
        hideShimmer();

        // Compute the best starting point, resetting scale
        resetZoom();

        notifyImageUpdated();
    }

    private void showShimmer() {
        // Hiding first restarts the shimmer animation if it was already running.
        if (shimmerLayout.isShimmerVisible()) {
            shimmerLayout.hideShimmer();
        }
        shimmerLayout.showShimmer(true);
    }

    private void hideShimmer() {
        shimmerLayout.hideShimmer();
    }

    /**
     * Calculate the ratio needed to manipulate bitmap
     * BEFORE drawing.
     */
    private void computeZoomRatios() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Height left for the fitted bitmap once the controls are excluded; fitRatio and the
        // initial vertical offset use it.
        fitAvailableHeight = viewHeight - CONTROLS_VERTICAL_HEIGHT;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // Fit is the ratio making the whole bitmap visible in the space available besides controls
        // min zoom fits the bitmap in the whole view, max zoom shows the bitmap at full size
        // fit-dimension is the axis the bitmap fits on at min zoom
        fitRatio = Math.min((float) viewWidth / bitmapWidth, (float) fitAvailableHeight / bitmapHeight);

        // Zoom is only possible when the bitmap is larger than the available space
        if (fitRatio < 1f) {
            zoomMinRatio = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
            // Exact float comparison picks the axis that produced the minimum; a tie chooses
            // horizontal.
            fitDimension = zoomMinRatio == (float) viewWidth / bitmapWidth ? FIT_HORIZONTAL : FIT_VERTICAL;
            zoomMaxRatio = Math.max((float) bitmapWidth / viewWidth, (float) bitmapHeight / viewHeight);
        }
    }

    /**
     * Zoom fit max size with shift to fill view.
     * We're resetting the offset.
     */
    public void resetZoom() {
        zoomFreed = false;
        setTouchListeners();
        previousRatio = fitRatio;

        // Scale bitmap
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(previousRatio, previousRatio);

        // Create scaled bitmap
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, scaleMatrix, false);
        imgView.setImageBitmap(scaledBitmap);

        // Set reference offset (origin)
        previousOffsetX = (viewWidth - bitmapWidth * previousRatio) / 2f;
        previousOffsetY = (fitAvailableHeight - bitmapHeight * previousRatio) / 2f;

        // Apply offset
        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(previousOffsetX, previousOffsetY);
        imgView.setImageMatrix(translateMatrix);

        // Mark image as loaded so that it is not loaded again on measure
        imageLoaded = true;
    }

    /**
     * Allow panning the image and notify listener that zoom started.
     */
    private void freeZoom() {
        zoomFreed = true;
        setTouchListeners();
        // setListener must have been called before any zoom, otherwise this dereferences null.
        final GalleryPageListener listener = this.listener.get();
        if (listener != null) {
            listener.onZoomStarted(this);
        }
    }

    /**
     * Update view scale.
     * @param ratio of zoom
     * @param cX zoom center reference (current pinch)
     * @param cY zoom center reference (current pinch)
     */
    private void updateZoom(float ratio, float cX, float cY) {
        // Scale bitmap
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratio, ratio);

        try {
            // Scaled size grows with the square of the ratio, so large zooms can exceed the limit
            // quickly. It is computed before the scaled bitmap is created.
            long availableSize = (long) Math.round(bitmapWidth * ratio) * Math.round(bitmapHeight * ratio)
                    * (bitmap.getByteCount() / ((long) bitmapWidth * bitmapHeight));
            if (availableSize > MAX_BITMAP_SIZE) {
                throw new RuntimeException("Canvas will not draw "
                        + availableSize + "B large bitmap (max: " + MAX_BITMAP_SIZE + "B).");
            }

            // Create scaled bitmap
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, scaleMatrix, false);

            // Draw scaled bitmap
            imgView.setImageBitmap(scaledBitmap);

            // compute offset required to keep the pinch focus point at the same place
            int gestureOffsetX = (int) (cX - previousOffsetX);
            int gestureOffsetY = (int) (cY - previousOffsetY);

            // Scales the focus distance from the image origin by new/old ratio and shifts the
            // origin by the difference so the pinch point stays under the fingers.
            float anchorX = previousOffsetX - ((int) (gestureOffsetX / previousRatio * ratio) - gestureOffsetX);
            float anchorY = previousOffsetY - ((int) (gestureOffsetY / previousRatio * ratio) - gestureOffsetY);

            // Only the fitted axis is clamped so the bitmap keeps covering the view on that axis;
            // the other axis is free.
            switch (fitDimension) {
                case FIT_HORIZONTAL: { // Fully sized on x axis
                    int min_x = viewWidth - (int) (ratio * bitmapWidth);
                    if (anchorX < min_x) {
                        anchorX = min_x;
                    } else if (anchorX > 0) {
                        anchorX = 0;
                    }
                    break;
                }
                case FIT_VERTICAL: { // Fully sized on y axis
                    int min_y = viewHeight - (int) (ratio * bitmapHeight);
                    if (anchorY < min_y) {
                        anchorY = min_y;
                    } else if (anchorY > 0) {
                        anchorY = 0;
                    }
                    break;
                }
            }

            // Apply image offset matrix
            Matrix translateMatrix = new Matrix();
            translateMatrix.setTranslate(anchorX, anchorY);
            imgView.setImageMatrix(translateMatrix);

            previousRatio = ratio;
            previousOffsetX = anchorX;
            previousOffsetY = anchorY;

        } catch (OutOfMemoryError | RuntimeException e) {
            // Out-of-memory and oversized results keep the previous ratio and offset, so the next
            // gesture continues from the last good state.
            Log.i("GALLERY", "Scale event dropped, caused by " + e);
        }
    }

    /**
     * Update view translation.
     * @param moveX offset x to translate
     * @param moveY offset Y to translate
     */
    private void updatePosition(final float moveX, final float moveY) {
        // Scroll distances are reversed to move the image with the finger.
        float anchorX = previousOffsetX - moveX;
        float anchorY = previousOffsetY - moveY;

        final int scaledWidth = (int) (bitmapWidth * previousRatio);
        final int scaledHeight = (int) (bitmapHeight * previousRatio);

        // bitmap smaller than view: keep it inside the view
        if (scaledWidth < viewWidth) {
            if (anchorX <= 0) {
                anchorX = 0;
            } else if (anchorX > viewWidth - scaledWidth) {
                anchorX = viewWidth - scaledWidth;
            }
        } else if (anchorX >= 0) {
            // bitmap larger than view: keep the view covered
            anchorX = 0;
        } else if (anchorX < (viewWidth - scaledWidth)) {
            anchorX = viewWidth - scaledWidth;
        }

        // bitmap smaller than view: keep it inside the view
        if (scaledHeight < viewHeight) {
            if (anchorY <= 0) {
                anchorY = 0;
            } else if (anchorY > viewHeight - scaledHeight) {
                anchorY = viewHeight - scaledHeight;
            }
        } else if (anchorY >= 0) {
            // bitmap larger than view: keep the view covered
            anchorY = 0;
        } else if (anchorY < (viewHeight - scaledHeight)) {
            anchorY = viewHeight - scaledHeight;
        }

        // Apply image offset matrix
        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(anchorX, anchorY);
        imgView.setImageMatrix(translateMatrix);

        previousOffsetX = anchorX;
        previousOffsetY = anchorY;
    }

    private void notifyImageUpdated() {
        // The listener reference must be set before the first image update.
        final GalleryPageListener listener = this.listener.get();
        if (listener == null) {
            return;
        }

        int verticalMargin = 0;
        if (bitmap != null) {
            // Vertical margin around the fitted bitmap, zero until a bitmap exists, e.g. (1340 −
            // 1000×0.5) / 2 = 420.
            verticalMargin = (int) ((fitAvailableHeight - bitmapHeight * fitRatio) / 2);
        }
        listener.onPageUpdated(position, verticalMargin);
    }

    private void initGestureDetectors(final Context context) {
        // Initialize gesture detectors for scaling and panning image
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        panDetector = new GestureDetector(context, new PanListener());
    }

    private void setTouchListeners() {
        // Set zoom on touch events when zoom-out condition is met
        // (i.e. if fit-ratio < 1, full size is greater than available browsing size)
        if (fitRatio < 1f) {
            setOnTouchListener((v, event) -> {
                boolean flag = scaleDetector.onTouchEvent(event);
                if (zoomFreed) {
                    // Panning is consumed only after a pinch has freed zoom, so plain swipes reach
                    // the pager.
                    flag |= panDetector.onTouchEvent(event);
                }
                return flag;
            });
        } else {
            setOnTouchListener(null);
        }
    }
}
