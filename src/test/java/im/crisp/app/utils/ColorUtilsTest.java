/*
 * Checks that ColorUtils.colorForConversationSegment maps every segment, including an empty and a
 * non-ASCII one, to a colour from the six-entry palette. It also checks that an equal string gets
 * the same colour and that the seven samples use more than one colour.
 */
package im.crisp.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import im.crisp.app.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ColorUtilsTest {
    @Test
    public void aSegmentAlwaysGetsTheSameColourOfThePalette() {
        List<Integer> palette = Arrays.asList(R.color.conversation_segment_1, R.color.conversation_segment_2,
                R.color.conversation_segment_3, R.color.conversation_segment_4, R.color.conversation_segment_5,
                R.color.conversation_segment_6);
        Set<Integer> used = new HashSet<>();
        for (String segment : new String[]{"vip", "lead", "customer", "bug", "feedback", "", "Ünicode"}) {
            int color = ColorUtils.colorForConversationSegment(segment);
            assertTrue(segment, palette.contains(color));
            // new String gives an equal but distinct instance, so the colour must depend on
            // content, not identity.
            assertEquals(color, ColorUtils.colorForConversationSegment(new String(segment)));
            used.add(color);
        }
        assertTrue("segments spread over the palette", used.size() > 1);
    }
}
