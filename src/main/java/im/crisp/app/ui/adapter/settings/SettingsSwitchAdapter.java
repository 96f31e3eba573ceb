/*
 * Base adapter for lists of labeled on/off switches, built on ListAdapter so each new list is
 * diffed against the current one. A subclass fills switchSettings and calls updateList. That
 * publishes every switch in map order or, while the subclass's collapse switch is on, that switch
 * alone. Rows are matched by key and compared by value, and a value-only change is bound through a
 * payload that refreshes just the checked state. Each holder detaches its change listener while
 * setting the checked state, then attaches one that writes the user's choice into the shared
 * SettingsSwitch and reports it.
 */
package im.crisp.app.ui.adapter.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import im.crisp.app.R;
import im.crisp.app.utils.StringUtils;

import java.util.Objects;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class SettingsSwitchAdapter<VH extends SettingsSwitchAdapter.SettingsSwitchViewHolder>
    extends ListAdapter<SettingsSwitchAdapter.SettingsSwitch, VH> {
  private final WeakReference<OnSettingsSwitchClickListener> weakListener;
  /**
   * Ordered key-to-switch map owned by the subclass; updateList reads it, so it has to be set
   * before the first call.
   */
  protected LinkedHashMap<String, ? extends SettingsSwitch> switchSettings;

  /**
   * Constructs an adapter for switched settings.
   *
   * @param listener Click listener
   */
  protected SettingsSwitchAdapter(final OnSettingsSwitchClickListener listener) {
    super(new SettingsSwitchDiff());
    weakListener = new WeakReference<>(listener);
  }

  protected abstract @Nullable String getCollapseKey();

  protected final void updateList() {
    // A null key turns collapsing off, and the full list is always shown.
    final String collapseKey = getCollapseKey();

    ArrayList<SettingsSwitch> customList = null;

    if (collapseKey != null) {
      // Collapse list
      final SettingsSwitch rootSetting = this.switchSettings.get(collapseKey);

      // Collapses only when the root switch exists and is on. With the notification map, disabled
      // set to true shows one row; otherwise every entry is shown.
      if (rootSetting != null && rootSetting.getValue()) {
        customList = new ArrayList<>(Collections.singleton(rootSetting));
      }
    }

    // A new list is built on each call because ListAdapter ignores a submission of the list
    // instance it already holds.
    submitList(customList == null ? new ArrayList<>(this.switchSettings.values()) : customList);
  }

  @CallSuper
  @NonNull
  @Override
  public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflate your view layout
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    final View view = inflater.inflate(R.layout.row_switch, parent, false);

    return newViewHolderInstance(view);
  }

  @CallSuper
  @Override
  public void onBindViewHolder(@NonNull VH holder, int position) {
    final SettingsSwitch setting = getItem(position);

    holder.setSwitchSettings(setting, weakListener.get());
  }

  @CallSuper
  @Override
  public void onBindViewHolder(
      @NonNull VH holder, int position, @NonNull List<Object> payloads) {
    // An empty payload list means a full rebind. A non-empty one comes from getChangePayload after
    // a value-only change, so only the checked state is refreshed and the label is left alone.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position);
    } else {
      final SettingsSwitch currentSetting = getItem(position);

      holder.updateValue(currentSetting, weakListener.get());
    }
  }

  @NonNull
  protected abstract VH newViewHolderInstance(@NonNull final View view);

  public interface OnSettingsSwitchClickListener {
    void onSettingsSwitchClick(final SettingsSwitch setting);
  }

  public abstract static class SettingsSwitchViewHolder extends RecyclerView.ViewHolder {
    private final SwitchMaterial settingsSwitch;

    protected SettingsSwitchViewHolder(@NonNull final View itemView) {
      super(itemView);

      // Get nested views
      settingsSwitch = itemView.findViewById(R.id.view_switch);
    }

    private void bindUIListeners(
        final SettingsSwitch setting, final @Nullable OnSettingsSwitchClickListener listener) {
      settingsSwitch.setOnCheckedChangeListener(
          (buttonView, isChecked) -> {
            // With no listener the toggle only changes how the switch looks; the stored value is
            // left untouched.
            if (listener != null) {
              setting.setValue(isChecked);
              listener.onSettingsSwitchClick(setting);
            }
          });
    }

    private void resetUIListeners() {
      settingsSwitch.setOnCheckedChangeListener(null);
    }

    protected void setSwitchSettings(
        final SettingsSwitch setting,
        final @Nullable OnSettingsSwitchClickListener listener) {
      updateKey(setting);
      updateValue(setting, listener);
    }

    private void updateKey(final SettingsSwitch setting) {
      final String textResId =
          getTextResPrefix() + setting.getKey();
      final String text =
          StringUtils.stringResFromName(itemView.getContext(), textResId);

      settingsSwitch.setText(text);
    }

    protected void updateValue(
        final SettingsSwitch setting,
        final @Nullable OnSettingsSwitchClickListener listener) {
      // Detached first so that the setChecked below does not fire the previous listener, which a
      // recycled row may still hold, and report a change the user never made.
      resetUIListeners();

      final boolean value = setting.getValue();

      settingsSwitch.setChecked(value);

      bindUIListeners(setting, listener);
    }

    @NonNull
    protected abstract String getTextResPrefix();
  }

  private static final class SettingsSwitchDiff extends DiffUtil.ItemCallback<SettingsSwitch> {
    @Override
    public boolean areItemsTheSame(
        @NonNull SettingsSwitch oldItem, @NonNull SettingsSwitch newItem) {
      // Identity is the key alone, so a row stays in place when only its value flips.
      return Objects.equals(oldItem.getKey(), newItem.getKey());
    }

    @Override
    public boolean areContentsTheSame(
        @NonNull SettingsSwitch oldItem, @NonNull SettingsSwitch newItem) {
      // A changed value makes the contents differ, which leads the differ to ask for a change
      // payload.
      return oldItem.getValue() == newItem.getValue();
    }

    @Nullable
    @Override
    public Object getChangePayload(final SettingsSwitch oldItem, final SettingsSwitch newItem) {
      // Only the payload's presence matters, because it routes binding to updateValue; its content
      // is never read.
      return newItem.getValue();
    }
  }

  public abstract static class SettingsSwitch {
    private final String key;
    /**
     * Mutable: the switch listener writes the user's choice here before notifying, so the object
     * the list holds already shows the new state.
     */
    private boolean value;

    protected SettingsSwitch(final String key, final boolean value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public boolean getValue() {
      return this.value;
    }

    public void setValue(final boolean value) {
      this.value = value;
    }
  }
}
