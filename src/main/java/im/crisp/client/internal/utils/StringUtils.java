package im.crisp.client.internal.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper static methods for {@link String}
 */
public final class StringUtils {
    private static final String spaceReplace = " +";
    private static final String tabReplace = "\\t+";
    private static final Pattern newLinePattern = Pattern.compile("\\n+");

    /**
     * Creates a {@link SpannableString} from specified {@link String} and
     * add {@link android.text.style.UnderlineSpan}
     *
     * @param text used to apply formatting
     * @return {@code null} if specified String is {@code null}
     */
    @Nullable
    public static SpannableString underline(@Nullable String text) {
        if (text == null) {
            return null;
        }

        final SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

        return spannableString;
    }

    /**
     * Runs of spaces or tabs become one space, and newline runs become one or two newlines, so
     * "a\n\n\n\nb" becomes "a\n\nb".
     */
    public static String trim(String text) {
        // Trimming comes first, so edge newlines never reach the condensing loop.
        final String input = text
                // Trim any whitespace at edges
                .trim()
                // Replace consecutive spaces with a single space
                .replaceAll(StringUtils.spaceReplace, " ")
                // Replace consecutive tabs with a single space
                .replaceAll(StringUtils.tabReplace, " ");

        // Replace multiple blank lines/new lines into one new line or two new line.
        // If there is more than one new line the second one is a blank
        final StringBuilder sb = new StringBuilder();
        int prev = 0;

        // Group new lines together
        final Matcher m = newLinePattern.matcher(input);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // Append no new line content
            sb.append(input, prev, start);
            // Condense new lines
            sb.append(end - start >= 2 ? "\n\n" : "\n");
            // Skip for next iteration
            prev = end;
        }

        // Append the remaining input
        sb.append(input.substring(prev));

        return sb.toString();
    }

    public static String getFirstname(Context context, String nickname) {
        final String defFirstname = context.getString(R.string.crisp_sdk_operator_firstname_default);

        if (nickname == null) {
            return defFirstname;
        }

        // A leading space gives an empty first part, so " Ann" returns "".
        final String[] splitted = nickname.split(" ");
        if (splitted.length == 0) {
            return defFirstname;
        }
        return splitted[0];
    }

    public static URL toURL(@NonNull String url) {
        try {
            // Ensure that a malformed url is just ignored
            return new URL(url);
        } catch (MalformedURLException e) {
            // Callers get null for malformed input and must check for it.
            return null;
        }
    }

    /**
     * Minutes are not wrapped into hours: 3725 gives "62:05". Negative input gives odd output such
     * as "0:0-5".
     */
    public static String formatAudioTime(long secondsTime) {
        final long seconds = secondsTime % 60;
        final StringBuilder formattedTime = new StringBuilder(4);

        formattedTime
                .append(secondsTime / 60)
                .append(':');

        if (seconds < 10) {
            formattedTime.append('0');
        }

        return formattedTime.append(seconds).toString();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }
}
