/*
 * Runs helpdesk navigation as a two-level stack in its child fragment manager: a list fragment
 * added once into a placeholder, and a detail fragment with a fixed tag placed over it.
 * pushArticle hides the list and either reuses a visible detail page or adds a new one, and pop
 * removes the detail and shows the list again. Both return early when the fragment is detached or
 * its child manager has saved state, so no transaction is committed after state saving. Children
 * are found again by tag rather than by stored references.
 */
package im.crisp.client.internal.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import im.crisp.client.R;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;
import im.crisp.client.internal.utils.FragmentUtils;

/**
 * A fragment that represents a Crisp Helpdesk feature.
 */
public final class HelpdeskFragment extends Fragment {

    /**
     * Tags let pushArticle and pop find the children, including ones the child manager restored
     * after recreation.
     */
    private static final String LIST_FRAGMENT_TAG = "im.crisp.client.helpdesk.list";
    private static final String DETAIL_FRAGMENT_TAG = "im.crisp.client.helpdesk.detail";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.crisp_sdk_fragment_helpdesk, container, false);

        // Runs only on first creation; after recreation the child manager restores the list
        // fragment itself, and adding another would duplicate it.
        if (savedInstanceState == null) {
            inflateNestedFragments();
        }

        return root;
    }

    private void inflateNestedFragments() {
        if (!FragmentUtils.isAttached(this)) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        HelpdeskListFragment listFragment = new HelpdeskListFragment();
        fragmentTransaction.add(R.id.crisp_sdk_fragment_helpdesk_placeholder, listFragment, LIST_FRAGMENT_TAG);
        fragmentTransaction.show(listFragment);

        fragmentTransaction.commit();
    }

    void pushArticle(@NonNull HelpdeskArticleSearchedEvent.Result article) {
        if (!FragmentUtils.isAttached(this)) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        // Committing after state is saved would throw IllegalStateException, so the navigation
        // request is dropped instead.
        if (fragmentManager.isStateSaved()) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Hide list fragment
        Fragment listFragment = fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
        // Hidden rather than removed, so the list keeps its state for pop to show again.
        if (listFragment != null && listFragment.isVisible()) {
            transaction.hide(listFragment);
        }

        Fragment peekFragment = fragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG);
        // Only a visible detail page is reused and its content swapped; otherwise a new detail
        // fragment is added under the same tag.
        if (peekFragment instanceof HelpdeskDetailFragment && peekFragment.isVisible()) {
            HelpdeskDetailFragment detailFragment = (HelpdeskDetailFragment) peekFragment;
            // Reuse
            detailFragment.setArticle(article);
        } else {
            HelpdeskDetailFragment detailFragment = new HelpdeskDetailFragment(article);
            transaction.add(R.id.crisp_sdk_fragment_helpdesk_placeholder, detailFragment, DETAIL_FRAGMENT_TAG);
            transaction.show(detailFragment);
        }

        transaction.commit();
    }

    /**
     * Reverses pushArticle, with the same attachment and saved-state guards, and is called by the
     * detail page on back.
     */
    void pop() {
        if (!FragmentUtils.isAttached(this)) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Remove detail fragment
        Fragment detailFragment = fragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG);
        // The detail page is removed, not hidden, so the next pushArticle creates a fresh one.
        if (detailFragment != null && detailFragment.isVisible()) {
            transaction.remove(detailFragment);
        }

        // Show list fragment
        Fragment listFragment = fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
        if (listFragment != null && !listFragment.isVisible()) {
            transaction.show(listFragment);
        }

        transaction.commit();
    }
}
