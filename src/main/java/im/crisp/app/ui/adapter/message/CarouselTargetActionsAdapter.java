/*
 * Lists the action buttons of one carousel target. Each row is inflated from row_carousel_action,
 * labelled with the action, and opens the action's URL externally through IntentUtils when tapped.
 * A new adapter is built for each bound target around that target's action list, which it keeps by
 * reference.
 */
package im.crisp.app.ui.adapter.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageCarouselContent.Target;
import im.crisp.common.utils.IntentUtils;

import java.util.List;

final class CarouselTargetActionsAdapter extends RecyclerView.Adapter<CarouselTargetActionsAdapter.ActionViewHolder> {

    /**
     * Read on every bind and count; the adapter never changes it.
     */
    private final List<Target.Action> actions;

    CarouselTargetActionsAdapter(List<Target.Action> actions) {
        this.actions = actions;
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View actionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_carousel_action, parent, false);
        return new ActionViewHolder(actionView);
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
        Target.Action action = actions.get(position);
        holder.setAction(action);
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    protected static final class ActionViewHolder extends RecyclerView.ViewHolder {

        private ActionViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        private void setAction(Target.Action action) {
            // The cast requires the root view of row_carousel_action to be a MaterialButton; any
            // other root throws ClassCastException here.
            MaterialButton actionButton = (MaterialButton) itemView;
            actionButton.setText(action.getLabel());
            // The lambda captures this bind's action, so rebinding replaces both the listener and
            // the URL it opens.
            itemView.setOnClickListener(view -> IntentUtils.openExternalUrl(itemView.getContext(), action.getUrl()));
        }

    }

}
