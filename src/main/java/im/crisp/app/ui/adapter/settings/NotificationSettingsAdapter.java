/*
 * Feeds the notification preference switches into the shared switch-list adapter. Each time new
 * settings data arrives, it is turned into an ordered map from key to on/off switch and handed to
 * the base class to publish. The disabled switch is named as the collapse key, so while it is on
 * the base class shows that row alone. Row labels come from string resources named by a fixed
 * prefix followed by each key.
 */
package im.crisp.app.ui.adapter.settings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.CrispAPINotificationSettingsData;

import java.util.LinkedHashMap;

public final class NotificationSettingsAdapter
    extends SettingsSwitchAdapter<NotificationSettingsAdapter.NotificationSettingsViewHolder> {
  private static final String COLLAPSE_KEY = "disabled";

  /**
   * Constructs an adapter for notification settings.
   *
   * @param listener Click listener
   */
  public NotificationSettingsAdapter(final OnSettingsSwitchClickListener listener) {
    super(listener);
  }

  @Nullable
  @Override
  protected String getCollapseKey() {
    return COLLAPSE_KEY;
  }

  public void setNotificationSettings(final CrispAPINotificationSettingsData data) {
    // Replaces the whole map with fresh objects; the base diff matches rows by key, so rows whose
    // key and value are unchanged stay in place.
    switchSettings = NotificationSettings.fromCrispAPIData(data);

    updateList();
  }

  @NonNull
  @Override
  protected NotificationSettingsViewHolder newViewHolderInstance(@NonNull View view) {
    return new NotificationSettingsViewHolder(view);
  }

  public static final class NotificationSettings extends SettingsSwitchAdapter.SettingsSwitch {
    private NotificationSettings(final String key, final boolean value) {
      super(key, value);
    }

    private static LinkedHashMap<String, NotificationSettings> fromCrispAPIData(
        final CrispAPINotificationSettingsData data) {
      // Sized for the nine entries added below.
      final LinkedHashMap<String, NotificationSettings> linkedMap = new LinkedHashMap<>(9);

      // Order matters
      linkedMap.put(
          COLLAPSE_KEY, new NotificationSettings(COLLAPSE_KEY, data.isDisabled()));
      // Insertion order becomes display order because the base adapter lists the map's values as
      // iterated, and the collapse key goes first so the collapsed view shows the top row.
      linkedMap.put(
          "messages_online", new NotificationSettings("messages_online", data.isMessagesOnline()));
      linkedMap.put(
          "messages_offline",
          new NotificationSettings("messages_offline", data.isMessagesOffline()));
      linkedMap.put(
          "messages_unread", new NotificationSettings("messages_unread", data.isMessagesUnread()));
      linkedMap.put(
          "messages_transcript",
          new NotificationSettings("messages_transcript", data.isMessagesTranscript()));
      linkedMap.put(
          "messages_rating", new NotificationSettings("messages_rating", data.isMessagesRating()));
      linkedMap.put(
          "billing_invoice", new NotificationSettings("billing_invoice", data.isBillingInvoice()));
      linkedMap.put(
          "visitor_browsing",
          new NotificationSettings("visitor_browsing", data.isVisitorBrowsing()));

      // Added last, so it appears at the bottom of the expanded list.
      linkedMap.put("sounds", new NotificationSettings("sounds", data.isSounds()));

      return linkedMap;
    }
  }

  protected static final class NotificationSettingsViewHolder
      extends SettingsSwitchAdapter.SettingsSwitchViewHolder {
    /**
     * Joined with a setting key to form a string resource name, e.g.
     * notifications_switch_messages_online.
     */
    private static final String TEXT_RES_PREFIX = "notifications_switch_";

    private NotificationSettingsViewHolder(@NonNull final View itemView) {
      super(itemView);
    }

    @NonNull
    @Override
    protected String getTextResPrefix() {
      return TEXT_RES_PREFIX;
    }
  }
}
