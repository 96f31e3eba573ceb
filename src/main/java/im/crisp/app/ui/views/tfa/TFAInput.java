package im.crisp.app.ui.views.tfa;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.common.utils.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.regex.Pattern;

/**
 * Custom TFA input view.
 * Displays as a series of six consecutive TFA code digit fields.
 */
public final class TFAInput extends LinearLayoutCompat {

    /**
     * Number of digits in a caller TFA code.
     */
    private static final int TFA_CODE_LENGTH = 6;

    /**
     * Regular expression pattern of a caller TFA code.
     */
    private static final Pattern REGEX_TFA_CODE = Pattern.compile("^[0-9]{" + TFA_CODE_LENGTH + "}$");

    /**
     * {@link ArrayList} of all {@link TFADigitEditText} views within this {@link TFAInput}.
     */
    private ArrayList<TFADigitEditText> tfaEdits;

    /**
     * Weak reference to a bound {@link TFAInputListener} to handle UI events for this {@link TFAInput}.
     */
    private WeakReference<TFAInputListener> weakListener;

    @SuppressWarnings("unused")
    public TFAInput(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    @SuppressWarnings("unused")
    public TFAInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressWarnings("unused")
    public TFAInput(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Allow view to keep its state if being destroyed by the system
        setSaveEnabled(true);
        // Inflate the view from its layout
        inflate(context, R.layout.view_tfa_input, this);
        // Get references for the subviews
        MaterialTextView hint = findViewById(R.id.hint);
        // Add all TFA text fields to a local list for convenience
        tfaEdits = new ArrayList<>(TFA_CODE_LENGTH);
        // Order matters: list position is the digit position used for save, restore, navigation
        // and paste. A layout field that is not a TFADigitEditText makes the cast fail here.
        tfaEdits.add((TFADigitEditText) ((TextInputLayout) findViewById(R.id.tfa_textfield_0)).getEditText());
        tfaEdits.add((TFADigitEditText) ((TextInputLayout) findViewById(R.id.tfa_textfield_1)).getEditText());
        tfaEdits.add((TFADigitEditText) ((TextInputLayout) findViewById(R.id.tfa_textfield_2)).getEditText());
        tfaEdits.add((TFADigitEditText) ((TextInputLayout) findViewById(R.id.tfa_textfield_3)).getEditText());
        tfaEdits.add((TFADigitEditText) ((TextInputLayout) findViewById(R.id.tfa_textfield_4)).getEditText());
        tfaEdits.add((TFADigitEditText) ((TextInputLayout) findViewById(R.id.tfa_textfield_5)).getEditText());
        // Retrieve custom layout attributes, if any
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TFAInput);
        try {
            // Apply the defined hint attribute to the hint label
            hint.setText(a.getString(R.styleable.TFAInput_hint));
        } finally {
            // Don't forget to recycle everything ...
            a.recycle();
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Parcelable state) {
        TFAInputState customState = (TFAInputState) state;
        super.onRestoreInstanceState(customState.getSuperState());

        // Each entry is a digit 0 to 9, or -1 for an empty field; the array has TFA_CODE_LENGTH
        // entries.
        final int[] savedCode = customState.code;
        final int focusedIndex = customState.focus;

        // Re-apply any saved TFA digits and focus
        ListIterator<TFADigitEditText> iterator = tfaEdits.listIterator();
        while (iterator.hasNext()) {
            int index = iterator.nextIndex();

            TextInputEditText currentEdit = iterator.next();

            int digit = savedCode[index];
            if (digit > -1) {
                // Setting text here fires the text watchers, which may move focus forward before
                // the saved focus is applied below.
                currentEdit.setText(Integer.toString(digit));
            }
            if (index == focusedIndex) {
                // No reset, so restoring focus does not clear the digit just restored.
                requestFocus(currentEdit, false);
            }
        }
    }

    @NonNull
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        TFAInputState myState = new TFAInputState(superState);

        final int[] savedCode = new int[TFA_CODE_LENGTH];
        int focusedIndex = -1;

        // Save any remaining TFA digits and focus for later restore
        for (ListIterator<TFADigitEditText> iterator = tfaEdits.listIterator(); iterator.hasNext(); ) {
            int index = iterator.nextIndex();

            TextInputEditText currentEdit = iterator.next();

            Editable currentText = currentEdit.getText();
            // A field is assumed to hold at most one digit; for example "7" is saved as 7 and ""
            // as -1. Non-digit text would make parseInt throw.
            savedCode[index] = (currentText != null && currentText.length() > 0) ? Integer.parseInt(currentText.toString()) : -1;

            if (currentEdit.hasFocus()) {
                focusedIndex = index;
            }
        }
        myState.code = savedCode;
        myState.focus = focusedIndex;

        return myState;
    }

