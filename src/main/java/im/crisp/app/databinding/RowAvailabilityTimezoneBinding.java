/*
 * Binds the row_availability_timezone layout, exposing its auto-complete text field under a
 * LinearLayoutCompat root. The inflate overloads build the view tree and hand the root to bind.
 * bind finds timezone_textinput by ID and throws a NullPointerException with that ID's resource
 * name if it is absent; otherwise it casts the root and returns the binding.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import im.crisp.app.R;

public final class RowAvailabilityTimezoneBinding implements ViewBinding {
    @NonNull
    public final MaterialAutoCompleteTextView timezoneTextinput;

    private RowAvailabilityTimezoneBinding(@NonNull LinearLayoutCompat rootView,
        @NonNull MaterialAutoCompleteTextView timezoneTextinput) {
        this.rootView = rootView;
        this.timezoneTextinput = timezoneTextinput;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public static RowAvailabilityTimezoneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowAvailabilityTimezoneBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only lends layout parameters during inflation, and the view is attached
        // separately so bind receives the row's root. A true attachToParent needs a non-null
        // parent.
        @NonNull
        View root = inflater.inflate(R.layout.row_availability_timezone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowAvailabilityTimezoneBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The found view is assigned as a MaterialAutoCompleteTextView. A view with this ID of
            // another type therefore fails with ClassCastException rather than the missing-view
            // error.
            id = R.id.timezone_textinput;
            @Nullable
            MaterialAutoCompleteTextView timezoneTextinput = ViewBindings.findChildViewById(rootView, id);
            if (timezoneTextinput == null) {
                break missingId;
            }
            return new RowAvailabilityTimezoneBinding((LinearLayoutCompat) rootView,
                timezoneTextinput);
        }
        @NonNull
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
