/*
 * Holds direct references to the views of the activity_availability layout, so callers avoid
 * repeated ID lookups. Both inflate overloads build the view tree and end in bind, which resolves
 * every required child by ID and only then calls the private constructor. Three of the eight
 * public fields are nested bindings for included rows rather than plain views: their sub-trees are
 * found first and then passed to those classes' own bind. All fields are final, so they are fixed
 * once the binding exists.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import im.crisp.app.R;

public final class ActivityAvailabilityBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat content;

  @NonNull
  public final RowAvailabilityDaysBinding daysRow;

  @NonNull
  public final RecyclerView defaultRecycler;

  @NonNull
  public final MaterialButton helpButton;

  @NonNull
  public final RowAvailabilityHoursBinding hoursRow;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final RowAvailabilityTimezoneBinding timezoneRow;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, and bind calls it only after every lookup has
   * returned non-null.
   */
  private ActivityAvailabilityBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat content, @NonNull RowAvailabilityDaysBinding daysRow,
      @NonNull RecyclerView defaultRecycler, @NonNull MaterialButton helpButton,
      @NonNull RowAvailabilityHoursBinding hoursRow,
      @NonNull CircularProgressIndicator progress,
      @NonNull RowAvailabilityTimezoneBinding timezoneRow, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.daysRow = daysRow;
    this.defaultRecycler = defaultRecycler;
    this.helpButton = helpButton;
    this.hoursRow = hoursRow;
    this.progress = progress;
    this.timezoneRow = timezoneRow;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAvailabilityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvailabilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params can be built for it. Attaching is left
    // to the addView below, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_availability, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAvailabilityBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID of the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labeled block to the single error path after it. The
    // success path returns from inside the block.
    missingId: {
      id = R.id.content;
      LinearLayoutCompat content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.days_row;
      // The included row is found as a generic View and handed to RowAvailabilityDaysBinding.bind,
      // which builds the nested binding from that sub-tree.
      View daysRow = ViewBindings.findChildViewById(rootView, id);
      if (daysRow == null) {
        break missingId;
      }
      RowAvailabilityDaysBinding binding_daysRow = RowAvailabilityDaysBinding.bind(daysRow);

      id = R.id.default_recycler;
      RecyclerView defaultRecycler = ViewBindings.findChildViewById(rootView, id);
      if (defaultRecycler == null) {
        break missingId;
      }

      id = R.id.help_button;
      MaterialButton helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.hours_row;
      View hoursRow = ViewBindings.findChildViewById(rootView, id);
      if (hoursRow == null) {
        break missingId;
      }
      RowAvailabilityHoursBinding binding_hoursRow = RowAvailabilityHoursBinding.bind(hoursRow);

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.timezone_row;
      View timezoneRow = ViewBindings.findChildViewById(rootView, id);
      if (timezoneRow == null) {
        break missingId;
      }
      RowAvailabilityTimezoneBinding binding_timezoneRow = RowAvailabilityTimezoneBinding.bind(timezoneRow);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups succeed. A root that is not a
      // LinearLayoutCompat raises ClassCastException here instead of the missing-view error.
      return new ActivityAvailabilityBinding((LinearLayoutCompat) rootView, content, binding_daysRow,
          defaultRecycler, helpButton, binding_hoursRow, progress, binding_timezoneRow, toolbar);
    }
    // Converts the numeric ID into its resource name for the message. For example, if the toolbar
    // lookup fails, id is R.id.toolbar and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
