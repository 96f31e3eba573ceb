/*
 * Custom commonmark node holding the int colour for a coloured text run. PARSER_REGEX matches only
 * at the start of input: "${color}[#ff0000](hi)" gives group 1 "#ff0000" and group 2 "hi", and the
 * text cannot contain ')'.
 */
package im.crisp.common.markdown.color;

import java.util.regex.Pattern;

import org.commonmark.node.CustomNode;

public final class CrispColor extends CustomNode {

    /**
     * Regex for input detection ${color}[#hex](text)
     */
    public static final Pattern PARSER_REGEX = Pattern.compile("^\\$\\{color\\}\\[(#[a-fA-F0-9]{6})\\]\\(([^\\)]+)\\)");

    private final int color;

    public CrispColor(int color) {
        super();
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected String toStringAttributes() {
        return "color=" + color;
    }
}
