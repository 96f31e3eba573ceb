/*
 * Drives the message composer of a conversation screen: a text field whose leading command prefix
 * selects an input mode (plain text, shortcut, helpdesk, note, reminder, edit), shown as an image
 * tag in front of the text. A single text watcher funnels every edit through onInputTextChanged,
 * which detects mode switches, rewrites the prefix into its tag and reports the text after the tag
 * as a query. In note mode, typed "@name" tokens under the cursor drive mention lookups, and
 * picked operators are stored inline as "[@Name](id)" markup covered by an image span and later
 * split into plain text plus mention ids on send. Mode changes, debounced queries and selection
 * presses leave as bus events, queued while the fragment is not resumed. The hosting activity
 * sends or updates messages and calls clear() and setEnabled(true) to unlock the input, which
 * starts disabled.
 */
package im.crisp.app.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import im.crisp.app.R;
import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.bus.SmileySelectedEvent;
import im.crisp.app.network.bus.TextTranslatedEvent;
import im.crisp.app.network.bus.input.InputModeChangedEvent;
import im.crisp.app.network.bus.input.InputQueryChangedEvent;
import im.crisp.app.network.bus.input.InputSelectionPressedEvent;
import im.crisp.app.network.bus.message.MessageTranslatedEvent;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageUser;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageNoteContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.activities.ConversationActivity;
import im.crisp.app.ui.views.SelectionAwareEditText;
import im.crisp.app.ui.views.TextDrawable;
import im.crisp.app.utils.ColorUtils;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.ProgressBarUtils;
import im.crisp.common.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ConversationInputFragment extends AbstractFragment {

    /**
     * Bundle key under which the smiley icon's checked state survives recreation.
     */
    private static final String STATE_SMILEY_ICON_CHECKED = "im.crisp.app.ui.fragments.ConversationInputFragment.STATE_SMILEY_ICON_CHECKED";

    /**
     * Matches an "@" token at the start of the text or after whitespace; group 2 is the token
     * itself, used to find the mention being typed under the cursor.
     */
    private static final Pattern REGEX_MENTION = Pattern.compile("(^|\\s+)(@\\S*)");
    private static final Pattern REGEX_MENTION_SPAN = Pattern.compile("\\[(@[^\\]]+)\\]\\(([\\p{XDigit}]{8}-[\\p{XDigit}]{4}-[\\p{XDigit}]{4}-[\\p{XDigit}]{4}-[\\p{XDigit}]{12})\\)");

    /**
     * Debounce window for query events: only the last query set within this many milliseconds is
     * posted.
     */
    private static final int ON_QUERY_CHANGED_DELAY = 200;  // 200ms

    /**
     * Events produced while the fragment is not resumed, posted in order by postWaitingInputEvents
     * on the next resume.
     */
    private ArrayList<BusEvent> waitingInputEvents = new ArrayList<>();

    private CrispAPIConversationData conversation;
    private CrispAPIUserProfileData userProfile;

    /**
     * TEXT and EDIT are always allowed; setPlugins adds the other modes, and any mode not listed
     * here falls back to TEXT when typed.
     */
    private List<Mode> availableModes = Arrays.asList(Mode.TEXT, Mode.EDIT);
    private Mode currentInputMode = Mode.TEXT;
    /**
     * Set by clear() so the mode switch its emptying triggers keeps the empty text;
     * onInputTextChanged resets it after each processed change.
     */
    private boolean messageSent;

    private LinearLayoutCompat view;
    private MaterialButton moreButton;
    private MaterialButton attachmentButton;
    private ProgressBar attachmentProgress;
    private ObjectAnimator attachmentProgressAnimator;
    private TextInputLayout editLayout;
    private SelectionAwareEditText editText;
    private MaterialButton sendButton;

    /**
     * Mirrors the end icon tint; the end icon toggles the media fragment to the opposite of this
     * value.
     */
    private boolean smileysIconChecked;

    /**
     * Set by setText() so a switch to TEXT keeps the supplied text as is instead of stripping the
     * old mode tag; reset when that switch happens.
     */
    private boolean commandReplacedWithText;

    private final View.OnClickListener endIconOnClickListener = view -> {
        final ConversationActivity activity = (ConversationActivity) getActivity();
        if (activity != null) {
            activity.toggleMediaFragment(!smileysIconChecked);
        }
    };

    private MentionSelection currentMentionSelection;

    /**
     * The message loaded for editing; non-null only while in edit mode, and cleared on every
     * switch to another mode.
     */
    @Nullable
    private CrispAPIMessageData editingMessage;

    /**
     * Live translation state; the from/to values are language tags set by startLiveTranslate and
     * used when sending, updating or loading text messages for edit.
     */
    private boolean liveTranslatedEnabled;
    @Nullable
    private String liveTranslateFrom;
    @Nullable
    private String liveTranslateTo;

    /**
     * One timer thread shared by all query debounces; the task field holds the pending one so the
     * next query can cancel it.
     */
    private final Timer onQueryChangedTimer = new Timer();
    @Nullable
    private TimerTask onQueryChangedTimerTask;

    public ConversationInputFragment() {
        super(R.layout.fragment_conversation_input);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up here, so every method that touches them needs onCreateView to
        // have run first; setSmileyIconChecked below already depends on editLayout.
        view = (LinearLayoutCompat) super.onCreateView(inflater, container, savedInstanceState);
        moreButton = view.findViewById(R.id.more_button);
        attachmentButton = view.findViewById(R.id.attachment_button);
        attachmentProgress = view.findViewById(R.id.attachment_progress);
        attachmentProgressAnimator = ProgressBarUtils.createProgressBarAnimation(attachmentProgress);
        editLayout = view.findViewById(R.id.input_text_layout);
        editText = view.findViewById(R.id.input_text_edit);
        // Starts with TEXT IME options, which means no Done action, so the Enter key inserts or
        // sends rather than selecting.
        updateIME(Mode.TEXT);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        sendButton = view.findViewById(R.id.send_button);

        if (savedInstanceState != null) {
            setSmileyIconChecked(savedInstanceState.getBoolean(STATE_SMILEY_ICON_CHECKED));
        }
        // The input starts locked; the host unlocks it through setEnabled(true) or clear().
        setEnabled(false);
        bindUIListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus subscriptions are limited to the started span, matching the isStarted() guards in
        // the subscriber methods.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds mention image spans from the markup still in the text, then flushes events
        // queued while not resumed.
        restoreMentions();
        postWaitingInputEvents();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(STATE_SMILEY_ICON_CHECKED, smileysIconChecked);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Note mode gets a yellow panel and field box, every other mode the default white panel and
     * grey box.
     */
    private void updateBackgroundColor(Mode inputMode) {
        final Resources resources = getResources();
        if (inputMode == Mode.NOTE) {
            view.setBackgroundColor(ColorUtils.getColor(resources, R.color.tertiary_yellow_2));
            editLayout.setBoxBackgroundColor(ColorUtils.getColor(resources, R.color.tertiary_yellow_3));
        } else {
            view.setBackgroundColor(ColorUtils.getColor(resources, R.color.primary_white_1));
            editLayout.setBoxBackgroundColor(ColorUtils.getColor(resources, R.color.secondary_grey_4));
        }
    }

    /**
     * Turns a typed command into the full mode string and covers that string with the mode's tag
     * drawable. Example for NOTE: "/notehi" becomes "/note hi" with the span on the first six
     * characters; "/note hi" is left unchanged. Setting the text re-enters the text watcher, so
     * callers set currentInputMode first so that pass sees no mode change.
     */
    private void applyModeImageSpan(Mode mode, String content) {
        final String command = mode.getCommand();
        final String string = mode.getString();
        if (content.startsWith(command) && !content.startsWith(string)) {
            // Replace command with string
            content = string + content.substring(command.length());
        }

        final SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        final Drawable drawable = mode.getDrawable(requireContext());
        final int spanLen = string.length();
        final ImageSpan imageSpan = new ImageSpan(drawable);
        // Exclusive on both ends, so text typed at either edge stays outside the tag.
        spannable.setSpan(imageSpan, 0, spanLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(spannable);
        // Cursor goes to the end, after whatever text followed the command.
        editText.setSelection(spannable.length());
    }

    private void applyMentionImageSpan(Editable editable, String mentionName, int start, int end) {
        final String displayName = "@" + mentionName;
        final TextDrawable drawable = TextDrawable.mentionTag(requireContext(), displayName);
        final ImageSpan span = new ImageSpan(drawable);
        editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void restoreMentions() {
        final Editable editable = editText.getText();
        if ((editable != null) && availableModes.contains(Mode.NOTE) && (currentInputMode == Mode.NOTE)) {
            final String string = editable.toString();
            final Matcher matcher = REGEX_MENTION_SPAN.matcher(string);

            int start;
            int end;
            int fullNameStart;
            int fullNameEnd;

            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
                fullNameStart = matcher.start(1);
                fullNameEnd = matcher.end(1);

                if ((start > -1) && (end > -1)) {
                    applyMentionImageSpan(editable, string.substring(fullNameStart + 1, fullNameEnd), start, end);
                }
            }
        }
    }

    /**
     * DONE makes Enter act as a selection press (see onEnterKeyPressed); NONE lets Enter insert a
     * newline or send. Note mode only uses DONE while a mention token is selected.
     */
    private void updateIME(@NonNull Mode inputMode) {
        switch (inputMode) {
            case SHORTCUT, HELPDESK -> {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            case NOTE -> {
                if (currentMentionSelection != null) {
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else {
                    editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                }
            }
            default -> {
                editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
            }
        }

        // Restart the input so the new IME options are applied
        final InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.restartInput(editText);
    }

    private void bindUIListeners() {
        // The more toggle opens or closes the activity's extra bottom sheet following its checked
        // state.
        moreButton.addOnCheckedChangeListener((button, isChecked) -> {
            final ConversationActivity activity = (ConversationActivity) getActivity();
            if (activity != null) {
                activity.toggleBottomsheetMore(isChecked);
            }
        });

        attachmentButton.setOnClickListener(view -> {
            final ConversationActivity activity = (ConversationActivity) getActivity();
            if (activity != null) {
                activity.toggleBottomsheetAttachment();
            }
        });

        // Every edit goes through this watcher: the first two callbacks record what was removed
        // and added, and afterTextChanged picks one of three paths based on them.
        editText.addTextChangedListener(new TextWatcher() {
            private static final String SPACE_CHAR = " ";

            // Snapshots filled by the first two callbacks and read in afterTextChanged; an index
            // of -1 and null text mean nothing was removed or added.
            private String beforeText;
            private int addedIndex;
            @Nullable
            private String addedText;
            private int removedIndex;
            @Nullable
            private String removedText;

            /**
             * Find the text removed by the upcoming change
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
                // The change replaces count characters at start with after characters; when fewer
                // come in, the tail is removed. Example: replacing "abc" at 2 with "x" gives start
                // 2, count 3, after 1, so removedIndex 3 and removedText is "bc".
                removedIndex = after < count ? start + after : -1;
                removedText = removedIndex > -1 ? s.subSequence(removedIndex, start + count).toString() : null;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule in reverse: typing a space at 7 gives start 7, before 0, count 1, so
                // addedIndex 7 and addedText " ".
                addedIndex = count > before ? start + before : -1;
                addedText = addedIndex > -1 ? s.subSequence(addedIndex, start + count).toString() : null;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String afterText = editable.toString();
                Log.d("TEXT", "before: " + beforeText + ", after: " + afterText + ((addedText != null) ? ", added: " + addedText + " at " + addedIndex : "") + ((removedText != null) ? ", removed: " + removedText + " at " + removedIndex : ""));
                // A space typed right at the end of the selected "@token" acts as choosing the
                // highlighted mention.
                if (SPACE_CHAR.equals(addedText) && (currentMentionSelection != null) && (currentMentionSelection.end == addedIndex)) {
                    postOnSelectionPressed(true);
                } else if ((removedText != null) && (removedText.contains("[") || removedText.contains(")"))) {
                    onMentionEdgeCharacterRemoved(editable, beforeText, removedText, removedIndex, afterText);
                } else {
                    onInputTextChanged(beforeText, afterText);
                }
            }
        });
        // Only Enter key-down events are handled; returning true consumes them, false lets the
        // view apply its default handling.
        editText.setOnKeyListener((view, keyCode, event) -> {
            if ((event != null) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // On a software keyboard Enter is a selection press when the Done action is
                    // set and a plain newline otherwise.
                    if (!KeyboardUtils.isHardwareKeyboard(view)) {
                        // Enter key on software keyboard
                        if (editText.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
                            onEnterKeyPressed();
                        } else {
                            editText.append("\n");
                        }
                        return true;
                    }

                    // Enter key on hardware keyboard
                    if (event.hasNoModifiers()) {
                        // No shift/alt/control
                        if (editText.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
                            // A bare hardware Enter sends, unless the Done action turns it into a
                            // selection press.
                            onEnterKeyPressed();
                        } else {
                            sendMessage();
                        }
                        return true;
                    }

                    // Enter with other modifiers, such as alt or control, is not consumed and
                    // falls through to the default handling.
                    if (event.isShiftPressed()) {
                        // Add newline on shift+enter
                        editText.append("\n");
                        return true;
                    }
                }
            }
            return false;
        });
        // Handles the keyboard's own Done action, which updateIME enables in the selection-driven
        // modes.
        editText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onEnterKeyPressed();
                return true;
            }
            return false;
        });
        editText.setSelectionChangeListener(this::onSelectionChanged);

        sendButton.setOnClickListener(view -> sendMessage());
    }

    /**
     * Works out the mode from the new text and either switches mode, rewriting the text, or, when
     * the mode is unchanged, reports the query after the tag and updates the send button. Several
     * branches call setText, which re-enters this method through the watcher; currentInputMode is
     * updated before that so the nested call takes the unchanged-mode path.
     */
    private void onInputTextChanged(@NonNull String before, @NonNull String after) {
        final Editable editable = editText.getText();
        final int beforeLen = before.length();
        final int afterLen = after.length();
        final boolean deletionHappened = afterLen < beforeLen;

        Mode prevMode = currentInputMode;
        Mode nextMode = Mode.fromCommand(after);
        // The two lookups differ when only the bare command is present. Example: deleting the
        // space of "/note hi" leaves "/notehi": fromCommand gives NOTE but fromString gives TEXT,
        // and since text was deleted in NOTE mode the input drops back to TEXT.
        if (!nextMode.equals(Mode.fromString(after))) {
            // The text starts with a command but not with the full mode string
            if (deletionHappened && (nextMode == prevMode)) {
                // If the user is trying to delete the command, we force switch to TEXT
                nextMode = Mode.TEXT;
            }
        }
        // A mode whose plugin is missing is treated as plain text, so its prefix stays literal.
        if (!availableModes.contains(nextMode)) {
            nextMode = Mode.TEXT;
        }

        if (editable != null) {
            if (nextMode != prevMode) {
                // Clean any span attached to the text
                editable.clearSpans();

                switch (nextMode) {
                    case TEXT -> {
                        editingMessage = null;
                        currentInputMode = nextMode;
                        updateIME(nextMode);
                        // Strips the old mode string from the previous text. Continuing the
                        // example, NOTE's span length is 6, "/notehi" starts with "/note", so the
                        // text becomes "hi". Skipped, with the flag reset, when setText or a sent
                        // message caused the change.
                        if (!commandReplacedWithText && !messageSent) {
                            final int beforeNewModeLen = prevMode.getSpanLength();
                            if (after.startsWith(prevMode.getCommand())) {
                                final String text = (before.length() > beforeNewModeLen) ? before.substring(beforeNewModeLen) : "";
                                if (after.length() >= text.length()) {
                                    // Drop the mode string, keep the text after it
                                    after = text;
                                }
                            }
                        } else {
                            commandReplacedWithText = false;
                        }
                        editText.setText(after);
                        editText.setSelection(after.length());
                        updateBackgroundColor(currentInputMode);
                        postOnModeChanged(currentInputMode);
                    }
                    // Tag-based modes: the command is expanded into its tag and the IME switched
                    // to Done so Enter selects from the results.
                    case SHORTCUT, HELPDESK, REMINDER -> {
                        updateIME(nextMode);
                        editingMessage = null;
                        currentInputMode = nextMode;
                        applyModeImageSpan(currentInputMode, after);
                        updateBackgroundColor(currentInputMode);
                        postOnModeChanged(currentInputMode);
                    }
                    case NOTE -> {
                        editingMessage = null;
                        currentInputMode = nextMode;
                        applyModeImageSpan(currentInputMode, after);
                        updateBackgroundColor(currentInputMode);
                        postOnModeChanged(currentInputMode);
                    }
                    // Typing just the edit command asks the store for the last editable message;
                    // setEditMode then sets the mode. With more text after the command nothing
                    // changes and the previous mode stays.
                    case EDIT -> {
                        // Load the last editable message when only the edit command was typed
                        final String rest = after.substring(nextMode.getCommand().length());
                        if ((conversation != null) && (userProfile != null) && (rest.length() == 0)) {
                            CrispStore.getInstance().getLastEditableMessage(conversation, userProfile.getUserId(), availableModes.contains(Mode.NOTE), liveTranslatedEnabled, message -> {
                                // An empty result or an offline visitor clears the field and, if
                                // still started, shows the activity's edit error.
                                if ((message != null) && conversation.isVisitorOnline()) {
                                    setEditMode(message);
                                } else {
                                    editText.setText(null);
                                    if (isStarted()) {
                                        ((ConversationActivity) getActivity()).showEditSnackbarError();
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                // The query is whatever follows the tag. Example: HELPDESK's tag "?)" has length
                // 2, so "?)refund" gives "refund"; in TEXT the tag length is 0 and the whole text
                // is the query. It stays null when nothing follows the tag.
                String query = null;
                final int modeLen = currentInputMode.getSpanLength();
                if (afterLen > modeLen) {
                    query = after.substring(modeLen);
                }

                // Only shortcut and helpdesk searches receive the query here; note mentions post
                // theirs from onSelectionChanged.
                if (currentInputMode == Mode.HELPDESK || currentInputMode == Mode.SHORTCUT) {
                    postOnQueryChanged(currentInputMode, query);
                }

                // Only text, note or edit modes can be sent if contains something
                final boolean enableSendButton = (query != null) && (query.length() > 0) && (currentInputMode == Mode.TEXT || currentInputMode == Mode.NOTE || currentInputMode == Mode.EDIT);
                sendButton.setEnabled(enableSendButton);
            }
            messageSent = false;
        }
    }

    private void onSelectionChanged(int selStart, int selEnd) {
        if (!availableModes.contains(Mode.NOTE)) {
            return;
        }

        if ((selStart == selEnd)) {
            final Editable editable = editText.getText();
            if (editable != null) {
                final String string = editable.toString();
                final Matcher matcher = REGEX_MENTION.matcher(string);
                int start;
                int end;

                while (matcher.find()) {
                    start = matcher.start(2);
                    end = matcher.end(2);

                    if ((start > -1) && (end > -1) && (selStart > start) && (selEnd <= end)) {
                        // Rewrites the text as the note command plus the text after the current
                        // tag; "hi @an" becomes "/notehi @an", which the watcher turns into "/note
                        // hi @an" in note mode.
                        if (currentInputMode != Mode.NOTE) {
                            // Switch to note mode, keeping the text
                            editingMessage = null;
                            final int beforeNewModeLen = currentInputMode.getSpanLength();
                            if (string.length() > beforeNewModeLen) {
                                final String noteString = Mode.NOTE.getCommand() + string.substring(beforeNewModeLen);
                                editText.setText(noteString);
                            }
                        } else {
                            currentMentionSelection = new MentionSelection(start, end);
                            // Refreshes the IME so Enter now picks the mention.
                            updateIME(Mode.NOTE);
                            postOnQueryChanged(Mode.NOTE, string.substring(start + 1, end));
                        }
                        return;
                    }
                }
            }
        }

        // Leaving the token drops the selection, restores Enter, and sends a null query to close
        // the suggestions.
        if (currentMentionSelection != null) {
            currentMentionSelection = null;
            updateIME(Mode.NOTE);
            postOnQueryChanged(Mode.NOTE, null);
        }
    }

    /**
     * Finds every mention markup in the previous text that touches the removed range and widens
     * the range to cover them. Example: a 44-character mention at 3 to 47 losing its ")" at 46
     * widens the range to 3 to 47.
     */
    private void onMentionEdgeCharacterRemoved(@NonNull Editable editable, @NonNull String before, @NonNull String removed, int removedIndex, @NonNull String after) {
        if (availableModes.contains(Mode.NOTE) && (currentInputMode == Mode.NOTE)) {
            final int removedLen = removed.length();
            final int removedEnd = removedIndex + removedLen;
            final Matcher matcher = REGEX_MENTION_SPAN.matcher(before);

            int start;
            int end;
            // Range in before-text coordinates; matches are tested against the widened range, so a
            // chain of touching mentions is swept together.
            int out_start = removedIndex;
            int out_end = removedEnd;

            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
                if ((start > -1) && (end > -1) && (start <= out_end) && (end >= out_start)) {
                    // This mention overlaps the removed text
                    out_start = Math.min(out_start, start);
                    out_end = Math.max(end, out_end);
                }
            }

            // The editable has already lost removedLen characters, so the end is shifted back by
            // that amount; in the example this deletes 3 to 46 of the current text. The delete
            // re-enters the watcher with the broken markup, which no longer matches.
            if ((out_start < removedIndex) || (out_end > removedEnd)) {
                // A mention reaches beyond the removed text, remove the rest of it as well
                editable.delete(out_start, out_end - removedLen);
            } else {
                onInputTextChanged(before, after);
            }
        } else {
            onInputTextChanged(before, after);
        }
    }

    /**
     * Enter is a selection press in shortcut and helpdesk modes and in note mode only while a
     * mention token is selected; other modes do nothing here.
     */
    private void onEnterKeyPressed() {
        switch (currentInputMode) {
            case SHORTCUT, HELPDESK -> postOnSelectionPressed();
            case NOTE -> {
                if (currentMentionSelection != null) {
                    postOnSelectionPressed();
                }
            }
        }
    }

    /**
     * Builds content from the text after the mode tag and hands it to the activity as a new
     * message or, when editingMessage is set, as an update. Nothing is sent if any prerequisite is
     * missing, the text after the tag is empty, or the mode is shortcut, helpdesk or reminder.
     */
    private void sendMessage() {
        final ConversationActivity activity = (ConversationActivity) getActivity();
        final Editable editable = editText.getText();
        if ((conversation != null) && (userProfile != null) && (activity != null) && (editable != null)) {
            final int modeLen = currentInputMode.getSpanLength();
            // Null when nothing follows the tag, which extractAndApplyMentions turns into a null
            // text.
            final String content = (editable.length() > modeLen) ? editable.toString().substring(modeLen) : null;
            CrispAPIMessageContent messageContent = null;
            List<String> mentions;

            {
                final TextAndMentions textAndMentions = extractAndApplyMentions(content);
                final String text = textAndMentions.text;
                mentions = textAndMentions.mentions;

                switch (currentInputMode) {
                    case TEXT -> {
                        if (text != null) {
                            messageContent = new CrispAPIMessageTextContent(text);
                        }
                    }
                    case NOTE -> {
                        if (text != null) {
                            messageContent = new CrispAPIMessageNoteContent(text);
                        }
                    }
                    // In edit mode the content type follows the edited message, not the input
                    // mode; other message types produce no content.
                    case EDIT -> {
                        switch (editingMessage.getType()) {
                            case TEXT -> {
                                if (text != null) {
                                    messageContent = new CrispAPIMessageTextContent(text);
                                }
                            }
                            case NOTE -> {
                                if (text != null) {
                                    messageContent = new CrispAPIMessageNoteContent(text);
                                }
                            }
                            default -> {
                                // Do nothing
                            }
                        }
                    }
                }
            }

            if (messageContent != null) {
                // Locks the input while the message is in flight; the host is expected to call
                // clear() to unlock it.
                setEnabled(false);
                if (editingMessage != null) {
                    // Translation tags are passed only for text messages with live translation on,
                    // so notes are sent untranslated.
                    final boolean translatable = liveTranslatedEnabled && editingMessage.getType() == CrispAPIMessageData.Type.TEXT;
                    activity.updateMessage(editingMessage, messageContent, translatable ? liveTranslateFrom : null, translatable ? liveTranslateTo : null);
                } else {
                    CrispAPIMessageData message = CrispAPIMessageData.operatorMessage(conversation, messageContent, mentions, CrispAPIMessageUser.fromUserProfile(userProfile));
                    final boolean translatable = liveTranslatedEnabled && (currentInputMode == Mode.TEXT);
                    activity.sendMessage(message, translatable ? liveTranslateFrom : null, translatable ? liveTranslateTo : null);
                }
            }
        }
    }

    @NonNull
    private TextAndMentions extractAndApplyMentions(@Nullable String content) {
        if (content == null) {
            return new TextAndMentions();
        }

        if (availableModes.contains(Mode.NOTE) && (currentInputMode == Mode.NOTE)) {
            final ArrayList<String> mentions = new ArrayList<>();
            final StringBuilder text = new StringBuilder();
            final Matcher matcher = REGEX_MENTION_SPAN.matcher(content);

            int start;
            int end;
            int name_start;
            int name_end;
            int id_start;
            int id_end;
            int lastIndex = 0;

            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
                name_start = matcher.start(1);
                name_end = matcher.end(1);
                id_start = matcher.start(2);
                id_end = matcher.end(2);
                if ((start > -1) && (end > -1)) {
                    // Copies the plain text between the previous match and this one, then only the
                    // "@Name" part of the markup.
                    text.append(content.substring(lastIndex, start));
                    lastIndex = end;
                    text.append(content.substring(name_start, name_end));
                    final String mention = content.substring(id_start, id_end);
                    if (!mentions.contains(mention)) {
                        mentions.add(mention);
                    }
                }
            }
            // Appends whatever follows the last match, or the whole content when nothing matched.
            text.append(content.substring(lastIndex));
            return new TextAndMentions(text.toString(), mentions);
        }

        return new TextAndMentions(content, null);
    }

    private void postWaitingInputEvents() {
        // Snapshots and empties the queue before delivery so the events are posted once each and
        // in arrival order.
        final ArrayList<BusEvent> waitingEvents = new ArrayList<>(waitingInputEvents);
        waitingInputEvents.clear();
        final EventBus eventBus = EventBus.getDefault();
        for (final BusEvent event : waitingEvents) {
            eventBus.post(event);
        }
    }

    /**
     * Events are posted straight away only while resumed; otherwise they wait for
     * postWaitingInputEvents in onResume.
     */
    private void postInputEvent(BusEvent event) {
        if (isResumed()) {
            EventBus.getDefault().post(event);
        } else {
            waitingInputEvents.add(event);
        }
    }

    /**
     * Debounces query events: any pending task is cancelled and a new one scheduled, so typing
     * "r", "re", "ref" quickly posts only "ref". The task runs on the timer's thread.
     */
    private void postOnQueryChanged(@NonNull Mode inputMode, @Nullable String query) {
        if (onQueryChangedTimerTask != null) {
            onQueryChangedTimerTask.cancel();
            onQueryChangedTimerTask = null;
        }
        onQueryChangedTimerTask = new TimerTask() {
            @Override
            public void run() {
                postInputEvent(new InputQueryChangedEvent(inputMode, query));
            }
        };
        onQueryChangedTimer.schedule(onQueryChangedTimerTask, ON_QUERY_CHANGED_DELAY);
    }

    private void postOnModeChanged(@NonNull Mode inputMode) {
        postInputEvent(new InputModeChangedEvent(inputMode));
    }

    /**
     * Plain selection press; the mention flag is only set when a typed space completes a mention.
     */
    private void postOnSelectionPressed() {
        postOnSelectionPressed(false);
    }

    private void postOnSelectionPressed(boolean mention) {
        postInputEvent(new InputSelectionPressedEvent(mention));
    }

    /**
     * Rebuilds the allowed modes from the subscribed plugins, always starting from TEXT and EDIT.
     */
    public void setPlugins(@NonNull List<CrispAPIPluginSubscriptionData.Plugin> plugins) {
        availableModes = new ArrayList<>(Arrays.asList(Mode.TEXT, Mode.EDIT));
        if (plugins.contains(CrispAPIPluginSubscriptionData.Plugin.MESSAGE_SHORTCUTS)) {
            availableModes.add(Mode.SHORTCUT);
        }
        if (plugins.contains(CrispAPIPluginSubscriptionData.Plugin.MESSAGE_NOTES)) {
            availableModes.add(Mode.NOTE);
        }
        if (plugins.contains(CrispAPIPluginSubscriptionData.Plugin.HELPDESK)) {
            availableModes.add(Mode.HELPDESK);
        }
        if (plugins.contains(CrispAPIPluginSubscriptionData.Plugin.CHAT_REMINDERS)) {
            availableModes.add(Mode.REMINDER);
        }
    }

    public void setMoreButtonChecked(boolean checked) {
        if (moreButton != null) {
            moreButton.setChecked(checked);
        }
    }

    /**
     * Stores the state and tints the end icon blue when checked, grey otherwise; the empty state
     * set matches every view state, so one color applies throughout.
     */
    public void setSmileyIconChecked(boolean value) {
        smileysIconChecked = value;
        int color = ColorUtils.getColor(getResources(), smileysIconChecked ? R.color.primary_blue_1 : R.color.secondary_grey_1);
        final ColorStateList colors = new ColorStateList(new int[][]{new int[0]}, new int[]{color});
        editLayout.setEndIconTintList(colors);
    }

    /**
     * Appends the smiley's text plus a space at the end of the field, not at the cursor; ignored
     * unless started.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmileySelected(@NonNull SmileySelectedEvent event) {
        if (isStarted()) {
            editText.append(event.getSmiley().toText() + " ");
        }
    }

    /**
     * Swaps the attachment button for an animated spinner, and back; the animator is stopped only
     * when hiding.
     */
    public void toggleAttachmentProgressBar(boolean displayed) {
        if (displayed) {
            attachmentProgress.setVisibility(View.VISIBLE);
            attachmentProgressAnimator.start();
            attachmentButton.setVisibility(View.GONE);
        } else {
            attachmentButton.setVisibility(View.VISIBLE);
            attachmentProgress.setVisibility(View.GONE);
            attachmentProgressAnimator.end();
        }
    }

    /**
     * Switches mode by rewriting the prefix and letting the text watcher apply it. Example: TEXT
     * to NOTE replaces the empty prefix of "hi" with "/note", giving "/notehi", which the watcher
     * expands to "/note hi". Shortcut, helpdesk and reminder replace the whole text with their
     * command. EDIT changes nothing here. In every case the field then gets focus and the
     * keyboard.
     */
    public void setMode(@NonNull Mode mode) {
        if (mode != currentInputMode) {
            switch (mode) {
                case TEXT, NOTE -> {
                    final String command = mode.getCommand();
                    final Editable editable = editText.getText();
                    if (editable == null) {
                        editText.setText(command);
                    } else {
                        // Replaces exactly the current mode string, so going from NOTE to TEXT
                        // turns "/note hi" into "hi".
                        editable.replace(0, currentInputMode.getString().length(), command);
                    }

                    updateIME(Mode.NOTE);
                }
                case SHORTCUT, HELPDESK, REMINDER -> editText.setText(mode.getCommand());
            }
        }

        if (!editText.hasFocus()) {
            editText.requestFocus();
        }

        KeyboardUtils.showKeyboard(editText);
    }

    /**
     * Replaces the whole text, moves the cursor to the end and brings up the keyboard; the watcher
     * then works out the mode from the new text.
     */
    public void reply(String text) {
        editText.setText(text);

        Editable editable = editText.getText();
        if (editable != null) {
            editText.setSelection(editable.length());
        }
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }

        KeyboardUtils.showKeyboard(editText);
    }

    /**
     * Ignored unless the fragment is started.
     */
    public void setEditMode(@NonNull CrispAPIMessageData message) {
        if (isStarted()) {
            setEditMode(message, null);
        }
    }

    /**
     * Loads a message into the field behind the edit tag. Text messages use the given translation,
     * else the stored translation when live translation is on, else the original text; note
     * messages use the note.
     */
    private void setEditMode(@NonNull CrispAPIMessageData message, @Nullable String translation) {
        // Set before the type checks, so it stays set even when the method returns early without
        // content.
        editingMessage = message;
        String content = null;

        switch (editingMessage.getType()) {
            case TEXT -> {
                if (translation != null) {
                    content = translation;
                } else {
                    CrispAPIMessageTextContent textContent = (CrispAPIMessageTextContent) editingMessage.getContent();
                    if (liveTranslatedEnabled) {
                        // Request a translation when none is available yet
                        content = textContent.getTranslation(liveTranslateTo, liveTranslateFrom);
                        // With no stored translation yet, a translation is requested and the
                        // method returns; onMessageTranslated calls back here once it arrives.
                        if (content == null) {
                            CrispStore.getInstance().translate(editingMessage, liveTranslateTo, liveTranslateFrom);
                        }
                    } else {
                        content = textContent.getText();
                    }
                }
            }
            case NOTE -> {
                CrispAPIMessageNoteContent noteContent = (CrispAPIMessageNoteContent) editingMessage.getContent();
                content = noteContent.getNote();
            }
        }
        if (content == null) {
            return;
        }
        final Editable editable = editText.getText();
        if (editable == null) {
            return;
        }

        // The mode is set to EDIT before the span is applied, so the watcher pass that follows
        // only refreshes the query and send button.
        if (currentInputMode != Mode.EDIT) {
            editable.clearSpans();
            currentInputMode = Mode.EDIT;
            updateIME(currentInputMode);
            // Passing the bare command lets applyModeImageSpan expand it: "/edit" + "hello"
            // becomes "/edit hello" with the tag on its first six characters.
            applyModeImageSpan(currentInputMode, currentInputMode.getCommand() + content);
            updateBackgroundColor(currentInputMode);
            postOnModeChanged(currentInputMode);
        } else {
            editable.clearSpans();
            applyModeImageSpan(currentInputMode, currentInputMode.getCommand() + content);
        }

        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageTranslated(@NonNull MessageTranslatedEvent event) {
        if (isStarted()) {
            final CrispAPIMessageData message = event.getMessage();
            // Only a translation for the message being edited reloads the field, now with the
            // stored translation.
            if (message.equals(editingMessage)) {
                setEditMode(message);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextTranslated(@NonNull TextTranslatedEvent event) {
        if (isStarted()) {
            final String translated = event.getText();
            // Any translated text arriving while a message is being edited replaces the field
            // contents through setEditMode.
            if (editingMessage != null) {
                setEditMode(editingMessage, translated);
            }
        }
    }

    /**
     * Marks the change so the TEXT switch it may trigger keeps this text instead of stripping the
     * previous mode tag.
     */
    public void setText(@NonNull String text) {
        commandReplacedWithText = true;
        editText.setText(text);
    }

    public void addMention(@NonNull CrispAPIOperatorData operator, boolean closeTag) {
        final Editable editable = editText.getText();
        if ((editable == null) || (currentMentionSelection == null)) {
            return;
        }

        final int start = currentMentionSelection.start;
        final String name = operator.getFirstname();
        // Same layout that REGEX_MENTION_SPAN, restoreMentions and extractAndApplyMentions parse.
        final String mention = "[@" + name + "]" + "(" + operator.getUserId() + ")";
        final int end = start + mention.length();
        final String replacement = mention + (closeTag ? "" : (Character.valueOf(' ')).toString());
        editable.replace(start, currentMentionSelection.end, replacement);
        // The span ends before the trailing space, so the space stays ordinary text.
        applyMentionImageSpan(editable, name, start, end);
        editText.setSelection(end + 1);
    }

    /**
     * Called after a message goes out: messageSent keeps the resulting mode switch from restoring
     * any text, and the input is unlocked. Ignored unless started.
     */
    public void clear() {
        if (isStarted()) {
            messageSent = true;
            editText.setText(null);
            setEnabled(true);
        }
    }

    /**
     * Locks or unlocks the buttons, the end icon and text entry; the send button then follows
     * whether the field has any text, mode tag included.
     */
    public void setEnabled(boolean enabled) {
        moreButton.setEnabled(enabled);
        attachmentButton.setEnabled(enabled);
        if (enabled) {
            editLayout.setEndIconOnClickListener(endIconOnClickListener);
            // The view is set up as multi-line, while the raw type given to the keyboard drops the
            // multi-line flag; newlines come from the key listener instead.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setMaxLines(5);
            editText.setCursorVisible(true);
        } else {
            editLayout.setEndIconOnClickListener(null);
            editText.setCursorVisible(false);
            // TYPE_NULL stops keyboard input while disabled.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setRawInputType(InputType.TYPE_NULL);
        }
        sendButton.setEnabled(!isEmpty());
    }

    /**
     * Stores the language tags and turns live translation on. If it was off while a text message
     * is being edited, the text after the six-character edit tag is sent for translation.
     */
    public void startLiveTranslate(@NonNull Locale fromLocale, @NonNull Locale toLocale) {
        liveTranslateFrom = EnvironmentUtils.getLanguageTag(fromLocale);
        liveTranslateTo = EnvironmentUtils.getLanguageTag(toLocale);
        if (!liveTranslatedEnabled && (editingMessage != null) && (editingMessage.getType() == CrispAPIMessageData.Type.TEXT)) {
            Editable editable = editText.getText();
            String text = (editable != null) ? editable.toString().substring(Mode.EDIT.getSpanLength()) : null;
            if (text != null) {
                CrispStore.getInstance().translate(editingMessage, text, liveTranslateTo, liveTranslateFrom);
            }
        }
        liveTranslatedEnabled = true;
    }

    /**
     * Mirror of startLiveTranslate: the current edit text is sent for translation with the two
     * tags in the opposite order before live translation is turned off.
     */
    public void stopLiveTranslate() {
        if (liveTranslatedEnabled && (editingMessage != null) && (editingMessage.getType() == CrispAPIMessageData.Type.TEXT)) {
            Editable editable = editText.getText();
            String text = (editable != null) ? editable.toString().substring(Mode.EDIT.getSpanLength()) : null;
            if (text != null) {
                CrispStore.getInstance().translate(editingMessage, text, liveTranslateFrom, liveTranslateTo);
            }
        }
        liveTranslatedEnabled = false;
    }

    private boolean isEmpty() {
        Editable editable = editText.getText();
        return (editable == null) || (editable.length() == 0);
    }

    /**
     * Needed by sendMessage and the edit lookup, which do nothing while it is null; the same holds
     * for the user profile below.
     */
    public void setConversation(CrispAPIConversationData conversation) {
        this.conversation = conversation;
    }

    public void setUserProfile(CrispAPIUserProfileData userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Each mode has a command, the prefix the user types, and a longer mode string that replaces
     * it and carries the tag image; TEXT has empty ones of both. getSpanLength is the string's
     * length, which callers use to skip the tag: 0 for TEXT, 2 for shortcut and helpdesk, 6 for
     * note and edit, 8 for reminder.
     */
    public enum Mode {
        TEXT(""),
        SHORTCUT("!)"),
        HELPDESK("?)"),
        NOTE("/note "),
        REMINDER("/remind "),
        EDIT("/edit ");

        private static final String COMMAND_TEXT = "";
        private static final String COMMAND_SHORTCUT = "!";
        private static final String COMMAND_HELPDESK = "?";
        private static final String COMMAND_NOTE = "/note";
        private static final String COMMAND_REMINDER = "/remind";
        private static final String COMMAND_EDIT = "/edit";

        /**
         * TEXT is the fallback rather than a check, because its empty command would match any
         * input.
         */
        private static Mode fromCommand(final String input) {
            if (input.startsWith(SHORTCUT.getCommand())) return SHORTCUT;
            if (input.startsWith(HELPDESK.getCommand())) return HELPDESK;
            if (input.startsWith(NOTE.getCommand())) return NOTE;
            if (input.startsWith(REMINDER.getCommand())) return REMINDER;
            if (input.startsWith(EDIT.getCommand())) return EDIT;

            return TEXT;
        }

        /**
         * Same order and fallback as fromCommand, but needs the full mode string; comparing the
         * two tells a bare command from an expanded one.
         */
        private static Mode fromString(final String input) {
            if (input.startsWith(SHORTCUT.getString())) return SHORTCUT;
            if (input.startsWith(HELPDESK.getString())) return HELPDESK;
            if (input.startsWith(NOTE.getString())) return NOTE;
            if (input.startsWith(REMINDER.getString())) return REMINDER;
            if (input.startsWith(EDIT.getString())) return EDIT;

            return TEXT;
        }

        public final String getCommand() {
            return switch (this) {
                case SHORTCUT -> COMMAND_SHORTCUT;
                case HELPDESK -> COMMAND_HELPDESK;
                case NOTE -> COMMAND_NOTE;
                case REMINDER -> COMMAND_REMINDER;
                case EDIT -> COMMAND_EDIT;
                default -> COMMAND_TEXT;
            };
        }

        private final String string;

        private Mode(String string) {
            this.string = string;
        }

        public final String getString() {
            return string;
        }

        public final int getSpanLength() {
            return getString().length();
        }

        /**
         * Null for TEXT, which has no tag.
         */
        @Nullable
        public final Drawable getDrawable(@NonNull final Context context) {
            return switch (this) {
                case SHORTCUT -> TextDrawable.shortcutTag(context);
                case HELPDESK -> TextDrawable.helpdeskTag(context);
                case NOTE -> TextDrawable.noteTag(context);
                case REMINDER -> TextDrawable.reminderTag(context);
                case EDIT -> TextDrawable.editTag(context);
                default -> null;
            };
        }
    }

    private static final class MentionSelection {

        private int start;
        private int end;

        private MentionSelection(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Result of extractAndApplyMentions; the constructor stores null instead of an empty text or
     * an empty list, so callers only need null checks.
     */
    private static final class TextAndMentions {
        @Nullable
        private final String text;
        @Nullable
        private final List<String> mentions;

        private TextAndMentions() {
            this(null, null);
        }

        private TextAndMentions(@Nullable String text, @Nullable List<String> mentions) {
            this.text = (text == null) || text.isEmpty() ? null : text;
            this.mentions = (mentions == null) || mentions.isEmpty() ? null : mentions;
        }
    }

}
