package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.common.utils.IntentUtils;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for RecyclerView containing selectable {@link PickerContent.Choice}s.
 * <p>
 * This adapter provides two main usage modes:
 * <ul>
 *   <li>{@link Mode#PICKER_MESSAGE} – bound to a {@link PickerContent}, supports updating choice state</li>
 *   <li>{@link Mode#IDENTITY_MESSAGE} – bound to a generic list of {@link PickerContent.Choice}</li>
 * </ul>
 */
public class PickerCheckboxAdapter extends RecyclerView.Adapter<PickerCheckboxViewHolder> implements PickerCheckboxViewHolder.PickerCheckboxListener {
    /**
     * Operating mode of the adapter:
     * <ul>
     *   <li>{@link #IDENTITY_MESSAGE} – bound to static choice list</li>
     *   <li>{@link #PICKER_MESSAGE} – bound to full {@link PickerContent}</li>
     * </ul>
     */
    private enum Mode {
        PICKER_MESSAGE,
        IDENTITY_MESSAGE,
    }

    /**
     * Listener notified of choice selection events.
     */
    private final PickerCheckboxViewHolder.PickerCheckboxListener checkboxListener;

    /**
     * The current mode (determines which data source is used).
     */
    private final Mode mode;

    /**
     * Fingerprint of the associated message.
     */
    private final long messageFingerprint;

    /**
     * Backing content if the adapter is in {@link Mode#PICKER_MESSAGE} mode.
     */
    private PickerContent content;

    /**
     * Static list of choices if the adapter is in {@link Mode#IDENTITY_MESSAGE} mode.
     */
    private final List<PickerContent.Choice> choices;

    /**
     * Whether any choice has been selected.
     */
    private boolean choiceSelected;

    /**
     * Creates an adapter bound to a {@link PickerContent} and message fingerprint.
     * <p>
     * Uses {@link Mode#PICKER_MESSAGE}.
     */
    public PickerCheckboxAdapter(PickerContent content, long fingerprint) {
        // Picker mode routes clicks back into this adapter, so onChoiceSelected below always runs
        // with content set.
        mode = Mode.PICKER_MESSAGE;
        checkboxListener = this;
        messageFingerprint = fingerprint;
        this.content = content;
        // If any choice arrives already selected, the whole picker is treated as answered and rows
        // bind in their locked state.
        for (PickerContent.Choice choice : content.getChoices()) {
            if (choice.isSelected()) {
                choiceSelected = true;
                break;
            }
        }
        // Set only so the final field is assigned; getItemCount and binding never read it in this
        // mode.
        choices = Collections.emptyList();
    }

    /**
     * Creates an adapter bound to a static list of {@link PickerContent.Choice}s.
     * <p>
     * Uses {@link Mode#IDENTITY_MESSAGE}.
     */
    public PickerCheckboxAdapter(List<PickerContent.Choice> choices, PickerCheckboxViewHolder.PickerCheckboxListener listener) {
        // Identity mode passes clicks to the caller's listener, so this adapter's
        // onChoiceSelected, which dereferences content, is not reached through its own holders.
        mode = Mode.IDENTITY_MESSAGE;
        checkboxListener = listener;
        this.choices = choices;
        // Identity rows belong to no message, so -1 marks the fingerprint as unused.
        messageFingerprint = -1;
        content = null;
        choiceSelected = false;
    }

    /**
     * Inflates the layout and creates a new {@link PickerCheckboxViewHolder}.
     */
    @NonNull
    @Override
    public PickerCheckboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.crisp_sdk_row_message_content_picker,
                parent, false
        );
        return new PickerCheckboxViewHolder(view, checkboxListener);
    }

    /**
     * Binds a {@link PickerContent.Choice} to the given ViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull PickerCheckboxViewHolder holder, int position) {
        switch (mode) {
            case PICKER_MESSAGE:
                // The same choiceSelected flag goes to every row; each holder then decides locked,
                // re-clickable or disabled from the choice's own state.
                holder.setChoice(content.getChoices().get(position), choiceSelected);
                break;
            case IDENTITY_MESSAGE:
                holder.setChoice(choices.get(position), choiceSelected);
                break;
        }
    }

    /**
     * Returns the number of choices.
     */
    @Override
    public int getItemCount() {
        switch (mode) {
            case PICKER_MESSAGE:
                return content.getChoices().size();
            case IDENTITY_MESSAGE:
                return choices.size();
            default:
                return 0;
        }
    }

    @Override
    public void onChoiceSelected(Context context, PickerContent.Choice choice) {
        // Selection is recorded, redrawn and published only once; tapping an already chosen choice
        // skips straight to its action.
        if (!content.isChoiceSelected(choice)) {
            content.selectChoice(choice);
            choiceSelected = true;
            // A full refresh is needed because selecting one choice changes every row: the others
            // become disabled.
            notifyDataSetChanged();
            // Pushes the updated content so the stored message keeps the selection when rows are
            // rebuilt.
            EventBus.getInstance().updateMessage(messageFingerprint, content);
        }
        // The action runs on every tap, including re-taps of the chosen choice, so a link can be
        // reopened.
        PickerContent.Choice.Action action = choice.getAction();
        if (action != null) {
            String url = action.getTarget();
            switch (action.getType()) {
                case LINK:
                    IntentUtils.openExternalUrl(context, url);
                    break;
                case FRAME:
                    // The picker text doubles as the web view title.
                    EventBus.getInstance().openWebview(content.getText(), url);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets all selections if the adapter is in {@link Mode#IDENTITY_MESSAGE} mode.
     * Triggers a full dataset refresh.
     */
    public final void unselectAll() {
        // Only rebinding happens here; no choice state is cleared, and since choiceSelected stays
        // false in this mode, rows come back unchecked and enabled.
        if (mode == Mode.IDENTITY_MESSAGE) {
            notifyDataSetChanged();
        }
    }
}