    /**
     * Validates the current user input for this {@link TFAInput}.
     *
     * @return true if valid caller input; false otherwise.
     */
    public boolean isValidTFAInput() {
        boolean allFieldsNonEmpty = true;

        Iterator<TFADigitEditText> iterator = tfaEdits.iterator();
        // Stops at the first field that does not hold exactly one character.
        while (allFieldsNonEmpty && iterator.hasNext()) {
            TextInputEditText currentEdit = iterator.next();

            Editable currentText = currentEdit.getText();
            allFieldsNonEmpty = currentText != null && currentText.length() == 1;
        }

        return allFieldsNonEmpty;
    }

    @Nullable
    public String getTFACode() {
        StringBuilder codeBuilder = new StringBuilder(TFA_CODE_LENGTH);

        for (TextInputEditText currentEdit : tfaEdits) {
            Editable digit = currentEdit.getText();
            if (digit != null && digit.length() == 1) {
                codeBuilder.append(digit);
            }
        }
        // Null unless all six fields contribute a character, for example five filled fields give a
        // length of 5 and so null.
        return codeBuilder.length() == TFA_CODE_LENGTH ? codeBuilder.toString() : null;
    }

    /**
     * Checks whether the provided {@code String} value is a valid {@code TFAInput} code.
     * Basically, it is a 6-digits sequence
     *
     * @param value - value to check
     * @return {@code true} if the provided value is a valid {@code TFAInput} code, {@code false} - otherwise.
     */
    public static boolean isValidTFACode(@NonNull String value) {
        return REGEX_TFA_CODE.matcher(value).matches();
    }

    @Nullable
    private TFAInputListener getListener() {
        return weakListener != null ? weakListener.get() : null;
    }

    /**
     * Sets the given listener as a UI event handler for this {@link TFAInput}.
     */
    public void setListener(@Nullable TFAInputListener listener) {
        // Held weakly so this view does not keep its host alive; a null listener still binds the
        // field listeners.
        weakListener = new WeakReference<>(listener);
        // Bind UI event listeners
        bindUIListeners();
    }

