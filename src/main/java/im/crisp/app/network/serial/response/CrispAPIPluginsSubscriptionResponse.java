package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.reason.CrispAPIPluginsSubscriptionReason;

import java.util.List;

/** Response to a website's plugin subscriptions list. */
@SuppressWarnings("unused")
public final class CrispAPIPluginsSubscriptionResponse extends CrispAPIResponse<
        CrispAPIPluginsSubscriptionReason,
        List<CrispAPIPluginSubscriptionData>> {
}
