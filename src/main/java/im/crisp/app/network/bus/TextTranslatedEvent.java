/*
 * Event carrying a translated text string, held unchanged from construction.
 */
package im.crisp.app.network.bus;

public final class TextTranslatedEvent extends BusEvent {
    private final String text;

    public TextTranslatedEvent(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
