/*
 * Watches a message field: it shows the send button only when the trimmed text is non-empty, and
 * reports typing and the field's text through the event bus. The before and after callbacks record
 * the removed and inserted fragments. afterTextChanged uses them to send a whitespace-collapsed
 * excerpt only at word boundaries, and it syncs the text on every edit. Both reports go through
 * timers with a 1300 ms delay, where each new call cancels the pending task, so only the last call
 * in a burst is sent. magicType is read when a task runs, and when it is off the excerpt is
 * withheld.
 */
package im.crisp.client.internal.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import im.crisp.client.internal.network.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public final class MagicTypeListener implements TextWatcher {
    private static final int COMPOSE_TEXT_AREA_DELAY = 1300;
    /**
     * Finds any whitespace in an edited fragment; whitespaceReplace collapses whitespace runs in
     * the excerpt.
     */
    private final Pattern whitespacePattern = Pattern.compile("\\s");
    private final String whitespaceReplace = "\\s+";
    private final View sendButton;
    /**
     * Each Timer runs its tasks on its own background thread, not the UI thread.
     */
    private final Timer composeTimer = new Timer();
    private final Timer textAreaTimer = new Timer();
    private TimerTask composeTimerTask;
    private TimerTask textAreaTimerTask;
    private String textBefore;
    private String textAfter;
    private boolean magicType;
    private String previousExcerpt;

    public MagicTypeListener(View sendButton, boolean magicType) {
        this.sendButton = sendButton;
        this.magicType = magicType;
    }

    public void enableMagicType(boolean magicType) {
        this.magicType = magicType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Text about to be replaced: count characters from start.
        textBefore = s.subSequence(start, start + count).toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text just inserted: count characters from start.
        textAfter = s.subSequence(start, start + count).toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String text = s.toString();
        final String trimText = StringUtils.trim(text);
        boolean noText = trimText.isEmpty();

        // Update send button visibility state
        this.sendButton.setVisibility(noText ? View.GONE : View.VISIBLE);

        // Once the text is empty, a compose with no excerpt is sent, and only if an excerpt was
        // sent before.
        if (noText) {
            if (previousExcerpt != null) {
                // Reset excerpt and send compose with no text
                previousExcerpt = null;
                sendCompose(null, false);
            }
        } else if (whitespacePattern.matcher(textBefore).find() || whitespacePattern.matcher(textAfter).find()) {
            final String excerpt = trimText.replaceAll(whitespaceReplace, " ");

            // Skips repeats, e.g. a second space after "hi" still gives "hi".
            if (!excerpt.equals(previousExcerpt)) {
                previousExcerpt = excerpt;
                sendCompose(excerpt, true);
            }
        }

        syncTextArea(text);
    }

    private void sendCompose(final String excerpt, final boolean typing) {
        // Reset previous compose delayed task
        if (composeTimerTask != null) {
            composeTimerTask.cancel();
            composeTimerTask = null;
        }

        composeTimerTask = new TimerTask() {
            @Override
            public void run() {
                EventBus.getInstance().sendCompose(magicType ? excerpt : null, typing);
            }
        };

        // Typing steadily keeps resetting the 1300 ms delay, so the compose goes out 1300 ms after
        // the last such edit.
        composeTimer.schedule(composeTimerTask, COMPOSE_TEXT_AREA_DELAY);
    }

    private void syncTextArea(final String text) {
        // Reset previous text area delayed task
        if (textAreaTimerTask != null) {
            textAreaTimerTask.cancel();
            textAreaTimerTask = null;
        }

        textAreaTimerTask = new TimerTask() {
            @Override
            public void run() {
                EventBus.getInstance().syncTextArea(text);
            }
        };

        textAreaTimer.schedule(textAreaTimerTask, COMPOSE_TEXT_AREA_DELAY);
    }
}
