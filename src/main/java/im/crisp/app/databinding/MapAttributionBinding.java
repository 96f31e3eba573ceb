/*
 * Binds the map_attribution layout, whose root is its only view: a TextView with no children to
 * look up. bind casts whatever view it receives to TextView. Both the inflate path and the
 * included copy bound from FragmentVisitorsBinding therefore need a TextView root.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import im.crisp.app.R;

public final class MapAttributionBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private MapAttributionBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static MapAttributionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MapAttributionBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        @NonNull
        View root = inflater.inflate(R.layout.map_attribution, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapAttributionBinding bind(@NonNull View rootView) {
        // A null rootView throws a NullPointerException naming the parameter, before the cast is
        // reached.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new MapAttributionBinding((TextView) rootView);
    }
}
