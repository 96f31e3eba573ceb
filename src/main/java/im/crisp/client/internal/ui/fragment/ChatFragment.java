/*
 * Hosts the chat screen in one child container, switching between the main chat fragment and a
 * single web view fragment opened for a link. The main fragment is added only on first creation.
 * pushLink hides it and puts a fresh web view on top, replacing any older one. pop removes a
 * visible web view and shows the main fragment again, and isWebViewVisible reports whether a web
 * view is on screen. Both switches are skipped once the child fragment state has been saved.
 */
package im.crisp.client.internal.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import im.crisp.client.R;

public final class ChatFragment extends Fragment {

    private static final String MAIN_FRAGMENT_TAG = "im.crisp.client.chat.main";
    private static final String WEBVIEW_FRAGMENT_TAG = "im.crisp.client.chat.webview";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crisp_sdk_fragment_chat, container, false);

        // On recreation the child manager restores its own fragments, so adding again would stack
        // a second main fragment.
        if (savedInstanceState == null) {
            inflateNestedFragments();
        }

        return view;
    }

    private void inflateNestedFragments() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ChatMainFragment mainFragment = new ChatMainFragment();
        ft.add(R.id.crisp_sdk_fragment_chat_placeholder, mainFragment, MAIN_FRAGMENT_TAG).show(mainFragment);
        ft.commit();
    }

    void pushLink(@NonNull String url) {
        FragmentManager fm = getChildFragmentManager();
        // Committing after state is saved throws, so the link is dropped instead.
        if (!fm.isStateSaved()) {
            FragmentTransaction ft = fm.beginTransaction();
            // Hide current fragment
            Fragment currentFragment = fm.findFragmentByTag(MAIN_FRAGMENT_TAG);
            if (currentFragment != null && currentFragment.isVisible()) {
                ft.hide(currentFragment);
            }
            // Remove any possible previous WebView
            Fragment prevWebView = fm.findFragmentByTag(WEBVIEW_FRAGMENT_TAG);
            if (prevWebView != null) {
                ft.remove(prevWebView);
            }
            // Create new WebView
            Fragment nextWebView = new ChatWebViewFragment(url);
            ft.add(R.id.crisp_sdk_fragment_chat_placeholder, nextWebView, WEBVIEW_FRAGMENT_TAG)
                    .show(nextWebView)
                    .commit();
        }
    }

    void pop() {
        FragmentManager fm = getChildFragmentManager();
        if (!fm.isStateSaved()) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prevWebView = fm.findFragmentByTag(WEBVIEW_FRAGMENT_TAG);
            // Only a visible web view is removed here; a hidden one stays in place.
            if (prevWebView != null && prevWebView.isVisible()) {
                ft.remove(prevWebView);
            }
            Fragment currentFragment = fm.findFragmentByTag(MAIN_FRAGMENT_TAG);
            if (currentFragment != null && !currentFragment.isVisible()) {
                ft.show(currentFragment);
            }
            ft.commit();
        }
    }

    /**
     * Returns false when no web view was ever pushed or after pop removed it.
     */
    boolean isWebViewVisible() {
        FragmentManager fm = getChildFragmentManager();
        Fragment nextWebView = fm.findFragmentByTag(WEBVIEW_FRAGMENT_TAG);
        return nextWebView != null && nextWebView.isVisible();
    }
}
