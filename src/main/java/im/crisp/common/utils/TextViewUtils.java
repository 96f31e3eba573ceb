/*
 * Rewrites a TextView's text so that tapping a link opens it through IntentUtils.openExternalUrl
 * instead of the default URLSpan handling.
 */
package im.crisp.common.utils;

import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class TextViewUtils {
    /* Replaces URL spans with clickable spans that open their links externally */
    public static void protectURLSpans(@NonNull final TextView view) {
        final SpannableStringBuilder content = SpannableStringBuilder.valueOf(view.getText());
        final URLSpan[] spans = content.getSpans(0, content.length(), URLSpan.class);
        // The text is written back with setText only when at least one link was found.
        if (spans.length > 0) {
            for (final URLSpan span : spans) {
                final String url = span.getURL();
                final int start = content.getSpanStart(span);
                final int end = content.getSpanEnd(span);
                // Start, end and flags are read before removal, since a removed span no longer has
                // a position; reusing them keeps each new span on exactly the old range.
                final int flags = content.getSpanFlags(span);
                content.removeSpan(span);
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The URL is captured per span, so each replacement opens its own link.
                        IntentUtils.openExternalUrl(view.getContext(), url);
                    }
                }, start, end, flags);
            }
            view.setText(content);
        }
    }
}
