/*
 * Shows a carousel message: markdown text in a card above a nested RecyclerView of targets. One
 * CarouselTargetsAdapter, created in the constructor, drives that RecyclerView. setCarousel pushes
 * the text and the target list into it. hideContent forwards the hidden flag so each target card
 * can be blurred.
 */
package im.crisp.app.ui.adapter.message;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageCarouselContent;
import im.crisp.common.ui.views.SpaceItemDecoration;

final class CarouselMessageViewHolder extends MessageViewHolder {

    private final CardView card;
    private final MaterialTextView text;
    private final RecyclerView targetsRecycler;

    /**
     * Negative dp spacing handed to SpaceItemDecoration for the target list.
     */
    private static final int CAROUSEL_TARGET_SPACE_DP = -3;

    CarouselMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        card = itemView.findViewById(R.id.message_card);
        text = itemView.findViewById(R.id.message_text);
        targetsRecycler = itemView.findViewById(R.id.message_targets);

        SpaceItemDecoration decoration = new SpaceItemDecoration(itemView.getContext(), 0, CAROUSEL_TARGET_SPACE_DP);
        targetsRecycler.addItemDecoration(decoration);
        // Created once per holder; hideContent and setCarousel get it back by casting
        // getAdapter(), which holds because this is the only place the adapter is set.
        RecyclerView.Adapter<?> adapter = new CarouselTargetsAdapter();
        targetsRecycler.setAdapter(adapter);
    }

    @Override
    void setOnClickListener(View.OnClickListener listener) {
        // Do nothing
    }

    @Override
    void setOnLongClickListener(View.OnLongClickListener listener) {
        text.setOnLongClickListener(listener);
        // Target cards re-fire their own long-presses on this RecyclerView through
        // performLongClick, so this listener also covers presses on any card.
        targetsRecycler.setOnLongClickListener(listener);
    }

    @Override
    void hideContent(boolean hidden) {
        super.hideContent(hidden);
        CarouselTargetsAdapter targetsAdapter = (CarouselTargetsAdapter) targetsRecycler.getAdapter();
        // Rebinds the cards only when the flag actually changes.
        targetsAdapter.hideContent(hidden);
    }

    void setCarousel(CrispAPIMessageCarouselContent carousel, RequestManager glideManager) {
        setMarkdown(card, -1, -1, text, carousel.getText());
        CarouselTargetsAdapter targetsAdapter = (CarouselTargetsAdapter) targetsRecycler.getAdapter();
        // The Glide manager travels with the list, because the target cards load their images
        // through it.
        targetsAdapter.setTargets(carousel.getTargets(), glideManager);
    }

}
