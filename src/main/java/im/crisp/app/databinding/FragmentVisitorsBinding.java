/*
 * Holds typed references to the views of the fragment_visitors layout, so callers reach the
 * location header, map, list, refresh control and tabs without repeated lookups. Both inflate
 * overloads build the view tree and hand its root to bind. bind finds each required child by ID,
 * wraps the included map attribution in its own binding, and then builds the instance through the
 * private constructor. Every field is final and set once, so a binding reflects the view tree as
 * it stood when bind ran. A missing child makes bind throw rather than return a partly filled
 * binding.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

import org.osmdroid.views.MapView;

/**
 * Implements ViewBinding so that getRoot exposes the inflated root to code written against the
 * interface; here the root is typed as LinearLayoutCompat.
 */
public final class FragmentVisitorsBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat visitorsLocationHeader;

    @NonNull
    public final MaterialTextView visitorsLocationHeaderButton;

    @NonNull
    public final MaterialTextView visitorsLocationHeaderText;

    @NonNull
    public final MapView visitorsMap;

    /**
     * The map_attribution content.
     */
    @NonNull
    public final MapAttributionBinding visitorsMapAttribution;

    /**
     * The map live TextView.
     */
    @NonNull
    public final TextView visitorsMapLive;

    /**
     * The map subscription TextView.
     */
    @NonNull
    public final TextView visitorsMapSubscription;

    @NonNull
    public final LinearLayoutCompat visitorsNone;

    /**
     * The visitors list.
     */
    @NonNull
    public final RecyclerView visitorsRecycler;

    @NonNull
    public final SwipeRefreshLayout visitorsRefresh;

    /**
     * The visitors_tabs content.
     */
    @NonNull
    public final TabLayout visitorsTabs;

    /**
     * Private, so instances come only from bind, which has already checked that each view exists;
     * the arguments follow the order of the fields.
     */
    private FragmentVisitorsBinding(@NonNull LinearLayoutCompat rootView,
        @NonNull LinearLayoutCompat visitorsLocationHeader,
        @NonNull MaterialTextView visitorsLocationHeaderButton,
        @NonNull MaterialTextView visitorsLocationHeaderText, @NonNull MapView visitorsMap,
        @NonNull MapAttributionBinding visitorsMapAttribution, @NonNull TextView visitorsMapLive,
        @NonNull TextView visitorsMapSubscription, @NonNull LinearLayoutCompat visitorsNone,
        @NonNull RecyclerView visitorsRecycler, @NonNull SwipeRefreshLayout visitorsRefresh,
        @NonNull TabLayout visitorsTabs) {
        this.rootView = rootView;
        this.visitorsLocationHeader = visitorsLocationHeader;
        this.visitorsLocationHeaderButton = visitorsLocationHeaderButton;
        this.visitorsLocationHeaderText = visitorsLocationHeaderText;
        this.visitorsMap = visitorsMap;
        this.visitorsMapAttribution = visitorsMapAttribution;
        this.visitorsMapLive = visitorsMapLive;
        this.visitorsMapSubscription = visitorsMapSubscription;
        this.visitorsNone = visitorsNone;
        this.visitorsRecycler = visitorsRecycler;
        this.visitorsRefresh = visitorsRefresh;
        this.visitorsTabs = visitorsTabs;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    /**
     * Root of the inflated layout, assigned first in the constructor. bind casts whatever view it
     * was given to LinearLayoutCompat, so a layout with a different root type fails there with
     * ClassCastException.
     */
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public static FragmentVisitorsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout parameters from a container until
        // it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVisitorsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while asking not to attach lets the inflater build layout parameters
        // suited to the parent. Attaching is done separately below, so the view handed to bind is
        // the layout's own root and not the parent that inflate returns when it attaches.
        @NonNull
        View root = inflater.inflate(R.layout.fragment_visitors, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVisitorsBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its ID in id and leaves this labeled block at the first null
        // result, so after the block id names the view that was missing. The lookups run in the
        // same order as the fields.
        missingId:
        {
            // findChildViewById searches the views below rootView, so the root itself is never
            // matched against these IDs.
            id = R.id.visitors_location_header;
            @Nullable
            LinearLayoutCompat visitorsLocationHeader = ViewBindings.findChildViewById(rootView, id);
            if (visitorsLocationHeader == null) {
                break missingId;
            }
            id = R.id.visitors_location_header_button;
            @Nullable
            MaterialTextView visitorsLocationHeaderButton = ViewBindings.findChildViewById(rootView, id);
            if (visitorsLocationHeaderButton == null) {
                break missingId;
            }
            id = R.id.visitors_location_header_text;
            @Nullable
            MaterialTextView visitorsLocationHeaderText = ViewBindings.findChildViewById(rootView, id);
            if (visitorsLocationHeaderText == null) {
                break missingId;
            }
            id = R.id.visitors_map;
            @Nullable
            MapView visitorsMap = ViewBindings.findChildViewById(rootView, id);
            if (visitorsMap == null) {
                break missingId;
            }
            id = R.id.visitors_map_attribution;
            @Nullable
            View visitorsMapAttribution = ViewBindings.findChildViewById(rootView, id);
            if (visitorsMapAttribution == null) {
                break missingId;
            }
            // The included attribution view is wrapped in its own MapAttributionBinding, which
            // casts it to TextView. A view with this ID of any other type therefore fails there
            // rather than at the null check above.
            MapAttributionBinding binding_visitorsMapAttribution = MapAttributionBinding.bind(
                visitorsMapAttribution);
            id = R.id.visitors_map_live;
            @Nullable
            TextView visitorsMapLive = ViewBindings.findChildViewById(rootView, id);
            if (visitorsMapLive == null) {
                break missingId;
            }
            id = R.id.visitors_map_subscription;
            @Nullable
            TextView visitorsMapSubscription = ViewBindings.findChildViewById(rootView, id);
            if (visitorsMapSubscription == null) {
                break missingId;
            }
            id = R.id.visitors_none;
            @Nullable
            LinearLayoutCompat visitorsNone = ViewBindings.findChildViewById(rootView, id);
            if (visitorsNone == null) {
                break missingId;
            }
            id = R.id.visitors_recycler;
            @Nullable
            RecyclerView visitorsRecycler = ViewBindings.findChildViewById(rootView, id);
            if (visitorsRecycler == null) {
                break missingId;
            }
            id = R.id.visitors_refresh;
            @Nullable
            SwipeRefreshLayout visitorsRefresh = ViewBindings.findChildViewById(rootView, id);
            if (visitorsRefresh == null) {
                break missingId;
            }
            id = R.id.visitors_tabs;
            @Nullable
            TabLayout visitorsTabs = ViewBindings.findChildViewById(rootView, id);
            if (visitorsTabs == null) {
                break missingId;
            }
            // Reached only when all eleven lookups succeeded; the root cast here ties this binding
            // to a LinearLayoutCompat root.
            return new FragmentVisitorsBinding((LinearLayoutCompat) rootView,
                visitorsLocationHeader, visitorsLocationHeaderButton, visitorsLocationHeaderText,
                visitorsMap, binding_visitorsMapAttribution, visitorsMapLive,
                visitorsMapSubscription, visitorsNone, visitorsRecycler, visitorsRefresh,
                visitorsTabs);
        }
        // For example, if visitors_map is absent, the three header lookups pass and id still holds
        // R.id.visitors_map when the block breaks. The message then ends with that ID's full
        // resource name in package:type/entry form.
        @NonNull
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
