/*
 * Gives typed access to the views of the activity_pages layout: the LinearLayoutCompat root, a
 * RecyclerView, a SwipeRefreshLayout and a Toolbar. The inflate methods inflate that layout and
 * pass the root to bind. bind looks up each child by ID and builds the binding only when all three
 * are found; otherwise it throws.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;

public final class ActivityPagesBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final RecyclerView recycler;

    @NonNull
    public final SwipeRefreshLayout refresh;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so bind is the only way to build an instance, and it does so only after every child
     * has been found.
     */
    private ActivityPagesBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull RecyclerView recycler, @NonNull SwipeRefreshLayout refresh,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.recycler = recycler;
        this.refresh = refresh;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPagesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent layout params and is attached
        // nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPagesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never told to attach. When attachToParent is true, the root is added by
        // hand afterwards, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_pages, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPagesBinding bind(@NonNull View rootView) {
        // Keeps the ID of the current lookup, so after a break it names the missing view.
        int id;
        missingId: {
            id = R.id.recycler;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }

            id = R.id.refresh;
            SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityPagesBinding((LinearLayoutCompat) rootView, recycler, refresh,
                    toolbar);
        }
        // Example: if recycler and refresh are found but toolbar is not, id still equals
        // R.id.toolbar, and the message ends with a name of the form package:id/toolbar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
