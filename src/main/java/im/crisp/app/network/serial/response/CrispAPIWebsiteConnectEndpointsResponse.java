package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIWebsiteConnectEndpointsData;
import im.crisp.app.network.serial.reason.CrispAPIWebsiteConnectEndpointsReason;

/** Response to website connect endpoints. */
@SuppressWarnings("unused")
public final class CrispAPIWebsiteConnectEndpointsResponse extends CrispAPIResponse<
        CrispAPIWebsiteConnectEndpointsReason,
        CrispAPIWebsiteConnectEndpointsData> {
}
