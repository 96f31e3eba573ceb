/*
 * Binds the view_map_marker layout, a FrameLayout holding a count text and a ripple view, to typed
 * fields. inflate produces the view tree, and bind checks that both children exist before building
 * the binding. Otherwise bind throws, naming the first absent id.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class ViewMapMarkerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatTextView count;

    /**
     * ripple is typed as a plain View, so any view class with the ripple id satisfies bind.
     */
    @NonNull
    public final View ripple;

    private ViewMapMarkerBinding(@NonNull FrameLayout rootView, @NonNull AppCompatTextView count,
                                 @NonNull View ripple) {
        this.rootView = rootView;
        this.count = count;
        this.ripple = ripple;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewMapMarkerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewMapMarkerBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the FrameLayout as the return value. When attachToParent is true, parent
        // must be non-null for the addView call.
        View root = inflater.inflate(R.layout.view_map_marker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewMapMarkerBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing child; id then holds that child's id.
        int id;
        missingId:
        {
            // count is checked first, so when both children are missing, the message names count.
            id = R.id.count;
            AppCompatTextView count = ViewBindings.findChildViewById(rootView, id);
            if (count == null) {
                break missingId;
            }

            id = R.id.ripple;
            View ripple = ViewBindings.findChildViewById(rootView, id);
            if (ripple == null) {
                break missingId;
            }

            return new ViewMapMarkerBinding((FrameLayout) rootView, count, ripple);
        }
        // The message ends in the qualified id name, for example im.crisp.app:id/ripple when only
        // the ripple view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
