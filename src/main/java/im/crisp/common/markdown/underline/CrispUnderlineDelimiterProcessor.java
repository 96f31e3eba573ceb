/*
 * Turns matched runs of underscores into underline nodes for the commonmark inline parser, moving
 * everything between the two runs under the new node.
 */
package im.crisp.common.markdown.underline;

import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

final class CrispUnderlineDelimiterProcessor implements DelimiterProcessor {
    private static final char DELIMITER = '_';

    @Override
    public void process(Text opener, Text closer, int delimiterUse) {
        // getDelimiterUse below only ever returns 0 or 2, so a use of two is the only case that
        // builds a node.
        if (delimiterUse == 2) {
            Node underline = new CrispUnderline();
            Node tmp = opener.getNext();
            // Each sibling between opener and closer is moved under the new node; next is read
            // before appendChild because moving a node unlinks it from its old siblings.
            while (tmp != null && tmp != closer) {
                Node next = tmp.getNext();
                underline.appendChild(tmp);
                tmp = next;
            }
            // Inserting right after the opener puts the node where its moved children were, just
            // before the closer.
            opener.insertAfter(underline);
        }
    }

    @Override
    public char getOpeningCharacter() {
        return DELIMITER;
    }

    @Override
    public char getClosingCharacter() {
        return DELIMITER;
    }

    @Override
    public int getMinLength() {
        return 2;
    }

    /**
     * Consumes two characters per match when both runs have at least two, so "____x____" closes
     * in pairs of two; otherwise no match is made.
     */
    @Override
    public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
        if (opener.length() < 2 || closer.length() < 2) {
            return 0;
        }
        return 2;
    }
}
