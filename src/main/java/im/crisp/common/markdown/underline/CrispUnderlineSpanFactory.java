/*
 * Supplies the span the plugin attaches to underline nodes; each call returns a fresh
 * UnderlineSpan, so no span instance is shared between nodes.
 */
package im.crisp.common.markdown.underline;

import android.text.style.UnderlineSpan;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

final class CrispUnderlineSpanFactory implements SpanFactory {
    // SpanFactory will connect Span to Node with the underlined effect.
    @Override
    public Object getSpans(@NonNull MarkwonConfiguration markwonConfiguration, @NonNull RenderProps renderProps) {
        return new UnderlineSpan();
    }
}
