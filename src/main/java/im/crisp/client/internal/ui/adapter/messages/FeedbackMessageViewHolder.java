/*
 * Shows a feedback request as a picker. Its main and question texts come from the theme as
 * markdown, and its choices come from the bound PickerContent. A tap on a choice sends a rate or
 * an ignore request through the EventBus, then clears the selection.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import im.crisp.client.internal.data.ChatSessionState;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.utils.Theme;

import java.util.List;

final class FeedbackMessageViewHolder extends AskMessageViewHolder {
    /* package */ FeedbackMessageViewHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        // Runs again after the base constructor so the markdown texts are set once here, not on
        // each bind.
        updateTheme(context);
    }

    @Override
    protected void updateTheme(@NonNull Context c) {
        super.updateTheme(c);
        setMarkdown(
                pickCardView,
                textColor, textColor,
                pickTextMainView, Theme.Text.getFeedbackMain(c)
        );
        setMarkdown(
                pickCardView,
                textColor, textColor,
                pickTextAskView, Theme.Text.getFeedbackAsk(c)
        );
    }

    @Override
    void setContent(@NonNull PickerContent content, long inserted_at) {
        List<PickerContent.Choice> choices = content.getChoices();

        // A new adapter on each bind, with this holder as the listener for choice taps.
        pickerAdapter = new PickerCheckboxAdapter(choices, this);
        pickPickerView.setAdapter(pickerAdapter);
    }

    @Override
    public void onChoiceSelected(@NonNull Context context, @NonNull PickerContent.Choice choice) {
        // The value is compared with the pick values of the RATE and IGNORE intents; any other
        // value sends nothing.
        String value = choice.getValue();
        if (
                ChatSessionState.Intent.FeedbackIntent.getPickValue(ChatSessionState.Intent.FeedbackIntent.RATE)
                        .equals(value)
        ) {
            EventBus.getInstance().rateFeedback();
        } else if (
                ChatSessionState.Intent.FeedbackIntent.getPickValue(ChatSessionState.Intent.FeedbackIntent.IGNORE)
                        .equals(value)
        ) {
            EventBus.getInstance().ignoreFeedback();
        }
        // Every choice is unselected after handling, matched or not, so the picker keeps no
        // lasting selection.
        pickerAdapter.unselectAll();
    }
}
