/*
 * Loads the user's notification settings once in onCreate, keeping the list hidden behind a
 * progress view until they arrive, then shows them as switches. A flipped switch is turned into an
 * update body and sent at once, and the saved settings that come back replace the local copy. On
 * failure the last saved copy is drawn again, so the switch returns to its stored value.
 */
package im.crisp.app.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityNotificationsBinding;
import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;
import im.crisp.app.network.serial.data.CrispAPINotificationSettingsData;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsUpdateReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.settings.NotificationSettingsAdapter;
import im.crisp.app.ui.adapter.settings.SettingsSwitchAdapter;
import im.crisp.app.utils.SnackbarUtils;
import im.crisp.common.utils.IntentUtils;

/**
 * The user's notification switches; each switch is saved as soon as it is flipped.
 */
public final class NotificationsActivity extends LifecycleActivity
        implements CrispStore.NotificationSettingsListener, CrispStore.NotificationSettingsUpdateListener,
        SettingsSwitchAdapter.OnSettingsSwitchClickListener {

    private static final String HELP_URL = "https://help.example/en/article/how-to-configure-my-notifications/";

    private ActivityNotificationsBinding binding;

    private NotificationSettingsAdapter adapter;

    /**
     * The last settings received from the server, used as the fallback that is redrawn when an
     * update fails. Null until the first load succeeds.
     */
    private CrispAPINotificationSettingsData settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNotificationsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        adapter = new NotificationSettingsAdapter(this);
        binding.recycler.setAdapter(adapter);
        binding.helpButton.setOnClickListener(v -> IntentUtils.openExternalUrl(this, HELP_URL));

        // Hidden until the first settings arrive; updateSettings then reveals it and hides the
        // progress view.
        binding.scroll.setVisibility(View.GONE);
        CrispStore.getInstance().getNotificationSettings(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Both load answers and update answers go through here, so the copy kept in settings always
     * matches what the adapter draws.
     */
    private void updateSettings(CrispAPINotificationSettingsData data) {
        settings = data;
        binding.progress.setVisibility(View.GONE);
        binding.scroll.setVisibility(View.VISIBLE);
        adapter.setNotificationSettings(data);
    }

    @Override
    public void onSettingsSwitchClick(SettingsSwitchAdapter.SettingsSwitch setting) {
        // No local change is kept. The list is redrawn only from the server's answer, or from the
        // saved copy if the update fails.
        CrispStore.getInstance().updateNotificationSettings(CrispAPINotificationSettingsUpdateBody.fromSettingsSwitch(setting), this);
    }

    // MARK: CrispStore.NotificationSettingsListener

    @Override
    public void onNotificationSettingsResolved(CrispAPINotificationSettingsData data) {
        updateSettings(data);
    }

    @Override
    public void onNotificationSettingsError(CrispAPINotificationSettingsReason reason) {
        // After a failed first load the list stays hidden, and only the error snackbar is shown.
        binding.progress.setVisibility(View.GONE);
        SnackbarUtils.showErrorSnackbar(this, binding.getRoot(), reason.getLocalized(this));
    }

    // MARK: CrispStore.NotificationSettingsUpdateListener

    /**
     * Redraws the list, which collapses to its first switch while notifications are disabled.
     */
    @Override
    public void onNotificationSettingsUpdated(CrispAPINotificationSettingsData data) {
        updateSettings(data);
        SnackbarUtils.showSuccessSnackbar(this, binding.getRoot(), getString(R.string.notifications_success));
    }

    /**
     * The flipped switch goes back to the saved value.
     */
    @Override
    public void onNotificationSettingsUpdateError(CrispAPINotificationSettingsUpdateReason reason) {
        // settings still holds the last saved values, because it is assigned only from server
        // answers.
        updateSettings(settings);
        SnackbarUtils.showErrorSnackbar(this, binding.getRoot(), reason.getLocalized(this));
    }
}
