/*
 * Tree node for underlined inline content, opened and closed by a double underscore; the delimiter
 * processor creates it and the plugin renders it.
 */
package im.crisp.common.markdown.underline;

import androidx.annotation.NonNull;

import org.commonmark.node.CustomNode;
import org.commonmark.node.Delimited;

final class CrispUnderline extends CustomNode implements Delimited {
    private static final String DELIMITER = "__";

    @NonNull
    @Override
    public String getOpeningDelimiter() {
        return DELIMITER;
    }

    @NonNull
    @Override
    public String getClosingDelimiter() {
        return DELIMITER;
    }
}
