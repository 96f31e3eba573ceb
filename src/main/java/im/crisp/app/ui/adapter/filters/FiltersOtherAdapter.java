package im.crisp.app.ui.adapter.filters;

import android.view.View;

import androidx.annotation.NonNull;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.ui.adapter.CheckableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to bind Other (people: Me, etc.) filters data.
 */
public final class FiltersOtherAdapter extends CheckableAdapter<CrispAPIOtherFilterData, FiltersOtherAdapter.FilterViewHolder> {
    /**
     * Kept locally so addFilters can merge into the last submitted list.
     */
    private List<CrispAPIOtherFilterData> filters = new ArrayList<>(0);

    public FiltersOtherAdapter(CheckableAdapter.OnItemCheckedListener<CrispAPIOtherFilterData> radioListener) {
        super(new CrispAPIOtherFilterData.OtherFilterDiff(), radioListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.row_radio;
    }

    @NonNull
    @Override
    protected FilterViewHolder newViewHolderInstance(@NonNull View view) {
        return new FilterViewHolder(view);
    }

    /**
     * Replace filters.
     * @param filters to set
     */
    public void setFilters(final List<CrispAPIOtherFilterData> filters) {
        this.filters = filters;
        // The same list instance is kept and later mutated, so the differ may see no difference
        // when it compares against it.
        submitList(filters);
    }

    /**
     * Update or insert multiple filters.
     * @param filters to add / update
     */
    public void addFilters(final List<CrispAPIOtherFilterData> filters) {

        // A new list, as the differ ignores the list it already holds
        this.filters = new ArrayList<>(this.filters);
        for (final CrispAPIOtherFilterData filter : filters) {
            // Matching uses equals, so an equal filter replaces the old one in place and new ones
            // are appended at the end.
            final int oldIndex = this.filters.indexOf(filter);
            if (oldIndex > -1) {
                // Replace old filter
                this.filters.set(oldIndex, filter);
            } else {
                // New filter
                this.filters.add(filter);
            }
        }

        submitList(this.filters);
    }

    /**
     * ViewHolder to bind one item
     */
    @SuppressWarnings("WeakerAccess") // class visibility
    public static class FilterViewHolder extends CheckableAdapter.CheckableViewHolder<CrispAPIOtherFilterData> {
        private FilterViewHolder(final View view) {
            super(view);
        }
    }
}
