package im.crisp.app.store;

import android.content.Context;
import im.crisp.app.CrispNotificationService;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.database.repositories.CrispFilterRepository;
import im.crisp.app.database.repositories.CrispHelpdeskArticleRepository;
import im.crisp.app.database.repositories.CrispMessageRepository;
import im.crisp.app.database.repositories.CrispOperatorRepository;
import im.crisp.app.database.repositories.CrispShortcutRepository;
import im.crisp.app.database.repositories.CrispVisitorRepository;
import im.crisp.app.network.rest.CrispAPI;
import im.crisp.app.network.serial.body.CrispAPIShortcutBody;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskArticleData;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskLocaleData;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsCountData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsMapPinpointData;
import im.crisp.app.network.serial.reason.CrispAPIBatchReadReason;
import im.crisp.app.network.serial.reason.CrispAPIFilterReason;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskArticlesReason;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskLocalesReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsCountReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsListReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsMapPinpointReason;
import java.util.List;

/**
 * Coordinates REST, database and UI threads for admin, inbox, visitor and conversation data. Each
 * request starts on the REST thread. Results are persisted on the database thread. Listeners are
 * called on the UI thread, except where noted.
 */
public class CrispStore {

    /**
     * Page of the current visitors listing. It is 1 for a fresh list and is incremented for each
     * next page.
     */
    private int visitorsPage;
    /**
     * Page of the locales listing. It is reset to 1 when a fetch starts and is incremented on each
     * page that does not reach the end.
     */
    private int helpdeskLocalesPage;
    private final Context appContext;

    /* ADMIN */

    public final void createShortcut(String websiteId, CrispAPIShortcutBody body, ShortcutCreateListener shortcutCreateListener) {
        runOnRESTThread(() -> CrispAPI.createShortcut(this.appContext, websiteId, body, shortcutCreateListener));
    }

    /**
     * Called with the id the server assigned. The shortcut is built locally from the sent body, so
     * no refetch is needed before caching it.
     */
    public final void onShortcutCreated(String websiteId, String shortcutId, CrispAPIShortcutBody body, ShortcutCreateListener shortcutCreateListener) {
        CrispAPIShortcutData data = CrispAPIShortcutData.fromBody(shortcutId, body, websiteId);

        runOnDbThread(() -> {
            // A failed local insert is reported as a create error with reason 0, even though the
            // server call succeeded.
            if (CrispShortcutRepository.insert(data)) {
                runOnUIThread(() -> shortcutCreateListener.onShortcutCreated(data));
            } else {
                runOnUIThread(() -> shortcutCreateListener.onShortcutCreateError(new CrispAPIShortcutCreateReason(0)));
            }
        });
    }

