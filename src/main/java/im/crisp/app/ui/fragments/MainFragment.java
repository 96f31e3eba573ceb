package im.crisp.app.ui.fragments;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;

import java.util.List;

/**
 * Base for top-level screens that get told when they are selected and when the current website
 * changes.
 */
public abstract class MainFragment extends AbstractFragment {

    @SuppressWarnings("unused")
    public MainFragment() {
    }

    @SuppressWarnings("unused")
    public MainFragment(@LayoutRes int layout) {
        super(layout);
    }

    /**
     * Called when main fragment has been selected.
     *
     * @param selected {@code true} if the main fragment has been selected, {@code false} otherwise.
     */
    public abstract void onSelected(boolean selected);

    /**
     * Called when a website has been selected.
     *
     * @param website the selected website.
     * @param plugins the plugins of the selected website.
     */
    public abstract void onWebsiteSelected(
            @NonNull CrispAPIWebsiteData website,
            @NonNull List<CrispAPIPluginSubscriptionData.Plugin> plugins);

}
