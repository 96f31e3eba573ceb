package im.crisp.app.network.serial.data.shortcut;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIData;

/**
 * Class encapsulating data sent through a "shortcut_create" API response
 *
 * @see CrispAPIData
 */
@SuppressWarnings("unused")
public final class CrispAPIShortcutCreateData extends CrispAPIData {

    /**
     * "shortcut_id" JSON object key
     */
    @Keep
    public static final String SHORCUT_ID_KEY = "shortcut_id";

    /**
     * Gson fills this field from the "shortcut_id" key; it stays null when the response lacks that
     * key.
     */
    @SerializedName(SHORCUT_ID_KEY)
    private String shortcutId;

    /**
     * Empty constructor
     */
    public CrispAPIShortcutCreateData() {
        super();
    }

    /**
     * Obtain the created shortcut ID
     *
     * @return Created shortcut ID
     */
    @Keep
    public String getId() {
        // May be null if the response carried no "shortcut_id" key.
        return shortcutId;
    }
}
