/*
 * Shows operators as rows and hands every holder the one Glide RequestManager given at
 * construction for avatar loads. Diffs come from the operator's diff callback, and a nonzero int
 * payload triggers a partial update instead of a full bind.
 */
package im.crisp.app.ui.adapter.commands.operators;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.ui.adapter.commands.CommandsAdapter;

import java.util.List;

public final class OperatorsAdapter extends CommandsAdapter<CrispAPIOperatorData, OperatorViewHolder> {
    private final RequestManager glideManager;

    public OperatorsAdapter(@NonNull RequestManager glideManager) {
        super(new CrispAPIOperatorData.OperatorDiff());
        this.glideManager = glideManager;
    }

    @NonNull
    @Override
    public OperatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_command_operator, parent, false);

        return new OperatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OperatorViewHolder holder, int position) {
        holder.setOperator(getItem(position), glideManager);
    }

    @Override
    public void onBindViewHolder(@NonNull OperatorViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload counts. An empty payload list or a zero mask leads to the full
        // bind below.
        if (!payloads.isEmpty()) {
            int changes = (int) payloads.get(0);

            if (changes != 0) {
                holder.updateOperator(getItem(position), glideManager, changes);
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    /**
     * Replaces the shown operators after diffing against the current list.
     */
    public void setOperators(List<CrispAPIOperatorData> operators) {
        submitList(operators);
    }

    /**
     * Reports the first row's operator as selected regardless of its flag, and null for an empty
     * list.
     */
    @Nullable
    @Override
    public CrispAPIOperatorData getSelected() {
        return (getItemCount() > 0) ? getItem(0) : null;
    }
}
