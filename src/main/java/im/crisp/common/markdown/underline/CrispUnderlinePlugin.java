/*
 * Wires underline support into Markwon: configureParser adds the extension so paired double
 * underscores parse into underline nodes, configureSpansFactory maps that node type to an
 * underline span, and configureVisitor renders each node's children and then applies the span over
 * them.
 */
package im.crisp.common.markdown.underline;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.MarkwonVisitor;

import java.util.Collections;

import org.commonmark.parser.Parser;

public final class CrispUnderlinePlugin extends AbstractMarkwonPlugin {
    public static CrispUnderlinePlugin create() {
        return new CrispUnderlinePlugin();
    }

    // Connect parser to commonmark
    @Override
    public void configureParser(@NonNull Parser.Builder builder) {
        builder.extensions(Collections.singleton(CrispUnderlineExtension.create()));
    }

    // Custom SpanFactory for CrispUnderline Node
    @Override
    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
        builder.setFactory(CrispUnderline.class, new CrispUnderlineSpanFactory());
    }

    // Custom MarkwonVisitor Node connect for CrispUnderline Node
    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder) {
        builder.on(CrispUnderline.class, (visitor, underline) -> {
            // The output length before visiting marks where the underlined text starts, so the
            // span covers exactly the children's output from that offset to the end.
            final int length = visitor.length();
            visitor.visitChildren(underline);
            visitor.setSpansForNodeOptional(underline, length);
        });
    }
}
