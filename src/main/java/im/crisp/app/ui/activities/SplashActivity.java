/*
 * Decides where the app goes at launch. After confirming the app came from the store, it asks
 * CrispStore for a saved session: users without one go to sign-in, and the others get a websites
 * fetch. When websites exist, startMain reads a target from a matching VIEW deep link or from
 * notification extras, opens a conversation stack, the visitors screen or the main screen, and
 * then finishes. Accounts with no website, and failed fetches, go to the no-website screen.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.CrispNotificationService;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.AmplitudeWrapper;
import im.crisp.app.utils.FCMModule;
import im.crisp.app.utils.GooglePlayServicesUtils;
import im.crisp.app.utils.IntentUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SplashActivity extends LifecycleActivity implements CrispStore.SessionListener, CrispStore.WebsitesListener {

    /**
     * Matches a path such as
     * /website/abcdefghij0123456789/inbox/session_0123abcd-0000-1111-2222-333344445555 with an
     * optional trailing slash. Group 1 is the website id, 20 to 36 letters, digits or hyphens, and
     * group 2 is the whole session id including its session_ prefix.
     */
    private static final Pattern REGEX_WEB_LINK = Pattern
            .compile("^/website/([\\p{Alnum}\\-]{20,36})/inbox/(session_[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12})/?$");

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen resolves the session again; installs
        // that did not come from the store see only the download dialog and go no further.
        if (GooglePlayServicesUtils.isInstalledFromStore(this)) {
            final CrispStore crispStore = CrispStore.getInstance();
            crispStore.getSession(this);
        } else {
            GooglePlayServicesUtils.showDownloadFromStoreDialog(this);
        }
    }

    @Override
    public void onSessionResolved(@Nullable final CrispAPILoginData session) {
        if (session != null) {
            // Unlike the sign-in screens, no LOGGED_IN event is tracked here; only the user id is
            // set.
            FCMModule.onLogin();
            final AmplitudeWrapper amplitude = AmplitudeWrapper.getInstance();
            amplitude.setUserId(session.getUserId());
            final CrispStore crispStore = CrispStore.getInstance();
            crispStore.fetchWebsites(this);
        } else {
            IntentUtils.startSigninActivity(this);
        }
    }

    @Override
    public void onWebsitesListed(@NonNull List<CrispAPIWebsiteData> websites) {
        if (!websites.isEmpty()) {
            startMain();
        } else {
            IntentUtils.startNoWebsiteActivity(SplashActivity.this);
        }
    }

    @Override
    public void onWebsitesError(@NonNull CrispAPIWebsitesReason reason) {
        IntentUtils.startNoWebsiteActivity(SplashActivity.this);
    }

    private void startMain() {

        // Handle deep links and notification intents
        final Intent intent = getIntent();
        final String intentAction = intent.getAction();
        final Uri intentData = intent.getData();
        final String intentPath = intentData != null ? intentData.getPath() : null;
        final Matcher matcher = intentPath != null ? REGEX_WEB_LINK.matcher(intentPath) : null;

        final String websiteId;
        final String sessionId;

        // The path is matched only for ACTION_VIEW intents. Any other intent, including a VIEW
        // whose path does not match, falls back to the website_id and session_id extras, and
        // either of these may be null.
        if (Intent.ACTION_VIEW.equals(intentAction) && matcher != null && matcher.matches()) {
            websiteId = matcher.group(1);
            sessionId =  matcher.group(2);
        } else {
            websiteId = intent.getStringExtra("website_id");
            sessionId = intent.getStringExtra("session_id");
        }

        // If the activity is no longer resumed when the websites arrive, nothing is started and
        // the activity is not finished.
        if (isActivityResumed()) {
            if (websiteId != null && sessionId != null) {
                final TaskStackBuilder stack = CrispNotificationService.createConversationStack(SplashActivity.this, intent.getExtras(),
                        intent.getFlags(), websiteId, sessionId);
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("Splash.startMain - Conversation deep link");
                // Every intent in the stack is logged before anything is launched.
                stack.forEach(IntentUtils::fireLogIntent);
                // Resumed state is checked again right before launching; if it has changed, an
                // IllegalStateException is recorded instead of starting the stack.
                if (isActivityResumed()) {
                    try {
                        stack.startActivities();
                    } catch (NullPointerException ex) {
                        crashlytics.recordException(ex);
                        ex.printStackTrace();
                    }
                } else {
                    crashlytics.recordException(new IllegalStateException("Splash.startMain - Unable to start conversation stack while activity is not resumed"));
                }
            } else if (websiteId != null) {
                final Intent visitorsIntent = CrispNotificationService.createVisitorsIntent(this, websiteId);
                startActivity(visitorsIntent);
            } else {
                IntentUtils.startMainActivity(this);
            }
            // Reached in every branch of the resumed case, so this screen is removed whichever
            // target was started.
            finish();
        }
    }
}
