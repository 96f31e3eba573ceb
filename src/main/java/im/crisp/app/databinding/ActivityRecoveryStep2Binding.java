/*
 * Gives typed access to the activity_recovery_step2 layout: its NestedScrollView root, an open
 * button and a form container. inflate creates the layout and passes the root to bind. bind finds
 * both children by ID or throws an exception naming the first one missing.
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

import com.google.android.material.button.MaterialButton;

import im.crisp.app.R;

public final class ActivityRecoveryStep2Binding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final MaterialButton openButton;

    @NonNull
    public final LinearLayoutCompat recoveryForm;

    /**
     * Private, so instances come only from bind, after both children have been found.
     */
    private ActivityRecoveryStep2Binding(@NonNull NestedScrollView rootView,
            @NonNull MaterialButton openButton, @NonNull LinearLayoutCompat recoveryForm) {
        this.rootView = rootView;
        this.openButton = openButton;
        this.recoveryForm = recoveryForm;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRecoveryStep2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRecoveryStep2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches through the inflater. When attachToParent is true, the root is added by
        // hand, so parent must not be null then.
        View root = inflater.inflate(R.layout.activity_recovery_step2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRecoveryStep2Binding bind(@NonNull View rootView) {
        // Holds the ID being looked up, so a break leaves it pointing at the missing view.
        int id;
        missingId: {
            id = R.id.open_button;
            MaterialButton openButton = ViewBindings.findChildViewById(rootView, id);
            if (openButton == null) {
                break missingId;
            }

            id = R.id.recovery_form;
            LinearLayoutCompat recoveryForm = ViewBindings.findChildViewById(rootView, id);
            if (recoveryForm == null) {
                break missingId;
            }

            // The cast assumes the root is a NestedScrollView and throws ClassCastException if the
            // layout's root is anything else.
            return new ActivityRecoveryStep2Binding((NestedScrollView) rootView, openButton,
                    recoveryForm);
        }
        // Example: if open_button is missing, id is still R.id.open_button, and the message ends
        // with package:id/open_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