    /**
     * Every call adds another TextWatcher to each field, so calling setListener twice makes each
     * edit fire twice.
     */
    private void bindUIListeners() {
        for (int index = 0; index < TFA_CODE_LENGTH; index++) {
            final TFADigitEditText currentTfaEdit = tfaEdits.get(index);

            final TFADigitEditText previousEdit = index > 0 ? tfaEdits.get(index - 1) : null;
            final TFADigitEditText nextEdit = index < (TFA_CODE_LENGTH - 1) ? tfaEdits.get(index + 1) : null;

            // All fields except the first respond to delete key presses to go back to the previous field
            if (previousEdit != null) {
                final TFADigitEditText _previousEdit = previousEdit;

                currentTfaEdit.setOnKeyListener((view, keyCode, event) -> {
                    Editable digit = currentTfaEdit.getText();

                    // Only acts when the field is already empty, so the first delete clears the
                    // digit and the next one moves back and clears the previous field.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && (digit == null || digit.length() == 0)) {
                        requestFocus(_previousEdit);
                    }

                    // Returning false leaves the key event to normal handling.
                    return false;
                });
            }

            // The last field should react to "DONE"
            if (nextEdit == null) {
                currentTfaEdit.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        TFAInput.TFAInputListener listener = getListener();
                        if (listener != null) {
                            listener.onTFAInputDoneClicked();
                        }
                    }
                    return false;
                });
            }

            // Pass custom TextWatcher to route digit input events
            final TFADigitEditText _nextEdit = nextEdit;
            final TFADigitEditText _previousEdit = previousEdit;

            currentTfaEdit.addTextChangedListener(new TextWatcher() {
                private boolean removedChar;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // keep track of text changes so that removing a single character from a non-empty TFA field doesn't
                    // immediately route focus to the previous one on one fell swoop; just once text is modified yet again
                    removedChar = count > after;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Focus only moves for the field the user is editing; programmatic changes to
                    // other fields, such as a paste filling all six, do not shift focus.
                    if (currentTfaEdit.hasFocus()) {
                        if (s.length() > 0 && _nextEdit != null) {
                            requestFocus(_nextEdit, false);
                        }

                        // Reaching an empty field by a removal keeps focus here; emptiness from a
                        // non-removal change moves back and clears the previous field.
                        if (s.length() == 0 && !removedChar && _previousEdit != null) {
                            requestFocus(_previousEdit);
                        }
                    }
                    // Propagate UI input events up for handling
                    TFAInput.TFAInputListener listener = getListener();
                    if (listener != null) {
                        if (isValidTFAInput()) {
                            // If user has typed a TFA code, toggle on-screen keyboard off and report code
                            toggleKeyboardFrom(currentTfaEdit, false);

                            // isValidTFAInput just passed, so every field has one character and
                            // getTFACode returns a six-character string, not null.
                            listener.onTFAInputCompleted(getTFACode());
                        } else {
                            listener.onTFAInputTextChanged();
                        }
                    }
                }
            });

            // Ensure the field's cursor is always at its end
            currentTfaEdit.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Posted so the cursor is placed after the framework finishes its own focus
                    // handling; with one character the cursor ends up at 1.
                    resetSelection(currentTfaEdit);
                    // Propagate UI input event up for handling
                    TFAInput.TFAInputListener listener = getListener();
                    if (listener != null) {
                        listener.onTFAInputGainedFocus();
                    }
                }
            });

            // Receive any pasted TFA code from our customized TFADigitEditText
            currentTfaEdit.setOnCodePastedListener(this::onCodePasted);
        }
    }

    /**
     * Requests focus on first TFA text field in this {@link TFAInput} and toggles on-screen keyboard on.
     */
    public void requestFocusOnFirstDigit() {
        TextInputEditText firstEdit = tfaEdits.get(0);

        requestFocus(firstEdit, false);
        toggleKeyboardFrom(firstEdit, true);
    }

    private void requestFocus(TextInputEditText tfaEdit) {
        requestFocus(tfaEdit, true);
    }

    private void requestFocus(TextInputEditText tfaEdit, boolean withReset) {
        if (withReset) {
            // Clearing the target makes the next typed digit replace it instead of being appended.
            tfaEdit.setText(null);
        }
        tfaEdit.requestFocus();
    }

    private void resetSelection(TextInputEditText tfaEdit) {
        post(() -> {
            Editable currentCharEntry = tfaEdit.getText();
            tfaEdit.setSelection(currentCharEntry != null ? currentCharEntry.length() : 0);
        });
    }

    private void toggleKeyboardFrom(@NonNull TextInputEditText tfaEdit, boolean showKeyboard) {
        // Posted so the keyboard call runs after pending focus changes on this field.
        tfaEdit.post(() -> {
            if (showKeyboard) {
                KeyboardUtils.showKeyboard(tfaEdit);
            } else {
                KeyboardUtils.hideKeyboard(tfaEdit);
            }
        });
    }

    private void onCodePasted(@NonNull String tfaCode) {
        // Distribute the pasted TFA code amongst text fields
        for (int i = 0; i < TFAInput.TFA_CODE_LENGTH; i++) {
            String digit = tfaCode.substring(i, i + 1);

            TFADigitEditText tfaDigitEditText = tfaEdits.get(i);
            // Each setText fires that field's watcher, so listeners see one event per digit and a
            // completed event once the last field is filled.
            tfaDigitEditText.setText(digit);
        }
    }

    /**
     * Interface definition for a callback to be invoked when a view is typed upon or clicked.
     */
    public interface TFAInputListener {
        /**
         * Called when any of the contained input fields have been clicked and gained focus.
         */
        void onTFAInputGainedFocus();

        /**
         * Called when the caller has typed in a TFA input.
         *
         * @param code containing the complete TFA input provided by the caller
         */
        void onTFAInputCompleted(@NonNull String code);

        /**
         * Called when any of the contained input fields has changed its text.
         */
        void onTFAInputTextChanged();

        /**
         * Called when the last contained input field received a "DONE" action keyboard event.
         */
        void onTFAInputDoneClicked();
    }

    /**
     * Interface definition for a callback to be invoked when a {@code TFACode} has been pasted.
     */
    public interface OnTFACodePastedListener {

        /**
         * Called when a valid {@code TFACode} has been pasted.
         *
         * @param tfaCode - the pasted {@code TFACode}
         */
        void onTFACodePasted(@NonNull String tfaCode);
    }

    /**
     * Custom state object to persist and restore states for {@link TFAInput} objects.
     *
     * @see TFAInput#onSaveInstanceState()
     * @see TFAInput#onRestoreInstanceState(Parcelable)
     */
    private static final class TFAInputState extends BaseSavedState {

        public static final Creator<TFAInputState> CREATOR =
            new Creator<TFAInputState>() {
                @Override
                public TFAInputState createFromParcel(Parcel in) {
                    return new TFAInputState(in);
                }

                @NonNull
                @Override
                public TFAInputState[] newArray(int size) {
                    return new TFAInputState[size];
                }
            };

        /**
         * Entered TFA code.
         */
        private int[] code;

        /**
         * Index of the digit editor with focus, or -1 if none.
         */
        private int focus;

        public TFAInputState(@NonNull Parcel source) {
            super(source);
            // Read needs the array sized in advance; readIntArray expects the written length to
            // equal TFA_CODE_LENGTH.
            code = new int[TFA_CODE_LENGTH];
            read(source);
        }

        public TFAInputState(@NonNull Parcel source, ClassLoader loader) {
            super(source, loader);
            code = new int[TFA_CODE_LENGTH];
            read(source);
        }

        /**
         * focus stays 0 until onSaveInstanceState sets it.
         */
        public TFAInputState(@NonNull Parcelable superState) {
            super(superState);

            code = new int[TFA_CODE_LENGTH];
        }

        private void read(@NonNull Parcel source) {
            // Read order must match writeToParcel: code first, then focus.
            source.readIntArray(code);
            focus = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeIntArray(code);
            dest.writeInt(focus);
        }

    }
}
