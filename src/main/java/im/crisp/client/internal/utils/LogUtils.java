/*
 * Splits a log message into chunks that each fit in one Android log entry, and writes every chunk
 * in order at the requested level.
 */
package im.crisp.client.internal.utils;

import android.util.Log;

import java.util.ArrayList;

/**
 * Splits an android logger entry into multiple entries with readable sizes
 */
public final class LogUtils {
    private static final int UTF8_CHAR_BYTES = 3;
    private static final int LOGGER_RESERVED_CHARS = 117;
    private static final int LOGGER_ENTRY_MAX = 4068;
    /**
     * (4068 - 117) / 3 = 1317 characters, allowing three UTF-8 bytes per character.
     */
    private static final int UTF8_ENTRY_MAX = (LOGGER_ENTRY_MAX - LOGGER_RESERVED_CHARS) / UTF8_CHAR_BYTES;

    public static void log(final int level, final String tag, final String msg) {
        final ArrayList<String> strs = new ArrayList<>();
        final int length = msg.length();

        for (int i = 0; i < length; ) {
            // With a 17-character tag each chunk holds 1300 characters, so 3000 characters log as
            // 1300, 1300 and 400. The tag must be shorter than 1317 characters. An empty message
            // logs nothing.
            final int count = Math.min(length - i, UTF8_ENTRY_MAX - tag.length());
            strs.add(msg.substring(i, i + count));
            i += count;
        }

        // VERBOSE and unknown levels log as verbose; ASSERT logs as error.
        switch (level) {
            default:
                for (String str : strs) {
                    Log.v(tag, str);
                }
                break;
            case Log.DEBUG:
                for (String str : strs) {
                    Log.d(tag, str);
                }
                break;
            case Log.INFO:
                for (String str : strs) {
                    Log.i(tag, str);
                }
                break;
            case Log.WARN:
                for (String str : strs) {
                    Log.w(tag, str);
                }
                break;
            case Log.ERROR:
                //fall through
            case Log.ASSERT:
                for (String str : strs) {
                    Log.e(tag, str);
                }
                break;
        }
    }
}
