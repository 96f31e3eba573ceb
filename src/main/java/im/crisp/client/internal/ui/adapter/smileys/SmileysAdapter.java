/*
 * Feeds a list of smileys to a RecyclerView. Each row is inflated from the smiley row layout into
 * a SmileyViewHolder. Binding hands the smiley at that position to the holder, which sets its icon
 * and tap handler.
 */
package im.crisp.client.internal.ui.adapter.smileys;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.common.markdown.smiley.CrispSmiley;

import java.util.List;

public final class SmileysAdapter extends RecyclerView.Adapter<SmileyViewHolder> {

    /**
     * Held by reference, not copied, so later changes to the list reach the view only if the
     * adapter is notified.
     */
    private final List<CrispSmiley> smileys;

    public SmileysAdapter(@NonNull List<CrispSmiley> smileys) {
        this.smileys = smileys;
    }

    @NonNull
    @Override
    public SmileyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches row views itself.
        View itemView = inflater.inflate(R.layout.crisp_sdk_row_smiley, parent, false);
        return new SmileyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SmileyViewHolder holder, int position) {
        holder.setSmiley(smileys.get(position));
    }

    @Override
    public int getItemCount() {
        return smileys.size();
    }
}
