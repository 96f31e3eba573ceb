/*
 * Shows a website's visitors in two ways: a paged list with online and active tabs, and an
 * osmdroid map of visitor pinpoints whose markers open a location filter. Loading starts from
 * onWebsiteSelected, onSelected or onResume, and each needs a known website id and a selected tab.
 * reloadVisitors then asks CrispStore for the counts, the first page and the pinpoints, and the
 * results come back through the listener callbacks below. Map pans and zooms request pinpoints for
 * the visible area; without the VISITOR_MAP plugin and past the minimum zoom, a plans overlay
 * replaces the markers. Picking a pinpoint narrows the list to that location and turns off refresh
 * and paging until the header's reset button restores them.
 */
package im.crisp.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.bus.WebsiteUpdatedEvent;
import im.crisp.app.network.bus.visitor.VisitorAddedEvent;
import im.crisp.app.network.bus.visitor.VisitorUpdatedEvent;
import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsCountData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsMapPinpointData;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsCountReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsListReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsMapPinpointReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.activities.ConversationActivity;
import im.crisp.app.ui.activities.MainActivity;
import im.crisp.app.ui.activities.PeopleProfileActivity;
import im.crisp.app.ui.adapter.VisitorAdapter;
import im.crisp.app.ui.fragments.dialog.VisitorsLocationFilterDialogFragment;
import im.crisp.app.ui.views.map.BeaconInfoWindow;
import im.crisp.app.ui.views.map.BeaconMarker;
import im.crisp.app.ui.views.map.CrispOverlay;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.FragmentUtils;
import im.crisp.app.utils.glide.GlideApp;
import im.crisp.client.internal.utils.BundleUtils;
import im.crisp.common.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * The fragment is itself the listener passed to CrispStore for visitor lists, counts and
 * pinpoints, and the click listener of the adapter, so those callbacks act directly on the fields
 * and views below.
 */
