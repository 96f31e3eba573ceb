/*
 * Shows a conversation's main email as a fixed first row, followed by one row per extra
 * participant. Each participant row has an end icon that asks for its removal. Adapter position 0
 * is the email row, and the participant at list index i sits at position i + 1; addParticipant and
 * removeParticipant rely on this in their notifications. The end icon only notifies the weakly
 * held listener. A row leaves the list only when removeParticipant is called.
 */
package im.crisp.app.ui.adapter.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationParticipant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ProfileParticipantAdapter extends RecyclerView.Adapter<ProfileParticipantAdapter.AbstractParticipantViewHolder> {

    private String email;
    /**
     * The adapter keeps its own copy, made in the constructor and in setParticipants, so later
     * changes to the caller's list do not reach it.
     */
    private ArrayList<CrispAPIConversationParticipant> participants;

    private final WeakReference<OnRemoveParticipantClickListener> listener;

    private static final int ITEMVIEW_TYPE_EMAIL = 0;
    private static final int ITEMVIEW_TYPE_PARTICIPANT = 1;

    public ProfileParticipantAdapter(String email, OnRemoveParticipantClickListener listener) {
        this.email = email;
        this.participants = new ArrayList<>();
        this.listener = new WeakReference<>(listener);
    }

    public ProfileParticipantAdapter(String email, List<CrispAPIConversationParticipant> participants, OnRemoveParticipantClickListener listener) {
        this.email = email;
        this.participants = new ArrayList<>(participants);
        this.listener = new WeakReference<>(listener);
    }

    public void setEmail(String email) {
        this.email = email;
        // The email row is fixed at position 0, so only that row is rebound.
        notifyItemChanged(0);
    }

    public void setParticipants(List<CrispAPIConversationParticipant> participants) {
        this.participants = new ArrayList<>(participants);
        notifyDataSetChanged();
    }

    public boolean addParticipant(CrispAPIConversationParticipant participant) {
        // Duplicates, judged by equals, are rejected: the method returns false and sends no
        // notification.
        if (!this.participants.contains(participant)) {
            this.participants.add(participant);
            // After the add, size equals the new item's index plus one, which is its adapter
            // position. For example, with 2 participants the new one lands at index 2 and position
            // 3.
            notifyItemInserted(this.participants.size());
            return true;
        }
        return false;
    }

    public boolean removeParticipant(CrispAPIConversationParticipant participant) {
        int index = this.participants.indexOf(participant);
        if (index > -1) {
            this.participants.remove(index);
            // The +1 skips the email row, so list index 0 maps to position 1.
            notifyItemRemoved(index + 1);
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public AbstractParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_participant, parent, false);
        if (viewType == ITEMVIEW_TYPE_EMAIL) {
            return new EmailViewHolder(view);
        } else {
            return new ParticipantViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractParticipantViewHolder holder, int position) {
        // Participant rows subtract 1 for the email row before indexing into the list.
        if (holder instanceof EmailViewHolder) {
            ((EmailViewHolder) holder).setEmail(this.email);
        } else {
            ((ParticipantViewHolder) holder).setParticipant(this.participants.get(position - 1), this.listener.get());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEMVIEW_TYPE_EMAIL : ITEMVIEW_TYPE_PARTICIPANT;
    }

    @Override
    public int getItemCount() {
        // The email row is always counted, so the count is at least 1 even with no participants.
        return participants.size() + 1;
    }

    protected abstract static class AbstractParticipantViewHolder extends RecyclerView.ViewHolder {
        protected TextInputEditText text;

        public AbstractParticipantViewHolder(@NonNull View itemView) {
            super(itemView);
            this.text = itemView.findViewById(R.id.text);
        }
    }

    protected static final class EmailViewHolder extends AbstractParticipantViewHolder {

        public EmailViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setEnabled(false);
        }

        /**
         * The cast requires the root of row_participant to be a TextInputLayout. The email row
         * gets no end icon.
         */
        private void setEmail(String email) {
            ((TextInputLayout)this.itemView).setStartIconDrawable(R.drawable.profile_conversation_participant_main);
            this.text.setText(email);
        }

    }

    protected static final class ParticipantViewHolder extends AbstractParticipantViewHolder {

        public ParticipantViewHolder(@NonNull View itemView) {
            super(itemView);
            // The text is disabled so the participant target cannot be edited; only the end icon
            // acts on the row.
            text.setEnabled(false);
        }

        private void setParticipant(CrispAPIConversationParticipant participant, OnRemoveParticipantClickListener listener) {
            ((TextInputLayout)this.itemView).setStartIconDrawable(R.drawable.profile_conversation_participant_other);
            this.text.setText(participant.getTarget());
            ((TextInputLayout)this.itemView).setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            ((TextInputLayout)this.itemView).setEndIconOnClickListener(v -> {
                // The listener was read from the weak reference at bind time and may be null, in
                // which case the click does nothing.
                if (listener != null) {
                    listener.onRemoveParticipantClicked(participant);
                }
            });
        }

    }

    public interface OnRemoveParticipantClickListener {
        void onRemoveParticipantClicked(CrispAPIConversationParticipant participant);
    }

}
