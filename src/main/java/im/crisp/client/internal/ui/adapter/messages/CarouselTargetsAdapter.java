/*
 * Adapter for the cards of a carousel message, one per target. Each card shows an optional image
 * loaded through Glide, a title, a description and a nested list of action buttons built by
 * CarouselTargetActionsAdapter. Before the card is laid out again, the nested list gets a minimum
 * height of 36 dp for each action.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.CarouselContent;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;

import java.util.List;

/* package */ final class CarouselTargetsAdapter extends RecyclerView.Adapter<CarouselTargetsAdapter.TargetViewHolder> {
    @NonNull
    private final List<CarouselContent.Target> targets;

    CarouselTargetsAdapter(@NonNull List<CarouselContent.Target> data) {
        targets = data;
    }

    @NonNull
    @Override
    public TargetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.crisp_sdk_row_message_content_carousel, parent, false);
        return new TargetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TargetViewHolder holder, int position) {
        CarouselContent.Target target = targets.get(position);
        holder.setTarget(target);
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    protected static final class TargetViewHolder extends RecyclerView.ViewHolder {
        /**
         * Pixel height of one action button (36 dp). The first holder created computes it once and
         * all holders share it; zero means not yet computed.
         */
        private static int ACTION_ITEM_HEIGHT;

        private final CardView card;
        private final AppCompatImageView image;
        private final MaterialTextView title;
        private final MaterialTextView description;
        private final RecyclerView actionsRecycler;

        private TargetViewHolder(@NonNull View itemView) {
            super(itemView);

            if (ACTION_ITEM_HEIGHT == 0) {
                Context context = itemView.getContext();
                ACTION_ITEM_HEIGHT = EnvironmentUtils.dpToPx(context, 36);
            }

            card = itemView.findViewById(R.id.crisp_sdk_target_card);
            image = itemView.findViewById(R.id.crisp_sdk_target_image);
            title = itemView.findViewById(R.id.crisp_sdk_target_title);
            description = itemView.findViewById(R.id.crisp_sdk_target_description);
            actionsRecycler = itemView.findViewById(R.id.crisp_sdk_target_actions);
        }

        @SuppressLint("RestrictedApi")
        private void setTarget(@NonNull CarouselContent.Target target) {
            // Without an image the view is hidden rather than left blank. With one, any earlier
            // Glide request on this recycled view is cleared before the new load.
            String imageUrl = target.getImage();
            if (imageUrl != null) {
                RequestManager glide = Glide.with(image);
                glide.clear(image);
                glide.load(ImageUtils.urlFor(imageUrl))
                        .centerCrop()
                        .into(image);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }

            title.setText(target.getTitle());
            description.setText(target.getDescription());

            List<CarouselContent.Target.Action> actions = target.getActions();
            // Reserves room for every button, e.g. three actions get a minimum of 3 × 36 dp = 108
            // dp in pixels.
            actionsRecycler.setMinimumHeight(ACTION_ITEM_HEIGHT * actions.size());
            // Re-layout the card once the new minimum height of the actions list applies
            card.postDelayed(card::requestLayout, 0L);

            // A new adapter on each bind ties the nested list to this target's actions only.
            CarouselTargetActionsAdapter actionsAdapter = new CarouselTargetActionsAdapter(actions);
            actionsRecycler.setAdapter(actionsAdapter);
        }
    }
}
