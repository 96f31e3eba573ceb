/*
 * Represents one helpdesk article as Gson decodes it from the API and as it is stored in a Nitrite
 * collection, converting between the two through write and read with explicit document keys.
 * Because websiteId and locale are transient, Gson leaves them unset, so update stamps them on
 * fetched articles before they are written, where they become indexed fields alongside title,
 * visibility and visits. A static list of CacheEntry records limits refetching of each website,
 * locale and query triple to once per ten minutes. HelpdeskArticleDiff and the nested category
 * diff drive RecyclerView updates with additive bit-flag payloads.
 */
package im.crisp.app.network.serial.data.helpdesk;

import android.annotation.SuppressLint;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIData;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.IndexType;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;
import org.dizitart.no2.objects.Index;
import org.dizitart.no2.objects.Indices;

/**
 * Title gets a full-text index for searching; the other indexed keys are the same constants write
 * uses as document keys, so renaming a constant changes the stored key and its index together.
 */
@Indices(
        value = {
                @Index(
                        value = CrispAPIHelpdeskArticleData.TITLE_KEY,
                        type = IndexType.Fulltext
                ),
                @Index(
                        value = CrispAPIHelpdeskArticleData.VISIBILITY_KEY,
                        type = IndexType.NonUnique
                ),
                @Index(
                        value = CrispAPIHelpdeskArticleData.VISITS_KEY,
                        type = IndexType.NonUnique
                ),
                @Index(
                        value = CrispAPIHelpdeskArticleData.WEBSITE_ID_KEY,
                        type = IndexType.NonUnique
                ),
                @Index(
                        value = CrispAPIHelpdeskArticleData.LOCALE_KEY,
                        type = IndexType.NonUnique
                )
        }
)
public final class CrispAPIHelpdeskArticleData extends CrispAPIData {
    /*** Constants ***/
    // Nitrite keys
    private static final String ARTICLE_ID_NITRITE_KEY = "articleId";
    public static final String TITLE_KEY = "title";
    private static final String STATUS_KEY = "status";
    public static final String VISIBILITY_KEY = "visibility"; // Use for indexing
    public static final String VISITS_KEY = "visits"; // Use for indexing
    private static final String ORDER_KEY = "order";
    private static final String URL_KEY = "url";
    private static final String CATEGORY_KEY = "category";
    private static final String CREATED_AT_NITRITE_KEY = "createdAt";
    private static final String UPDATED_AT_NITRITE_KEY = "updatedAt";
    private static final String PUBLISHED_AT_NITRITE_KEY = "publishedAt";
    public static final String WEBSITE_ID_KEY = "websiteId"; // Use for indexing
    public static final String LOCALE_KEY = "locale"; // Use for indexing
    // Retrofit keys
    private static final String ARTICLE_ID_RETROFIT_KEY = "article_id";
    private static final String CREATED_AT_RETROFIT_KEY = "created_at";
    private static final String UPDATED_AT_RETROFIT_KEY = "updated_at";
    private static final String PUBLISHED_AT_RETROFIT_KEY = "published_at";
    // Implementation constants
    private static ArrayList<CacheEntry> sQueryCache = new ArrayList<>();

    // Records when a website, locale and query combination was last marked; equals and hashCode
    // use only those three strings and ignore timestamp, so indexOf finds an entry whatever its
    // age.
    private static final class CacheEntry {
        /**
         * 10 * 60 * 1000 = 600000 ms; an entry younger than this counts as fresh.
         */
        private static final long TIMEOUT = 10 * 60 * 1000; // 10 minutes

        private final String websiteId;
        private final String locale;
        private final String query;
        private final long timestamp;

        public CacheEntry(@NonNull String websiteId, @NonNull String locale, @NonNull String query) {
            super();
            this.websiteId = websiteId;
            this.locale = locale;
            this.query = query;
            // The timestamp is taken at construction, so replacing a list entry with a newly built
            // one resets its age.
            this.timestamp = (new Date()).getTime();
        }

