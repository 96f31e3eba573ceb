/*
 * Span factory that turns the COLOR render prop into a ForegroundColorSpan.
 */
package im.crisp.common.markdown.color;

import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

public final class CrispColorSpanFactory implements SpanFactory {

    private final int defaultColor;

    public CrispColorSpanFactory(int defaultColor) {
        super();
        this.defaultColor = defaultColor;
    }

    @Override
    public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps props) {
        // When no COLOR prop was set for the node, the constructor's default colour is used, so
        // every span still gets a colour.
        return new ForegroundColorSpan(CrispColorProps.COLOR.get(props, defaultColor));
    }
}
