package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;

import java.util.List;

/** Response to a websites list. */
@SuppressWarnings("unused")
public final class CrispAPIWebsitesResponse extends CrispAPIResponse<
        CrispAPIWebsitesReason,
        List<CrispAPIWebsiteData>> {
}
