package im.crisp.client.internal.ui.adapter.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import im.crisp.client.internal.utils.glide.GalleryTarget;
import im.crisp.common.utils.EnvironmentUtils;

import java.lang.ref.WeakReference;

public final class GalleryPage extends AppCompatImageView {

    private static int CONTROLS_VERTICAL_HEIGHT;

    /** Highest amount of bytes that a zoomed bitmap may allocate to be displayed. */
    private static final long BITMAP_BYTE_COUNT_MAX = 64 * 1000000L;

    private static final int FIT_HORIZONTAL = 0;
    private static final int FIT_VERTICAL = 1;

    private RequestManager mGlide;

    /** Position of this view in the gallery. */
    private int mPosition;

    /** Gallery page listener. */
    private WeakReference<GalleryPageListener> mListener;

    /** The actual bitmap graphics. */
    private Bitmap mBitmap;

    private String mImageToLoad;
    private GalleryTarget mTarget;
    private boolean mImageLoaded;

    private int mViewWidth;
    private int mViewHeight;
    private int mFitAvailableHeight;
    private int mBitmapWidth;
    private int mBitmapHeight;

    /** Ratio for the image to fit the view height left above the controls. */
    private float mFitRatio;

    /** Dimension along which the bitmap fits the view at the smallest zoom ratio. */
    private int mFitDimension;

    private float mZoomMinRatio;
    private float mZoomMaxRatio;
    private boolean mZoomFreed;
    private float mPreviousRatio; // ratio from zoom last state
    private float mPreviousOffsetX; // x offset in px from zoom last state
    private float mPreviousOffsetY; // y offset in px from zoom last state

    /** Detector to handle scale events. */
    private ScaleGestureDetector mScaleDetector;

    /** Detector to handle pan events. */
    private GestureDetector mPanDetector;

    public GalleryPage(Context context) {
        super(context);
        init(context);
    }

    public GalleryPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Computed once from the first context and shared by all pages; it is the height in px
        // reserved for the controls at the bottom.
        if (CONTROLS_VERTICAL_HEIGHT == 0) {
            CONTROLS_VERTICAL_HEIGHT = EnvironmentUtils.dpToPx(context, 98);
        }