    public final void onShortcutCreateError(CrispAPIShortcutCreateReason reason, ShortcutCreateListener shortcutCreateListener) {
        // When the authentication handler consumes the error, the listener is never called. The
        // same applies to every on*Error method below.
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> shortcutCreateListener.onShortcutCreateError(reason));
    }

    public final void updateShortcut(CrispAPIShortcutData data, ShortcutUpdateListener shortcutUpdateListener) {
        runOnRESTThread(() -> CrispAPI.updateShortcut(this.appContext, data, shortcutUpdateListener));
    }

    public final void onShortcutUpdated(CrispAPIShortcutData data, ShortcutUpdateListener shortcutUpdateListener) {
        runOnDbThread(() -> {
            // The update path writes through insert, so the cached row is replaced by the updated
            // data.
            if (CrispShortcutRepository.insert(data)) {
                runOnUIThread(() -> shortcutUpdateListener.onShortcutUpdated(data));
            } else {
                runOnUIThread(() -> shortcutUpdateListener.onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0)));
            }
        });
    }

    public final void onShortcutUpdateError(CrispAPIShortcutUpdateReason reason, ShortcutUpdateListener shortcutUpdateListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> shortcutUpdateListener.onShortcutUpdateError(reason));
    }

    public final void deleteShortcut(CrispAPIShortcutData data, ShortcutDeleteListener shortcutDeleteListener) {
        runOnRESTThread(() -> CrispAPI.deleteShortcut(this.appContext, data, shortcutDeleteListener));
    }

    public final void onShortcutDeleted(CrispAPIShortcutData data, ShortcutDeleteListener shortcutDeleteListener) {
        runOnDbThread(() -> {
            // A failed local removal is reported as a delete error, even though the server already
            // deleted the shortcut.
            if (CrispShortcutRepository.remove(data)) {
                runOnUIThread(() -> shortcutDeleteListener.onShortcutsDeleted(data));
            } else {
                runOnUIThread(() -> shortcutDeleteListener.onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0)));
            }
        });
    }

    public final void onShortcutDeleteError(CrispAPIShortcutDeleteReason reason, ShortcutDeleteListener shortcutDeleteListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> shortcutDeleteListener.onShortcutDeleteError(reason));
    }

    /**
     * The listener can be called twice: first with cached locales, then again once the fetch
     * completes.
     */
    public final void getHelpdeskLocales(String websiteId, HelpdeskLocalesListener helpdeskLocalesListener) {
        List<String> locales = CrispAPIHelpdeskLocaleData.getLocales(websiteId);

        if (locales != null) {
            // We have some data, give it asap to listener
            runOnUIThread(() -> helpdeskLocalesListener.onHelpdeskLocalesListed(locales));
        }

        // A fetch happens when nothing is cached or when the cache is marked stale.
        if (locales == null || CrispAPIHelpdeskLocaleData.mustBeFetched(websiteId)) {
            // We must also fetch new data
            runOnRESTThread(() -> {
                // The page counter is reset on the REST thread, so it happens before the first
                // page request is issued.
                helpdeskLocalesPage = 1;
                fetchHelpdeskLocales(websiteId, 1, helpdeskLocalesListener);
            });
        }
    }

    private void fetchHelpdeskLocales(String websiteId, int page, HelpdeskLocalesListener helpdeskLocalesListener) {
        CrispAPI.helpdeskLocales(this.appContext, websiteId, page, helpdeskLocalesListener);
    }

    public final void onHelpdeskLocalesListed(String websiteId, List<CrispAPIHelpdeskLocaleData> locales, boolean endReached, HelpdeskLocalesListener helpdeskLocalesListener) {
        // The first page replaces the cached locales and later pages append to them. Example:
        // pages 1, 2 and 3 give set, add, add.
        if (this.helpdeskLocalesPage == 1) {
            // This is the first query
            CrispAPIHelpdeskLocaleData.setLocales(websiteId, locales);
        } else {
            CrispAPIHelpdeskLocaleData.addLocales(websiteId, locales);
        }

        if (endReached) {
            // The cache is marked fresh only after the last page, so an interrupted multi-page
            // fetch is fetched again next time.
            CrispAPIHelpdeskLocaleData.setFetched(websiteId);

            final List<String> locale = CrispAPIHelpdeskLocaleData.getLocales(websiteId);

            runOnUIThread(() -> {
                if (locale != null) {
                    helpdeskLocalesListener.onHelpdeskLocalesListed(locale);
                } else {
                    helpdeskLocalesListener.onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0));
                }
            });
        } else {
            // The counter is incremented before the request, so it already holds the requested
            // page when the response arrives.
            fetchHelpdeskLocales(websiteId, ++this.helpdeskLocalesPage, helpdeskLocalesListener);
        }
    }

    public final void onHelpdeskLocalesError(CrispAPIHelpdeskLocalesReason reason, HelpdeskLocalesListener helpdeskLocalesListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> helpdeskLocalesListener.onHelpdeskLocalesError(reason));
    }

    /**
     * The article table is cleared only on the first query made through this instance, so earlier
     * cached rows are not served.
     */
    private boolean firstHelpdeskArticlesQuery = true;

    public final void getHelpdeskArticles(String websiteId, String locale, String query, HelpdeskArticlesListener helpdeskArticlesListener) {
        runOnDbThread(() -> {
            if (firstHelpdeskArticlesQuery) {
                firstHelpdeskArticlesQuery = false;
                CrispHelpdeskArticleRepository.clearRepository();
            }

            // The database lookup runs after the one-time clear, so the first query always finds
            // nothing and falls through to a fetch.
            List<CrispAPIHelpdeskArticleData> articles  = CrispHelpdeskArticleRepository.get(websiteId, locale, query);

            if (articles != null) {
                // We have some data from DB, give it asap to listener
                runOnUIThread(() -> helpdeskArticlesListener.onHelpdeskArticlesListed(articles));
            }

            // A fetch happens when nothing is cached or when the cached result for this website,
            // locale and query is stale.
            if (articles == null || CrispAPIHelpdeskArticleData.mustBeFetched(websiteId, locale, query)) {
                // We also must fetch new data
                runOnRESTThread(() -> CrispAPI.helpdeskArticles(appContext, websiteId, locale, query, helpdeskArticlesListener));
            }

        });
    }

    public final void onHelpdeskArticlesListed(String websiteId, String locale, String query, List<CrispAPIHelpdeskArticleData> articles, HelpdeskArticlesListener helpdeskArticlesListener) {
        // The in-memory data is updated before the rows are written on the database thread.
        CrispAPIHelpdeskArticleData.update(websiteId, locale, articles);

        runOnDbThread(() -> {
            // The write counts as successful only when every article was inserted. A partial
            // insert reports reason 0 and leaves the query stale.
            if (CrispHelpdeskArticleRepository.insertAll(articles) == articles.size()) {
                CrispAPIHelpdeskArticleData.setFetched(websiteId, locale, query);
                // The listener receives a re-read from the database, not the raw response list.
                List<CrispAPIHelpdeskArticleData> helpDeskArticles = CrispHelpdeskArticleRepository.get(websiteId, locale, query);

                runOnUIThread(() -> {
                    if (helpDeskArticles != null) {
                        helpdeskArticlesListener.onHelpdeskArticlesListed(helpDeskArticles);
                    } else {
                        helpdeskArticlesListener.onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0));
                    }
                });
            } else {
                runOnUIThread(() -> helpdeskArticlesListener.onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0)));
            }
        });
    }

    public final void onHelpdeskArticlesError(CrispAPIHelpdeskArticlesReason reason, HelpdeskArticlesListener helpdeskArticlesListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> helpdeskArticlesListener.onHelpdeskArticlesError(reason));
    }

    /* INBOX */

    public interface SelectedFilterListener {
        void onFilterSelected(CrispAPICommonFilterData.Filter filter);
        void onFilterSelected(CrispAPIOtherFilterData otherFilter);
    }

    public final void getConversationFilter(String websiteId, SelectedFilterListener selectedFilterListener) {
        runOnDbThread(() -> {
            // A selected custom filter takes precedence over the common filter stored in
            // preferences.
            CrispAPIOtherFilterData otherFilter = CrispFilterRepository.getSelected(websiteId);

            if (otherFilter != null) {
                runOnUIThread(() -> selectedFilterListener.onFilterSelected(otherFilter));
            } else {
                CrispPreferences preferences = CrispPreferences.getInstance();
                CrispAPICommonFilterData.Filter commonFilter = preferences.getSelectedCommonFilter(websiteId);

                if (commonFilter != null) {
                    runOnUIThread(() -> selectedFilterListener.onFilterSelected(commonFilter));
                } else {
                    // With no selection stored, ALL is persisted as the default so later reads
                    // find it.
                    preferences.setSelectedCommonFilter(websiteId, CrispAPICommonFilterData.Filter.ALL);

                    runOnUIThread(() -> selectedFilterListener.onFilterSelected(CrispAPICommonFilterData.Filter.ALL));
                }
            }
        });
    }

    public final void selectFilter(String websiteId, CrispAPIOtherFilterData otherFilter, SelectedFilterListener selectedFilterListener) {
        runOnDbThread(() -> {
            CrispPreferences preferences = CrispPreferences.getInstance();

            // The common filter is cleared first so only one kind of filter stays selected.
            // Because of short-circuiting, the custom filter is selected only if clearing
            // succeeded. On any failure the listener is not called.
            if (preferences.setSelectedCommonFilter(websiteId, null) && CrispFilterRepository.select(websiteId, otherFilter.getFilterId())) {
                runOnUIThread(() -> selectedFilterListener.onFilterSelected(otherFilter));
            }
        });
    }

    public final void selectFilter(String websiteId, CrispAPICommonFilterData.Filter commonFilter, SelectedFilterListener selectedFilterListener) {
        runOnDbThread(() -> {
            // All custom filters are unselected before the common filter is stored, so the two
            // kinds never both read as selected.
            if (CrispFilterRepository.unselectAll(websiteId)) {
                CrispPreferences preferences = CrispPreferences.getInstance();
                if (preferences.setSelectedCommonFilter(websiteId, commonFilter)) {
                    runOnUIThread(() -> selectedFilterListener.onFilterSelected(commonFilter));
                }
            }
        });
    }

    public interface AssignedFilterListener {
        void onFilterSelected(boolean unassigned);
        void onFilterSelected(CrispAPIOperatorData operator);
    }

    /**
     * An assigned operator stored for the website takes precedence over the unassigned flag.
     */
    public final void getAssignedFilter(String websiteId, AssignedFilterListener assignedFilterListener) {
        CrispPreferences preferences = CrispPreferences.getInstance();

        String filteredUserId = preferences.getAssignedOperatorFilter(websiteId);

        if (filteredUserId != null) {
            runOnDbThread(() -> {
                CrispAPIOperatorData operator = CrispOperatorRepository.get(filteredUserId);

                if (operator != null) {
                    runOnUIThread(() -> assignedFilterListener.onFilterSelected(operator));
                } else {
                    // When the stored operator is no longer cached, the unassigned flag is reset
                    // to false and reported.
                    preferences.setUnassignedFilter(websiteId, false);
                    runOnUIThread(() -> assignedFilterListener.onFilterSelected(false));
                }
            });
        } else {
            boolean unassigned = preferences.getUnassignedFilter(websiteId);
            // This branch calls the listener directly on the caller's thread, not through the UI
            // thread.
            assignedFilterListener.onFilterSelected(unassigned);
        }
    }

    public final void selectFilter(String websiteId, String userId, AssignedFilterListener assignedFilterListener) {
        runOnDbThread(() -> {
            CrispAPIOperatorData operator = CrispOperatorRepository.get(userId);

            // A cached operator avoids a network round trip.
            if (operator != null) {
                // Operator is cached, use it
                selectFilter(websiteId, operator, assignedFilterListener);
            } else {
                // Operator is unknown, fetch it
                runOnRESTThread(() -> CrispAPI.operator(this.appContext, websiteId, userId, new OperatorListener() {
                    @Override
                    public void onOperatorResolved(CrispAPIOperatorData operator) {
                        // The timestamp is set before insert, so the cached row records when it
                        // was resolved.
                        operator.setTimestamp();

                        runOnDbThread(() -> {
                            if (CrispOperatorRepository.insert(operator)) {
                                selectFilter(websiteId, operator, assignedFilterListener);
                            }
                        });
                    }

                    // On error the listener receives no callback and the filter stays unchanged.
                    @Override
                    public void onOperatorError(CrispAPIOperatorReason reason) {}
                }));
            }
        });
    }

    /**
     * Runs on the database thread. The listener is called only if the operator id was stored.
     */
    private void selectFilter(String websiteId, CrispAPIOperatorData operator, AssignedFilterListener assignedFilterListener) {
        CrispPreferences preferences = CrispPreferences.getInstance();
        if (preferences.setAssignedOperatorFilter(websiteId, operator.getUserId())) {
            runOnUIThread(() -> assignedFilterListener.onFilterSelected(operator));
        }
    }

    /**
     * The listener is called only when the preference write succeeds.
     */
    public final void selectFilter(String websiteId, boolean unassigned, AssignedFilterListener assignedFilterListener) {
        runOnDbThread(() -> {
            CrispPreferences preferences = CrispPreferences.getInstance();
            if (preferences.setUnassignedFilter(websiteId, unassigned)) {
                runOnUIThread(() -> assignedFilterListener.onFilterSelected(unassigned));
            }
        });
    }

    public interface FiltersListener {
        void onFiltersListed(List<CrispAPIOtherFilterData> filters, boolean fresh, boolean endReached);
        void onFiltersError(CrispAPIFilterReason reason);
        void onNextFiltersListed(List<CrispAPIOtherFilterData> filters, boolean fresh, boolean endReached);
    }

    /**
     * Page of the conversation filters listing. It starts at 1.
     */
    private int filtersPage = 1;

    public final void getConversationFilters(String websiteId, FiltersListener filtersListener) {
        runOnDbThread(() -> {
            // The page is reset on the database thread. The REST request below reads the field
            // when it runs, not when it is queued.
            filtersPage = 1;

            List<CrispAPIOtherFilterData> filters = CrispFilterRepository.getConversationPage(websiteId, filtersPage);
            if (filters != null) {
                // Cached rows are reported as not fresh. Fewer than 20 rows on a page is taken as
                // the end. Example: 12 cached rows gives endReached true.
                runOnUIThread(() -> filtersListener.onFiltersListed(filters, false, filters.size() < 20));
            }

            // The server is always queried, even when cached rows were delivered, so the listener
            // gets a second, fresh result.
            runOnRESTThread(() -> CrispAPI.conversationFilters(this.appContext, websiteId, this.filtersPage, filtersListener));
        });
    }

    public final void getNextConversationFilters(String websiteId, FiltersListener filtersListener) {
        runOnDbThread(() -> {
            // The page is incremented before the cache is read, so both the cache read and the
            // request use the next page.
            List<CrispAPIOtherFilterData> filters = CrispFilterRepository.getConversationPage(websiteId, ++filtersPage);
            if (filters != null) {
                runOnUIThread(() -> filtersListener.onNextFiltersListed(filters, false, filters.size() < 20));
            }

            runOnRESTThread(() -> CrispAPI.conversationFilters(appContext, websiteId, filtersPage, filtersListener));
        });
    }

    public final void onConversationFiltersListed(List<CrispAPIOtherFilterData> filters, String websiteId, FiltersListener filtersListener, boolean endReached) {
        // Each filter is tagged with the website before storage so that per-website queries find
        // it.
        CrispAPIOtherFilterData.setWebsiteID(websiteId, filters);

        runOnDbThread(() -> {
            // A partial insert is reported as an error and the fetched filters are not delivered.
            if (CrispFilterRepository.insertAll(filters) == filters.size()) {
                runOnUIThread(() -> {
                    // The page is read when the UI callback runs. Page 1 maps to the first-list
                    // callback and any later page maps to the next-page callback.
                    if (this.filtersPage == 1) {
                        filtersListener.onFiltersListed(filters, true, endReached);
                    } else {
                        filtersListener.onNextFiltersListed(filters, true, endReached);
                    }
                });
            } else {
                runOnUIThread(() -> filtersListener.onFiltersError(new CrispAPIFilterReason(0)));
            }
        });
    }

    public final void onConversationFiltersError(CrispAPIFilterReason reason, FiltersListener filtersListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> filtersListener.onFiltersError(reason));
    }

    public interface SearchQueryListener {
        void onSearchQuerySet(String searchQuery);
    }

    /**
     * Reads preferences on the caller's thread and calls the listener directly.
     */
    public final void getSearchQuery(String websiteId, SearchQueryListener searchQueryListener) {
        CrispPreferences preferences = CrispPreferences.getInstance();

        String searchQuery = preferences.getSearchQuery(websiteId);
        searchQueryListener.onSearchQuerySet(searchQuery);
    }

    public final void setSearchQuery(String websiteId, String searchQuery, SearchQueryListener searchQueryListener) {
        runOnDbThread(() -> {
            CrispPreferences preferences = CrispPreferences.getInstance();
            // The listener is notified only when the query was persisted.
            if (preferences.setSearchQuery(websiteId, searchQuery)) {
                runOnUIThread(() -> searchQueryListener.onSearchQuerySet(searchQuery));
            }
        });
    }

    /* VISITOR */

    public interface VisitorsCountListener {
        void onVisitorsCounted(CrispAPIVisitorsCountData count);
        void onVisitorsCountError(CrispAPIVisitorsCountReason reason);
    }

    public final void countVisitors(String websiteId, VisitorsCountListener listener) {
        runOnRESTThread(() -> CrispAPI.countVisitors(this.appContext, websiteId, listener));
    }

    /**
     * Counts are not stored. They go straight to the listener.
     */
    public final void onVisitorsCounted(CrispAPIVisitorsCountData count, VisitorsCountListener listener) {
        runOnUIThread(() -> listener.onVisitorsCounted(count));
    }

    public final void onVisitorsCountError(CrispAPIVisitorsCountReason reason, VisitorsCountListener listener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> listener.onVisitorsCountError(reason));
    }

    public interface VisitorsListener {
        void onVisitorsListed(List<CrispAPIVisitorData> visitors, boolean fresh, boolean endReached);
        void onVisitorsError(CrispAPIVisitorsListReason reason);
        void onNextVisitorsListed(List<CrispAPIVisitorData> visitors, boolean fresh, boolean endReached);
    }

    public final void getVisitors(String websiteId, VisitorsListener listener) {
        runOnRESTThread(() -> {
            // The page is reset on the REST thread, so the request always asks for page 1.
            this.visitorsPage = 1;
            CrispAPI.visitors(this.appContext, websiteId, this.visitorsPage, listener);
        });
    }

    public final void getNextVisitors(String websiteId, VisitorsListener listener) {
        // The page is incremented on the REST thread before the request, so responses see the page
        // just requested.
        runOnRESTThread(() -> CrispAPI.visitors(this.appContext, websiteId, ++this.visitorsPage, listener));
    }

    public final void onVisitorsListed(String websiteId, List<CrispAPIVisitorData> visitors, VisitorsListener listener, boolean endReached) {
        // Captured before the database hop, so a later page change cannot alter whether this batch
        // clears or how it is reported.
        boolean clear = this.visitorsPage == 1;

        for (CrispAPIVisitorData visitor : visitors) {
            // Each visitor is tagged with the website before insertion.
            visitor.setWebsiteId(websiteId);
        }

        runOnDbThread(() -> {
            if (clear) {
                // A first page replaces all cached visitors for the website. Later pages append.
                CrispVisitorRepository.clear(websiteId);
            }

            // Any row that fails to insert turns the whole batch into an error with reason 0.
            if (CrispVisitorRepository.insertAll(visitors) == visitors.size()) {
                runOnUIThread(() -> {
                    if (clear) {
                        listener.onVisitorsListed(visitors, true, endReached);
                    } else {
                        listener.onNextVisitorsListed(visitors, true, endReached);
                    }
                });
            } else {
                runOnUIThread(() -> listener.onVisitorsError(new CrispAPIVisitorsListReason(0)));
            }
        });
    }

    public final void onVisitorsError(CrispAPIVisitorsListReason reason, VisitorsListener listener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> listener.onVisitorsError(reason));
    }

    public interface VisitorsPinpointListener {
        void onVisitorsPinpointMapped(List<CrispAPIVisitorsMapPinpointData> pinpoints, boolean hasMore);
        void onVisitorsPinpointError(CrispAPIVisitorsMapPinpointReason reason);
    }

    public final void pinpointVisitors(String websiteId, VisitorsPinpointListener listener) {
        runOnRESTThread(() -> CrispAPI.pinpointVisitors(this.appContext, websiteId, listener));
    }

    public final void pinpointVisitors(String websiteId, Float lowerLatitude, Float lowerLon, Float upperLatitude, VisitorsPinpointListener listener) {
        runOnRESTThread(() -> CrispAPI.pinpointVisitors(this.appContext, websiteId, lowerLatitude, lowerLon, upperLatitude, listener));
    }

    /**
     * The pinpoints are prepared before delivery and are never written to the database.
     */
    public final void onVisitorsPinpointMapped(List<CrispAPIVisitorsMapPinpointData> visitors, boolean hasMore, VisitorsPinpointListener listener) {
        CrispAPIVisitorsMapPinpointData.initData(visitors);

        runOnUIThread(() -> listener.onVisitorsPinpointMapped(visitors, hasMore));
    }

    public final void onVisitorsPinpointError(CrispAPIVisitorsMapPinpointReason reason, VisitorsPinpointListener listener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> listener.onVisitorsPinpointError(reason));
    }

    /* Conversations */

    public interface BatchReadListener {
        void onBatchRead(List<String> sessionIds);
        void onBatchReadError(CrispAPIBatchReadReason reason);
    }

    public final void markAllConversationsAsRead(String websiteId, BatchReadListener listener) {
        // Passes null in place of a session list.
        markConversationsAsRead(websiteId, null, listener);
    }

    public final void markConversationsAsRead(String websiteId, List<String> sessionIds, BatchReadListener listener) {
        runOnRESTThread(() -> CrispAPI.markConversationsAsRead(appContext, websiteId, sessionIds, listener));
    }

    public final void onBatchRead(String websiteId, List<String> sessionIds, BatchReadListener listener) {
        runOnDbThread(() -> {
            // Local messages are marked read only after the server confirmed the batch.
            if (CrispMessageRepository.markMessagesAsRead(websiteId, sessionIds)) {
                // The listener is posted first. Notification cancellation then runs on the
                // database thread and only on success.
                runOnUIThread(() -> listener.onBatchRead(sessionIds));

                // Try to remove notifications associated with those sessions
                CrispNotificationService.cancelNotificationForSessions(appContext, sessionIds);
            } else {
                runOnUIThread(() -> listener.onBatchReadError(new CrispAPIBatchReadReason(0)));
            }
        });
    }

    public interface ShortcutCreateListener {
        void onShortcutCreated(CrispAPIShortcutData data);
        void onShortcutCreateError(CrispAPIShortcutCreateReason reason);
    }

    public interface ShortcutUpdateListener {
        void onShortcutUpdated(CrispAPIShortcutData data);
        void onShortcutUpdateError(CrispAPIShortcutUpdateReason reason);
    }

    public interface ShortcutDeleteListener {
        void onShortcutsDeleted(CrispAPIShortcutData data);
        void onShortcutDeleteError(CrispAPIShortcutDeleteReason reason);
    }

    public interface OperatorListener {
        void onOperatorResolved(CrispAPIOperatorData operator);
        void onOperatorError(CrispAPIOperatorReason reason);
    }

    public interface HelpdeskArticlesListener {
        void onHelpdeskArticlesListed(List<CrispAPIHelpdeskArticleData> articles);
        void onHelpdeskArticlesError(CrispAPIHelpdeskArticlesReason reason);
    }

    public interface HelpdeskLocalesListener {
        void onHelpdeskLocalesListed(List<String> locales);
        void onHelpdeskLocalesError(CrispAPIHelpdeskLocalesReason reason);
    }
}
