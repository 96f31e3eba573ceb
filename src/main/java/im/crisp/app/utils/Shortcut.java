/*
 * Renders a shortcut's Markdown text into a styled CharSequence.
 */
package im.crisp.app.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import io.noties.markwon.Markwon;

public final class Shortcut {

    /**
     * Shortcut texts are Markdown messages; the row shows them styled.
     */
    @NonNull
    public static CharSequence getSpannedString(@NonNull Context context, @NonNull String text) {
        // A new Markwon instance, with its default setup, is built on every call.
        return Markwon.create(context).toMarkdown(text);
    }
}
