package im.crisp.app.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import im.crisp.app.R;
import im.crisp.app.databinding.ActivityAvailabilityBinding;
import im.crisp.app.network.serial.body.CrispAPIScheduleUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.network.serial.reason.CrispAPIScheduleGetReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleUpdateReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.CheckableAdapter;
import im.crisp.app.ui.adapter.settings.SettingsSwitchAdapter;
import im.crisp.app.ui.adapter.settings.availability.DaysScheduleSettingsAdapter;
import im.crisp.app.ui.adapter.settings.availability.DefaultScheduleSettingsAdapter;
import im.crisp.app.ui.adapter.settings.availability.HoursScheduleSettingsAdapter;
import im.crisp.app.ui.fragments.dialog.AddScheduledHoursAlertDialog;
import im.crisp.app.utils.SnackbarUtils;
import im.crisp.common.utils.IntentUtils;

import java.util.Locale;

/**
 * The user's availability schedule: the stealth, presence and schedule switches, the time zone,
 * the week days and the hour ranges. Each change is saved at once; the schedule the server then
 * returns redraws the screen.
 */
public final class AvailabilityActivity extends LifecycleActivity
        implements CrispStore.UserScheduleListener, CrispStore.UserScheduleUpdateListener,
        SettingsSwitchAdapter.OnSettingsSwitchClickListener, CheckableAdapter.OnItemCheckedListener<DaysScheduleSettingsAdapter.Day>,
        HoursScheduleSettingsAdapter.OnItemDeleteListener, AddScheduledHoursAlertDialog.OnScheduledHoursAddedListener {

    private static final String HELP_URL = "https://help.example/en/article/how-to-set-my-availability-schedule/";

    private ActivityAvailabilityBinding binding;

    private DefaultScheduleSettingsAdapter defaultAdapter;
    private DaysScheduleSettingsAdapter daysAdapter;
    private HoursScheduleSettingsAdapter hoursAdapter;

    private String[] timezones;

    private CrispAPIScheduleData schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAvailabilityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.availability_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        defaultAdapter = new DefaultScheduleSettingsAdapter(this);
        binding.defaultRecycler.setAdapter(defaultAdapter);
        daysAdapter = new DaysScheduleSettingsAdapter(this);
        binding.daysRow.daysRecycler.setAdapter(daysAdapter);
        hoursAdapter = new HoursScheduleSettingsAdapter(this);
        binding.hoursRow.hoursRecycler.setAdapter(hoursAdapter);

        timezones = getResources().getStringArray(R.array.availability_timezones);
        binding.timezoneRow.timezoneTextinput.setSimpleItems(timezones);

        bindUIListeners();

        // Nothing shows until the schedule is known
        binding.content.setVisibility(View.GONE);
        CrispStore.getInstance().getSchedule(false, this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void bindUIListeners() {
        binding.timezoneRow.timezoneTextinput.setOnItemClickListener((parent, view, position, id) -> {
            final CrispAPIScheduleUpdateBody body = new CrispAPIScheduleUpdateBody();
            body.setOffset(toOffset(timezones[position]));
            save(body);
        });
        binding.hoursRow.hourAddButton.setOnClickListener(v ->
                onAlertDialogShown(new AddScheduledHoursAlertDialog(this, this).show()));
        binding.helpButton.setOnClickListener(v -> IntentUtils.openExternalUrl(this, HELP_URL));
    }

    private void updateScheduleUI() {
        binding.progress.setVisibility(View.GONE);
        binding.content.setVisibility(View.VISIBLE);

        defaultAdapter.setDefaultScheduleSettings(schedule);
        binding.timezoneRow.timezoneTextinput.setText(toTimezone(schedule.getOffset()), false);
        daysAdapter.setDays(this, schedule.getDays());
        hoursAdapter.setHours(schedule.getHours());
    }

    /**
     * "UTC+02:00" is 120 minutes ahead of UTC, hence an offset of -120: the offset is added to the
     * local time to get UTC.
     */
    private int toOffset(@NonNull String timezone) {
        final int sign = getString(R.string.availability_item_timezone_prefix).length();
        final String[] time = timezone.substring(sign + 1).split(":");
        final int minutes = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        return timezone.charAt(sign) == '-' ? minutes : -minutes;
    }

    @NonNull
    private String toTimezone(int offset) {
        final int minutes = Math.abs(offset);
        return String.format(Locale.US, "%s%s%02d:%02d", getString(R.string.availability_item_timezone_prefix),
                offset > 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    private void save(@NonNull CrispAPIScheduleUpdateBody body) {
        CrispStore.getInstance().updateSchedule(body, this);
    }

    @Override
    public void onSettingsSwitchClick(SettingsSwitchAdapter.SettingsSwitch setting) {
        final CrispAPIScheduleUpdateBody body = new CrispAPIScheduleUpdateBody();
        switch (setting.getKey()) {
            case CrispAPIScheduleData.STEALTH_KEY:
                body.setStealth(setting.getValue());
                // Stealth hides the other switches at once
                if (setting.getValue()) {
                    defaultAdapter.setStealthScheduleSettings();
                }
                break;
            case CrispAPIScheduleData.PRESENCE_KEY:
                body.setPresence(setting.getValue());
                break;
            case CrispAPIScheduleData.ENABLED_KEY:
                body.setEnabled(setting.getValue());
                break;
        }
        save(body);
    }

    @Override
    public void onItemChecked(DaysScheduleSettingsAdapter.Day day) {
        final CrispAPIScheduleUpdateBody body = new CrispAPIScheduleUpdateBody();
        body.updateDays(schedule.getDays(), day);
        save(body);
    }

    @Override
    public void onScheduledHoursAdded(@NonNull CrispAPIScheduleData.Hour hour) {
        hoursAdapter.addHour(hour);
        final CrispAPIScheduleUpdateBody body = new CrispAPIScheduleUpdateBody();
        body.addHour(schedule.getHours(), hour);
        save(body);
    }

    @Override
    public void onItemDelete(@NonNull CrispAPIScheduleData.Hour hour) {
        hoursAdapter.deleteHour(hour);
        final CrispAPIScheduleUpdateBody body = new CrispAPIScheduleUpdateBody();
        body.removeHour(schedule.getHours(), hour);
        save(body);
    }

    // MARK: CrispStore.UserScheduleListener

    @Override
    public void onUserScheduleResolved(@NonNull CrispAPIScheduleData data) {
        schedule = data;
        updateScheduleUI();
    }

    @Override
    public void onUserScheduleError(CrispAPIScheduleGetReason reason) {
        binding.progress.setVisibility(View.GONE);
        SnackbarUtils.showErrorSnackbar(this, binding.getRoot(), reason.getLocalized(this));
    }

    // MARK: CrispStore.UserScheduleUpdateListener

    @Override
    public void onUserScheduleUpdated(@NonNull CrispAPIScheduleData data) {
        schedule = data;
        updateScheduleUI();
        SnackbarUtils.showSuccessSnackbar(this, binding.getRoot(), getString(R.string.availability_update_success));
    }

    /**
     * The screen goes back to the schedule as it was before the change.
     */
    @Override
    public void onUserScheduleUpdateError(CrispAPIScheduleUpdateReason reason) {
        updateScheduleUI();
        SnackbarUtils.showErrorSnackbar(this, binding.getRoot(), reason.getLocalized(this));
    }
}
