/*
 * Adjusts a SettingsEvent after the generic deserialization by reading the raw JSON again. Null or
 * empty settings are replaced with Settings.DEFAULT, and a customization plugin entry that is an
 * object is parsed with the shared Gson instance and attached to the event. Serialization adds
 * nothing.
 */
package im.crisp.client.internal.network.serial;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.plugins.CustomizationPlugin;
import im.crisp.client.internal.data.plugins.Plugin;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;

/**
 * The specific implementation of {@link CrispTypeAdapterFactory} for {@link SettingsEvent} to
 * apply default settings and load the customization plugin after deserialization.
 */
public final class SettingsEventTypeAdapterFactory extends CrispTypeAdapterFactory<SettingsEvent> {
  SettingsEventTypeAdapterFactory() {
    super(SettingsEvent.class);
  }

  @Override
  protected void beforeWrite(SettingsEvent event, JsonElement target) {
    // Intentionally left blank
  }

  @Override
  protected void afterRead(JsonElement source, SettingsEvent event) {
    // A source that is not an object leaves the event as the generic read produced it.
    JsonObject root = source.isJsonObject() ? source.getAsJsonObject() : null;
    if (root == null)
      return;

    JsonElement settings = root.get("settings");
    // Both "settings": null and "settings": {} select the defaults, while any non-empty object
    // keeps the deserialized value.
    if (settings.isJsonNull() || (settings.isJsonObject() && settings.getAsJsonObject().size() == 0)) {
      // Settings is empty, fall back to the defaults
      event.settings = Settings.DEFAULT;
    }

    JsonElement pluginsJson = root.get("plugins");
    if (pluginsJson.isJsonObject()) {
      JsonObject plugins = pluginsJson.getAsJsonObject();
      // Plugins are keyed by the customization plugin's string value, and a missing key gives
      // null, which is skipped.
      JsonElement customization = plugins.get(Plugin.CUSTOMIZATION.getValue());
      if (customization != null && customization.isJsonObject()) {
        // A parse failure is logged and the plugin is not applied, but the rest of the event is
        // kept.
        try {
          event.setCustomizationPlugin(
              GsonUtils.get().fromJson(customization, CustomizationPlugin.class)
          );
        } catch (JsonParseException exception) {
          Log.e("CRISP", "Settings - Failed to load customization plugin. Ignoring...");
          exception.printStackTrace();
        }
      }
    }
  }
}
