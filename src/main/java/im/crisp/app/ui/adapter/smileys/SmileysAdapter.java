/*
 * Shows a list of smileys, inflating one smiley row layout per holder and passing each position's
 * smiley to SmileyViewHolder for display and click handling. The adapter keeps the list it was
 * given rather than a copy and makes no notify calls, so the row count and contents follow that
 * list as it is read during layout.
 */
package im.crisp.app.ui.adapter.smileys;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.common.markdown.smiley.CrispSmiley;

import java.util.List;

public class SmileysAdapter
        extends RecyclerView.Adapter<SmileyViewHolder> {

    private final List<CrispSmiley> smileys;

    /**
     * Conversation smileys adapter.
     *
     * @param smileys list of smileys.
     */
    public SmileysAdapter(@NonNull final List<CrispSmiley> smileys) {
        // Keeps the caller's list reference; the list must stay non-null, since getItemCount reads
        // its size.
        this.smileys = smileys;
    }

    @NonNull
    @Override
    public SmileyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = layoutInflater.inflate(R.layout.row_conversation_media_smiley, parent,
                false);
        return new SmileyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SmileyViewHolder holder, int position) {
        // Each bind sets both the image and the click handler for this position's smiley.
        holder.setSmiley(smileys.get(position));
    }

    @Override
    public int getItemCount() {
        return smileys.size();
    }
}
