/*
 * Binds the row_profile_map layout, whose root is a CollapseMapView holding an osmdroid MapView
 * and a map attribution section. bind casts the root, binds the attribution subtree through
 * MapAttributionBinding, then looks up the map view. If either child is absent, it throws with the
 * missing id's resource name.
 */
package im.crisp.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.crisp.app.R;
import im.crisp.app.ui.views.map.CollapseMapView;

import org.osmdroid.views.MapView;

public final class RowProfileMapBinding implements ViewBinding {
  @NonNull
  private final CollapseMapView rootView;

  /**
   * This is the same object as the root, since both fields are filled from the one cast view.
   */
  @NonNull
  public final CollapseMapView map;

  @NonNull
  public final MapAttributionBinding mapAttribution;

  @NonNull
  public final MapView mapView;

  private RowProfileMapBinding(@NonNull CollapseMapView rootView, @NonNull CollapseMapView map,
      @NonNull MapAttributionBinding mapAttribution, @NonNull MapView mapView) {
    this.rootView = rootView;
    this.map = map;
    this.mapAttribution = mapAttribution;
    this.mapView = mapView;
  }

  @Override
  @NonNull
  public CollapseMapView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowProfileMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowProfileMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_profile_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowProfileMapBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root of another type throws ClassCastException
    // before a missing child is reported.
    CollapseMapView map = (CollapseMapView) rootView;

    int id;
    missingId: {
      id = R.id.map_attribution;
      View mapAttribution = ViewBindings.findChildViewById(rootView, id);
      if (mapAttribution == null) {
        break missingId;
      }
      // The attribution view is wrapped in its own binding. The map_view lookup after it runs only
      // once this call returns.
      MapAttributionBinding binding_mapAttribution = MapAttributionBinding.bind(mapAttribution);

      id = R.id.map_view;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      return new RowProfileMapBinding((CollapseMapView) rootView, map, binding_mapAttribution,
          mapView);
    }
    // id is map_attribution or map_view, whichever lookup broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