        mGlide = Glide.with(this);
        mTarget = new GalleryTarget(this);
        setScaleType(ScaleType.MATRIX);
        initGestureDetectors(context);
    }

    void setPosition(int position) {
        mPosition = position;
    }

    void setListener(GalleryPageListener pageListener) {
        mListener = new WeakReference<>(pageListener);
    }

    /**
     * Set and load an image into this view from a URL.
     *
     * @param url the image url
     */
    void setImageURL(String url) {
        mGlide.clear(mTarget);
        mTarget.loadPlaceholder();
        mImageToLoad = url;
        mImageLoaded = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Loading waits for a measure pass because computeZoomRatios reads the measured size once
        // the bitmap arrives; a new URL clears the flag and requests layout to trigger it.
        if (mImageToLoad != null && !mImageLoaded) {
            mGlide.load(mImageToLoad).into(mTarget);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageLoaded = true;
        computeZoomRatios();
        resetZoom();
        notifyBitmapLoaded();
    }

    public void setDrawable(Drawable drawable) {
        setImageDrawable(drawable);
        mImageLoaded = true;
    }

    private void computeZoomRatios() {
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        mFitAvailableHeight = mViewHeight - CONTROLS_VERTICAL_HEIGHT;
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();

        // The fit ratio uses only the height above the controls, e.g. a 1080x1920 view with 294 px
        // of controls and a 2000x1000 bitmap gives min(0.54, 1.626) = 0.54.
        float ratioX = (float) mViewWidth / mBitmapWidth;
        float ratioY = (float) mFitAvailableHeight / mBitmapHeight;
        mFitRatio = Math.min(ratioX, ratioY);

        // Zoom bounds and fit dimension are only set for images larger than the space; otherwise
        // touch listeners are removed and the old bounds are never read.
        if (mFitRatio < 1f) {
            mFitDimension = FIT_HORIZONTAL;
            // The minimum zoom fits the whole view height, controls included, so the image can
            // shrink below the centred fit but never past the view.
            mZoomMinRatio = Math.min((float) mViewWidth / mBitmapWidth, (float) mViewHeight / mBitmapHeight);
            // If the height ratio is the smaller one, the image fills the view vertically at
            // minimum zoom, so clamping in updateZoom works on Y instead of X.
            if (mZoomMinRatio != (float) mViewWidth / mBitmapWidth) {
                mFitDimension = FIT_VERTICAL;
            }

            // The maximum zoom brings the bitmap back to roughly its native size along its longer
            // dimension relative to the view.
            mZoomMaxRatio = Math.max((float) mBitmapWidth / mViewWidth, (float) mBitmapHeight / mViewHeight);
        }
    }

    public void resetZoom() {
        mZoomFreed = false;

        // This listener may have been modified while this bitmap was loading
        setTouchListeners();

        mPreviousRatio = mFitRatio;
        Matrix matrix = new Matrix();
        matrix.setScale(mPreviousRatio, mPreviousRatio);
        // The bitmap is rescaled into a new bitmap rather than through the matrix, which then only
        // holds a translation.
        Bitmap bitmap =
                Bitmap.createBitmap(mBitmap, 0, 0, mBitmapWidth, mBitmapHeight, matrix, false);
        setImageBitmap(bitmap);

        // Centres the fitted image horizontally in the view and vertically in the height above the
        // controls.
        mPreviousOffsetX = (mViewWidth - mBitmapWidth * mPreviousRatio) / 2f;
        mPreviousOffsetY = (mFitAvailableHeight - mBitmapHeight * mPreviousRatio) / 2f;

        matrix = new Matrix();
        matrix.setTranslate(mPreviousOffsetX, mPreviousOffsetY);
        setImageMatrix(matrix);

        mImageLoaded = true;
    }

    private void freeZoom() {
        mZoomFreed = true;
        setTouchListeners();

        GalleryPageListener pageListener = mListener.get();
        if (pageListener != null) {
            pageListener.onZoomStarted(this);
        }
    }

    private void updateZoom(float ratio, float centerX, float centerY) {
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        long bytesPerPixel = mBitmap.getByteCount() / ((long) mBitmapWidth * mBitmapHeight);
        long byteCount = (long) Math.round(mBitmapWidth * ratio)
                * Math.round(mBitmapHeight * ratio) * bytesPerPixel;

        // Zoom levels producing too large bitmaps are ignored
        if (byteCount < BITMAP_BYTE_COUNT_MAX) {
            Bitmap bitmap =
                    Bitmap.createBitmap(mBitmap, 0, 0, mBitmapWidth, mBitmapHeight, matrix, false);
            setImageBitmap(bitmap);

            // Keeps the pinch focus point fixed: its distance from the image origin is rescaled by
            // ratio / previous ratio and the offset shifts by the growth, in whole pixels.
            float offsetX = mPreviousOffsetX
                    - ((int) (((int) (centerX - mPreviousOffsetX)) / mPreviousRatio * ratio)
                            - ((int) (centerX - mPreviousOffsetX)));
            float offsetY = mPreviousOffsetY
                    - ((int) (((int) (centerY - mPreviousOffsetY)) / mPreviousRatio * ratio)
                            - ((int) (centerY - mPreviousOffsetY)));

            int newBitmapWidth = (int) (mBitmapWidth * ratio);
            int newBitmapHeight = (int) (mBitmapHeight * ratio);

            // Only the axis that fills the view at minimum zoom is clamped so no gap shows at its
            // edges; the other axis keeps the focus-based offset.
            switch (mFitDimension) {
                case FIT_HORIZONTAL:
                    if (offsetX < mViewWidth - newBitmapWidth) {
                        offsetX = mViewWidth - newBitmapWidth;
                    } else if (offsetX > 0) {
                        offsetX = 0;
                    }
                    break;
                case FIT_VERTICAL:
                    if (offsetY < mViewHeight - newBitmapHeight) {
                        offsetY = mViewHeight - newBitmapHeight;
                    } else if (offsetY > 0) {
                        offsetY = 0;
                    }
                    break;
            }

            matrix = new Matrix();
            matrix.setTranslate(offsetX, offsetY);
            setImageMatrix(matrix);

            mPreviousRatio = ratio;
            mPreviousOffsetX = offsetX;
            mPreviousOffsetY = offsetY;
        }
    }

    /**
     * Scroll distances are previous minus current position, so they are subtracted to move the
     * image with the finger.
     */
    private void updatePosition(float distanceX, float distanceY) {
        float offsetX = mPreviousOffsetX - distanceX;
        float offsetY = mPreviousOffsetY - distanceY;

        int newWidth = (int) (mBitmapWidth * mPreviousRatio);
        int newHeight = (int) (mBitmapHeight * mPreviousRatio);

        // A larger image is kept covering the view on that axis; a smaller one is kept fully
        // inside it.
        if (newWidth >= mViewWidth) {
            if (offsetX >= 0) {
                offsetX = 0;
            } else if (offsetX < mViewWidth - newWidth) {
                offsetX = mViewWidth - newWidth;
            }
        } else {
            if (offsetX <= 0) {
                offsetX = 0;
            } else if (offsetX > mViewWidth - newWidth) {
                offsetX = mViewWidth - newWidth;
            }
        }

        if (newHeight >= mViewHeight) {
            if (offsetY >= 0) {
                offsetY = 0;
            } else if (offsetY < mViewHeight - newHeight) {
                offsetY = mViewHeight - newHeight;
            }
        } else {
            if (offsetY <= 0) {
                offsetY = 0;
            } else if (offsetY > mViewHeight - newHeight) {
                offsetY = mViewHeight - newHeight;
            }
        }

        Matrix matrix = new Matrix();
        matrix.setTranslate(offsetX, offsetY);
        setImageMatrix(matrix);

        mPreviousOffsetX = offsetX;
        mPreviousOffsetY = offsetY;
    }

    private void notifyBitmapLoaded() {
        GalleryPageListener pageListener = mListener.get();
        if (pageListener != null) {
            // Bottom edge of the image once fitted and centred in the height left above the controls
            int topPadding = (int) (mBitmapHeight * mFitRatio
                    + (mFitAvailableHeight - mBitmapHeight * mFitRatio) / 2f);
            pageListener.onPageLoaded(mPosition, topPadding);
        }
    }

    // region GESTURES

    /**
     * Initialise the gesture detectors.
     *
     * @param context context to used for the detectors
     */
    private void initGestureDetectors(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mPanDetector = new GestureDetector(context, new PanListener());
    }

    /** Set the different touch listeners. */
    private void setTouchListeners() {
        // Images that already fit need no gesture handling, so the listener is removed and touches
        // go to the parent.
        if (mFitRatio < 1f) {
            setOnTouchListener(
                    (view, event) -> {
                        boolean done = mScaleDetector.onTouchEvent(event);
                        // Panning is only handled once a pinch has freed the zoom, so the first
                        // drags still reach the parent.
                        if (mZoomFreed) {
                            done |= mPanDetector.onTouchEvent(event);
                        }
                        return done;
                    });
        } else {
            setOnTouchListener(null);
        }
    }

    // region LISTENERS

    /** Listener for potential zoom events. */
    public interface GalleryPageListener {

        /**
         * Notify that the bitmap has been loaded.
         *
         * @param position index of the page which image has been loaded in the gallery
         * @param topPadding vertical position in px of the bottom of the fitted and centred image
         */
        void onPageLoaded(int position, int topPadding);

        /**
         * The user started to zoom.
         *
         * @param galleryPage the instance of this page so that the listener can dissociate gestures
         * coming from one page or another
         */
        void onZoomStarted(GalleryPage galleryPage);
    }

    // endregion LISTENERS

    // region GESTURE DETECTORS

    /** Class to handle scaling gestures. */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The first scale event of a fitted page frees the zoom and tells the listener which
            // page started zooming.
            if (!mZoomFreed) {
                freeZoom();
            }

            float currentRatio = mPreviousRatio * detector.getScaleFactor();
            // Keeps the new ratio between the bounds from computeZoomRatios, which are only set
            // when the fit ratio is below 1.
            currentRatio = Math.max(mZoomMinRatio, Math.min(currentRatio, mZoomMaxRatio));
            updateZoom(currentRatio, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    /** Class to handle pan gestures. */
    private class PanListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(
                MotionEvent previousEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
            updatePosition(distanceX, distanceY);
            return true;
        }
    }

    // endregion GESTURE DETECTORS

    // endregion GESTURES
}
