/*
 * Shows one smiley as the icon of a button in a recycled list row and, when it is tapped, passes
 * that smiley to the shared EventBus.
 */
package im.crisp.client.internal.ui.adapter.smileys;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.network.EventBus;
import im.crisp.common.markdown.smiley.CrispSmiley;

final class SmileyViewHolder extends RecyclerView.ViewHolder {

    private final MaterialButton imgButton;

    SmileyViewHolder(@NonNull View itemView) {
        super(itemView);
        imgButton = itemView.findViewById(R.id.crisp_sdk_smiley_img);
    }

    /**
     * Runs on every bind, and the new listener replaces the one left by the row's previous smiley,
     * so a reused row never reports a stale choice.
     */
    void setSmiley(@NonNull CrispSmiley smiley) {
        imgButton.setIconResource(smiley.getDrawableResId(itemView.getContext()));
        imgButton.setOnClickListener(v -> EventBus.getInstance().onSmileySelected(smiley));
    }
}
