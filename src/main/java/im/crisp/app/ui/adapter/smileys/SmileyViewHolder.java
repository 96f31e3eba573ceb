/*
 * Holds one smiley row: it shows the smiley's drawable on an image button and, when clicked, posts
 * a SmileySelectedEvent carrying that smiley to the default EventBus. The adapter does not see the
 * selection itself; any subscriber registered on that bus receives it.
 */
package im.crisp.app.ui.adapter.smileys;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.network.bus.SmileySelectedEvent;
import im.crisp.common.markdown.smiley.CrispSmiley;

import org.greenrobot.eventbus.EventBus;

final class SmileyViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatImageButton imageButton;

    /**
     * Smiley row view holder, used by {@link SmileysAdapter}.
     *
     * @param itemView The view that is going to be used.
     */
    SmileyViewHolder(@NonNull View itemView) {
        super(itemView);
        imageButton = itemView.findViewById(R.id.image_smiley);
    }

    void setSmiley(@NonNull final CrispSmiley smiley) {
        // The drawable resource is resolved with the row view's own context.
        imageButton.setImageResource(smiley.getDrawableResId(itemView.getContext()));

        // The click handler is replaced on every bind, so a recycled row posts the smiley it
        // currently shows.
        imageButton.setOnClickListener(v -> {
            final SmileySelectedEvent smileySelectedEvent = new SmileySelectedEvent(smiley);
            EventBus.getDefault().post(smileySelectedEvent);
        });
    }
}
