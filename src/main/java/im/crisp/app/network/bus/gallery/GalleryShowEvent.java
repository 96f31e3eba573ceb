/*
 * Carries a list of file contents together with the one entry to start from. Both are stored as
 * given; the constructor does not check that the start entry is in the list or that the list is
 * non-empty.
 */
package im.crisp.app.network.bus.gallery;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFileContent;

import java.util.List;

public final class GalleryShowEvent extends BusEvent {

    private final List<CrispAPIMessageFileContent> images;
    private final CrispAPIMessageFileContent start;

    public GalleryShowEvent(
            List<CrispAPIMessageFileContent> images,
            CrispAPIMessageFileContent start
    ) {
        this.images = images;
        this.start = start;
    }

    public List<CrispAPIMessageFileContent> getImages() {
        return images;
    }

    public CrispAPIMessageFileContent getStartImage() {
        return this.start;
    }

}
