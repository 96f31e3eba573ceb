/*
 * Builds the Markwon renderer for chat text. It puts the custom underline, inline-parsing and
 * link-click plugins ahead of Markwon's core, images, theme, web-URL linkify and table plugins.
 * Every colour it derives comes from the caller's text and link colours, so one call gives a
 * renderer styled for one palette.
 */
package im.crisp.common.markdown;

import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.View;

import im.crisp.common.markdown.link.CrispMovementMethodPlugin;
import im.crisp.common.markdown.parser.CrispInlineParserPlugin;
import im.crisp.common.markdown.underline.CrispUnderlinePlugin;

import io.noties.markwon.Markwon;
import io.noties.markwon.core.CorePlugin;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.ext.tables.TableTheme;
import io.noties.markwon.image.ImagesPlugin;
import io.noties.markwon.linkify.LinkifyPlugin;

public final class CrispMarkdown {

    public static Markwon getMarkdown(Context context, View view, int textColor, int linkTextColor) {
        // Table colours reuse the text colour's RGB with alpha 0, 38 and 64 of 255: odd rows are
        // transparent, the header is about 15% and the borders about 25%. For black text the
        // header becomes argb(38, 0, 0, 0).
        TableTheme tableTheme = TableTheme.buildWithDefaults(context)
                .tableOddRowBackgroundColor(Color.argb(0, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))
                .tableHeaderRowBackgroundColor(Color.argb(38, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))
                .tableBorderColor(Color.argb(64, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))
                .build();

        return Markwon.builderNoCore(context)
                .usePlugin(CrispUnderlinePlugin.create())
                .usePlugin(CrispInlineParserPlugin.create(context, textColor))
                .usePlugin(CrispMovementMethodPlugin.create(view))
                .usePlugin(CorePlugin.create())
                .usePlugin(ImagesPlugin.create())
                .usePlugin(CrispThemePlugin.create(context, textColor, linkTextColor))
                .usePlugin(LinkifyPlugin.create(Linkify.WEB_URLS, true))
                .usePlugin(TablePlugin.create(tableTheme))
                .build();
    }
}
