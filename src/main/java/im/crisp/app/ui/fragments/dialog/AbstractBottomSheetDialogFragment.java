package im.crisp.app.ui.fragments.dialog;

import androidx.annotation.CallSuper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet base that tracks whether it sits between onStart and onStop, so async callbacks can
 * check before touching the fragment manager.
 */
public abstract class AbstractBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private boolean mStarted;

    public AbstractBottomSheetDialogFragment() {
    }

    public AbstractBottomSheetDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Mark fragment as started
     */
    @CallSuper
    @Override
    public void onStart() {
        // Set before super so code run during the superclass start already sees the fragment as
        // started.
        mStarted = true;
        super.onStart();
    }

    /**
     * Mark fragment as stopped
     */
    @CallSuper
    @Override
    public void onStop() {
        mStarted = false;
        super.onStop();
    }

    /**
     * Determine if fragment is started
     *
     * @return <code>true</code> if fragment is active, <code>false</code> otherwise
     */
    public final boolean isStarted() {
        return mStarted;
    }
}
