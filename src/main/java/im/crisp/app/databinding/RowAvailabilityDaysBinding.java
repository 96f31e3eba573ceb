/*
 * Binds the row_availability_days layout: a LinearLayoutCompat root holding a RecyclerView under
 * the ID days_recycler. Inflation feeds the root to bind, which looks up that single child and
 * throws with its resource name if it is absent. Otherwise bind casts the root and builds the
 * binding.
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

import im.crisp.app.R;

public final class RowAvailabilityDaysBinding implements ViewBinding {
    @NonNull
    public final RecyclerView daysRecycler;

    private RowAvailabilityDaysBinding(@NonNull LinearLayoutCompat rootView,
        @NonNull RecyclerView daysRecycler) {
        this.rootView = rootView;
        this.daysRecycler = daysRecycler;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public static RowAvailabilityDaysBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowAvailabilityDaysBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so that the returned root is the layout's own view, while passing
        // parent still supplies its layout parameters. addView below needs a non-null parent when
        // attachToParent is true.
        @NonNull
        View root = inflater.inflate(R.layout.row_availability_days, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowAvailabilityDaysBinding bind(@NonNull View rootView) {
        int id;
        // With only one lookup, a break always leaves id as R.id.days_recycler.
        missingId:
        {
            id = R.id.days_recycler;
            @Nullable
            RecyclerView daysRecycler = ViewBindings.findChildViewById(rootView, id);
            if (daysRecycler == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the root is not a LinearLayoutCompat.
            return new RowAvailabilityDaysBinding((LinearLayoutCompat) rootView, daysRecycler);
        }
        @NonNull
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
