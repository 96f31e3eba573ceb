/*
 * Renders a question bubble whose markdown text sits above a single-line input with a send button.
 * setContent must run before any listener fires, because the watcher, editor action and button all
 * read the content and messageFingerprint it stores. While the content has no value, the field is
 * editable. Each edit is saved as the content's excerpt and posted through EventBus with a false
 * flag. Sending non-empty text stores it as the value and rebinds through setContent, which locks
 * the field. The locked field is shown in bold with a check icon and no button.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.FieldContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.TextViewUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.KeyboardUtils;

final class FieldMessageViewHolder extends MessageViewHolder {
    private final MaterialCardView textCardView;
    private final TextView textView;
    private final TextInputLayout inputLayout;
    private final TextInputEditText inputEditText;
    private final MaterialButton inputButton;

    /**
     * Shared by all instances and filled once from the first view's context; zero means not yet
     * computed. The larger end padding is used while the send button is visible, and the smaller
     * one once the field is locked.
     */
    private static int EDITTEXT_PADDINGEND_ENABLED;
    private static int EDITTEXT_PADDINGEND_DISABLED;

    private FieldContent content;
    private long messageFingerprint;

    /**
     * Set by updateTheme, which the constructor calls, so it is ready before setContent uses it
     * for the markdown text and link colours.
     */
    private int textColor;

    FieldMessageViewHolder(@NonNull View view) {
        super(view);
        // Get constants from view
        if (EDITTEXT_PADDINGEND_ENABLED == 0 || EDITTEXT_PADDINGEND_DISABLED == 0) {
            Context viewContext = view.getContext();
            EDITTEXT_PADDINGEND_ENABLED = EnvironmentUtils.dpToPx(viewContext, 44);
            EDITTEXT_PADDINGEND_DISABLED = EnvironmentUtils.dpToPx(viewContext, 14);
        }
        // Views
        textCardView = view.findViewById(R.id.crisp_sdk_text_card);
        textView = view.findViewById(R.id.crisp_sdk_text_message);
        inputLayout = view.findViewById(R.id.crisp_sdk_input_layout);
        inputEditText = view.findViewById(R.id.crisp_sdk_input_edittext);
        inputButton = view.findViewById(R.id.crisp_sdk_input_button);
        updateTheme(view.getContext());
    }

    @Override
    protected void updateTheme(@NonNull Context context) {
        super.updateTheme(context);
        // Colors
        Theme.Color theme = Theme.Color.getThemeColor();
        int mainColor = theme.getRegular(context);
        int mainColorLight = theme.getShade100(context);
        textColor = theme.getReverse(context);
        // Placeholder color
        Resources resources = context.getResources();
        int placeholderColor = resources.getColor(R.color.crisp_sdk_textfield_placeholder);
        // Style
        textCardView.setCardBackgroundColor(mainColor);
        textView.setTextColor(textColor);
        textView.setLinkTextColor(textColor);
        TextViewUtils.setCursorColor(inputLayout, mainColor);
        TextViewUtils.setHandlesColor(inputEditText, mainColor);
        inputEditText.setHighlightColor(mainColorLight);
        inputEditText.setHintTextColor(placeholderColor);
        inputButton.setBackgroundTintList(ColorUtils.getStatelessColor(mainColor));
        inputButton.setIconTint(ColorUtils.getStatelessColor(textColor));
    }

    /**
     * A null value means the question is still open: the field shows the saved excerpt and stays
     * editable. Once a value exists, the field shows it instead and is locked. For example, with
     * value "42" and excerpt "4", the field reads "42" in bold, shows the check icon, and the
     * button is gone.
     */
    void setContent(@NonNull FieldContent content, long messageFingerprint) {
        this.content = content;
        this.messageFingerprint = messageFingerprint;
        setMarkdown(textCardView, textColor, textColor, textView, content.getText());
        inputEditText.setHint(this.content.getExplain());
        String value = this.content.getValue();
        String excerpt = this.content.getExcerpt();
        // This runs before bindUIListeners, so a watcher left attached by an earlier editable
        // binding still sees this change. The watcher only reports when the new text differs from
        // the excerpt.
        inputEditText.setText(value != null ? value : excerpt);
        // State
        boolean enabled = value == null;
        updateStyle(enabled);
        bindUIListeners(enabled);
    }

    @Override
    void focus() {
        if (inputEditText.isFocused()) {
            KeyboardUtils.showKeyboard(inputEditText);
        } else {
            inputEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    inputEditText.setOnFocusChangeListener(null);
                    KeyboardUtils.showKeyboard(inputEditText);
                }
            });
            inputEditText.requestFocus();
        }
    }

    /**
     * In RTL layouts the end side is the left edge, so the chosen padding goes to the left and the
     * right padding is kept. For example, an editable field in RTL gets the 44dp value on its
     * left.
     */
    private void updateStyle(boolean enabled) {
        Context context = itemView.getContext();
        Resources resources = context.getResources();
        // Start icon
        Drawable startIconDrawable = enabled
                ? null
                : ResourcesCompat.getDrawable(resources, R.drawable.crisp_sdk_textfield_starticon_check, null);
        inputLayout.setStartIconDrawable(startIconDrawable);
        // End padding
        int paddingEnd = enabled ? EDITTEXT_PADDINGEND_ENABLED : EDITTEXT_PADDINGEND_DISABLED;
        boolean isRtl = EnvironmentUtils.isRtl(context);
        inputEditText.setPadding(
                isRtl ? paddingEnd : inputEditText.getPaddingLeft(),
                inputEditText.getPaddingTop(),
                isRtl ? inputEditText.getPaddingRight() : paddingEnd,
                inputEditText.getPaddingBottom()
        );
        // Font
        Typeface typeface = inputEditText.getTypeface();
        int style = enabled ? Typeface.NORMAL : Typeface.BOLD;
        // Reuses the current typeface and only switches its style, so the font family set on the
        // field is kept in both states.
        inputEditText.setTypeface(typeface, style);
        // Button
        inputButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The watcher is removed when the field is locked, so a locked value no longer overwrites the
     * excerpt or posts updates.
     */
    private void bindUIListeners(boolean enabled) {
        inputEditText.setEnabled(enabled);
        if (enabled) {
            inputEditText.addTextChangedListener(textWatcher);
        } else {
            inputEditText.removeTextChangedListener(textWatcher);
        }
        // Returning true consumes the send action. Any other action returns false and keeps the
        // keyboard's default handling.
        inputEditText.setOnEditorActionListener(enabled ? (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                onValueSet();
                return true;
            }
            return false;
        } : null);
        inputButton.setEnabled(enabled);
        inputButton.setOnClickListener(enabled ? v -> onValueSet() : null);
    }

    /**
     * Held in a field so that the same instance can be removed again in bindUIListeners.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(@NonNull Editable edit) {
            String excerpt = content.getExcerpt();
            String current = edit.toString();
            // Skips text equal to the stored excerpt, so restoring the excerpt in setContent does
            // not post a redundant update.
            if (!current.equals(excerpt)) {
                onValueChanged(current);
            }
        }
    };

    private void onValueChanged(String value) {
        content.setExcerpt(value);
        EventBus.getInstance().updateMessage(messageFingerprint, content, false);
    }

    /**
     * Null or empty text is ignored and the field stays editable. Otherwise the value is stored
     * first, so that setContent rebinds this holder into the locked state before the content is
     * posted with the two-argument updateMessage.
     */
    private void onValueSet() {
        Editable edit = inputEditText.getText();
        String value = edit != null ? edit.toString() : null;
        if ((value != null) && (!value.isEmpty())) {
            content.setValue(value);
            EventBus.getInstance().focusCompose();
            setContent(content, messageFingerprint);
            EventBus.getInstance().updateMessage(messageFingerprint, content);
        }
    }
}