        /**
         * True only once strictly more than TIMEOUT has elapsed, e.g. stamped at t=0 it returns
         * false at t=600000 and true at t=600001.
         */
        private boolean mustBeFetched() {
            return (new Date().getTime()) - this.timestamp > TIMEOUT;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CacheEntry other = (CacheEntry) o;
            // query goes through Objects.equals, while websiteId and locale are compared with
            // equals, relying on the constructor's NonNull inputs.
            return this.websiteId.equals(other.websiteId) && this.locale.equals(other.locale) && Objects.equals(this.query, other.query);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.websiteId, this.locale, this.query);
        }
    }

    /*** Mappings ***/
    @Nullable
    @SerializedName(ARTICLE_ID_RETROFIT_KEY)
    @Id
    private String articleId;
    @Nullable
    private String title;
    @Nullable
    private Status status;
    @Nullable
    private Visibility visibility;
    private long visits;
    private long order;
    @Nullable
    private String url;
    @Nullable
    private Category category;
    @Nullable
    @SerializedName(CREATED_AT_RETROFIT_KEY)
    private Date createdAt;
    @Nullable
    @SerializedName(UPDATED_AT_RETROFIT_KEY)
    private Date updatedAt;
    @Nullable
    @SerializedName(PUBLISHED_AT_RETROFIT_KEY)
    private Date publishedAt;
    // Transient keeps Gson from filling this from the payload; update sets it and write persists
    // it, so stored articles can be filtered by website.
    @Nullable
    private transient String websiteId;
    @Nullable
    private transient String locale;
    // The next property indicates whether an article is currently selected on the UI
    private transient boolean selected;

    // Mutates each article in place with the website and locale it was fetched for; run this
    // before writing the articles, otherwise the indexed websiteId and locale keys are stored as
    // null.
    public static void update(@NonNull String websiteId, @NonNull String locale, @NonNull List<CrispAPIHelpdeskArticleData> newArticles) {
        for (CrispAPIHelpdeskArticleData article : newArticles) {
            article.websiteId = websiteId;
            article.locale = locale;
        }
    }

    @Nullable
    public String getTitle() {
        return this.title;
    }

    @Nullable
    public String getUrl() {
        return this.url;
    }

    // Joins title and url with an em dash, e.g. title "Billing" and url "u" give "Billing — u".
    @NonNull
    public String toText() {
        return this.title + " \u2014 " + this.url;
    }

    // NOTE: The next property indicates whether an article is currently selected on the UI
    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // Returns the default color in three cases: no category, a category without a color, or a
    // color string that Color.parseColor rejects with IllegalArgumentException.
    public int getCategoryColor() {
        if (this.category == null) {
            return Color.parseColor(Category.COLOR_VALUE_DEFAULT);
        }
        String color = this.category.color != null ? this.category.color : Category.COLOR_VALUE_DEFAULT;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(Category.COLOR_VALUE_DEFAULT);
        }
    }

    @NonNull
    public String getCategoryName() {
        // The default name applies only when the category object itself is absent; otherwise the
        // category's stored name is returned as is.
        return this.category != null ? this.category.name : Category.NAME_VALUE_DEFAULT;
    }

    @NonNull
    @Override
    public Document write(@NonNull NitriteMapper mapper) {
        // Starts from the base class document, so the fields it writes are kept and this method
        // only adds the article keys.
        Document document = super.write(mapper);
        // Write Nitrite keys
        document.put(ARTICLE_ID_NITRITE_KEY, this.articleId);
        document.put(TITLE_KEY, this.title);
        // status is null-checked here, like visibility on the next line.
        document.put(STATUS_KEY, this.status != null ? this.status.getValue() : null);
        document.put(VISIBILITY_KEY, this.visibility != null ? this.visibility.getValue() : null);
        document.put(VISITS_KEY, this.visits);
        document.put(ORDER_KEY, this.order);
        document.put(URL_KEY, this.url);
        // The category is stored as a nested Document from Category.write, which read turns back
        // into a Category.
        document.put(CATEGORY_KEY, this.category != null ? this.category.write(mapper) : null);
        document.put(CREATED_AT_NITRITE_KEY, this.createdAt);
        document.put(UPDATED_AT_NITRITE_KEY, this.updatedAt);
        document.put(PUBLISHED_AT_NITRITE_KEY, this.publishedAt);
        // These transient fields are still persisted because Nitrite storage goes through this
        // explicit mapping.
        document.put(WEBSITE_ID_KEY, this.websiteId);
        document.put(LOCALE_KEY, this.locale);

        return document;
    }

    @Override
    public void read(@NonNull NitriteMapper mapper, @Nullable Document document) {
        // The base read runs first even for a null document; with null, every article field keeps
        // its current value.
        super.read(mapper, document);

        if (document == null) {
            return;
        }
        // Read Nitrite keys
        this.articleId = document.get(ARTICLE_ID_NITRITE_KEY, String.class);
        this.title = document.get(TITLE_KEY, String.class);
        // Enums are written as their strings; the instanceof branch also accepts a document
        // holding the enum object itself, and a null or unrecognised string yields a null status
        // via fromValue.
        Object status = document.get(STATUS_KEY);
        this.status = status instanceof Status ? (Status) status : Status.fromValue((String) status);
        Object visibility = document.get(VISIBILITY_KEY);
        this.visibility = visibility instanceof Visibility ? (Visibility) visibility : Visibility.fromValue((String) visibility);
        // visits and order are written as long and read back as Long, then unboxed into the
        // primitive fields.
        this.visits = document.get(VISITS_KEY, Long.class);
        this.order = document.get(ORDER_KEY, Long.class);
        this.url = document.get(URL_KEY, String.class);
        // noinspection DataFlowIssue
        Document categoryDocument = document.get(CATEGORY_KEY, Document.class);
        // When the stored document has no category, the field is left as it was before read.
        if (categoryDocument != null) {
            this.category = new Category();
            this.category.read(mapper, categoryDocument);
        }
        this.createdAt = document.get(CREATED_AT_NITRITE_KEY, Date.class);
        this.updatedAt = document.get(UPDATED_AT_NITRITE_KEY, Date.class);
        this.publishedAt = document.get(PUBLISHED_AT_NITRITE_KEY, Date.class);
        this.websiteId = document.get(WEBSITE_ID_KEY, String.class);
        this.locale = document.get(LOCALE_KEY, String.class);
    }

    // Decides whether a search for this triple needs a network request. An unseen triple is
    // recorded with the current time and reported true, so a second call within ten minutes
    // returns false even if setFetched was never called; a known triple is due only once its entry
    // is older than TIMEOUT.
    public static boolean mustBeFetched(@NonNull String websiteId, @NonNull String locale, @NonNull String query) {
        CacheEntry entry = new CacheEntry(websiteId, locale, query);
        int position = sQueryCache.indexOf(entry);

        if (position == -1) {
            sQueryCache.add(entry);
            return true;
        } else {
            CacheEntry existingEntry = sQueryCache.get(position);
            return existingEntry.mustBeFetched();
        }
    }

    // Because CacheEntry equality ignores the timestamp, set swaps the old entry for a fresh one,
    // restarting the triple's ten-minute window; an unknown triple is simply added.
    public static void setFetched(@NonNull String websiteId, @NonNull String locale, @NonNull String query) {
        CacheEntry entry = new CacheEntry(websiteId, locale, query);
        int position = sQueryCache.indexOf(entry);

        if (position == -1) {
            sQueryCache.add(entry);
        } else {
            sQueryCache.set(position, entry);
        }
    }

    /*** Enumerations ***/
    private enum Status {
        @SerializedName("published")
        PUBLISHED("published"),
        @SerializedName("draft")
        DRAFT("draft");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Linear search over the constants by their wire string; a null or unrecognised value
         * returns null.
         */
        @Nullable
        private static Status fromValue(String value) {
            for (Status status : Status.values()) {
                if (status.getValue().equals(value)) {
                    return status;
                }
            }
            // Return null if no matching value is found
            return null;
        }

        public final String getValue() {
            return this.value;
        }
    }

    // Same string mapping as Status: SerializedName drives Gson decoding and getValue drives what
    // write stores in Nitrite.
    public enum Visibility {
        @SerializedName("visible")
        VISIBLE("visible"),
        @SerializedName("hidden")
        HIDDEN("hidden");

        private final String value;

        Visibility(String value) {
            this.value = value;
        }

        @Nullable
        private static Visibility fromValue(String value) {
            for (Visibility visibility : Visibility.values()) {
                if (visibility.getValue().equals(value)) {
                    return visibility;
                }
            }
            // Return null if no matching value is found
            return null;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /*** Classes ***/
    public static final class Category implements Mappable {
        // Constants
        // Nitrite keys
        private static final String CATEGORY_ID_NITRITE_KEY = "categoryId";
        private static final String NAME_KEY = "name";
        private static final String COLOR_KEY = "color";
        // Retrofit keys
        private static final String CATEGORY_ID_RETROFIT_KEY = "category_id";
        // Dedicated values
        private static final String COLOR_VALUE_DEFAULT = "#0079C4";
        private static final String NAME_VALUE_DEFAULT = "No category";

        /*** Mappings ***/
        @Nullable
        @SerializedName(CATEGORY_ID_RETROFIT_KEY)
        private String categoryId;
        @Nullable
        private String name;
        @Nullable
        private String color;

        /**
         * Builds a new document without base-class fields, unlike the article write; absent fields
         * are stored as null values.
         */
        @NonNull
        @Override
        public Document write(@NonNull NitriteMapper nitriteMapper) {
            Document document = new Document();
            // Write Nitrite keys
            document.put(CATEGORY_ID_NITRITE_KEY, this.categoryId);
            document.put(NAME_KEY, this.name);
            document.put(COLOR_KEY, this.color);

            return document;
        }

        /**
         * A null document leaves all three fields unchanged.
         */
        @Override
        public void read(@NonNull NitriteMapper nitriteMapper, @Nullable Document document) {
            if (document == null) {
                return;
            }
            // Read Nitrite keys
            this.categoryId = document.get(CATEGORY_ID_NITRITE_KEY, String.class);
            this.name = document.get(NAME_KEY, String.class);
            this.color = document.get(COLOR_KEY, String.class);
        }

        /*** Classes ***/
        public static final class HelpdeskArticleCategoryDiff extends DiffUtil.ItemCallback<Category> {
            /**
             * Flags are powers of two following the article flags 1 and 2, so article and category
             * changes can be summed into one int without overlapping.
             */
            public static final int UPDATE_CATEGORY_NAME = 4;
            public static final int UPDATE_CATEGORY_COLOR = 8;

            @Override
            public boolean areItemsTheSame(@NonNull Category oldItem, @NonNull Category newItem) {
                return Objects.equals(oldItem.categoryId, newItem.categoryId);
            }

            @Override
            public boolean areContentsTheSame(@NonNull Category oldItem, @NonNull Category newItem) {
                return Objects.equals(oldItem.name, newItem.name) &&
                       Objects.equals(oldItem.color, newItem.color);
            }

            @Nullable
            @Override
            public Object getChangePayload(@NonNull Category oldItem, @NonNull Category newItem) {
                // Adds the flag for each differing field, e.g. name and color both changed give 4
                // + 8 = 12; no change gives 0.
                int payload = 0;
                if (!Objects.equals(oldItem.name, newItem.name)) {
                    payload += UPDATE_CATEGORY_NAME;
                }
                if (!Objects.equals(oldItem.color, newItem.color)) {
                    payload += UPDATE_CATEGORY_COLOR;
                }

                return payload;
            }
        }
    }

    // Compares articles for list updates: identity by articleId, contents by title, url, selection
    // and category, and payloads as a sum of flags so a view holder can rebind only the changed
    // parts.
    public static final class HelpdeskArticleDiff extends DiffUtil.ItemCallback<CrispAPIHelpdeskArticleData> {
        // Dedicated payloads
        public static final int UPDATE_TITLE = 1;
        public static final int UPDATE_SELECTED = 2;

        /**
         * One shared instance is reused for every category comparison; it holds no state.
         */
        private static final Category.HelpdeskArticleCategoryDiff categoryDiff = new Category.HelpdeskArticleCategoryDiff();

        @Override
        public boolean areItemsTheSame(@NonNull CrispAPIHelpdeskArticleData oldItem, @NonNull CrispAPIHelpdeskArticleData newItem) {
            return Objects.equals(oldItem.articleId, newItem.articleId);
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(@NonNull CrispAPIHelpdeskArticleData oldItem, @NonNull CrispAPIHelpdeskArticleData newItem) {
            // Categories match only when both are null, or both are present with the same
            // categoryId, name and color; one null and one present counts as a change.
            return Objects.equals(oldItem.title, newItem.title) &&
                   Objects.equals(oldItem.url, newItem.url) &&
                   // Selected state
                   oldItem.selected == newItem.selected &&
                   (
                       (
                           oldItem.category != null &&
                           newItem.category != null &&
                           categoryDiff.areItemsTheSame(oldItem.category, newItem.category) &&
                           categoryDiff.areContentsTheSame(oldItem.category, newItem.category)
                       ) ||
                       (oldItem.category == null && newItem.category == null)
                   );
        }

        @Nullable
        @Override
        public Object getChangePayload(@NonNull CrispAPIHelpdeskArticleData oldItem, @NonNull CrispAPIHelpdeskArticleData newItem) {
            // Flags are summed, e.g. a changed title and toggled selection give 1 + 2 = 3.
            int payload = 0;
            if (!Objects.equals(oldItem.title, newItem.title)) {
                payload += UPDATE_TITLE;
            }
            if (oldItem.selected != newItem.selected) {
                payload += UPDATE_SELECTED;
            }
            // With both categories present and the same id, only the changed category fields are
            // added; differing ids count as name and color both changed, adding 12.
            if (oldItem.category != null && newItem.category != null) {
                if (categoryDiff.areItemsTheSame(oldItem.category, newItem.category)) {
                    if (!categoryDiff.areContentsTheSame(oldItem.category, newItem.category)) {
                        Integer categoryDiffPayload = (Integer) categoryDiff.getChangePayload(oldItem.category, newItem.category);
                        payload += categoryDiffPayload;
                    }
                } else {
                    payload += Category.HelpdeskArticleCategoryDiff.UPDATE_CATEGORY_NAME + Category.HelpdeskArticleCategoryDiff.UPDATE_CATEGORY_COLOR;
                }
            } else if (oldItem.category != null || newItem.category !=  null) {
                // A category added or removed sets both category flags, e.g. a new title plus a
                // newly assigned category gives 1 + 4 + 8 = 13.
                payload += Category.HelpdeskArticleCategoryDiff.UPDATE_CATEGORY_NAME + Category.HelpdeskArticleCategoryDiff.UPDATE_CATEGORY_COLOR;
            }

            return payload;
        }
    }
}
