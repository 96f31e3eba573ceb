/*
 * Adapter for the link buttons under one carousel target. Each action becomes a MaterialButton
 * colored with the regular theme color and the reverse text color. The button is labeled with the
 * action's label and opens the action's URL externally when tapped. The given list is held
 * directly, not copied, and read by position at bind time.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.CarouselContent;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.utils.IntentUtils;

import java.util.List;

/* package */ final class CarouselTargetActionsAdapter
        extends RecyclerView.Adapter<CarouselTargetActionsAdapter.ActionViewHolder> {
    @NonNull
    private final List<CarouselContent.Target.Action> actions;

    CarouselTargetActionsAdapter(@NonNull List<CarouselContent.Target.Action> data) {
        actions = data;
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false so RecyclerView attaches the row itself; the layout
        // root must be a MaterialButton because the holder casts itemView to it.
        View itemView = inflater.inflate(R.layout.crisp_sdk_row_message_content_carousel_action, parent, false);
        return new ActionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
        CarouselContent.Target.Action action = actions.get(position);
        holder.setAction(action);
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    protected static final class ActionViewHolder extends RecyclerView.ViewHolder {

        private ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            // Colors do not depend on the action, so theming happens once when the holder is
            // created rather than on each bind.
            updateTheme(itemView.getContext());
        }

        /**
         * @noinspection deprecation
         */
        @SuppressLint("RestrictedApi")
        private void updateTheme(@NonNull Context context) {
            Theme.Color colors = Theme.Color.getThemeColor();
            int colorRegular = colors.getRegular(context);
            int textColor = colors.getReverse(context);

            itemView.setBackgroundTintList(ColorUtils.getStatelessColor(colorRegular));
            ((MaterialButton) itemView).setTextColor(textColor);
        }

        @SuppressLint("RestrictedApi")
        private void setAction(@NonNull CarouselContent.Target.Action action) {
            ((MaterialButton) itemView).setText(action.getLabel());
            // The click listener is replaced on each bind, so a recycled button opens only the URL
            // of the action it now shows.
            itemView.setOnClickListener(view -> {
                IntentUtils.openExternalUrl(itemView.getContext(), action.getUrl());
            });
        }
    }
}
