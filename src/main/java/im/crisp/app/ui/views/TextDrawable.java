/*
 * Draws one line of text over a filled rounded rectangle sized to fit that text. The constructor
 * converts the dp and sp inputs to pixels, builds a background paint and a text paint, measures
 * the text to fix the intrinsic width and height, and sets the bounds to that size. draw() then
 * lays out the rectangle and the text inside the current bounds, leaving marginEnd blank on the
 * end side: the right in left-to-right layouts and the left in right-to-left ones. Static
 * factories supply fixed styles: the mode tags share one private helper, while mentionTag takes
 * text from the caller.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import im.crisp.app.R;
import im.crisp.app.utils.ColorUtils;
import im.crisp.common.utils.EnvironmentUtils;

/**
 * {@link Drawable} helpers focused on presenting texts as rounded rectangles with a custom background color.
 */
public final class TextDrawable extends Drawable {

    private final int intrinsicWidth;
    private final int intrinsicHeight;
    /**
     * PixelFormat constant returned by getOpacity; the factories pass OPAQUE for mode tags and
     * TRANSLUCENT for mentions.
     */
    private final int opacity;

    private final CharSequence text;
    private final Paint backgroundPaint;
    private final Paint textPaint;

    /**
     * Pixel values converted from dp in the constructor; marginEnd is empty space counted in the
     * width but kept outside the rectangle.
     */
    private final float horizontalPadding;
    private final float verticalPadding;
    private final float marginEnd;

    private final float radius;
    /**
     * Read once at construction, so the layout direction stays fixed for this drawable's lifetime.
     */
    private final boolean isRtl;

    private TextDrawable(
            @NonNull Context context,
            @NonNull CharSequence text,
            @NonNull Typeface typeface,
            int textSize,
            @ColorRes int textColor,
            @ColorRes int backgroundColor,
            int opacity,
            int horizontalPaddingDp,
            int verticalPaddingDp,
            int marginEndDp
    ) {
        this.opacity = opacity;
        this.text = text;
        this.isRtl = EnvironmentUtils.isRtl(context);

        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        this.horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPaddingDp, metrics);
        this.verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalPaddingDp, metrics);
        this.marginEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginEndDp, metrics);
        // Every tag gets the same 2dp corner radius.
        this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(ColorUtils.getColor(res, backgroundColor));

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(ColorUtils.getColor(res, textColor));
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, metrics));
        this.textPaint.setTypeface(typeface);

        // Width is text advance plus padding on both sides plus end margin; for example, text
        // measuring 40.3px with 8dp padding and margin at density 2 gives 40.3 + 32 + 16 = 88.3,
        // rounded up to 89.
        this.intrinsicWidth = (int) Math.ceil(this.textPaint.measureText(text, 0, text.length())
                + (2 * this.horizontalPadding) + this.marginEnd);
        // getFontMetricsInt(null) returns the font's recommended line spacing in pixels, so the
        // height is one line plus top and bottom padding.
        this.intrinsicHeight = (int) Math.ceil(this.textPaint.getFontMetricsInt(null) + (2 * this.verticalPadding));

        // Bounds start at the intrinsic size, so the drawable can be placed without the caller
        // setting bounds; draw() follows any later setBounds.
        setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight);
    }

    /**
     * Generate a {@link TextDrawable} reading text from a {@link StringRes} resource.
     */
    @NonNull
    private static TextDrawable tag(
            @NonNull Context context,
            @StringRes int textRes,
            @ColorRes int backgroundColor
    ) {
        // Mode tags use 12sp text in the default typeface, white on an opaque background, with 8dp
        // horizontal padding, 4dp vertical padding and an 8dp end margin.
        return new TextDrawable(
                context,
                context.getString(textRes),
                Typeface.DEFAULT,
                12,
                R.color.primary_white_1,
                backgroundColor,
                PixelFormat.OPAQUE,
                8,
                4,
                8
        );
    }

    /**
     * {@link TextDrawable} shown on edit mode.
     */
    @NonNull
    public static TextDrawable editTag(@NonNull Context context) {
        return tag(context, R.string.conversation_input_mode_edit, R.color.conversation_input_mode_edit);
    }

    /**
     * {@link TextDrawable} shown on helpdesk mode.
     */
    @NonNull
    public static TextDrawable helpdeskTag(@NonNull Context context) {
        return tag(context, R.string.conversation_input_mode_helpdesk, R.color.conversation_input_mode_helpdesk);
    }

    /**
     * {@link TextDrawable} shown on note mode.
     */
    @NonNull
    public static TextDrawable noteTag(@NonNull Context context) {
        return tag(context, R.string.conversation_input_mode_note, R.color.conversation_input_mode_note);
    }

    /**
     * {@link TextDrawable} shown on reminder mode.
     */
    @NonNull
    public static TextDrawable reminderTag(@NonNull Context context) {
        return tag(context, R.string.conversation_input_mode_reminder, R.color.conversation_input_mode_reminder);
    }

    /**
     * {@link TextDrawable} shown on predefined shortcut mode.
     */
    @NonNull
    public static TextDrawable shortcutTag(@NonNull Context context) {
        return tag(context, R.string.conversation_input_mode_shortcut, R.color.conversation_input_mode_shortcut);
    }

    /**
     * {@link TextDrawable} used to represent a tagged user in mention format inside any type of text edition.
     */
    @NonNull
    public static TextDrawable mentionTag(@NonNull Context context, @NonNull CharSequence text) {
        // Mentions use bold 16sp text with 4dp and 2dp padding and no end margin, so the
        // background fills the whole bounds.
        return new TextDrawable(
                context,
                text,
                Typeface.DEFAULT_BOLD,
                16,
                R.color.secondary_blue_4,
                R.color.primary_blue_1_alpha30,
                PixelFormat.TRANSLUCENT,
                4,
                2,
                0);
    }

    /**
     * Alpha and colour filter requests are ignored; the paints keep the colours set in the
     * constructor.
     */
    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return this.opacity;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();

        // The rectangle spans the bounds minus marginEnd, trimmed from the left in right-to-left
        // layouts and from the right otherwise.
        RectF backgroundRect = new RectF(bounds);
        backgroundRect.left += this.isRtl ? this.marginEnd : 0;
        backgroundRect.right -= this.isRtl ? 0 : this.marginEnd;

        // Text starts one horizontal padding in from the rectangle's left edge, which sits
        // marginEnd further right in right-to-left layouts.
        float x = bounds.left + this.horizontalPadding + (this.isRtl ? this.marginEnd : 0);
        // The baseline sits above the bottom padding by the descent, so descenders end exactly at
        // the padding; for example, bottom 40, descent 5 and padding 8 give y = 27.
        float y = bounds.bottom - this.textPaint.descent() - this.verticalPadding;

        // The background is drawn first so the text paints over it.
        canvas.drawRoundRect(backgroundRect, this.radius, this.radius, this.backgroundPaint);
        canvas.drawText(this.text, 0, this.text.length(), x, y, this.textPaint);
    }
}
