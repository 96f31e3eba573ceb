/*
 * Event carrying a chosen Locale for live translation, stored at construction and returned
 * unchanged by getLocale.
 */
package im.crisp.app.network.bus;

import java.util.Locale;

public final class LiveTranslateLocaleSelected extends BusEvent {
    private final Locale locale;

    public LiveTranslateLocaleSelected(Locale locale) {
        this.locale = locale;
    }

    public final Locale getLocale() {
        return locale;
    }
}
