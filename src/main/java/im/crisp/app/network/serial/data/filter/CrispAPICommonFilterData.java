/*
 * Builds the fixed set of built-in conversation filters shown as checkable rows, one per Filter
 * constant, with the current filter marked checked. Each row's label is looked up from a name made
 * of the common_ prefix and the filter's value, and the row keeps its Filter constant so a checked
 * row maps back to a query key. Custom writeObject and readObject carry rows through Java
 * serialization. CommonFilterDiff compares old and new lists first by filter, then by label and
 * checked state.
 */
package im.crisp.app.network.serial.data.filter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.ui.adapter.CheckableAdapter;
import im.crisp.app.utils.StringUtils;

import java.util.Objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class CrispAPICommonFilterData extends CrispAPIFilterData {

    public static final String FILTER_MOST_RECENT_KEY = "order_date_updated";
    private static final String FILTER_ALL_KEY = "filter_all";
    public static final String FILTER_UNREAD_KEY = "filter_unread";
    public static final String FILTER_NOT_RESOLVED_KEY = "filter_not_resolved";
    public static final String FILTER_MENTION_KEY = "filter_mention";
    public static final String FILTER_RESOLVED_KEY = "filter_resolved";
    private static final String FILTER_RES_PREFIX = "common_";

    private Filter filter;
    private String label;
    private boolean selected;

    private CrispAPICommonFilterData(@NonNull Context context, @NonNull Filter filter, boolean selected) {
        this.filter = filter;
        // For UNREAD this builds the name common_filter_unread.
        label = StringUtils.stringResFromName(context, FILTER_RES_PREFIX + this.filter.getValue());
        this.selected = selected;
    }

    @NonNull
    public static List<CrispAPICommonFilterData> asList(@NonNull Context context, @NonNull Filter filter) {
        List<CrispAPICommonFilterData> commonFilters = new ArrayList<>(5);
        commonFilters.add(new CrispAPICommonFilterData(context, Filter.ALL, filter == Filter.ALL));
        commonFilters.add(new CrispAPICommonFilterData(context, Filter.UNREAD, filter == Filter.UNREAD));
        commonFilters.add(new CrispAPICommonFilterData(context, Filter.UNRESOLVED, filter == Filter.UNRESOLVED));
        commonFilters.add(new CrispAPICommonFilterData(context, Filter.MENTION, filter == Filter.MENTION));
        commonFilters.add(new CrispAPICommonFilterData(context, Filter.MOST_RECENT, filter == Filter.MOST_RECENT));
        commonFilters.add(new CrispAPICommonFilterData(context, Filter.RESOLVED, filter == Filter.RESOLVED));
        return commonFilters;
    }

    @NonNull
    public Filter getFilter() {
        return filter;
    }

    @Override
    public String getText() {
        return label;
    }

    @Override
    public boolean isChecked() {
        return selected;
    }

    @Override
    public void setChecked(boolean checked) {
        selected = checked;
    }

    /**
     * Writes filter, label and selected in this order, and readObject must read them back in the
     * same order.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(filter);
        oos.writeObject(label);
        oos.writeBoolean(selected);
    }

    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        filter = (Filter) ois.readObject();
        label = (String) ois.readObject();
        selected = ois.readBoolean();
    }

    public enum Filter {

        ALL(FILTER_ALL_KEY),
        UNREAD(FILTER_UNREAD_KEY),
        UNRESOLVED(FILTER_NOT_RESOLVED_KEY),
        MENTION(FILTER_MENTION_KEY),
        MOST_RECENT(FILTER_MOST_RECENT_KEY),
        RESOLVED(FILTER_RESOLVED_KEY);

        private final String value;

        Filter(String value) {
            this.value = value;
        }

        /**
         * Matches on the query key string rather than the constant name, and returns null for any
         * unknown key.
         */
        @Nullable
        public static Filter fromValue(@NonNull String value) {
            for (Filter filter : values()) {
                if (filter.getValue().equals(value)) {
                    return filter;
                }
            }

            return null;
        }

        @NonNull
        public String getValue() {
            return value;
        }
    }

    public static final class CommonFilterDiff extends CheckableAdapter.CheckableDiff<CrispAPICommonFilterData> {

        @Override
        public boolean areItemsTheSame(CrispAPICommonFilterData oldItem, CrispAPICommonFilterData newItem) {
            // Two rows are the same item when they hold the same Filter constant, whatever their
            // label or checked state.
            return Objects.equals(oldItem.filter, newItem.filter);
        }

        @Override
        public boolean areContentsTheSame(CrispAPICommonFilterData oldItem, CrispAPICommonFilterData newItem) {
            // Only label and checked state are compared, because areItemsTheSame has already
            // matched the filter itself.
            return Objects.equals(oldItem.label, newItem.label)
                    && Objects.equals(oldItem.selected, newItem.selected);
        }

        @Nullable
        @Override
        public Object getChangePayload(CrispAPICommonFilterData oldItem, CrispAPICommonFilterData newItem) {
            // Bit 1 marks a label change and bit 2 a checked-state change, so a row whose label
            // and check both changed gets payload 3, and 0 means neither changed.
            int bitMask = 0;
            if (!Objects.equals(oldItem.label, newItem.label)) {
                bitMask = bitMask + 1;
            }
            if (!Objects.equals(oldItem.selected, newItem.selected)) {
                bitMask = bitMask + 2;
            }
            return bitMask;
        }
    }
}
