/*
 * Inline parser that adds two `$`-prefixed constructs to the commonmark inline parser: embedded
 * videos and colored text. Marking `$` as special makes the base parser stop at it and call
 * parseInline. parseInline tries CrispVideo's pattern first, then CrispColor's. If neither
 * produces a node, normal inline parsing runs at the same position.
 */
package im.crisp.common.markdown.parser;

import android.graphics.Color;

import androidx.annotation.Nullable;

import im.crisp.common.markdown.color.CrispColor;
import im.crisp.common.markdown.parser.commonmark.InlineParserImpl;
import im.crisp.common.markdown.video.CrispVideo;

import java.util.BitSet;
import java.util.regex.Matcher;

import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.InlineParserContext;

/**
 * Markdown custom inline parser.
 */
final class CrispInlineParser extends InlineParserImpl {

    CrispInlineParser(InlineParserContext inlineParserContext) {
        super(inlineParserContext);
    }

    @Override
    protected BitSet calculateSpecialCharacters(BitSet specialCharacters) {
        specialCharacters = super.calculateSpecialCharacters(specialCharacters);
        // Without this bit, `$` would be read as part of plain text and parseInline would never be
        // called at its position.
        specialCharacters.set('$');
        return specialCharacters;
    }

    @Override
    protected Node parseInline(Node previous) {
        Node node = null;
        if (peek() == '$') {
            node = parseCustom();
        }
        if (node == null) {
            return super.parseInline(previous);
        }
        return node;
    }

    @Nullable
    private Node parseCustom() {
        // The saved position lets the parser rewind when a pattern matched but no node could be
        // built, so the base parser re-reads those characters.
        int start = index;
        String matched;
        matched = match(CrispVideo.PARSER_REGEX);
        if (matched != null) {
            // match() returns only the consumed text, so the pattern is run again on it to get the
            // capture groups.
            Matcher matcher = CrispVideo.PARSER_REGEX.matcher(matched);
            if (matcher.find()) {
                String url = matcher.group(1);
                String mimeType = matcher.group(2);
                String data = matcher.group(3);
                if (url != null && mimeType != null && data != null) {
                    CrispVideo video = new CrispVideo(url, mimeType, data);
                    return CrispVideo.nodeFromVideo(video);
                }
            }
        } else {
            // The color pattern is tried only when the video pattern did not match at all.
            matched = match(CrispColor.PARSER_REGEX);
            if (matched != null) {
                Matcher matcher = CrispColor.PARSER_REGEX.matcher(matched);
                if (matcher.find()) {
                    String color = matcher.group(1);
                    String content = matcher.group(2);
                    if (color != null && content != null) {
                        // Color.parseColor throws IllegalArgumentException for an unrecognised
                        // color string; the text then falls back to ordinary parsing.
                        try {
                            int parsedColor = Color.parseColor(color);
                            CrispColor node = new CrispColor(parsedColor);
                            node.appendChild(new Text(content));
                            return node;
                        } catch (IllegalArgumentException ignored) {
                            // NO OP.
                        }
                    }
                }
            }
        }
        index = start;
        return null;
    }

}
