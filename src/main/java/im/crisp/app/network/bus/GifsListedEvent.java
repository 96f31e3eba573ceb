/*
 * Event carrying a list of animation contents, filtered when it is constructed.
 */
package im.crisp.app.network.bus;

import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAnimationContent;

import java.util.ArrayList;
import java.util.List;

public final class GifsListedEvent extends BusEvent {
    private final List<CrispAPIMessageAnimationContent> gifs;

    /**
     * Keeps only entries with a non-null URL, so [a, b without URL, c] becomes [a, c]. A null list
     * or null element throws. getGifs returns this internal list itself.
     */
    public GifsListedEvent(List<CrispAPIMessageAnimationContent> gifs) {
        this.gifs = new ArrayList<>(gifs.size());
        for (CrispAPIMessageAnimationContent gif : gifs) {
            if (gif.getURL() != null) {
                this.gifs.add(gif);
            }
        }
    }

    public List<CrispAPIMessageAnimationContent> getGifs() {
        return gifs;
    }
}
