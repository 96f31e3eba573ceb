/*
 * Lists up to three operators, followed by one trailing "more" item that summarizes the rest as
 * the given count minus three.
 */
package im.crisp.client.internal.ui.adapter.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.Operator;

import java.util.ArrayList;
import java.util.List;

public final class OperatorsAdapter extends RecyclerView.Adapter<OperatorViewHolder> {

    private static final int MAX_OPERATORS = 3;
    private final ArrayList<Operator> operators;
    /**
     * Total operator count supplied by the caller, which may exceed the list size; it is used only
     * for the "more" tooltip.
     */
    private final int count;

    public OperatorsAdapter(List<Operator> operators, int count) {
        // Copies the list, so later changes to the caller's list do not alter the rows.
        this.operators = new ArrayList<>(operators);
        this.count = count;
    }

    @NonNull
    @Override
    public OperatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final @LayoutRes int rowRes = R.layout.crisp_sdk_row_operator;
        Context context = parent.getContext();
        View rowView = LayoutInflater.from(context).inflate(rowRes, parent, false);
        return new OperatorViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull OperatorViewHolder holder, int position) {
        // The last position is the extra "more" item
        if (position < getItemCount() - 1)
        {
            holder.loadAvatar(operators.get(position));
        } else {
            // For example, count 5 puts 2 in the tooltip; with count 3 or less the value is 0 or
            // negative and setMore adds no tooltip.
            holder.setMore(count - MAX_OPERATORS);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 operators give min(5, 3) + 1 = 4 rows, and an empty list still gives 1
        // row, the "more" item alone.
        return Math.min(operators.size(), MAX_OPERATORS) + 1;
    }
}
