/*
 * Renders the cards of a carousel message. Each card gets an optional center-cropped image loaded
 * through Glide, a title, a description, its own actions list, and a blur layer when the content
 * is hidden. CarouselMessageViewHolder feeds it through setTargets and hideContent, and both
 * rebind every card. The adapter keeps the RecyclerView it is attached to, so a long-press on any
 * card is re-fired there and reaches the message's long-click listener. Tapping or long-pressing a
 * blurred card posts a ShowPlansDialogEvent.
 */
package im.crisp.app.ui.adapter.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;
import im.crisp.app.network.bus.ShowPlansDialogEvent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageCarouselContent.Target;
import im.crisp.app.utils.BlurUtils;
import im.crisp.app.utils.glide.ImageTarget;
import im.crisp.common.ui.views.SpaceItemDecoration;
import im.crisp.common.utils.ImageUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

final class CarouselTargetsAdapter extends RecyclerView.Adapter<CarouselTargetsAdapter.TargetViewHolder> {

    /**
     * Null until setTargets runs; getItemCount reports 0 in that case.
     */
    private List<Target> targets;
    private RequestManager glideManager;
    private RecyclerView recyclerView;
    /**
     * Stored so that cards bound later, such as after scrolling, pick up the same hidden state.
     */
    private boolean contentHidden;

    void setTargets(List<Target> targets, RequestManager glideManager) {
        this.targets = targets;
        this.glideManager = glideManager;
        notifyDataSetChanged();
    }

    void hideContent(boolean hidden) {
        if (hidden != contentHidden) {
            contentHidden = hidden;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView attachedRecyclerView) {
        // Held only while attached and cleared on detach, so the long-press forwarder returns
        // false rather than reaching a RecyclerView the adapter has left.
        recyclerView = attachedRecyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView detachedRecyclerView) {
        recyclerView = null;
    }

    @NonNull
    @Override
    public CarouselTargetsAdapter.TargetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View targetView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_carousel, parent, false);
        // Re-fires the card's long-press on the parent RecyclerView, whose listener is the
        // message's own; returning true consumes the event.
        targetView.setOnLongClickListener(v -> {
            if (recyclerView != null) {
                recyclerView.performLongClick();
                return true;
            } else {
                return false;
            }
        });
        return new TargetViewHolder(targetView);
    }

    @Override
    public void onBindViewHolder(@NonNull CarouselTargetsAdapter.TargetViewHolder holder, int position) {
        Target target = targets.get(position);
        holder.setTarget(target, contentHidden, glideManager);
    }

    @Override
    public int getItemCount() {
        return targets != null ? targets.size() : 0;
    }

    protected static final class TargetViewHolder extends RecyclerView.ViewHolder {

        private ImageTarget loader;
        private final ShimmerFrameLayout shimmer;
        private final AppCompatImageView image;
        private final MaterialTextView title;
        private final MaterialTextView description;
        private final RecyclerView actionsRecycler;
        private final BlurView blur;

        /**
         * Negative dp spacing handed to the decoration of the actions list.
         */
        private static final int CAROUSEL_ACTION_SPACE_DP = -1;

        private TargetViewHolder(@NonNull View itemView) {
            super(itemView);
            CardView card = itemView.findViewById(R.id.target_content);
            shimmer = itemView.findViewById(R.id.target_shimmer);
            image = itemView.findViewById(R.id.target_image);
            title = itemView.findViewById(R.id.target_title);
            description = itemView.findViewById(R.id.target_description);
            actionsRecycler = itemView.findViewById(R.id.target_actions);

            SpaceItemDecoration decoration = new SpaceItemDecoration(itemView.getContext(), 1, CAROUSEL_ACTION_SPACE_DP);
            actionsRecycler.addItemDecoration(decoration);

            blur = itemView.findViewById(R.id.blur_view);
            // Starts hidden with blurring off; setTarget turns both on only for hidden content.
            blur.setVisibility(View.GONE);
            // Uses the card as the content to blur, with radius 8.
            blur.setupWith(card, BlurUtils.getBlurAlgorithm(itemView))
                    .setBlurRadius(8f)
                    .setBlurEnabled(false);
            blur.setOnClickListener(v -> EventBus.getDefault().post(new ShowPlansDialogEvent()));
            // Same event as a tap; returning true consumes the long-press on the blur layer.
            blur.setOnLongClickListener(v -> {
                EventBus.getDefault().post(new ShowPlansDialogEvent());
                return true;
            });
        }

        private void setTarget(Target target, boolean contentHidden, RequestManager glideManager) {
            String imageURL = target.getImage();
            // A request needs both an image URL and a RequestManager; with either missing, the
            // else branch runs.
            if (imageURL != null && glideManager != null) {
                if (loader == null) {
                    loader = new ImageTarget(image, shimmer);
                }
                // Cancels the request left from this holder's previous card before starting a new
                // one.
                glideManager.clear(loader);
                loader.loadPlaceholder();
                shimmer.setVisibility(View.VISIBLE);

                // Requests a square of CAROUSEL_SIZE on both sides from ImageUtils.urlFor, then
                // center-crops it into the view.
                int targetSize = ImageTarget.CAROUSEL_SIZE;
                glideManager.load(ImageUtils.urlFor(imageURL, targetSize, targetSize))
                        .centerCrop()
                        .into(loader);
            } else {
                // If no request is made, the old load is cancelled and its image cleared.
                if (loader != null && glideManager != null) {
                    glideManager.clear(loader);
                }
                image.setImageDrawable(null);
                // Nothing is loading, so no shimmer is shown.
                shimmer.setVisibility(View.GONE);
            }
            title.setText(target.getTitle());
            description.setText(target.getDescription());

            List<Target.Action> actions = target.getActions();
            // A fresh actions adapter is set on each bind instead of updating the old one.
            CarouselTargetActionsAdapter actionsAdapter = new CarouselTargetActionsAdapter(actions);
            actionsRecycler.setAdapter(actionsAdapter);

            // Visibility and blur are both set on every bind, so a recycled card never keeps the
            // previous card's hidden state.
            if (contentHidden) {
                blur.setVisibility(View.VISIBLE);
                blur.setBlurEnabled(true);
            } else {
                blur.setVisibility(View.GONE);
                blur.setBlurEnabled(false);
            }
        }

    }

}
