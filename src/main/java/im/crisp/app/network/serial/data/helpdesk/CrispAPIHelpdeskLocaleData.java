/*
 * Models a helpdesk locale as received from the API and stored in Nitrite, and keeps two static
 * in-memory maps per website: the locale codes known for it and when its locales were last
 * fetched. mustBeFetched only reads the timestamp map, so a website stays due until setFetched
 * records a time, while setLocales and addLocales fill the code map from fetched locale objects.
 */
package im.crisp.app.network.serial.data.helpdesk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

public class CrispAPIHelpdeskLocaleData extends CrispAPIData {
    // Nitrite keys
    private static final String LOCALE_KEY = "locale";
    private static final String URL_KEY = "url";
    private static final String ARTICLES_KEY = "articles";
    private static final String CATEGORIES_KEY = "categories";
    private static final String LOCALE_ID_NITRITE_KEY = "localeId";
    // Retrofit keys
    private static final String LOCALE_ID_RETROFIT_KEY = "locale_id";
    // Implementation constants
    private static HashMap<String, List<String>> sLocalesForWebsite = new HashMap<>(1);
    private static HashMap<String, Long> sTimestampForWebsite = new HashMap<>(1);

    /*** Mappings ***/
    @SerializedName(LOCALE_ID_RETROFIT_KEY)
    @Id
    private String localeId;
    private String locale;
    private String url;
    private Number articles;
    private Number categories;

    /**
     * Copies each locale's code in list order; duplicate and null codes are copied as they are.
     */
    private static List<String> toLocaleCodes(List<CrispAPIHelpdeskLocaleData> locales) {
        ArrayList<String> codes = new ArrayList<>(locales.size());
        for (CrispAPIHelpdeskLocaleData locale : locales) {
            codes.add(locale.locale);
        }

        return codes;
    }

    @NonNull
    @Override
    public Document write(@NonNull NitriteMapper nitriteMapper) {
        Document document = super.write(nitriteMapper);
        // Write Nitrite keys
        document.put(LOCALE_ID_NITRITE_KEY, this.localeId);
        document.put(LOCALE_KEY, this.locale);
        document.put(URL_KEY, this.url);
        document.put(ARTICLES_KEY, this.articles);
        document.put(CATEGORIES_KEY, this.categories);

        return document;
    }

    @Override
    public void read(@NonNull NitriteMapper nitriteMapper, @Nullable Document document) {
        super.read(nitriteMapper, document);

        if (document == null) {
            return;
        }
        // Read Nitrite keys
        this.localeId = document.get(LOCALE_ID_NITRITE_KEY, String.class);
        this.locale = document.get(LOCALE_KEY, String.class);
        this.url = document.get(URL_KEY, String.class);
        this.articles = document.get(ARTICLES_KEY, Number.class);
        this.categories = document.get(CATEGORIES_KEY, Number.class);
    }

    /**
     * True when no timestamp exists for the website or more than 600000 ms have passed; unlike the
     * article query cache, checking records nothing.
     */
    public static boolean mustBeFetched(@NonNull String websiteId) {
        Long timestamp = sTimestampForWebsite.get(websiteId);
        return timestamp == null || ((new Date()).getTime() - timestamp) > 10 * 60 * 1000; // 10 minutes
    }

    public static void setFetched(@NonNull String websiteId) {
        sTimestampForWebsite.put(websiteId, (new Date()).getTime());
    }

    @Nullable
    public static List<String> getLocales(@NonNull String websiteId) {
        return sLocalesForWebsite.get(websiteId);
    }

    /**
     * Replaces any previous codes with a new list built from the given locales.
     */
    public static void setLocales(@NonNull String websiteId, List<CrispAPIHelpdeskLocaleData> locales) {
        sLocalesForWebsite.put(websiteId, toLocaleCodes(locales));
    }

    /**
     * Appends without removing duplicates, e.g. existing [en] plus [en, fr] gives [en, en, fr];
     * with no list yet it behaves like setLocales.
     */
    public static void addLocales(@NonNull String websiteId, List<CrispAPIHelpdeskLocaleData> locales) {
        List<String> codes = sLocalesForWebsite.get(websiteId);
        if (codes == null) {
            setLocales(websiteId, locales);
        } else {
            codes.addAll(toLocaleCodes(locales));
        }
    }
}
