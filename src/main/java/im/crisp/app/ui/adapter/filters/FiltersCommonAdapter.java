/*
 * Shows the common (state) filter options as radio rows. The constructor builds the items from the
 * context and the given filter and submits them once. The subclass only supplies the row layout
 * and a plain view holder factory; CheckableAdapter does the rest.
 */
package im.crisp.app.ui.adapter.filters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.ui.adapter.CheckableAdapter;

import java.util.List;

/**
 * Adapter to bind Common (state) filters data.
 */
public final class FiltersCommonAdapter extends CheckableAdapter<CrispAPICommonFilterData, FiltersCommonAdapter.FilterViewHolder> {
    public FiltersCommonAdapter(final Context context,
                                final CrispAPICommonFilterData.Filter filter,
                                final CheckableAdapter.OnItemCheckedListener<CrispAPICommonFilterData> radioListener) {
        // The diff object is how the parent compares submitted items of this type, and the radio
        // listener is passed through unchanged.
        super(new CrispAPICommonFilterData.CommonFilterDiff(), radioListener);
        // The list is built only here, and no method replaces it, so showing another filter needs
        // a new adapter.
        final List<CrispAPICommonFilterData> items = CrispAPICommonFilterData.asList(context, filter);
        submitList(items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.row_radio;
    }

    @NonNull
    @Override
    protected FilterViewHolder newViewHolderInstance(@NonNull final View view) {
        return new FilterViewHolder(view);
    }

    /**
     * ViewHolder to bind one item
     */
    @SuppressWarnings("WeakerAccess") // class visibility
    public static final class FilterViewHolder extends CheckableAdapter.CheckableViewHolder<CrispAPICommonFilterData> {
        private FilterViewHolder(final View view) {
            super(view);
        }
    }
}