public class VisitorsFragment extends MainFragment implements
        CrispStore.VisitorsListener,
        CrispStore.VisitorsPinpointListener,
        VisitorAdapter.OnVisitorClickListener,
        CrispStore.VisitorsCountListener {

    /**
     * Lowest map zoom. It is also the zoom used when recentering without the VISITOR_MAP plugin,
     * and the highest zoom at which canLoadMap still allows pinpoint loads without that plugin.
     */
    private static final double ZOOM_MIN = 2;
    /**
     * Target of recentering when a pinpoint load yields no drawable point.
     */
    private static final GeoPoint NULL_ISLAND = new GeoPoint(0.0, 0.0);

    /**
     * Runs on the main thread; used only to clear isNonInteractiveScrollZoom after a programmatic
     * recenter.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in bindUIListeners, after initMap. clearMap wraps it in a fresh MapEventsOverlay
     * each time it runs, so single taps on the plans view reach it.
     */
    private MapEventsReceiver mapEvents;
    private MapView mapView;
    private TextView mapLive;
    private TextView mapAttribution;
    private TextView mapSubscription;
    private CrispOverlay mapOverlay;
    /**
     * Null until onWebsiteSelected runs. The reload entry points check it first, while the store
     * calls in reloadVisitors and reloadMap pass it as is.
     */
    @Nullable
    private String websiteId;
    /**
     * Mirrors the last onSelected value; the load paths run only while this is true.
     */
    private boolean selected;
    /**
     * Set when a next page is requested and cleared by a successful next page or by a list error,
     * so the scroll listener asks for one page at a time.
     */
    private boolean isLoadingMore;
    /**
     * Taken from the store only on successful list results; while true, the scroll listener stops
     * paging.
     */
    private boolean allVisitorsLoaded;
    /**
     * Raised just before the map is moved by code, so the map listener skips one scroll or zoom
     * event instead of reloading the pinpoints it has just drawn.
     */
    private boolean isNonInteractiveScrollZoom;
    /**
     * Plugins of the current website. It starts empty, so canZoom stays false until a website is
     * selected.
     */
    private List<CrispAPIPluginSubscriptionData.Plugin> plugins = Collections.emptyList();

    /**
     * Latitude range of the map's tile system, read in initMap; it both limits vertical scrolling
     * and clamps pin positions in loadMap.
     */
    private double minLatitude;
    private double maxLatitude;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private VisitorAdapter adapter;
    private LinearLayoutCompat noneVisitorView;
    private SwipeRefreshLayout refreshView;

    private MaterialTextView locationResetButton;
    private MaterialTextView locationTextView;
    private LinearLayoutCompat locationHeaderView;

    public VisitorsFragment() {
        super(R.layout.fragment_visitors);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built here, not in onCreateView, so it outlives view recreation; its
        // Glide requests follow this fragment's lifecycle.
        adapter = new VisitorAdapter(GlideApp.with(this), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Chain parent & bind ids
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mapView = view.findViewById(R.id.visitors_map);
        mapLive = view.findViewById(R.id.visitors_map_live);
        mapAttribution = view.findViewById(R.id.visitors_map_attribution);
        mapSubscription = view.findViewById(R.id.visitors_map_subscription);
        tabLayout = view.findViewById(R.id.visitors_tabs);
        locationHeaderView = view.findViewById(R.id.visitors_location_header);
        locationTextView = view.findViewById(R.id.visitors_location_header_text);
        locationResetButton = view.findViewById(R.id.visitors_location_header_button);
        refreshView = view.findViewById(R.id.visitors_refresh);
        refreshView.setColorSchemeResources(R.color.primary_blue_1);
        recyclerView = view.findViewById(R.id.visitors_recycler);
        recyclerView.setAdapter(adapter);
        noneVisitorView = view.findViewById(R.id.visitors_none);
        // initMap must run before bindUIListeners, because the map listener is attached to the
        // mapView that initMap configures.
        initMap(inflater.getContext());
        bindUIListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so the three @Subscribe handlers below run only while
        // the fragment is started; EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on return to the foreground, with the same guard as onSelected so hidden tabs
        // and an unknown website do not load.
        if (websiteId != null && selected) {
            reloadVisitors();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSelected(final boolean selected) {
        // Stored so that onResume and onWebsiteSelected know whether a load should run.
        this.selected = selected;

        if (websiteId != null && selected) {
            reloadVisitors();
        }
    }

    /**
     * Configure map view.
     */
    private void initMap(Context context) {
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        // Scroll limits
        final TileSystem tileSystem = MapView.getTileSystem();
        minLatitude = tileSystem.getMinLatitude();
        maxLatitude = tileSystem.getMaxLatitude();
        // Limits vertical scrolling to the tile system's latitude range; the third argument is the
        // extra pixel margin, here zero.
        mapView.setScrollableAreaLimitLatitude(maxLatitude, minLatitude, 0);
        mapView.setVerticalMapRepetitionEnabled(false);
        // Multitouch
        mapView.setMultiTouchControls(true);
        // Do not show progress spinner
        final TilesOverlay tilesOverlay = mapView.getOverlayManager().getTilesOverlay();
        // Transparent loading colors hide the placeholder osmdroid draws while a tile is still
        // loading.
        tilesOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        tilesOverlay.setLoadingLineColor(Color.TRANSPARENT);
        // Overlay
        mapOverlay = new CrispOverlay(context);
        // mapOverlay is kept in a field so clearMap and loadMap can put it back first after they
        // wipe the overlay list.
        mapView.getOverlays().add(mapOverlay);
        // Zoom limits
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapView.setMinZoomLevel(ZOOM_MIN);
        mapView.setMaxZoomLevel(12.0);
        // Starts at ZOOM_MIN, the only level at which canLoadMap allows loads without the
        // VISITOR_MAP plugin.
        mapView.getController().setZoom(ZOOM_MIN);
        // Tile information attribution
        final SpannableString copyrightStyle = new SpannableString(getString(R.string.osm_attribution));
        // Only characters 2 through 14 of the attribution text are clickable. The string must
        // therefore be at least 15 characters long, or setSpan throws.
        copyrightStyle.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                IntentUtils.openExternalUrl(context, getString(R.string.osm_copyright));
            }
        }, 2, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mapAttribution.setText(copyrightStyle);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // avoids a colored box on press.
        mapAttribution.setMovementMethod(LinkMovementMethod.getInstance());
        mapAttribution.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Leaves only mapOverlay and a new MapEventsOverlay, which is what the plans view needs: no
     * markers, and single taps handled by mapEvents.
     */
    private void clearMap() {
        if (mapView != null) {
            final List<Overlay> overlays = mapView.getOverlays();
            // Remove all overlays
            for (Overlay overlay : overlays) {
                // Each overlay gets its onDetach call before the list is cleared. The loop only
                // reads the list, and the clear comes afterwards.
                overlay.onDetach(mapView);
            }
            overlays.clear();
            // Restore crisp overlay & add map events overlay
            overlays.add(mapOverlay);
            overlays.add(new MapEventsOverlay(mapEvents));

            mapView.invalidate();
        }
    }

    /**
     * Replaces all overlays with mapOverlay plus one BeaconMarker per pinpoint that has a positive
     * count and non-null coordinates. Other pinpoints are left out of both the markers and the
     * recenter box. No MapEventsOverlay is added here, so after a load single taps reach only the
     * markers.
     */
    private void loadMap(@NonNull final List<CrispAPIVisitorsMapPinpointData> pinpoints, final boolean recenter) {
        if (mapView != null) {
            final int pinpointCount = pinpoints.size();
            final List<GeoPoint> points = new ArrayList<>(pinpointCount);
            final List<Overlay> overlays = new ArrayList<>(pinpointCount + 1);
            overlays.add(mapOverlay);
            // Add markers
            GeoPoint coordinates;
            int count;
            for (final CrispAPIVisitorsMapPinpointData pin : pinpoints) {
                count = pin.getCount();
                coordinates = pin.getCoordinates();
                if (count > 0 && coordinates != null) {
                    // Clamp between lat. limits
                    final double latitude = Math.min(Math.max(coordinates.getLatitude(), minLatitude), maxLatitude);
                    final GeoPoint position = new GeoPoint(latitude, coordinates.getLongitude());
                    // Add
                    points.add(position);
                    // Build marker for each pin point
                    final BeaconMarker marker = new BeaconMarker(mapView, count, () -> {
                        showLocationFilterBottomsheet(pin);
                    });
                    marker.setPosition(position);
                    overlays.add(marker);
                }
            }
            // Unregister overlays
            final List<Overlay> currentOverlays = mapView.getOverlays();
            for (final Overlay overlay : currentOverlays) {
                overlay.onDetach(mapView);
            }
            // Add overlays
            currentOverlays.clear();
            currentOverlays.addAll(overlays);
            mapView.invalidate();
            // Now, try to recenter map
            if (recenter) {
                // Prevent live reload
                isNonInteractiveScrollZoom = true;
                // Compute display box
                if (points.size() > 0) {
                    final BoundingBox box = BoundingBox.fromGeoPoints(points);
                    // Compute better zoom level, accounting for max pin size
                    int fitPadding = 0;
                    // Example: if getMaxSize returned 120 and the map measured 1080 by 900 pixels,
                    // the fit would keep 60 pixels of padding around the box. A map smaller than
                    // 120 on either side fits with no padding.
                    final int fitSize = BeaconInfoWindow.getMaxSize();
                    if (mapView.getWidth() >= fitSize && mapView.getHeight() >= fitSize) {
                        fitPadding = fitSize / 2;
                    }
                    // Make map fit content
                    if (canZoom()) {
                        mapView.zoomToBoundingBox(box, true, fitPadding);
                    } else {
                        // Only center map
                        mapView.getController().animateTo(box.getCenterWithDateLine(), ZOOM_MIN, null);
                    }
                } else {
                    // No point found, return to origin
                    mapView.getController().animateTo(NULL_ISLAND, ZOOM_MIN, null);
                }
                // Finally release live reload
                mainHandler.postDelayed(() -> isNonInteractiveScrollZoom = false, 1400L);
            }
        }
    }

    /**
     * When disabled is true, it wipes the markers and shows the subscription notice instead of the
     * live label. When false, it only swaps the labels back; the markers come from the next
     * loadMap.
     */
    private void togglePlansOverlay(final boolean disabled) {
        if (disabled) {
            // Update map overlay
            clearMap();
            // Show & hide items
            mapLive.setVisibility(View.GONE);
            mapSubscription.setVisibility(View.VISIBLE);
        } else {
            mapSubscription.setVisibility(View.GONE);
            mapLive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes any dialog the host is already showing, then shows the filter synchronously under the
     * shared dialog tag. Its answer arrives through the fragment result listener set in
     * bindUIListeners.
     */
    private void showLocationFilterBottomsheet(@NonNull final CrispAPIVisitorsMapPinpointData pin) {
        final VisitorsLocationFilterDialogFragment fragment = new VisitorsLocationFilterDialogFragment(pin);

        final FragmentManager fragmentManager = getParentFragmentManager();

        MainActivity.hideDialogIfAny(fragmentManager);

        fragment.showNow(fragmentManager, "im.crisp.app.ui.activities.MainActivity.DIALOG");
    }

    private void showVisitorsAtLocation(@NonNull final CrispAPIVisitorsMapPinpointData data) {
        // Refresh and paging are unbound first, so neither can reload the full list over the
        // filtered view.
        bindLoadingListeners(false);
        toggleLocationHeader(data.getLocation());
        adapter.setLocationVisitors(data.getVisitors());
    }

    /**
     * Reverse of showVisitorsAtLocation. The loading listeners are rebound last, after the
     * adapter's location list is cleared.
     */
    private void resetVisitorsAtLocation() {
        toggleLocationHeader(null);
        adapter.setLocationVisitors(null);
        bindLoadingListeners(true);
    }

    /**
     * Toggles location header above visitors list.
     *
     * @param location If null, header is hidden, otherwise details about location is displayed.
     */
    private void toggleLocationHeader(@Nullable final CrispAPIGeolocationData location) {
        final String city, country;

        if (location != null) {
            city = location.getCity();

            final String rawCountry = location.getCountry();
            if (rawCountry != null) {
                country = EnvironmentUtils.getCountryDisplayName(rawCountry);
            } else {
                country = null;
            }

            // Example: a city of Lyon plus a country code gives "Lyon, " followed by the display
            // name from EnvironmentUtils. With no city, only the country name appears and no comma
            // is added. With neither, the header is shown with empty text.
            final StringBuilder locationString = new StringBuilder();

            if (city != null) {
                locationString.append(city);
            }

            if (country != null) {
                if (locationString.length() > 0) {
                    locationString.append(", ");
                }

                locationString.append(country);
            }
            locationTextView.setText(locationString.toString());

            locationHeaderView.setVisibility(View.VISIBLE);
        } else {
            locationHeaderView.setVisibility(View.GONE);
        }
    }

    private void bindUIListeners() {
        // Attach overlay events
        mapView.addMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                // A pending programmatic move uses up the flag here and skips this one reload; any
                // later event reloads as usual.
                if (isNonInteractiveScrollZoom) {
                    isNonInteractiveScrollZoom = false;
                } else {
                    reloadMap(false);
                }
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                if (isNonInteractiveScrollZoom) {
                    isNonInteractiveScrollZoom = false;
                } else {
                    reloadMap(false);
                }
                return false;
            }
        }, 200L));
        // Reached only through the MapEventsOverlay that clearMap adds while the plans view shows;
        // a single tap there opens the host's plans dialog.
        mapEvents = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                final FragmentActivity host = getActivity();
                // Check context nullability
                if (host instanceof MainActivity) {
                    ((MainActivity) host).showPlansDialog();
                    return true;
                }
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        };

        // Registered with this fragment as lifecycle owner, so results are delivered only while it
        // is at least started. A RESULT_OK carrying a pin narrows the list; any other result, or a
        // missing pin, leaves it unchanged.
        getParentFragmentManager().setFragmentResultListener("im.crisp.app.ui.fragments.dialog.VisitorsLocationFilterDialogFragment.FILTER_LOCATION_REQUEST_CODE", this, (requestKey, data) -> {
            final int resultCode = data.getInt("im.crisp.app.ui.fragments.dialog.VisitorsLocationFilterDialogFragment.RESULT_EXTRA");

            if (resultCode == Activity.RESULT_OK) {
                final CrispAPIVisitorsMapPinpointData pin = BundleUtils.getSerializable(data, "im.crisp.app.ui.fragments.dialog.VisitorsLocationFilterDialogFragment.PIN_EXTRA", CrispAPIVisitorsMapPinpointData.class);

                if (pin != null) {
                    showVisitorsAtLocation(pin);
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 turns the adapter's active filter off and tab 1 turns it on, the same
                // order used for the online and active labels in onVisitorsCounted; other
                // positions change nothing.
                switch (tab.getPosition()) {
                    case 0:
                        adapter.setActiveFilter(false);
                        break;
                    case 1:
                        adapter.setActiveFilter(true);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        locationResetButton.setOnClickListener(v -> resetVisitorsAtLocation());

        // The list starts unfiltered, so pull to refresh and paging are bound from the start.
        bindLoadingListeners(true);
    }

    /**
     * When toggle is true, it binds pull to refresh and a paging scroll listener. When false, it
     * disables refresh and removes every scroll listener on the RecyclerView.
     */
    private void bindLoadingListeners(final boolean toggle) {
        if (toggle) {
            refreshView.setOnRefreshListener(() -> {
                if (websiteId != null) {
                    reloadVisitors();
                } else {
                    // With no website there is nothing to load, so the spinner started by the
                    // gesture is stopped at once.
                    refreshView.setRefreshing(false);
                }
            });
            refreshView.setEnabled(true);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The cast assumes the RecyclerView's layout manager is a LinearLayoutManager.
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    final int itemCount = layoutManager.getItemCount();

                    if (itemCount > 0 && !isLoadingMore && !allVisitorsLoaded) {
                        // Pages ahead of the user. Example: with 100 items and the last visible at
                        // position 45, 100 minus 45 is 55, which is within 60, so the next page is
                        // requested. isLoadingMore then blocks further requests until that page
                        // returns.
                        if (itemCount - lastVisibleItemPosition <= 60) {
                            loadMoreVisitors();
                        }
                    }
                }
            });
        } else {
            refreshView.setEnabled(false);
            refreshView.setOnRefreshListener(null);
            recyclerView.clearOnScrollListeners();
        }
    }

    @Override
    public void onVisitorProfileClick(final String websiteId, final String sessionId) {
        // Both click handlers open an activity with website_id and session_id extras, and do
        // nothing once the fragment is detached and getActivity returns null.
        final FragmentActivity host = getActivity();
        if (host != null) {
            final Intent peopleIntent = new Intent(host, PeopleProfileActivity.class);
            peopleIntent.putExtra("website_id", websiteId);
            peopleIntent.putExtra("session_id", sessionId);
            startActivity(peopleIntent);
        }
    }

    @Override
    public void onVisitorConversationClick(final String websiteId, final String sessionId) {
        final FragmentActivity host = getActivity();
        if (host != null) {
            final Intent conversationIntent = new Intent(host, ConversationActivity.class);
            conversationIntent.putExtra("website_id", websiteId);
            conversationIntent.putExtra("session_id", sessionId);
            startActivity(conversationIntent);
        }
    }

    @Override
    public void onVisitorPageClick(@NonNull String url) {
        IntentUtils.openExternalUrl(requireContext(), url);
    }

    private void reloadVisitors() {
        // Starts a full reload. Paging state is reset, and both the list and the empty view stay
        // hidden behind the spinner until onVisitorsListed picks one. reloadMap(true) makes the
        // pinpoint reply recenter the map.
        isLoadingMore = false;
        allVisitorsLoaded = false;

        adapter.setWebsite(websiteId);

        noneVisitorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        refreshView.setRefreshing(true);

        final CrispStore crispStore = CrispStore.getInstance();
        crispStore.countVisitors(websiteId, this);
        crispStore.getVisitors(websiteId, this);
        reloadMap(true);
    }

    private void loadMoreVisitors() {
        // Asks for the page after those already loaded; onNextVisitorsListed on success, or
        // onVisitorsError, clears the flag again.
        isLoadingMore = true;
        CrispStore.getInstance().getNextVisitors(websiteId, this);
    }

    private boolean canZoom() {
        return plugins.contains(CrispAPIPluginSubscriptionData.Plugin.VISITOR_MAP);
    }

    private boolean canLoadMap() {
        // Example: without VISITOR_MAP, zoom 2 allows a load but zoom 3 shows the plans overlay
        // instead; with the plugin, every zoom loads.
        return canZoom() || mapView.getZoomLevelDouble() <= ZOOM_MIN;
    }

    private void reloadMap(final boolean restoreViewport) {
        // Request store
        final CrispStore crispStore = CrispStore.getInstance();
        // Perform call
        if (restoreViewport) {
            // When restoreViewport is true, it requests the whole website's pinpoints and always
            // hides the plans overlay, whatever the current zoom.
            crispStore.pinpointVisitors(websiteId, this);
            // Hide plans overlay
            togglePlansOverlay(false);
        } else {
            // Check if allowed to show map
            if (canLoadMap()) {
                // Load map by fetching visitors
                final Projection projection = mapView.getProjection();
                // Extract map data
                final GeoPoint center = projection.getCurrentCenter();
                final BoundingBox box = projection.getBoundingBox();
                // Measure distance between map corners
                final float[] distanceResults = new float[1];
                // distanceBetween writes the north-west to south-east diagonal in meters into
                // index 0. Example: 250000 m becomes 250 km, sent as the radius around the map
                // center.
                Location.distanceBetween(box.getLatNorth(), box.getLonWest(), box.getLatSouth(), box.getLonEast(), distanceResults);
                // Radius is sent in kilometers
                crispStore.pinpointVisitors(websiteId, (float) center.getLatitude(), (float) center.getLongitude(), distanceResults[0] / 1000.0f, this);
                // Remove plans overlay (if any)
                togglePlansOverlay(false);
            } else {
                // Show plans overlay
                togglePlansOverlay(true);
            }
        }
    }

    @Override
    public void onWebsiteSelected(@NonNull final CrispAPIWebsiteData website, final List<CrispAPIPluginSubscriptionData.Plugin> plugins) {
        // The id and plugins are stored even while unselected, so a later onSelected or onResume
        // loads the new website. If the tab is selected, any location filter is dropped and a
        // reload runs at once.
        websiteId = website.getId();

        this.plugins = plugins;

        if (selected) {
            resetVisitorsAtLocation();
            reloadVisitors();
        }
    }

    @Override
    public void onVisitorsCounted(@NonNull final CrispAPIVisitorsCountData counts) {
        // UI updates run only when isStarted reports true; counts that arrive otherwise are
        // dropped.
        if (isStarted()) {
            final long onlineCounts = counts.getOnlineCount();
            // Example: 3 online visitors select the _arg strings formatted with 3; 0 selects the
            // plain label, so no zero count is shown.
            final String onlineTab = onlineCounts > 0
                    ? getString(R.string.visitors_online_tab_arg, onlineCounts)
                    : getString(R.string.visitors_online_tab);
            final String onlineContentDescription = onlineCounts > 0
                    ? getString(R.string.visitors_online_tab_desc_arg, onlineCounts)
                    : getString(R.string.visitors_online_tab_desc);
            final long activeCounts = counts.getActiveCount();
            final String activeTab = activeCounts > 0
                    ? getString(R.string.visitors_active_tab_arg, activeCounts)
                    : getString(R.string.visitors_active_tab);
            final String activeContentDescription = activeCounts > 0
                    ? getString(R.string.visitors_active_tab_desc_arg, activeCounts)
                    : getString(R.string.visitors_active_tab_desc);

            TabLayout.Tab tab;

            // getTabAt returns null for a missing position, so the layout must define tabs 0 and
            // 1.
            tab = tabLayout.getTabAt(0);
            tab.setText(onlineTab);
            tab.setContentDescription(onlineContentDescription);

            tab = tabLayout.getTabAt(1);
            tab.setText(activeTab);
            tab.setContentDescription(activeContentDescription);

            final FragmentActivity host = getActivity();
            // Check context nullability
            if (host instanceof MainActivity) {
                ((MainActivity) host).updateVisitorsCount(onlineCounts);
            }
        }
    }

    @Override
    public void onVisitorsCountError(@NonNull CrispAPIVisitorsCountReason reason) {
        if (isStarted()) {
            Snackbar.make(tabLayout, reason.getLocalized(getContext()), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVisitorsListed(final List<CrispAPIVisitorData> visitors, final boolean success, final boolean allVisitorsLoaded) {
        // The spinner stops and the list or empty view is shown even on failure. Only
        // allVisitorsLoaded waits for success, so after a failed first page it keeps the false
        // value set by reloadVisitors.
        refreshView.setRefreshing(false);

        boolean hasEntries = !visitors.isEmpty();

        recyclerView.setVisibility(hasEntries ? View.VISIBLE : View.GONE);
        noneVisitorView.setVisibility(hasEntries ? View.GONE : View.VISIBLE);

        adapter.setVisitors(visitors);

        if (success) {
            this.allVisitorsLoaded = allVisitorsLoaded;
        }
    }

    @Override
    public void onNextVisitorsListed(final List<CrispAPIVisitorData> visitors, final boolean success, final boolean allVisitorsLoaded) {
        // Visitors are appended whether or not the call succeeded. On failure isLoadingMore stays
        // true, so paging pauses until reloadVisitors or onVisitorsError resets it.
        adapter.addVisitors(visitors);

        if (success) {
            this.isLoadingMore = false;
            this.allVisitorsLoaded = allVisitorsLoaded;
        }
    }

    @Override
    public void onVisitorsError(@NonNull final CrispAPIVisitorsListReason reason) {
        // The paging lock and the spinner are cleared before the started check, so they are reset
        // even when no snackbar can be shown.
        isLoadingMore = false;

        refreshView.setRefreshing(false);

        if (isStarted()) {
            Snackbar.make(recyclerView, reason.getLocalized(getContext()), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVisitorsPinpointMapped(final List<CrispAPIVisitorsMapPinpointData> pinpoints, final boolean recenter) {
        // The pinpoint reply may arrive after the view is destroyed; loadMap then must not touch
        // mapView or its overlays.
        if (FragmentUtils.isViewDestroyed(this)) return;

        loadMap(pinpoints, recenter);
    }

    @Override
    public void onVisitorsPinpointError(@NonNull CrispAPIVisitorsMapPinpointReason reason) {
        if (isStarted()) {
            Snackbar.make(recyclerView, reason.getLocalized(getContext()), Snackbar.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsiteUpdated(@NonNull final WebsiteUpdatedEvent event) {
        // Only COUNT updates for the current website trigger a reload; the equals check is also
        // false while websiteId is null.
        if (event.getWebsite().getId().equals(websiteId) &&
                event.getTarget() == WebsiteUpdatedEvent.Target.COUNT) {
            reloadVisitors();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisitorUpdated(@NonNull VisitorUpdatedEvent visitorUpdatedEvent) {
        final CrispAPIVisitorData visitor = visitorUpdatedEvent.getVisitor();
        // The field is read once into a local, so the null check and the comparison use the same
        // value.
        final String websiteId = this.websiteId;

        if (websiteId != null && websiteId.equals(visitor.getWebsiteId())) {
            adapter.updateVisitor(visitor);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisitorAdded(@NonNull VisitorAddedEvent visitorAddedEvent) {
        final CrispAPIVisitorData visitor = visitorAddedEvent.getVisitor();
        final String websiteId = this.websiteId;

        // Same website check as onVisitorUpdated; added visitors of other websites are ignored.
        if (websiteId != null && websiteId.equals(visitor.getWebsiteId())) {
            adapter.addVisitor(visitor);
        }
    }

}
