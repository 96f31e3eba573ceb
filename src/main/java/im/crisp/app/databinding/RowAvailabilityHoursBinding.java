/*
 * Binds the row_availability_hours layout: a LinearLayoutCompat root with an add button and a
 * RecyclerView. bind searches for hour_add_button and then hours_recycler, stopping at the first
 * one that is missing and throwing with its resource name. When both exist, it casts the root and
 * builds the binding through the private constructor.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import im.crisp.app.R;

public final class RowAvailabilityHoursBinding implements ViewBinding {
    @NonNull
    public final MaterialButton hourAddButton;

    @NonNull
    public final RecyclerView hoursRecycler;

    private RowAvailabilityHoursBinding(@NonNull LinearLayoutCompat rootView,
        @NonNull MaterialButton hourAddButton, @NonNull RecyclerView hoursRecycler) {
        this.rootView = rootView;
        this.hourAddButton = hourAddButton;
        this.hoursRecycler = hoursRecycler;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public static RowAvailabilityHoursBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowAvailabilityHoursBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the layout's own root reaches bind, with parent used
        // only for layout parameters. addView below requires a non-null parent when attachToParent
        // is true.
        @NonNull
        View root = inflater.inflate(R.layout.row_availability_hours, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowAvailabilityHoursBinding bind(@NonNull View rootView) {
        int id;
        // The button is checked first, so when both views are missing the error names only
        // hour_add_button.
        missingId:
        {
            id = R.id.hour_add_button;
            @Nullable
            MaterialButton hourAddButton = ViewBindings.findChildViewById(rootView, id);
            if (hourAddButton == null) {
                break missingId;
            }
            id = R.id.hours_recycler;
            @Nullable
            RecyclerView hoursRecycler = ViewBindings.findChildViewById(rootView, id);
            if (hoursRecycler == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the root is not a LinearLayoutCompat.
            return new RowAvailabilityHoursBinding((LinearLayoutCompat) rootView, hourAddButton,
                hoursRecycler);
        }
        @NonNull
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
