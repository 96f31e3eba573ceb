/*
 * commonmark parser extension that always replaces the inline parser factory with
 * CrispInlineParser. Only when create was given linkifyImages as true does it also register
 * CrispImagePostProcessor on the same parser builder.
 */
package im.crisp.common.markdown.parser;

import androidx.annotation.NonNull;

import im.crisp.common.markdown.image.CrispImagePostProcessor;

import org.commonmark.Extension;
import org.commonmark.parser.Parser;

/**
 * Inline parser extension for Markdown.
 */
final class CrispInlineParserExtension implements Parser.ParserExtension {

    private final boolean linkifyImages;

    private CrispInlineParserExtension(boolean linkifyImages) {
        this.linkifyImages = linkifyImages;
    }

    @NonNull
    static Extension create(boolean linkifyImages) {
        return new CrispInlineParserExtension(linkifyImages);
    }

    @Override
    public void extend(@NonNull Parser.Builder builder) {
        builder.inlineParserFactory(CrispInlineParser::new);
        if (linkifyImages) {
            builder.postProcessor(new CrispImagePostProcessor());
        }
    }

}
