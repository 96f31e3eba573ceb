/*
 * Stores helpdesk articles in Nitrite and returns the most visited visible articles for a website
 * and locale, optionally narrowed by a title text search. Like the other repositories, it keeps
 * one static repository handle that getRepository reopens through CrispDatabase when it is null,
 * closed or dropped. insertAll upserts the given list as is, while get builds an AND filter, sorts
 * by visits, caps the result count and flags the first result as selected.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskArticleData;
import im.crisp.app.utils.ListUtils;

import java.util.List;

import org.dizitart.no2.FindOptions;
import org.dizitart.no2.Nitrite;
import org.dizitart.no2.SortOrder;
import org.dizitart.no2.objects.ObjectFilter;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;

public final class CrispHelpdeskArticleRepository {

    private static ObjectRepository<CrispAPIHelpdeskArticleData> repository = null;

    private static ObjectRepository<CrispAPIHelpdeskArticleData> getRepository() {
        if (repository == null || repository.isClosed() || repository.isDropped()) {
            final Nitrite db = CrispDatabase.getInstance().open();
            repository = db != null ? db.getRepository(CrispAPIHelpdeskArticleData.class) : null;
        }
        return repository;
    }

    public static long size() {
        final ObjectRepository<CrispAPIHelpdeskArticleData> repository = CrispHelpdeskArticleRepository.getRepository();
        if (repository == null) {
            return 0L;
        }

        return repository.size();
    }

    public static void clearRepository() {
        final ObjectRepository<CrispAPIHelpdeskArticleData> repository = CrispHelpdeskArticleRepository.getRepository();
        if (repository == null) {
            return;
        }

        repository.drop();
    }

    /**
     * @param filters Articles list to insert or update.
     * @return {@code -1} if failed, the total number of affected articles otherwise.
     */
    public static int insertAll(@NonNull final List<CrispAPIHelpdeskArticleData> filters) {
        final ObjectRepository<CrispAPIHelpdeskArticleData> repository = CrispHelpdeskArticleRepository.getRepository();
        // Writes the list exactly as given, with no empty check, no de-duplication and no merge of
        // stored fields; -1 means the repository could not be obtained.
        return repository != null ? CrispDatabase.insertAllOrUpdate(repository, filters) : -1;
    }

    public static @Nullable
    List<CrispAPIHelpdeskArticleData> get(@NonNull final String websiteId, @NonNull final String locale, @Nullable final String filterText) {
        ObjectFilter andFilter, websiteIdFilter, localeFilter, visibilityFilter, titleFilter;

        websiteIdFilter = ObjectFilters.eq("websiteId", websiteId);
        localeFilter = ObjectFilters.eq("locale", locale);
        visibilityFilter = ObjectFilters.eq("visibility", CrispAPIHelpdeskArticleData.Visibility.VISIBLE.getValue());


        // Sorts all visible articles for given website ID and locale according to their popularity;
        // The most popular article is in first position
        String titleFilterPattern = null;
        // A null or empty filterText adds no title condition, so every visible article of the
        // website and locale qualifies.
        if (filterText != null && !filterText.isEmpty()) {
            // Wraps the text in wildcards for Nitrite's text filter. Example: "reset" becomes
            // "*reset*", which matches titles containing it.
            titleFilterPattern = "*" + filterText + "*";
        }
        titleFilter = null;
        if (titleFilterPattern != null) {
            titleFilter = ObjectFilters.text("title", titleFilterPattern);
        }
        andFilter = titleFilter != null ? ObjectFilters.and(
                websiteIdFilter, localeFilter, visibilityFilter, titleFilter
        ) : ObjectFilters.and(
                websiteIdFilter, localeFilter, visibilityFilter
        );

        // Most visited first, taking at most LIMIT_HELPDESK_ARTICLES results from offset 0.
        FindOptions findOptions = FindOptions
                .sort("visits", SortOrder.Descending)
                .thenLimit(
                        0,
                        CrispDatabase.LIMIT_HELPDESK_ARTICLES
                );


        final ObjectRepository<CrispAPIHelpdeskArticleData> repository = CrispHelpdeskArticleRepository.getRepository();
        // Remains null when the database cannot be opened, so callers receive null instead of an
        // empty list.
        List<CrispAPIHelpdeskArticleData> rawArticles = null;
        if (repository != null) {
            rawArticles = ListUtils.removeNulls(
                    repository.find(andFilter, findOptions
                    ).toList()
            );
        }

        // Automatically selects and returns the most popular article if list is not empty
        if (rawArticles != null && !rawArticles.isEmpty()) {
            // Marks the most visited article as selected on the returned object only; nothing is
            // written back to the database.
            rawArticles.get(0).setSelected(true);
        }

        return rawArticles;
    }

}
