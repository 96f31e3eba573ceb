/*
 * Shows shortcuts grouped by tag as one flat list that mixes header strings with shortcut entries.
 * updateList flattens a map from tag to shortcuts into header-then-entries order and submits it to
 * ListAdapter, which diffs it with ObjectDiff. getItemViewType picks the row kind from the item's
 * class, and onCreateViewHolder maps it back through the same enum ordinal. The map is kept so
 * that removeShortcut can edit it and rebuild the list.
 */
package im.crisp.app.ui.adapter.commands.shortcuts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.ui.adapter.commands.CommandsAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public final class ShortcutsAdapter extends CommandsAdapter<Object, ShortcutViewHolder> {
    /**
     * Header text used for shortcuts whose tag key is null.
     */
    private final String tagDefault;
    private final int tagLayout;
    private final int shortcutLayout;
    private Map<String, List<CrispAPIShortcutData>> shortcutsByTag;
    /**
     * Held weakly so the adapter does not keep the listener alive. It is null in COMMANDS mode,
     * where holders fall back to the EventBus.
     */
    private WeakReference<ShortcutBangViewHolder.OnShortcutClickListener> listener;
    /**
     * Set only by the constructors and handed to each shortcut holder when it is created.
     */
    private DisplayType displayType;

    public ShortcutsAdapter(Context context, int tagLayoutResource, int shortcutLayoutResource) {
        super(new ObjectDiff());

        // Starts as an empty TreeMap. setShortcuts replaces it with the caller's map, whose
        // iteration order then sets the order of the tags.
        shortcutsByTag = new TreeMap<>();
        tagDefault = context.getString(R.string.shortcuts_tag_default);
        tagLayout = tagLayoutResource;
        shortcutLayout = shortcutLayoutResource;
        listener = null;
        displayType = DisplayType.COMMANDS;
    }

    public ShortcutsAdapter(Context context, int tagLayoutResource, int shortcutLayoutResource, ShortcutBangViewHolder.OnShortcutClickListener listener) {
        this(context, tagLayoutResource, shortcutLayoutResource);

        this.listener = new WeakReference<>(listener);
        displayType = DisplayType.SETTINGS;
    }

    @NonNull
    @Override
    public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an ordinal produced by getItemViewType, so the enum order and that method
        // must stay in step.
        ViewType type = ViewType.values()[viewType];
        ShortcutViewHolder holder;

        switch (type) {
            case TAG: {
                View view = LayoutInflater.from(parent.getContext()).inflate(tagLayout, parent, false);

                holder = new ShortcutTagViewHolder(view);
            }
            break;
            case SHORTCUT: {
                View view = LayoutInflater.from(parent.getContext()).inflate(shortcutLayout, parent, false);

                holder = new ShortcutBangViewHolder(view, displayType);
            }
            break;
            // Both enum values are handled above, so this branch only matters if ViewType gains
            // values.
            default: {
                holder = null;
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int position) {
        Object item = getItem(position);

        // Item and holder kind normally agree because getItemViewType chose the holder. A mismatch
        // is reported rather than thrown, and the row keeps whatever it showed before.
        if (holder instanceof ShortcutTagViewHolder && item instanceof String) {
            ((ShortcutTagViewHolder) holder).setTag((String) item);
        } else if (holder instanceof ShortcutBangViewHolder && item instanceof CrispAPIShortcutData) {
            ((ShortcutBangViewHolder) holder).setShortcut((CrispAPIShortcutData) item, listener);
        } else {
            Class<?> clazz = item.getClass(),
                    vhClazz = holder.getClass();

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            // The log carries both class names plus the shortcut id, or the header text itself, to
            // help diagnose the mismatch.
            crashlytics.log("Shortcut.onBindViewHolder(item: " + clazz.getSimpleName() + ", vh: " + vhClazz.getSimpleName()
                    + ")\nitem: " + ((item instanceof CrispAPIShortcutData) ? ((CrispAPIShortcutData) item).getId() : item));
            crashlytics.recordException(new IllegalArgumentException("Shortcut.onBindViewHolder type mismatch between Item and ViewHolder, abort (see logs)"));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            int changes = (int) payloads.get(0);

            // Tags have no partial state, so any nonzero mask just resets their text. Shortcut
            // rows get the mask so they can pick which parts to redraw.
            if (changes != 0) {
                if (holder instanceof ShortcutTagViewHolder) {
                    String item = (String) getItem(position);

                    ((ShortcutTagViewHolder) holder).setTag(item);
                } else if (holder instanceof ShortcutBangViewHolder) {
                    CrispAPIShortcutData shortcut = (CrispAPIShortcutData) getItem(position);

                    ((ShortcutBangViewHolder) holder).updateShortcut(shortcut, listener, changes);
                }
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        // Anything that is not a shortcut, such as a header string, becomes a TAG row.
        return (item instanceof CrispAPIShortcutData) ? ViewType.SHORTCUT.ordinal() : ViewType.TAG.ordinal();
    }

    /**
     * The map is stored rather than copied, so removeShortcut later edits the caller's lists in
     * place.
     */
    public void setShortcuts(Map<String, List<CrispAPIShortcutData>> shortcuts) {
        shortcutsByTag = shortcuts;
        updateList(shortcutsByTag);
    }

    /**
     * Looks up the shortcut's tag list, removes the first entry with the same id, then rebuilds
     * the whole flat list. If the tag has no list, nothing is rebuilt; if no id matches, the list
     * is resubmitted unchanged. An emptied tag keeps its header, since its key stays in the map.
     */
    public void removeShortcut(CrispAPIShortcutData shortcut) {
        String tag = shortcut.getTag();
        List<CrispAPIShortcutData> list = shortcutsByTag.get(tag);
        ListIterator<CrispAPIShortcutData> iterator = (list != null) ? list.listIterator() : null;
        boolean isRemoved = false;

        if (iterator != null) {
            while (!isRemoved && iterator.hasNext()) {
                CrispAPIShortcutData item = iterator.next();

                if (item.getId().equals(shortcut.getId())) {
                    iterator.remove();
                    isRemoved = true;
                }
            }

            updateList(shortcutsByTag);
        }
    }

    /**
     * For example, {billing: [a, b], sales: [c]} becomes [billing, a, b, sales, c], and a null key
     * becomes the default tag text. A new ArrayList is built each time so the diff always compares
     * distinct lists.
     */
    private void updateList(Map<String, List<CrispAPIShortcutData>> shortcutsByTag) {
        List<Object> list = new ArrayList<>();

        for (Map.Entry<String, List<CrispAPIShortcutData>> e : shortcutsByTag.entrySet()) {
            String key = e.getKey();
            List<CrispAPIShortcutData> value = e.getValue();

            list.add((key != null) ? key : tagDefault);
            list.addAll(value);
        }
        submitList(list);
    }


    /**
     * Returns the first shortcut in the current list, skipping headers: for [billing, a, b] that
     * is a. Returns null when no shortcut is shown. The selected flag is not consulted.
     */
    @Nullable
    @Override
    public CrispAPIShortcutData getSelected() {
        ListIterator<Object> iterator = getCurrentList().listIterator();
        CrispAPIShortcutData selected = null;

        while (selected == null && iterator.hasNext()) {
            Object item = iterator.next();

            if (item instanceof CrispAPIShortcutData) {
                selected = (CrispAPIShortcutData) item;
            }
        }
        return selected;
    }

    /**
     * COMMANDS shows selection state; SETTINGS adds delete buttons and a direct listener.
     */
    public enum DisplayType {
        COMMANDS,
        SETTINGS
    }

    private enum ViewType {
        TAG,
        SHORTCUT
    }

    /**
     * Routes each comparison to the tag diff or the shortcut diff depending on the item classes. A
     * string and a shortcut are never the same item.
     */
    public static final class ObjectDiff extends DiffUtil.ItemCallback<Object> {
        private static final CrispAPIShortcutData.TagDiff tagDiff = new CrispAPIShortcutData.TagDiff();
        private static final CrispAPIShortcutData.ShortcutDiff shortcutDiff = new CrispAPIShortcutData.ShortcutDiff();

        @Override
        public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            return areItemsTheSame(oldItem, newItem, false);
        }

        /**
         * logChanges is true only when called from areContentsTheSame with mixed classes, so that
         * the pair is recorded in Crashlytics. The result is the same either way.
         */
        private boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem, boolean logChanges) {
            boolean isString = (oldItem instanceof String && newItem instanceof String),
                    isShortcut = (oldItem instanceof CrispAPIShortcutData && newItem instanceof CrispAPIShortcutData),
                    isSame = (isString || isShortcut),
                    diff = isSame && (
                            (isString && tagDiff.areItemsTheSame((String) oldItem, (String) newItem))
                                    || (isShortcut && shortcutDiff.areItemsTheSame((CrispAPIShortcutData) oldItem, (CrispAPIShortcutData) newItem)));

            if (logChanges) {
                Class<?> oldClazz = oldItem.getClass(),
                        newClazz = newItem.getClass();

                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

                crashlytics.log("Shortcut.areItemsTheSame(oldItem: " + oldClazz.getSimpleName() + ", newItem: " + newClazz.getSimpleName()
                        + ")\nisString: " + isString
                        + "\nisShortcut: " + isShortcut
                        + "\nisSame: " + isSame
                        + "\ndiff: (old: " + ((oldItem instanceof CrispAPIShortcutData) ? ((CrispAPIShortcutData) oldItem).getId() : oldItem) + ", new: " + ((newItem instanceof CrispAPIShortcutData) ? ((CrispAPIShortcutData) newItem).getId() : newItem) + ')');
                crashlytics.recordException(new IllegalArgumentException("DiffUtil.ItemCallback.areContentsTheSame cannot be called with 2 items of different types (see logs)"));
            }
            return diff;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
            boolean isString = (oldItem instanceof String && newItem instanceof String),
                    isShortcut = (oldItem instanceof CrispAPIShortcutData && newItem instanceof CrispAPIShortcutData),
                    isSame = (isString || isShortcut);

            // DiffUtil calls this only for pairs it already judged to be the same item, which
            // mixed classes never are, so reaching here with them is logged as an anomaly.
            if (!isString && !isShortcut) {
                areItemsTheSame(oldItem, newItem, true);
            }

            // Mixed classes return false, so the row is treated as changed.
            return isSame && (
                    (isShortcut && shortcutDiff.areContentsTheSame((CrispAPIShortcutData) oldItem, (CrispAPIShortcutData) newItem))
                            || (isString && tagDiff.areContentsTheSame((String) oldItem, (String) newItem)));
        }

        @Nullable
        @Override
        public Object getChangePayload(@NonNull Object oldItem, @NonNull Object newItem) {
            boolean isString = (oldItem instanceof String && newItem instanceof String),
                    isShortcut = (oldItem instanceof CrispAPIShortcutData && newItem instanceof CrispAPIShortcutData);

            // Mixed classes yield 0, which onBindViewHolder treats as a request for a full bind.
            return isShortcut ? shortcutDiff.getChangePayload((CrispAPIShortcutData) oldItem, (CrispAPIShortcutData) newItem) : isString ? tagDiff.getChangePayload((String) oldItem, (String) newItem) : 0;
        }
    }
}
