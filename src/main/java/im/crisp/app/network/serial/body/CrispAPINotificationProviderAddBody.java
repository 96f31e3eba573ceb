package im.crisp.app.network.serial.body;

import com.google.gson.annotations.SerializedName;

/**
 * {@link CrispAPINotificationProviderAddBody} is the {@link CrispAPIBody} used to add a
 * notification provider.
 * <p>
 * In the context of Crisp Sample Application, this body has a parameter so that we can give
 * Crisp API our notification identifier.
 *
 * @see CrispAPIBody
 * @see #notificationId
 */
@SuppressWarnings("CanBeFinal")
public final class CrispAPINotificationProviderAddBody extends CrispAPIBody {

    /**
     * notification identifier
     */
    @SerializedName("notification_id")
    private final String notificationId;

    public CrispAPINotificationProviderAddBody(final String notificationId) {
        this.notificationId = notificationId;
    }
}
