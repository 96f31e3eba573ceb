/*
 * Server answer to a helpdesk article search: Gson fills the result list and the echoed search
 * block, and callers read the results and the query string. Each Result is Parcelable so it can
 * travel inside a Bundle or Intent. writeToParcel and the private Parcel constructor must keep the
 * same five-field order: category, excerpt, locale, slug, title; changing one side alone would
 * shift every later field.
 */
package im.crisp.client.internal.network.events.inbound;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

import java.util.Date;
import java.util.List;

public final class HelpdeskArticleSearchedEvent extends InboundEvent {

    public static final String EVENT_NAME = "helpdesk:article:searched";

    @SerializedName("id")
    private Date id;

    @SerializedName("results")
    private List<Result> results;

    @SerializedName("search")
    private Search search;

    private HelpdeskArticleSearchedEvent() {
        super.eventName = EVENT_NAME;
    }

    public List<Result> getResults() {
        return results;
    }

    /**
     * Reads the query echoed back in the search object; the payload must include that object,
     * since it is dereferenced without a check, unlike getResults which simply passes null
     * through.
     */
    public String getQuery() {
        return search.query;
    }

    private static final class Search {

        @SerializedName("limit")
        private int limit;

        @SerializedName("locale")
        private String locale;

        @SerializedName("query")
        private String query;
    }

    public static final class Result implements Parcelable {

        @SerializedName("category")
        private String category;

        @SerializedName("excerpt")
        private String excerpt;

        @SerializedName("locale")
        private String locale;

        @SerializedName("slug")
        private String slug;

        @SerializedName("title")
        private String title;

        /**
         * Android rebuilds Result objects through this public static field, which Parcelable
         * requires under exactly this name.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @NonNull
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @NonNull
            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        /**
         * Builds a result without an excerpt, which stays null.
         */
        public Result(String slug, String locale, String title, String category) {
            this.slug = slug;
            this.locale = locale;
            this.title = title;
            this.category = category;
        }

        public String getSlug() {
            return slug;
        }

        public String getLocale() {
            return locale;
        }

        public String getCategory() {
            return category;
        }

        public String getTitle() {
            return title;
        }

        public String getExcerpt() {
            return excerpt;
        }

        /**
         * Reads in the order writeToParcel writes. A null locale becomes "en" and a null slug
         * becomes an empty string, so after a round trip those two are never null, while category,
         * excerpt and title may still be.
         */
        private Result(@NonNull Parcel in) {
            category = in.readString();
            excerpt = in.readString();

            String readString = in.readString();
            locale = readString == null ? "en" : readString;

            readString = in.readString();
            slug = readString == null ? "" : readString;

            title = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(category);
            dest.writeString(excerpt);
            dest.writeString(locale);
            dest.writeString(slug);
            dest.writeString(title);
        }

        /**
         * 0 declares that the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
