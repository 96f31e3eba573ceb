/*
 * Wraps the textfield_tfa_last layout, whose root view is itself a SoftTextInputLayout. No child
 * views are bound, so the binding exposes only that root.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class TextfieldTfaLastBinding implements ViewBinding {
    @NonNull
    private final SoftTextInputLayout rootView;

    private TextfieldTfaLastBinding(@NonNull SoftTextInputLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public SoftTextInputLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextfieldTfaLastBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextfieldTfaLastBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        View root = inflater.inflate(R.layout.textfield_tfa_last, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextfieldTfaLastBinding bind(@NonNull View rootView) {
        // The @NonNull annotation is not checked at runtime. Without this test, a null would pass
        // the cast below and be stored as the root, instead of failing here with a
        // NullPointerException whose message is rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the view is not a SoftTextInputLayout.
        return new TextfieldTfaLastBinding((SoftTextInputLayout) rootView);
    }
}
