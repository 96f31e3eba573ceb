/*
 * Stateless text helpers. They validate email and phone input, trim whitespace from one end, find
 * case-insensitive match ranges, and format audio durations and short dates. They also parse a
 * form value into Boolean, Long, Double or String and compare it with an existing JSON value,
 * strip accents, build conversation links and look up strings by resource name. Only the constant
 * patterns are shared, and indicesOf reports its matches as SearchIndex values.
 */
package im.crisp.app.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtils {

    private static final String CONVERSATION_BASE_URL = "https://app.chatdesk.example";
    private static final String CONVERSATION_WEBSITE_PATH = "/website/";
    private static final String CONVERSATION_INBOX_PATH = "/inbox/";
    private static final String PAGE_DATE_FORMAT_REGEX = "[^dM\\s]"; // Keep only day of month and month patterns
    /**
     * Matches every character outside the ASCII range; normalize uses it after NFD decomposition
     * to drop combining accents.
     */
    private static final String NON_ASCII_CHARS_REGEX = "[^\\p{ASCII}]";

    /**
     * Requires a plus sign followed by 5 to 20 digits and nothing else. For example "+33612345678"
     * passes, while "0612345678" and "+33 6" fail.
     */
    private static final Pattern CRISP_PHONE_FORMAT_REGEX = Pattern.compile("^\\+[0-9]{5,20}$");

    public static boolean isValidEmail(@Nullable String s) {
        return (s != null) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * Uses Android's broad built-in phone pattern, which accepts more layouts than the
     * plus-and-digits format checked by isValidCrispPhone.
     */
    public static boolean isValidAndroidPhone(@Nullable String s) {
        return (s != null) && Patterns.PHONE.matcher(s).matches();
    }

    public static boolean isValidCrispPhone(@Nullable String s) {
        return (s != null) && CRISP_PHONE_FORMAT_REGEX.matcher(s).matches();
    }

    @NonNull
    public static String trimStart(@NonNull String s) {
        // Like String.trim, this treats every character up to and including the space (control
        // characters too) as whitespace. It returns the same instance when nothing is removed; for
        // "  ab", st ends at 2 and the result is "ab".
        int len = s.length();
        int st = 0;

        while ((st < len) && (s.charAt(st) <= ' ')) st++;
        return (st > 0) ? s.substring(st, len) : s;
    }

    @NonNull
    public static String trimEnd(@NonNull String s) {
        // st never changes, so the loop stops at the first non-whitespace character from the end
        // or at zero; an all-whitespace input becomes "".
        int st = 0;
        int len = s.length();

        while ((st < len) && (s.charAt(len - 1) <= ' ')) len--;
        return (len < s.length()) ? s.substring(0, len) : s;
    }

    @NonNull
    public static List<SearchIndex> indicesOf(@NonNull String where, @NonNull String what) {
        // Matching is case-insensitive under the default locale, and the reported positions refer
        // to the lowercased copy of where.
        List<SearchIndex> indices = new ArrayList<>();

        String lowercaseWhere = where.toLowerCase(Locale.getDefault());
        String lowercaseWhat = what.toLowerCase(Locale.getDefault());

        int len = lowercaseWhere.length();
        int propLen = lowercaseWhat.length();

        int i = 0;
        // An empty search term returns an empty list. Matches never overlap because the search
        // resumes after each hit; for "aaaa" and "aa" the starts are 0 and 2.
        while ((propLen > 0) && (i < len)) {
            i = lowercaseWhere.indexOf(lowercaseWhat, i);
            if (i > -1) {
                indices.add(new SearchIndex(i, propLen));
                i += propLen;
            } else {
                break;
            }
        }

        return indices;
    }

    @Nullable
    public static SpannableString underline(@Nullable String text) {
        // Null input gives null. Otherwise a single underline span covers the whole text.
        SpannableString spannableString = (text != null) ? new SpannableString(text) : null;

        if (spannableString != null) 
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

        return spannableString;
    }

    @Nullable
    public static String capitalize(@Nullable String text) {
        if (text == null) return null;

        // Only the first character is uppercased and the rest is kept as is; an empty string comes
        // back empty.
        int strLen = text.length();
        StringBuilder sb = new StringBuilder(strLen);

        if (strLen > 0) {
            String start = text.substring(0, 1);
            sb.append(start.toUpperCase(Locale.getDefault()));
        }
        if (strLen > 1) sb.append(text.substring(1));

        return sb.toString();
    }

    @NonNull
    public static String formatAudioTime(long seconds) {
        // For example, 125 seconds gives 2 minutes and 5 seconds, formatted as "02:05". There is
        // no hour field, so 6000 seconds gives "100:00".
        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;

        StringBuilder audioTimeBuilder = new StringBuilder(5);

        // Minutes
        if (minutes < 10) audioTimeBuilder.append('0');
        audioTimeBuilder.append(minutes);
        audioTimeBuilder.append(':');

        // Seconds
        if (remainingSeconds < 10) audioTimeBuilder.append('0');
        audioTimeBuilder.append(remainingSeconds);

        return audioTimeBuilder.toString();
    }

    @NonNull
    public static String formatPageDate(long timestamp) {
        // The cast relies on the locale's medium date format being a SimpleDateFormat.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        // Removes every pattern character except d, M and whitespace, then trims. A pattern such
        // as "MMM d, y" becomes "MMM d", so year and punctuation disappear.
        sdf.applyPattern(sdf.toPattern().replaceAll(PAGE_DATE_FORMAT_REGEX, "").trim());
        return sdf.format(new Date(timestamp));
    }

    @Nullable
    public static Object parseIfDifferent(@Nullable String value, @Nullable JsonElement element) {
        // A null value always yields null. This early return covers the case where the element is
        // also absent; when the element exists, parsedValue stays null and the final check returns
        // null.
        if ((value == null) && ((element == null) || element.isJsonNull())) return null;

        Object parsedValue = (value != null) ? parseDataValueString(value) : null;

        JsonPrimitive primitive = ((element != null) && element.isJsonPrimitive()) 
                ? element.getAsJsonPrimitive() 
                : null;

        // Check if values are the same
        boolean numberUnchanged = (parsedValue instanceof Number) && (primitive != null) 
                && primitive.isNumber()
                && (Double.compare(((Number) parsedValue).doubleValue(), primitive.getAsNumber().doubleValue()) == 0);

        boolean booleanUnchanged = (parsedValue instanceof Boolean) && (primitive != null) 
                && primitive.isBoolean()
                && (Boolean.compare((boolean) parsedValue, primitive.getAsBoolean()) == 0);

        boolean stringUnchanged = (parsedValue instanceof String) && (primitive != null) 
                && primitive.isString()
                && primitive.getAsString().equals(parsedValue);

        // Returns null when the parsed value equals a JSON primitive of the same kind, with
        // numbers compared as doubles. If "3" parses to 3L, an element holding 3.0 gives null,
        // while an element holding the string "3" returns 3L because the kinds differ.
        return (numberUnchanged || booleanUnchanged || stringUnchanged) ? null : parsedValue;
    }

    @NonNull
    public static Object parseDataValueString(@NonNull String value) {
        try {
            // A boolean is tried first; any IllegalArgumentException from it moves on to number
            // parsing.
            return BooleanUtils.parseBoolean(value);
        } catch (IllegalArgumentException ignore) {
            // Try to parse number
            try {
                Double parsedDouble = Double.parseDouble(value);
                // Whole values become Long and fractional ones stay Double, so "42.0" gives 42L
                // and "4.5" gives 4.5. "Infinity" equals its floor and so becomes Long.MAX_VALUE.
                return (parsedDouble.compareTo(Math.floor(parsedDouble)) == 0) ? (Object) parsedDouble.longValue() : parsedDouble;
            } catch (NumberFormatException ignored) {
                // Text that parses as neither a boolean nor a number is returned unchanged as a
                // String.
                return value;
            }
        }
    }

    @NonNull
    public static String normalize(@NonNull String word) {
        // NFD splits an accented letter into its base letter plus a combining mark, which the
        // regex then removes, so "café" becomes "cafe". Characters with no ASCII base are removed
        // entirely.
        String normalizedWord = Normalizer.normalize(word, Normalizer.Form.NFD);
        normalizedWord = normalizedWord.replaceAll(NON_ASCII_CHARS_REGEX, "");
        return normalizedWord;
    }

    @NonNull
    public static String conversationURL(@NonNull String websiteId, @NonNull String sessionId) {
        // Joins the base URL, "/website/", the website id, "/inbox/" and the session id without
        // escaping either id.
        return CONVERSATION_BASE_URL + CONVERSATION_WEBSITE_PATH + websiteId + CONVERSATION_INBOX_PATH + sessionId;
    }

    @Nullable
    public static String stringResFromName(@NonNull Context context, @NonNull String strName) {
        // getIdentifier returns 0 when no string resource has that name, and that case maps to
        // null.
        int id = context.getResources().getIdentifier(strName, "string", context.getPackageName());
        return (id != 0) ? context.getString(id) : null;
    }

    /**
     * Holds one match range. end is exclusive and is computed as start plus length, so
     * SearchIndex(4, 3) covers indices 4 to 6 with end 7.
     */
    public static final class SearchIndex {

        private final int start;
        private final int length;
        private final int end;

        public SearchIndex(int start, int length) {
            this.start = start;
            this.length = length;
            this.end = this.start + this.length;
        }

        public final int getStart() {
            return start;
        }

        public final int getLength() {
            return length;
        }

        public final int getEnd() {
            return end;
        }
    }
}
