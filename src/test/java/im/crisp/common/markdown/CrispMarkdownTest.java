/*
 * Checks that CrispMarkdown's Markwon setup turns message text into spans: a smiley becomes an
 * ImageSpan over ":)", a link a LinkSpan over its label, underscores an EmphasisSpan, and the
 * ${color}[#hex](text) form a ForegroundColorSpan, with the markup stripped from the shown text. A
 * second test checks that unmatched underscores stay literal.
 */
package im.crisp.common.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import im.crisp.common.markdown.link.RippleLinkMovementMethod;

import io.noties.markwon.core.spans.EmphasisSpan;
import io.noties.markwon.core.spans.LinkSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrispMarkdownTest {

    /**
     * The characters between the span's start and end.
     */
    private static String spanned(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void messageTextGetsSmileyLinkEmphasisAndColorSpans() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        // Black and blue are passed as the two colours; the colour span checked below comes only
        // from the ${color} markup.
        CrispMarkdown.getMarkdown(context, view, Color.BLACK, Color.BLUE).setMarkdown(view,
                "Hello :) read [the docs](https://example.com/docs), _really_ ${color}[#ff0000](now)");
        Spanned text = (Spanned) view.getText();

        // The smiley stays as ":)" in the text, under its image span.
        assertEquals("Hello :) read the docs, really now", text.toString());
        ImageSpan[] smileys = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, smileys.length);
        assertEquals(":)", spanned(text, smileys[0]));
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals(1, links.length);
        assertEquals("the docs", spanned(text, links[0]));
        assertEquals("https://example.com/docs", links[0].getLink());
        EmphasisSpan[] emphasis = text.getSpans(0, text.length(), EmphasisSpan.class);
        assertEquals(1, emphasis.length);
        assertEquals("really", spanned(text, emphasis[0]));
        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, colors.length);
        assertEquals("now", spanned(text, colors[0]));
        // #ff0000 with full alpha added gives 0xffff0000.
        assertEquals(0xffff0000, colors[0].getForegroundColor());
        // The links respond to taps because setMarkdown also sets this movement method.
        assertTrue(view.getMovementMethod() instanceof RippleLinkMovementMethod);
    }

    @Test
    public void aDoubleUnderscoreClosedByASingleOneStaysText() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        // The double underscore opens but the single one cannot close it, so no emphasis is made
        // and every underscore is kept.
        CrispMarkdown.getMarkdown(context, view, Color.BLACK, Color.BLUE).setMarkdown(view, "Open __init_.py");

        assertEquals("Open __init_.py", view.getText().toString());
    }
}
