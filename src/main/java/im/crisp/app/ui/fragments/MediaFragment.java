/*
 * Media picker with two tabs, smileys and GIFs, shown in a ViewPager2. Swiping is disabled, so
 * pages change only through the tabs. TabLayoutMediator links the tabs to the pager and sets each
 * tab's label from its position.
 */
package im.crisp.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import im.crisp.app.R;

import java.util.Arrays;
import java.util.List;

public final class MediaFragment extends AbstractFragment {

    private static final class MediaFragmentsAdapter extends FragmentStateAdapter {

        /**
         * Both child fragments are built once per adapter, and createFragment returns these same
         * instances. Their order fixes the tab positions (0 smileys, 1 GIFs), which the label
         * switch below relies on.
         */
        private final List<Fragment> mediaFragments = Arrays.asList(
                new SmileysFragment(),
                new GifsFragment()
        );

        public MediaFragmentsAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mediaFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mediaFragments.size();
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_conversation_media,
                container,
                false);

        final TabLayout tabLayout = view.findViewById(R.id.tabs);

        final ViewPager2 viewPager = view.findViewById(R.id.pager);
        // Swiping between pages is turned off; tapping a tab still switches pages through the
        // mediator.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new MediaFragmentsAdapter(this));

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Only positions 0 and 1 get a label; the adapter yields exactly two pages.
            switch (position) {
                case 0:
                    tab.setText(R.string.conversation_media_tab_smileys);
                    break;
                case 1:
                    tab.setText(R.string.conversation_media_tab_gifs);
                    break;
            }
        }).attach();

        return view;
    }

}
