/*
 * Builds the top-level settings menu from three parallel resource arrays, all indexed by row
 * position: icons, labels and arrow flags. A row whose icon loads becomes a content row showing
 * the icon, the label and an optional arrow. A row without an icon becomes a plain divider. A
 * click on a content row reports its position back to the adapter, which maps it to a Settings
 * constant and notifies a weakly held listener.
 */
package im.crisp.app.ui.adapter.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {
  private final WeakReference<OnItemClickListener> listener;
  /**
   * The icon list alone sets the row count, so the text and arrow arrays need at least as many
   * entries as this one.
   */
  private ArrayList<Drawable> icons;
  private List<String> texts;
  private ArrayList<Boolean> arrows;

  /**
   * Settings viewholder adapter
   *
   * @param context Context
   * @param listener Click listener
   */
  public SettingsAdapter(final Context context, final OnItemClickListener listener) {
    this.listener = new WeakReference<>(listener);

    // Setup drawable icons, texts and arrow flags
    final Resources resources = context.getResources();
    final TypedArray ta_icons = resources.obtainTypedArray(R.array.settings_icon);
    final int icons_count = ta_icons.length();
    icons = new ArrayList<>(icons_count);

    for (int i = 0; i < icons_count; ++i) {
      // Stays null when the entry has no resource id or the drawable cannot be found; a null icon
      // later marks the row as a divider.
      Drawable icon = null;

      try {
        int id = ta_icons.getResourceId(i, 0);

        if (id != 0) {
          icon = AppCompatResources.getDrawable(context, id);
        }
      } catch (Resources.NotFoundException ignored) {
      }

      icons.add(icon);
    }

    // TypedArrays are pooled resources and have to be recycled once read.
    ta_icons.recycle();

    texts = Arrays.asList(resources.getStringArray(R.array.settings_text));

    final TypedArray ta_arrows = resources.obtainTypedArray(R.array.settings_arrow);
    final int arrows_count = ta_arrows.length();
    arrows = new ArrayList<>(arrows_count);

    for (int i = 0; i < arrows_count; ++i) {
      // An entry that is missing or not a boolean reads as false, which hides the arrow on that
      // row.
      arrows.add(ta_arrows.getBoolean(i, false));
    }

    ta_arrows.recycle();
  }

  @NonNull
  @Override
  public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The view type arrives as an enum ordinal from getItemViewType, so it indexes straight back
    // into the values array.
    final ViewType vt = ViewType.values()[viewType];
    SettingsViewHolder vh = null;
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    final View view;

    switch (vt) {
      case CONTENT:
        view = inflater.inflate(R.layout.row_settings_content, parent, false);
        vh = new ContentViewHolder(view);
        break;
      case SEPARATOR:
        view = inflater.inflate(R.layout.row_settings_divider, parent, false);
        vh = new SettingsViewHolder(view);
        break;
    }

    return vh;
  }

  @Override
  public void onBindViewHolder(@NonNull SettingsViewHolder holder, int position) {
    // Divider holders carry no data, so only content rows are bound.
    if (holder instanceof ContentViewHolder) {
      final ContentViewHolder contentHolder = (ContentViewHolder) holder;

      contentHolder.update(
          icons.get(position), texts.get(position), arrows.get(position), this, position);
    }
  }

  @Override
  public int getItemCount() {
    return icons.size();
  }

  @Override
  public int getItemViewType(int position) {
    // For example, a row whose icon loaded gets CONTENT, ordinal 0, and a row without one gets
    // SEPARATOR, ordinal 1.
    return (icons.get(position) != null ? ViewType.CONTENT : ViewType.SEPARATOR).ordinal();
  }

  void onItemClick(final int position) {
    final OnItemClickListener listener = this.listener.get();

    // fromPosition yields null for a position with no matching constant, and that null is passed
    // on to the listener as is.
    if (listener != null) listener.onItemClick(Settings.fromPosition(position));
  }

  private enum ViewType {
    CONTENT,
    SEPARATOR
  }

  public static final class ContentViewHolder extends SettingsViewHolder {
    private final AppCompatImageView iconView;
    private final MaterialTextView textView;
    private final AppCompatImageView arrowView;

    public ContentViewHolder(@NonNull final View itemView) {
      super(itemView);

      // Get nested views
      iconView = itemView.findViewById(R.id.icon);
      textView = itemView.findViewById(R.id.text);
      arrowView = itemView.findViewById(R.id.arrow);
    }

    void update(
        final Drawable icon,
        final String text,
        final boolean arrow,
        final SettingsAdapter adapter,
        final int position) {
      iconView.setImageDrawable(icon);
      textView.setText(text);
      arrowView.setVisibility(arrow ? View.VISIBLE : View.GONE);

      // Set listener
      itemView.setOnClickListener(
          v -> {
            // Only content rows register this listener, so divider rows never reach onItemClick;
            // the position is the bind-time index into the resource arrays.
            adapter.onItemClick(position);
          });
    }
  }

  public static class SettingsViewHolder extends RecyclerView.ViewHolder {
    public SettingsViewHolder(@NonNull View itemView) {
      super(itemView);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(final Settings setting);
  }

  public enum Settings {
    PROFILE(0),
    NOTIFICATIONS(1),
    AVAILABILITY(2),
    SHORTCUTS(4),
    RATE(6),
    SUPPORT(7),
    LOGOUT(8);
    /**
     * Filled once by the static block below, which runs after every constant exists. The values
     * are row positions, so 3 and 5 have no constant and look up as null.
     */
    private static final Map<Integer, Settings> positionToEnum =
        new HashMap<>(Settings.values().length);

    static {
      for (final Settings e : Settings.values()) {
        positionToEnum.put(e.getValue(), e);
      }
    }

    private final int value;

    Settings(int value) {
      this.value = value;
    }

    private static Settings fromPosition(int position) {
      return positionToEnum.get(position);
    }

    private int getValue() {
      return value;
    }
  }
}
