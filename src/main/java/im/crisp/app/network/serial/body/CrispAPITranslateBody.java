/*
 * Request body for translating text. id is filled from EnvironmentUtils.liveTranslateId() as each
 * instance is built, and the two language codes are grouped into a nested Locale, so serialization
 * nests them as from and to under locale.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

import im.crisp.app.utils.EnvironmentUtils;

public class CrispAPITranslateBody extends CrispAPIBody {

    private final String id = EnvironmentUtils.liveTranslateId();

    private final Locale locale;
    private final String text;

    public CrispAPITranslateBody(@NonNull String text, @NonNull String fromLanguage, @NonNull String toLanguage) {
        this.locale = new Locale(fromLanguage, toLanguage);
        this.text = text;
    }

    public final String getId() {
        return id;
    }

    private static final class Locale {
        private final String from;
        private final String to;

        private Locale(@NonNull String from, @NonNull String to) {
            this.from = from;
            this.to = to;
        }
    }

}
