/*
 * Screen for an account without websites. One button opens the website creation page in an
 * external browser, and a link logs out. When the user comes back from elsewhere, onRestart lists
 * the websites again, and the main screen starts as soon as the list is not empty. The button
 * shows a loading state from that request until either callback answers.
 */
package im.crisp.app.ui.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;

import im.crisp.app.databinding.ActivityNoWebsitesBinding;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPILogoutReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.IntentUtils;

import java.util.List;

/**
 * Shown when the account has no website: the user creates one on the web, or logs out. The websites
 * are listed again each time the user comes back to this screen.
 */
public final class NoWebsitesActivity extends LifecycleActivity implements CrispStore.WebsitesListener, CrispStore.LogoutListener {

    private static final String LINK_CREATE_WEBSITE =
            "https://web.helpdesk.example/initiate/website";

    private ActivityNoWebsitesBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNoWebsitesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.createButton.setOnClickListener(v ->
                im.crisp.common.utils.IntentUtils.openExternalUrl(this, LINK_CREATE_WEBSITE));
        // The outcome comes back through onSessionDeleted or onLogoutError.
        binding.logoutLink.setOnClickListener(v -> CrispStore.getInstance().logout(this));
    }

    @Override
    protected void onRestart() {
        // Uses onRestart rather than onStart, so the list is re-fetched only when the user returns
        // to this screen, not when it is first created.
        super.onRestart();
        binding.createButton.setLoading(true);
        CrispStore.getInstance().fetchWebsites(this);
    }

    // MARK: CrispStore.WebsitesListener

    @Override
    public void onWebsitesListed(@NonNull List<CrispAPIWebsiteData> websites) {
        binding.createButton.setLoading(false);
        // An empty list keeps the user on this screen, with the button usable again.
        if (!websites.isEmpty()) {
            IntentUtils.startMainActivity(NoWebsitesActivity.this);
        }
    }

    @Override
    public void onWebsitesError(@NonNull CrispAPIWebsitesReason reason) {
        binding.createButton.setLoading(false);
        Snackbar.make(binding.createButton, reason.getLocalized(getApplicationContext()), Snackbar.LENGTH_LONG).show();
    }

    // MARK: CrispStore.LogoutListener

    @Override
    public void onSessionDeleted() {
        // LifecycleActivity.onLogout has sent the user to sign in
    }

    @Override
    public void onLogoutError(CrispAPILogoutReason reason) {
        Snackbar.make(binding.createButton, reason.getLocalized(getApplicationContext()), Snackbar.LENGTH_LONG).show();
    }
}
