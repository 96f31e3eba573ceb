/*
 * Wraps the fragment_websites layout, whose root is a NestedScrollView, and exposes two containers
 * and two RecyclerViews found by ID. The inflate overloads produce the root view and pass it to
 * bind. bind checks the four IDs in field order and throws with the resource name of the first
 * missing one; otherwise it builds the binding through the private constructor.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class FragmentWebsitesBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat containerActions;

    @NonNull
    public final CoordinatorLayout containerWebsitesActions;

    @NonNull
    public final RecyclerView recyclerActions;

    @NonNull
    public final RecyclerView recyclerWebsites;

    /**
     * Only bind calls this, after confirming that each argument exists.
     */
    private FragmentWebsitesBinding(@NonNull NestedScrollView rootView,
        @NonNull LinearLayoutCompat containerActions,
        @NonNull CoordinatorLayout containerWebsitesActions,
        @NonNull RecyclerView recyclerActions, @NonNull RecyclerView recyclerWebsites) {
        this.rootView = rootView;
        this.containerActions = containerActions;
        this.containerWebsitesActions = containerWebsitesActions;
        this.recyclerActions = recyclerActions;
        this.recyclerWebsites = recyclerWebsites;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Typed as NestedScrollView, so the cast in bind fails with ClassCastException if the layout's
     * root is anything else.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public static FragmentWebsitesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWebsitesBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout parameters here; attaching happens below, so the returned
        // binding's root is the inflated view rather than the parent.
        @NonNull
        View root = inflater.inflate(R.layout.fragment_websites, parent, false);
        // Requires a non-null parent when true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWebsitesBinding bind(@NonNull View rootView) {
        int id;
        // The block exits at the first null lookup, and id then still holds that lookup's ID. For
        // instance, if recycler_actions is missing, id is R.id.recycler_actions and
        // recycler_websites is never searched.
        missingId:
        {
            id = R.id.container_actions;
            @Nullable
            LinearLayoutCompat containerActions = ViewBindings.findChildViewById(rootView, id);
            if (containerActions == null) {
                break missingId;
            }
            id = R.id.container_websites_actions;
            @Nullable
            CoordinatorLayout containerWebsitesActions = ViewBindings.findChildViewById(rootView, id);
            if (containerWebsitesActions == null) {
                break missingId;
            }
            id = R.id.recycler_actions;
            @Nullable
            RecyclerView recyclerActions = ViewBindings.findChildViewById(rootView, id);
            if (recyclerActions == null) {
                break missingId;
            }
            id = R.id.recycler_websites;
            @Nullable
            RecyclerView recyclerWebsites = ViewBindings.findChildViewById(rootView, id);
            if (recyclerWebsites == null) {
                break missingId;
            }
            return new FragmentWebsitesBinding((NestedScrollView) rootView, containerActions,
                containerWebsitesActions, recyclerActions, recyclerWebsites);
        }
        @NonNull
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
