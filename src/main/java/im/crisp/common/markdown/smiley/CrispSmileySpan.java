/*
 * Pairs an image span with the start and end offsets of the symbol it replaces, so a caller can
 * attach it to text with the flags this holder always returns.
 */
package im.crisp.common.markdown.smiley;

import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * A smiley image span and the range of the symbol it replaces in its text.
 */
public final class CrispSmileySpan {

    @NonNull
    private final ImageSpan span;

    /**
     * The constructor does not check that start is at most end or that either lies inside the
     * text, so the caller must get the range right.
     */
    private final int start;

    private final int end;

    CrispSmileySpan(@NonNull ImageSpan span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }

    @NonNull
    public ImageSpan getSpan() {
        return span;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Text typed next to the symbol does not take the image.
     */
    public int getFlags() {
        return Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
    }
}
