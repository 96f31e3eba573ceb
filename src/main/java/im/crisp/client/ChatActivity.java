/*
 * Shows the chat UI as a bottom sheet inside this activity and ties the activity's lifecycle to
 * the static Crisp state. onCreate checks that a website is cached, records the application
 * context on Crisp, gets the socket singleton, applies the theme and layout, wires keyboard inset
 * handling onto the overlay, and adds ContentFragment only on a fresh launch. onStart and onStop
 * bracket connectivity listening and tell Crisp whether the chat activity is visible, which
 * decides whether helpdesk requests run at once or wait. initBottomSheetBehavior is public and
 * nothing in this file calls it; once it runs, hiding the sheet finishes the activity.
 */
package im.crisp.client;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.network.CrispSocket;
import im.crisp.client.internal.network.rest.CrispHttpClient;
import im.crisp.client.internal.ui.fragment.ContentFragment;
import im.crisp.client.internal.utils.BottomSheetNestedScrollBehavior;
import im.crisp.client.internal.utils.ImeInsetsAnimationCallback;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.utils.ThreadUtils;

public final class ChatActivity extends AppCompatActivity {

    private BottomSheetBehavior<FrameLayout> bottomSheet;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Runs before super.onCreate; when no website is cached it logs an error and calls
        // finish().
        checkIsConfigured();
        Crisp.setApplicationContext(this);
        CrispSocket.getInstance(true);
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView, so the layout is inflated with the
        // theme chosen here.
        setTheme(Theme.getTheme(this));
        setContentView(R.layout.crisp_sdk_activity_chat);
        final View transparentOverlay = findViewById(R.id.crisp_sdk_overlay);
        // One callback object serves as both the insets listener and the insets animation callback
        // on the overlay, so it sees both the final keyboard insets and the animation between
        // them.
        final ImeInsetsAnimationCallback insetsAnimationCallback = new ImeInsetsAnimationCallback(this.getWindow());
        ViewCompat.setOnApplyWindowInsetsListener(transparentOverlay, insetsAnimationCallback);
        ViewCompat.setWindowInsetsAnimationCallback(transparentOverlay, insetsAnimationCallback);
        // On recreation the fragment manager restores ContentFragment itself; adding it again here
        // would stack a second copy in the placeholder.
        if (savedInstanceState == null) {
            inflateNestedFragments();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the application context so the connectivity registration is not tied to this
        // activity instance; onStop undoes it with the same context.
        CrispHttpClient.startListeningConnectivity(getApplicationContext());
        Crisp.onChatActivityStarted(this);
    }

    @Override
    protected void onStop() {
        // Undoes onStart in reverse order: Crisp is told first, then connectivity listening stops,
        // then the superclass runs.
        Crisp.onChatActivityStopped(this);
        CrispHttpClient.stopListeningConnectivity(getApplicationContext());
        super.onStop();
    }

    private void checkIsConfigured() {
        DataCache cache = DataCache.getInstance(this.getApplicationContext());

        if (cache.getWebsite() == null) {
            Log.e("CRISP", "Crisp ChatBox SDK has not been configured yet. Please make sure to call Crisp.configure(String websiteID) first!");
            this.finish();
        }
    }

    /**
     * Starts the sheet hidden and skips the collapsed state, so it moves only between hidden and
     * expanded; reaching hidden finishes the activity with no exit animation. Expansion is queued
     * through postDelayed with zero delay rather than set directly, so it is not applied in the
     * same call as the hidden state.
     */
    public void initBottomSheetBehavior() {
        FrameLayout contentBottomSheet = findViewById(R.id.crisp_sdk_bottomsheet);
        bottomSheet = BottomSheetNestedScrollBehavior.from(contentBottomSheet);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(@NonNull View bottomSheet, final int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
            @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        });
        ThreadUtils.postDelayed(this::expandBottomSheet, 0L);
    }

    /**
     * Needs initBottomSheetBehavior to have assigned bottomSheet first.
     */
    private void expandBottomSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void inflateNestedFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new ContentFragment();
        transaction.add(R.id.crisp_sdk_fragment_content_placeholder, fragment);
        // commit() schedules the transaction rather than running it at once.
        transaction.commit();
    }

}
