/*
 * Gives typed access to the views of the activity_recovery_step1 layout, whose root is a
 * NestedScrollView. inflate creates the layout and passes its root to bind. bind looks up the
 * email edit field, its layout, the form container and the submit LoadingButton by ID. The scroll
 * view is not looked up by ID; it is taken directly from the root.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import im.crisp.app.R;
import im.crisp.app.ui.views.LoadingButton;
import im.crisp.app.ui.views.SoftTextInputLayout;

public final class ActivityRecoveryStep1Binding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextInputEditText emailEdit;

    @NonNull
    public final SoftTextInputLayout emailLayout;

    @NonNull
    public final LinearLayoutCompat recoveryForm;

    /**
     * Always the same object as rootView, because bind passes the cast root into both constructor
     * slots.
     */
    @NonNull
    public final NestedScrollView scrollview;

    @NonNull
    public final LoadingButton submitButton;

    private ActivityRecoveryStep1Binding(@NonNull NestedScrollView rootView,
            @NonNull TextInputEditText emailEdit, @NonNull SoftTextInputLayout emailLayout,
            @NonNull LinearLayoutCompat recoveryForm, @NonNull NestedScrollView scrollview,
            @NonNull LoadingButton submitButton) {
        this.rootView = rootView;
        this.emailEdit = emailEdit;
        this.emailLayout = emailLayout;
        this.recoveryForm = recoveryForm;
        this.scrollview = scrollview;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRecoveryStep1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRecoveryStep1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. When attachToParent is true, the root is
        // added by hand afterwards, which requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_recovery_step1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRecoveryStep1Binding bind(@NonNull View rootView) {
        // Holds the ID of the current lookup, so after a break it names the view that was missing.
        int id;
        missingId: {
            id = R.id.email_edit;
            TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
            if (emailEdit == null) {
                break missingId;
            }

            id = R.id.email_layout;
            SoftTextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.recovery_form;
            LinearLayoutCompat recoveryForm = ViewBindings.findChildViewById(rootView, id);
            if (recoveryForm == null) {
                break missingId;
            }

            // The scroll view is the layout's root view itself.
            NestedScrollView scrollview = (NestedScrollView) rootView;

            // submit_button is looked up after the scroll view is taken. The scroll view has no
            // lookup of its own, so it can never be the ID reported as missing.
            id = R.id.submit_button;
            LoadingButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            // Passing scrollview twice means getRoot() and the scrollview field return one object.
            // A root that is not a NestedScrollView would already have failed at the cast above.
            return new ActivityRecoveryStep1Binding(scrollview, emailEdit,
                    emailLayout, recoveryForm, scrollview, submitButton);
        }
        // Example: if email_edit and email_layout are found but recovery_form is not, id equals
        // R.id.recovery_form, and the message ends with a name of the form
        // package:id/recovery_form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
