/*
 * Generic base for plugin data: Gson fills the settings object from the JSON "settings" key, and
 * the subclass chooses the settings type.
 */
package im.crisp.client.internal.data.plugins;

import com.google.gson.annotations.SerializedName;

abstract class AbstractPlugin<T extends AbstractPlugin.AbstractSettings> {

    @SuppressWarnings("SpellCheckingInspection")
    @SerializedName("settings")
    protected T settings;

    protected abstract static class AbstractSettings {}
}
