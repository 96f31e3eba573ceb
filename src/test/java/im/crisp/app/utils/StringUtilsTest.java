/*
 * Checks that StringUtils.parseDataValueString tries a boolean first, ignoring case, then a whole
 * number as Long, then a decimal as Double, and otherwise returns the text unchanged.
 */
package im.crisp.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void dataValuesParseAsBooleanThenNumberThenText() {
        assertEquals(Boolean.TRUE, StringUtils.parseDataValueString("true"));
        assertEquals(Boolean.FALSE, StringUtils.parseDataValueString("FALSE"));
        // 12L because whole numbers come back as Long; an Integer 12 would not be equal.
        assertEquals(12L, StringUtils.parseDataValueString("12"));
        assertEquals(1.5, StringUtils.parseDataValueString("1.5"));
        assertEquals("yes", StringUtils.parseDataValueString("yes"));
    }
}
