/*
 * Asks the user how to be identified: a picker of email or phone choices, then a text input for
 * the chosen method. The picker views and adapter come from AskMessageViewHolder. setContent
 * resets to picking and may jump straight to the input when there is a single choice or one is
 * already selected. onChoiceSelected and focusIdentity set mode, and ask() shows the matching
 * title, hint and keyboard type. Drafts are kept as the content's excerpt. A valid address or
 * number is sent through EventBus, and the back button returns to the picker and clears the
 * selection.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.R;
import im.crisp.client.internal.data.ChatSessionState;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.StringUtils;
import im.crisp.client.internal.utils.TextViewUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.utils.KeyboardUtils;

import java.util.List;

final class IdentityMessageViewHolder extends AskMessageViewHolder {
    private final ViewGroup askContentView;

    private final CardView askCardView;
    private final MaterialButton askBackButton;
    private final TextView askText;
    private final TextInputLayout askInputLayout;
    private final AppCompatEditText askInputEditText;
    private final MaterialButton askInputButton;

    /**
     * PICK shows the choice list, and each ASK_ value shows the input configured for that method.
     */
    private enum Mode {
        PICK,
        ASK_EMAIL,
        ASK_PHONE,
    }

    private Mode mode;

    private long messageFingerprint;
    private PickerContent content;

    IdentityMessageViewHolder(@NonNull View view) {
        super(view);
        // Wrapper
        askContentView = view.findViewById(R.id.crisp_sdk_ask_content);
        // Views
        askCardView = view.findViewById(R.id.crisp_sdk_ask_card);
        askBackButton = view.findViewById(R.id.crisp_sdk_ask_back);
        askText = view.findViewById(R.id.crisp_sdk_ask_text);
        askInputLayout = view.findViewById(R.id.crisp_sdk_ask_input_layout);
        askInputEditText = view.findViewById(R.id.crisp_sdk_ask_input_edittext);
        askInputButton = view.findViewById(R.id.crisp_sdk_ask_input_button);

        // Style
        updateTheme(view.getContext());

        // Listeners are bound once, for the lifetime of the holder. They read content and
        // messageFingerprint when they fire, so they act on whatever content was bound last.
        bindUIListeners();

        mode = Mode.PICK;
    }

    @Override
    protected void updateTheme(@NonNull Context context) {
        super.updateTheme(context);
        // Text
        setMarkdown(pickCardView, textColor, textColor, pickTextMainView, Theme.Text.getIdentityMain(context));
        setMarkdown(pickCardView, textColor, textColor, pickTextAskView, Theme.Text.getIdentityAsk(context));
        // Colors
        Theme.Color theme = Theme.Color.getThemeColor();
        int mainColor = theme.getRegular(context);
        int mainColorLight = theme.getShade100(context);
        int mainColorDark = theme.getShade900(context);
        int textColor = theme.getReverse(context);
        // Placeholder color
        Resources resources = context.getResources();
        int placeholderColor = resources.getColor(R.color.crisp_sdk_textfield_placeholder);
        // Button icon tint
        ColorStateList switchThumbColorStateList = ColorUtils.getStatelessColor(textColor);
        // Style
        askCardView.setCardBackgroundColor(mainColor);
        askBackButton.setBackgroundTintList(ColorUtils.getStatelessColor(mainColorDark));
        askBackButton.setIconTint(switchThumbColorStateList);
        askText.setTextColor(textColor);
        askText.setLinkTextColor(textColor);
        TextViewUtils.setCursorColor(askInputLayout, mainColor);
        TextViewUtils.setHandlesColor(askInputEditText, mainColor);
        askInputEditText.setHighlightColor(mainColorLight);
        askInputEditText.setHintTextColor(placeholderColor);
        askInputButton.setBackgroundTintList(ColorUtils.getStatelessColor(mainColor));
        askInputButton.setIconTint(switchThumbColorStateList);
    }

    private void bindUIListeners() {
        // 'Back to pick' button
        askBackButton.setOnClickListener(v -> backToPick());

        // Listen to user input
        askInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(@NonNull Editable edit) {
                String excerpt = content.getExcerpt();
                String current = edit.toString();
                // Posting only when the text differs from the excerpt means that restoring the
                // excerpt in setContent does not echo an update.
                if (!current.equals(excerpt)) {
                    content.setExcerpt(current);
                    EventBus.getInstance().updateMessage(messageFingerprint, content, false);
                }
            }
        });

        // Handle 'Send' keyboard key
        askInputEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendIdentity();
                return true;
            }
            return false;
        });

        // Catch clicks on 'Send' button
        askInputButton.setOnClickListener(v -> sendIdentity());
    }

    @Override
    void setContent(@NonNull PickerContent content, long messageFingerprint) {
        Context context = itemView.getContext();
        this.content = content;
        this.messageFingerprint = messageFingerprint;
        // Count choices
        List<PickerContent.Choice> choices = content.getChoices();
        pickerAdapter = new PickerCheckboxAdapter(choices, this);
        pickPickerView.setAdapter(pickerAdapter);
        mode = Mode.PICK;
        askContentView.setVisibility(View.GONE);
        pickContentView.setVisibility(View.VISIBLE);
        // Restore excerpt
        askInputEditText.setText(this.content.getExcerpt());
        // Close-ended question cases, see if we need to take actions immediately
        if (choices.size() == 1) {
            PickerContent.Choice choice = choices.get(0);
            onChoiceSelected(context, choice);
        } else {
            for (PickerContent.Choice choice : choices) {
                if (choice.isSelected()) {
                    onChoiceSelected(context, choice);
                    break;
                }
            }
        }
    }

    /**
     * The selection is recorded and posted before the view changes. Only EMAIL and PHONE change
     * the mode, and any other method keeps the current one.
     */
    void focusIdentity(Settings.IdentifyMethod id) {
        content.selectChoiceFromIdentifyMethod(id);
        EventBus.getInstance().updateMessage(messageFingerprint, content, false);

        Mode lastMode = mode;
        switch (id) {
            case EMAIL:
                mode = Mode.ASK_EMAIL;
                break;
            case PHONE:
                mode = Mode.ASK_PHONE;
                break;
        }

        // The draft is cleared only when switching methods. For example, going from ASK_EMAIL to
        // ASK_PHONE empties the field, while asking for email again keeps the typed text.
        if (lastMode != mode) {
            askInputEditText.setText("");
        }

        ask();
    }

    /**
     * In PICK mode, the title and hint stay null, the input is plain text, and the reported intent
     * is UNDECIDED. The input is configured before it becomes visible and is focused before the
     * intent is reported.
     */
    private void ask() {
        pickContentView.setVisibility(View.GONE);

        Context context = itemView.getContext();

        String title = null;
        String inputHint = null;
        int inputType = InputType.TYPE_CLASS_TEXT;
        ChatSessionState.Intent.IdentityIntent identityIntent = ChatSessionState.Intent.IdentityIntent.UNDECIDED;

        switch (mode) {
            case ASK_EMAIL:
                title = Theme.Text.getIdentityAskEmailTitle(context);
                inputHint = Theme.Text.getIdentityAskEmailField(context);
                identityIntent = ChatSessionState.Intent.IdentityIntent.EMAIL;
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case ASK_PHONE:
                title = Theme.Text.getIdentityAskPhoneTitle(context);
                inputHint = Theme.Text.getIdentityAskPhoneField(context);
                identityIntent = ChatSessionState.Intent.IdentityIntent.PHONE;
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
        }

        askText.setText(title);
        askInputEditText.setHint(inputHint);
        askInputEditText.setInputType(inputType);

        askContentView.setVisibility(View.VISIBLE);

        focus();
        EventBus.getInstance().onIdentityFocused(identityIntent);
    }

    @Override
    void focus() {
        if (askInputEditText.isFocused()) {
            KeyboardUtils.showKeyboard(askInputEditText);
        } else {
            askInputEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    askInputEditText.setOnFocusChangeListener(null);
                    KeyboardUtils.showKeyboard(askInputEditText);
                }
            });
            askInputEditText.requestFocus();
        }
    }

    /**
     * Undoes what a choice set: the content selection, the mode, the checked boxes and the draft.
     * It then reports the UNDECIDED intent.
     */
    private void backToPick() {
        content.selectChoice(null);
        EventBus.getInstance().updateMessage(messageFingerprint, content, false);

        mode = Mode.PICK;

        askContentView.setVisibility(View.GONE);
        pickContentView.setVisibility(View.VISIBLE);

        pickerAdapter.unselectAll();
        askInputEditText.setText("");
        EventBus.getInstance().onIdentityFocused(ChatSessionState.Intent.IdentityIntent.UNDECIDED);
    }

    /**
     * An invalid address or number is silently ignored and the input stays open. In PICK mode
     * nothing is sent.
     */
    private void sendIdentity() {
        Editable edit = askInputEditText.getText();
        String value = edit != null ? edit.toString() : null;
        if (value != null) {
            switch (mode) {
                case ASK_EMAIL:
                    if (StringUtils.isValidEmail(value)) {
                        EventBus.getInstance().focusCompose();
                        EventBus.getInstance().setEmail(value);
                    }
                    break;
                case ASK_PHONE:
                    if (StringUtils.isValidPhone(value)) {
                        EventBus.getInstance().focusCompose();
                        EventBus.getInstance().setPhone(value);
                    }
                    break;
            }
        }
    }

    @Override
    public void onChoiceSelected(@NonNull Context context, @NonNull PickerContent.Choice choice) {
        content.selectChoice(choice);
        EventBus.getInstance().updateMessage(messageFingerprint, content, false);

        String method = choice.getLabel();
        if (Settings.IdentifyMethod.EMAIL.getLabel().equals(method)) {
            mode = Mode.ASK_EMAIL;
        } else if (Settings.IdentifyMethod.PHONE.getLabel().equals(method)) {
            mode = Mode.ASK_PHONE;
        }

        ask();
    }
}
