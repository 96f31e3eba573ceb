/*
 * Response to sending a message, which carries only the numeric fingerprint returned by the API.
 */
package im.crisp.app.network.serial.data;

public final class CrispAPIMessageSendData extends CrispAPIData {

    private long fingerprint;

    /* Getters */

    public final long getFingerprint() {
        return fingerprint;
    }
}
