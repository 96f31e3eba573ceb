/*
 * Event carrying updated website data, plus a Target that tells which part of that data the update
 * covers.
 */
package im.crisp.app.network.bus;

import im.crisp.app.network.serial.data.CrispAPIWebsiteData;

/**
 * Website data updated.
 */

public final class WebsiteUpdatedEvent extends BusEvent {
    /**
     * The one-argument constructor defaults to ALL; COUNT is set only through the two-argument
     * constructor.
     */
    public enum Target {
        ALL,
        COUNT
    }

    private final Target target;
    private final CrispAPIWebsiteData website;

    public WebsiteUpdatedEvent(CrispAPIWebsiteData website) {
        this.target = Target.ALL;
        this.website = website;
    }

    /**
     * The target is stored exactly as given, and nothing rejects null.
     */
    public WebsiteUpdatedEvent(WebsiteUpdatedEvent.Target target, CrispAPIWebsiteData website) {
        this.target = target;
        this.website = website;
    }

    public Target getTarget() {
        return target;
    }

    public CrispAPIWebsiteData getWebsite() {
        return website;
    }
}
