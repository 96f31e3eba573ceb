/*
 * Fills the shared switch-settings adapter with the switch rows of a schedule. Each public setter
 * replaces the inherited switchSettings map and then calls updateList, so the rows always reflect
 * the last map set. fromCrispAPIData builds the stealth, presence and enabled switches from the
 * schedule data, while stealth() builds a map holding only the stealth switch, turned on. Row text
 * comes from string resources under the "availability_item_" prefix supplied by the view holder.
 */
package im.crisp.app.ui.adapter.settings.availability;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.ui.adapter.settings.SettingsSwitchAdapter;

import java.util.LinkedHashMap;

public final class DefaultScheduleSettingsAdapter
        extends SettingsSwitchAdapter<DefaultScheduleSettingsAdapter.DefaultScheduleSettingsViewHolder> {
    /**
     * Constructor.
     *
     * @param onSettingsSwitchClickListener Settings switch click listener.
     */
    public DefaultScheduleSettingsAdapter(
            @Nullable OnSettingsSwitchClickListener onSettingsSwitchClickListener) {
        super(onSettingsSwitchClickListener);
    }

    @Override
    protected String getCollapseKey() {
        // Same key that stealth() puts in its single-entry map.
        return DefaultScheduleSettings.KEY_STEALTH;
    }

    /**
     * Sets default schedule settings.
     *
     * @param scheduleData API schedule data.
     */
    public void setDefaultScheduleSettings(@NonNull final CrispAPIScheduleData scheduleData) {
        // The map must be assigned before updateList runs, since the refresh reads switchSettings.
        switchSettings = DefaultScheduleSettings.fromCrispAPIData(scheduleData);
        updateList();
    }

    public void setStealthScheduleSettings() {
        // Reduces the rows to the stealth switch alone, set to true, whatever the schedule data
        // holds.
        switchSettings = DefaultScheduleSettings.stealth();
        updateList();
    }

    @Override
    protected DefaultScheduleSettingsViewHolder newViewHolderInstance(@NonNull final View view) {
        return new DefaultScheduleSettingsViewHolder(view);
    }

    /**
     * Default schedule settings.
     */
    static final class DefaultScheduleSettings extends SettingsSwitchAdapter.SettingsSwitch {
        /**
         * @param key   Settings key.
         * @param value Settings value.
         */
        private DefaultScheduleSettings(String key, boolean value) {
            super(key, value);
        }

        /**
         * Initialization function used by {@link DefaultScheduleSettingsAdapter}.
         *
         * @param scheduleData API schedule data.
         * @return Prepared settings for {@link DefaultScheduleSettingsAdapter}.
         */
        @NonNull
        private static LinkedHashMap<String, DefaultScheduleSettings>
        fromCrispAPIData(CrispAPIScheduleData scheduleData) {
            // A LinkedHashMap keeps insertion order, so the switches stay in the order stealth,
            // presence, enabled; the capacity matches the three entries.
            final LinkedHashMap<String, DefaultScheduleSettings> switchSettings =
                    new LinkedHashMap<>(3);

            switchSettings.put(KEY_STEALTH, new DefaultScheduleSettings(KEY_STEALTH,
                    scheduleData.isStealth()));
            switchSettings.put(KEY_PRESENCE, new DefaultScheduleSettings(KEY_PRESENCE,
                    scheduleData.isPresence()));
            switchSettings.put(KEY_ENABLED, new DefaultScheduleSettings(KEY_ENABLED,
                    scheduleData.isEnabled()));

            return switchSettings;
        }

        @NonNull
        private static LinkedHashMap<String, DefaultScheduleSettings>
        stealth() {
            final LinkedHashMap<String, DefaultScheduleSettings> switchSettings =
                    new LinkedHashMap<>(1);

            switchSettings.put(KEY_STEALTH, new DefaultScheduleSettings(KEY_STEALTH, true));

            return switchSettings;
        }

        /**
         * Each key serves both as the map key and as the key handed to its switch.
         */
        protected final static String KEY_ENABLED = "enabled";
        protected final static String KEY_STEALTH = "stealth";
        protected final static String KEY_PRESENCE = "presence";
    }

    /**
     * View holder for {@link DefaultScheduleSettings} inside {@link DefaultScheduleSettingsAdapter}.
     */
    static final class DefaultScheduleSettingsViewHolder extends SettingsSwitchViewHolder {
        /**
         * @param itemView The view that is going to be used.
         */
        private DefaultScheduleSettingsViewHolder(@NonNull final View itemView) {
            super(itemView);
        }

        @Override
        protected String getTextResPrefix() {
            return TEXT_RES_PREFIX;
        }

        /**
         * Prefix returned to the base view holder for looking up row text.
         */
        private static final String TEXT_RES_PREFIX = "availability_item_";
    }
}
