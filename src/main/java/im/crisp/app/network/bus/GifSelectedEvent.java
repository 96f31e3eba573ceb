/*
 * Event carrying one selected animation content object, fixed at construction and returned
 * unchanged by getGif.
 */
package im.crisp.app.network.bus;

import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAnimationContent;

public final class GifSelectedEvent extends BusEvent {
    private final CrispAPIMessageAnimationContent gif;

    public GifSelectedEvent(CrispAPIMessageAnimationContent gif) {
        this.gif = gif;
    }

    public final CrispAPIMessageAnimationContent getGif() {
        return gif;
    }
}
