/*
 * Set of smileys, each with a Gson name, a drawable key, a text form and a regex. getSmileySpans
 * runs the regex of each smiley in getList over a string. For each match it adds an ImageSpan over
 * the smiley symbol, using the "crisp_smiley_" drawable for its key, scaled to 16 or 32 dp.
 * getSmiledString applies those spans to a whole string, and the inline parser plugin applies them
 * to each text run.
 */
package im.crisp.common.markdown.smiley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.common.utils.EnvironmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enumeration of Crisp smileys for Markdown.
 */
public enum CrispSmiley {

    @SerializedName("angry")
    ANGRY("angry"),
    @SerializedName("blushing")
    BLUSHING("blushing"),
    @SerializedName("confused")
    CONFUSED("confused"),
    @SerializedName("cool")
    COOL("cool"),
    @SerializedName("crying")
    CRYING("crying"),
    @SerializedName("embarrased")
    EMBARRASED("embarrased"),
    @SerializedName("heart")
    HEART("heart"),
    @SerializedName("laughing")
    LAUGHING("laughing"),
    @SerializedName("sad")
    SAD("sad"),
    @SerializedName("sick")
    SICK("sick"),
    /**
     * Names differ here: Gson uses "big-smile" while the drawable lookup uses the key "bigsmile".
     */
    @SerializedName("big-smile")
    BIG_SMILE("bigsmile"),
    @SerializedName("small-smile")
    SMALL_SMILE("smallsmile"),
    @SerializedName("surprised")
    SURPRISED("surprised"),
    @SerializedName("thumbs-up")
    THUMBS_UP("thumbsup"),
    @SerializedName("tongue")
    TONGUE("tongue"),
    @SerializedName("winking")
    WINKING("winking"),
    /**
     * NONE has empty text and a null regex, and must stay out of getList because getSmileySpans
     * uses each regex without a null check.
     */
    @SerializedName("none")
    NONE("none");

