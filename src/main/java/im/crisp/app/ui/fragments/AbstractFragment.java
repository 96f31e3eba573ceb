/*
 * Fragment base class that records whether it is between onStart and onStop. Subclasses call
 * isStarted to skip view work while stopped, and the final modifier stops them from overriding
 * that check.
 */
package im.crisp.app.ui.fragments;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

public abstract class AbstractFragment extends Fragment {
    private boolean mStarted;

    public AbstractFragment() {
    }

    public AbstractFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onStart() {
        mStarted = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        mStarted = false;
        super.onStop();
    }

    public final boolean isStarted() {
        return mStarted;
    }
}
