/*
 * Registers the underline delimiter processor with a commonmark parser; the plugin builds it
 * through create and adds it as a parser extension.
 */
package im.crisp.common.markdown.underline;

import org.commonmark.Extension;
import org.commonmark.parser.Parser;

final class CrispUnderlineExtension implements Parser.ParserExtension {
    static Extension create() {
        return new CrispUnderlineExtension();
    }

    @Override
    public void extend(Parser.Builder parserBuilder) {
        parserBuilder.customDelimiterProcessor(new CrispUnderlineDelimiterProcessor());
    }
}