    // Regex to search for smileys not in the middle of another word:
    // format : (^|\\s|\\()(:@)($|\\s|\\))
    // $1 and $3 will contain the eventual start/end, whitespace or parenthesis.
    // $2 will contain selection of smiley symbol.
    private static final Pattern REGEX_ANGRY = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?@)($|\\s|\\))");
    private static final Pattern REGEX_BLUSHING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\$)($|\\s|\\))");
    private static final Pattern REGEX_CONFUSED = Pattern.compile("(^|\\s|\\()(x(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_COOL = Pattern.compile("(^|\\s|\\()(8(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_CRYING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:'|’)(?:-)?\\()($|\\s|\\))");
    private static final Pattern REGEX_EMBARRASED = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\/)($|\\s|\\))");
    private static final Pattern REGEX_HEART = Pattern.compile("(^|\\s|\\()(<3)($|\\s|\\))");
    private static final Pattern REGEX_LAUGHING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?(?:'|’)D)($|\\s|\\))");
    /**
     * The mouth may also be `|`, so ":|" and "=-|" count as SAD.
     */
    private static final Pattern REGEX_SAD = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?(?:\\(|\\|))($|\\s|\\))");
    private static final Pattern REGEX_SICK = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?S)($|\\s|\\))");
    private static final Pattern REGEX_BIG_SMILE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?D)($|\\s|\\))");
    /**
     * The trailing group accepts ')', so the smiley in "(ok :))" still matches: group 1 is the
     * space, group 2 ":)" and group 3 the last ')'.
     */
    private static final Pattern REGEX_SMALL_SMILE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_SURPRISED = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?o)($|\\s|\\))");
    private static final Pattern REGEX_THUMBS_UP = Pattern.compile("(^|\\s|\\()(\\+1)($|\\s|\\))");
    private static final Pattern REGEX_TONGUE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?P)($|\\s|\\))");
    private static final Pattern REGEX_WINKING = Pattern.compile("(^|\\s|\\()(;(?:-)?\\))($|\\s|\\))");

    /**
     * ALIGN_CENTER exists only from API 29, so older versions align the image to the bottom.
     */
    private static final int ALIGN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
        DynamicDrawableSpan.ALIGN_CENTER : DynamicDrawableSpan.ALIGN_BOTTOM;

    /**
     * Suffix of the drawable resource name looked up by getDrawableResId.
     */
    @NonNull
    private final String key;

    CrispSmiley(@NonNull String key) {
        this.key = key;
    }

    @NonNull
    public static List<CrispSmiley> getList() {
        // Every smiley except NONE, in the order getSmileySpans tries their patterns.
        return Arrays.asList(CrispSmiley.ANGRY, CrispSmiley.BIG_SMILE, CrispSmiley.BLUSHING, CrispSmiley.CONFUSED, CrispSmiley.COOL, CrispSmiley.CRYING, CrispSmiley.EMBARRASED, CrispSmiley.LAUGHING, CrispSmiley.SAD, CrispSmiley.SICK, CrispSmiley.SMALL_SMILE, CrispSmiley.SURPRISED, CrispSmiley.TONGUE, CrispSmiley.WINKING, CrispSmiley.THUMBS_UP, CrispSmiley.HEART);
    }

    @NonNull
    public final String toText() {
        switch (this) {
            case ANGRY:
                return ":@";
            case BIG_SMILE:
                return ":D";
            case BLUSHING:
                return ":$";
            case CONFUSED:
                return "x)";
            case COOL:
                return "8)";
            case CRYING:
                return ":'(";
            case EMBARRASED:
                return ":/";
            case LAUGHING:
                return ":'D";
            case SAD:
                return ":(";
            case SICK:
                return ":S";
            case SMALL_SMILE:
                return ":)";
            case SURPRISED:
                return ":o";
            case THUMBS_UP:
                return "+1";
            case TONGUE:
                return ":P";
            case WINKING:
                return ";)";
            case HEART:
                return "<3";
            case NONE:
            default:
                return "";
        }
    }

    public final int getDrawableResId(@NonNull Context context) {
        // For BIG_SMILE the name is "crisp_smiley_bigsmile"; getBitmap treats a result of 0 as no
        // drawable.
        return EnvironmentUtils.getDrawableResId(context, String.format("crisp_smiley_%s", this.key));
    }

    @Nullable
    private Bitmap getBitmap(@NonNull Context context, @NonNull Size size) {
        final int resId = getDrawableResId(context);
        if (resId == 0) {
            return null;
        }
        // The size is in dp and converted to pixels; the bitmap is scaled to a square of that side
        // without filtering.
        int dpSize = EnvironmentUtils.dpToPx(context, size.size);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return (bitmap != null) ? Bitmap.createScaledBitmap(bitmap, dpSize, dpSize, false) : null;
    }

    @SuppressWarnings("DuplicateBranchesInSwitch")
    @Nullable
    private Pattern getRegex() {
        switch (this) {
            case ANGRY:
                return REGEX_ANGRY;
            case BIG_SMILE:
                return REGEX_BIG_SMILE;
            case BLUSHING:
                return REGEX_BLUSHING;
            case CONFUSED:
                return REGEX_CONFUSED;
            case COOL:
                return REGEX_COOL;
            case CRYING:
                return REGEX_CRYING;
            case EMBARRASED:
                return REGEX_EMBARRASED;
            case LAUGHING:
                return REGEX_LAUGHING;
            case SAD:
                return REGEX_SAD;
            case SICK:
                return REGEX_SICK;
            case SMALL_SMILE:
                return REGEX_SMALL_SMILE;
            case SURPRISED:
                return REGEX_SURPRISED;
            case THUMBS_UP:
                return REGEX_THUMBS_UP;
            case TONGUE:
                return REGEX_TONGUE;
            case WINKING:
                return REGEX_WINKING;
            case HEART:
                return REGEX_HEART;
            case NONE:
            default:
                return null;
        }
    }

    /**
     * The full content length is passed, so a string that is only a smiley, such as ":)", gets the
     * large size.
     */
    @NonNull
    public static SpannableStringBuilder getSmiledString(@NonNull Context context, @NonNull String content) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(content);
        for (CrispSmileySpan entry : getSmileySpans(context, content, content.length())) {
            builder.setSpan(entry.getSpan(), entry.getStart(), entry.getEnd(), entry.getFlags());
        }
        return builder;
    }

    @NonNull
    public static List<CrispSmileySpan> getSmileySpans(@NonNull Context context, @NonNull String content, int length) {
        List<CrispSmileySpan> output = new ArrayList<>();
        for (CrispSmiley crispSmiley : CrispSmiley.getList()) {
            Pattern pattern = crispSmiley.getRegex();
            Matcher matcher = pattern.matcher(content);
            // One bitmap per smiley, loaded at the first match and shared by the later ones, so
            // its size is fixed by that first match. If the drawable is missing, loading is tried
            // again on each match.
            Bitmap bitmap = null;
            int start, end;
            while (matcher.find()) {
                // group() includes the surrounding start, space or parenthesis, while the span
                // covers only group 2. In "hey :D" the match is " :D" (length 3) and the span
                // covers offsets 4 to 6.
                int groupLength = matcher.group().length();
                start = matcher.start(2);
                end = matcher.end(2);
                if (bitmap == null) {
                    // A smiley that makes up the whole text is drawn large.
                    bitmap = crispSmiley.getBitmap(context, (groupLength == length) ? Size.LARGE : Size.SMALL);
                }
                if (bitmap != null) {
                    output.add(new CrispSmileySpan(new ImageSpan(context, bitmap, ALIGN), start, end));
                }
            }
        }
        return output;
    }

    /**
     * Smiley side in dp: 16 inside text, 32 when the smiley is the whole text.
     */
    private enum Size {

        SMALL(16),
        LARGE(32);

        private final int size;

        Size(int size) {
            this.size = size;
        }

    }

}
