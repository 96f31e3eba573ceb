/*
 * Lets the user pick a conversation filter for one website and hands it back to the caller through
 * ChooseFilter. The launcher passes the website ID and the current common filter; the common
 * filters are shown at once, while the website's other filters are loaded from CrispStore page by
 * page into a second list. The store answers through the FiltersListener callbacks on this
 * activity, and each server page that is not the last one requests the next. Checking an item in
 * either list goes to choose, which sets the OK result and finishes. Leaving any other way sets no
 * result, so the caller gets null.
 */
package im.crisp.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.snackbar.Snackbar;

import im.crisp.app.databinding.ActivityFilterBinding;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.reason.CrispAPIFilterReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.adapter.CheckableAdapter;
import im.crisp.app.ui.adapter.filters.FiltersCommonAdapter;
import im.crisp.app.ui.adapter.filters.FiltersOtherAdapter;
import im.crisp.client.internal.utils.BundleUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Lists the common filters and the website's other filters; the one checked is the result.
 */
public final class FilterActivity extends LifecycleActivity implements CrispStore.FiltersListener {

    private static final String WEBSITE_ID_EXTRA = "im.crisp.app.ui.activities.FilterActivity.WEBSITE_ID_EXTRA";
    private static final String COMMON_FILTER_EXTRA = "im.crisp.app.ui.activities.FilterActivity.COMMON_FILTER_EXTRA";
    private static final String FILTER_EXTRA = "im.crisp.app.ui.activities.FilterActivity.FILTER_EXTRA";

    /**
     * Launched with {website ID, current common filter or null}; gives the chosen
     * CrispAPICommonFilterData or CrispAPIOtherFilterData, or null when none was chosen.
     */
    public static final class ChooseFilter extends ActivityResultContract<Serializable[], CrispAPIFilterData> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Serializable[] input) {
            // The input needs at least two elements and the first must be a String, or this
            // throws; the second may be null and is read back in onCreate as a
            // CrispAPICommonFilterData.Filter.
            return new Intent(context, FilterActivity.class)
                    .putExtra(WEBSITE_ID_EXTRA, (String) input[0])
                    .putExtra(COMMON_FILTER_EXTRA, input[1]);
        }

        @Nullable
        @Override
        public CrispAPIFilterData parseResult(int resultCode, @Nullable Intent intent) {
            // Back and up navigation end here, since neither sets a result and the default is
            // RESULT_CANCELED.
            if (resultCode != RESULT_OK || intent == null) {
                return null;
            }
            // Either subtype was stored under this one key, so it is read through their common
            // type.
            return BundleUtils.getSerializable(intent.getExtras(), FILTER_EXTRA, CrispAPIFilterData.class);
        }
    }

    private ActivityFilterBinding binding;

    private FiltersOtherAdapter otherAdapter;

    private String websiteId;

    // The adapters hold their listeners weakly
    private final CheckableAdapter.OnItemCheckedListener<CrispAPICommonFilterData> commonListener = this::choose;
    /**
     * Both lists end in the same choose method, so either kind of filter becomes the result the
     * same way.
     */
    private final CheckableAdapter.OnItemCheckedListener<CrispAPIOtherFilterData> otherListener = this::choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFilterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.topAppBar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();
        websiteId = intent.getStringExtra(WEBSITE_ID_EXTRA);
        // Null when the launcher had no current common filter.
        final CrispAPICommonFilterData.Filter commonFilter = BundleUtils.getSerializable(intent.getExtras(),
                COMMON_FILTER_EXTRA, CrispAPICommonFilterData.Filter.class);

        binding.filtersCommonRecycler.setAdapter(new FiltersCommonAdapter(this, commonFilter, commonListener));
        otherAdapter = new FiltersOtherAdapter(otherListener);
        binding.filtersOtherRecycler.setAdapter(otherAdapter);
        // Stays hidden until a page with at least one other filter arrives.
        binding.filtersOther.setVisibility(View.GONE);

        // Starts the paged load: the first page arrives in onFiltersListed, later pages in
        // onNextFiltersListed.
        CrispStore.getInstance().getConversationFilters(websiteId, this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // No setResult here, so the caller's parseResult returns null.
        finish();
        return true;
    }

    private void choose(@NonNull CrispAPIFilterData filter) {
        setResult(RESULT_OK, new Intent().putExtra(FILTER_EXTRA, filter));
        finish();
    }

    // MARK: CrispStore.FiltersListener

    @Override
    public void onFiltersListed(List<CrispAPIOtherFilterData> filters, boolean fromServer, boolean isLastPage) {
        // The first page replaces whatever the adapter held, and the section is hidden again if it
        // is empty.
        otherAdapter.setFilters(filters);
        binding.filtersOther.setVisibility(filters.isEmpty() ? View.GONE : View.VISIBLE);
        getNextFilters(fromServer, isLastPage);
    }

    @Override
    public void onNextFiltersListed(List<CrispAPIOtherFilterData> filters, boolean fromServer, boolean isLastPage) {
        // Later pages only append, and visibility is only ever turned on here, because earlier
        // pages may already have shown filters.
        otherAdapter.addFilters(filters);
        if (!filters.isEmpty()) {
            binding.filtersOther.setVisibility(View.VISIBLE);
        }
        getNextFilters(fromServer, isLastPage);
    }

    /**
     * The filters are few: each page is fetched as soon as the server has returned the previous one.
     */
    private void getNextFilters(boolean fromServer, boolean isLastPage) {
        // Only a server page that is not the last triggers a fetch; pages with fromServer false
        // never do. With three server pages: page 1 fetches page 2, page 2 fetches page 3, and
        // page 3 stops.
        if (fromServer && !isLastPage) {
            CrispStore.getInstance().getNextConversationFilters(websiteId, this);
        }
    }

    @Override
    public void onFiltersError(CrispAPIFilterReason reason) {
        // An error only shows a message: the lists keep what they already hold and no further page
        // is requested.
        Snackbar.make(binding.getRoot(), reason.getLocalized(getApplicationContext()), Snackbar.LENGTH_LONG).show();
    }
}
