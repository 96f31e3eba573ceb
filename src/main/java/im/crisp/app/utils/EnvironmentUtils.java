/*
 * Gathers app-wide helpers for locales, flags and browser icons, relative dates, version and
 * user-agent strings, message identifiers, and upload files. The locale data is one shared set of
 * static maps and lists. initLocales builds it lazily the first time a locale getter finds its
 * field null, merging hard-coded tables with the locales the runtime reports, and after that the
 * getters return the same shared objects. The preferred-locale list is also cached on its first
 * call, and it drives date formatting. The file helpers share an uploads directory under the cache
 * dir: createUploadFile creates files inside it, and clearFiles deletes it together with two older
 * directories.
 */
package im.crisp.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import im.crisp.app.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EnvironmentUtils {
    /**
     * Joins the millisecond timestamp and the hex counter in liveTranslateId.
     */
    private static final char LIVE_TRANSLATE_ID_SEPARATOR = '_';
    /**
     * Anchored at the start and greedy, so it captures the first two or three letters whatever
     * follows: en-US gives en, english gives eng, and e gives no match.
     */
    private static final Pattern REGEX_LOCALE_LANGUAGE = Pattern.compile("(^[a-zA-Z]{2,3})");
    public static final long TYPING_INDICATOR_MESSAGE_FINGERPRINT = -10003;
    /**
     * Holds the largest possible Date, which is later than any real timestamp, so it orders after
     * every actual message date.
     */
    public static final Date TYPING_INDICATOR_DATE = new Date(Long.MAX_VALUE);
    /**
     * Subdirectory of the app cache dir that holds upload files.
     */
    private static final String DIRECTORY_UPLOADS = "uploads";
    /**
     * Must equal the authority of a FileProvider declared for this app, because
     * FileProvider.getUriForFile throws when it finds no provider for the authority.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "im.crisp.app.uploadfileprovider";
    /**
     * Flag drawable names are this prefix plus a lowercase country code, e.g. flag_se.
     */
    private static final String FLAG_PREFIX = "flag_";
    /**
     * Browser icon drawable names are this prefix plus one of the browser keys below, e.g.
     * useragent_firefox.
     */
    private static final String USER_AGENT_PREFIX = "useragent_";
    private static final String USER_AGENT_SAFARI = "safari";
    private static final String USER_AGENT_FIREFOX = "firefox";
    private static final String USER_AGENT_CHROME = "chrome";
    private static final String USER_AGENT_EDGE = "edge";
    private static final String USER_AGENT_OPERA = "opera";
    private static final String USER_AGENT_DEFAULT = "default";
    /**
     * Increased on every liveTranslateId call and never reset, so two ids made in the same
     * millisecond get different suffixes.
     */
    private static long sLiveTranslateHitCount = 0;

    /**
     * Maps a language code to the lowercase country whose flag stands for it; initLocales adds
     * derived entries after the hard-coded ones.
     */
    private static Map<String, String> sCountryForLocale;
    /**
     * Maps a lowercase country code to the Locale whose display country getCountryDisplayName
     * returns.
     */
    private static Map<String, Locale> sLocaleForCountry;
    /**
     * Language choices returned by availableLocales, one Locale per kept language, sorted by
     * display language once built.
     */
    private static ArrayList<Locale> sAvailableLocales;
    /**
     * Filled on the first getPreferredlocales call and never refreshed afterwards.
     */
    private static List<Locale> sPreferredLocales;
    private static List<String> sIgnoredLanguages;
    /**
     * Rewrites the legacy codes in, iw and ji to id, he and yi, and nn to no.
     */
    private static Map<String, String> sTagForLanguage;

    /**
     * Builds every locale table in one pass; the public getters call it whenever their field is
     * still null. The hard-coded entries go in first, so the derivation below only fills gaps and
     * never overrides them.
     */
    private static void initLocales() {
        sCountryForLocale = new HashMap<String, String>() {{
            put("af", "za");
            put("ar", "sa");
            put("ba", "ru");
            put("bn", "bd");
            put("bo", "cn");
            put("ca", "ad");
            put("ccp", "bd");
            put("ckb", "iq");
            put("da", "dk");
            put("dv", "mv");
            put("ee", "tg");
            put("el", "gr");
            put("en", "gb");
            put("fa", "ir");
            put("ff", "cm");
            put("fj", "fj");
            put("ga", "ie");
            put("gsw", "ch");
            put("ha", "ng");
            put("he", "il");
            put("ht", "ht");
            put("id", "id");
            put("iu", "ca");
            put("ko", "kr");
            put("ln", "cd");
            put("lrc", "ir");
            put("mas", "ke");
            put("ms", "my");
            put("nb", "no");
            put("nds", "de");
            put("ne", "np");
            put("nmg", "cm");
            put("no", "no");
            put("om", "et");
            put("os", "ru");
            put("pa", "in");
            put("ps", "af");
            put("qu", "bo");
            put("se", "no");
            put("sm", "ws");
            put("sq", "al");
            put("sr", "rs");
            put("sv", "se");
            put("sw", "tz");
            put("ta", "lk");
            put("teo", "ug");
            put("ti", "er");
            put("ty", "pf");
            put("ur", "pk");
            put("ji", "ru");
            put("yi", "ru");
            put("yo", "ng");
            put("yue", "hk");
            put("zh", "cn");
        }};
        sLocaleForCountry = new HashMap<String, Locale>() {{
            put("ae", new Locale("ar", "ae"));
            put("af", new Locale("fa", "af"));
            put("ao", new Locale("pt", "ao"));
            put("at", new Locale("de", "at"));
            put("ba", new Locale("bs", "ba"));
            put("bd", new Locale("bn", "bd"));
            put("be", new Locale("nl", "be"));
            put("bf", new Locale("fr", "bf"));
            put("bi", new Locale("rn", "bi"));
            put("bj", new Locale("fr", "bj"));
            put("bo", new Locale("es", "bo"));
            put("br", new Locale("pt", "br"));
            put("by", new Locale("ru", "by"));
            put("bz", new Locale("en", "bz"));
            put("ca", new Locale("en", "ca"));
            put("cd", new Locale("fr", "cd"));
            put("cf", new Locale("sg", "cf"));
            put("cg", new Locale("fr", "cg"));
            put("ch", new Locale("gsw", "ch"));
            put("cm", new Locale("fr", "cm"));
            put("cn", new Locale("zh", "cn"));
            put("cv", new Locale("pt", "cv"));
            put("cy", new Locale("el", "cy"));
            put("dj", new Locale("so", "dj"));
            put("dk", new Locale("da", "dk"));
            put("dz", new Locale("ar", "dz"));
            put("ec", new Locale("es", "ec"));
            put("er", new Locale("ti", "er"));
            put("et", new Locale("om", "et"));
            put("fj", new Locale("fj", "fj"));
            put("gb", new Locale("en", "gb"));
            put("ge", new Locale("ka", "ge"));
            put("gh", new Locale("en", "gh"));
            put("gl", new Locale("kl", "gl"));
            put("gm", new Locale("en", "gm"));
            put("gn", new Locale("fr", "gn"));
            put("gq", new Locale("es", "gq"));
            put("gw", new Locale("pt", "gw"));
            put("hk", new Locale("zh", "hk"));
            put("ht", new Locale("ht", "ht"));
            put("id", new Locale("in", "id"));
            put("ie", new Locale("ga", "ie"));
            put("il", new Locale("iw", "il"));
            put("im", new Locale("en", "im"));
            put("in", new Locale("hi", "in"));
            put("iq", new Locale("ar", "iq"));
            put("ir", new Locale("fa", "ir"));
            put("ke", new Locale("sw", "ke"));
            put("kg", new Locale("ky", "kg"));
            put("km", new Locale("ar", "km"));
            put("kz", new Locale("kk", "kz"));
            put("li", new Locale("gsw", "li"));
            put("lk", new Locale("si", "lk"));
            put("lr", new Locale("en", "lr"));
            put("lu", new Locale("lb", "lu"));
            put("ma", new Locale("ar", "ma"));
            put("md", new Locale("ro", "md"));
            put("ml", new Locale("fr", "ml"));
            put("mo", new Locale("zh", "mo"));
            put("mr", new Locale("ar", "mr"));
            put("mu", new Locale("mfe", "mu"));
            put("mv", new Locale("dv", "mv"));
            put("my", new Locale("ms", "my"));
            put("mz", new Locale("pt", "mz"));
            put("na", new Locale("en", "na"));
            put("ne", new Locale("fr", "ne"));
            put("ng", new Locale("en", "ng"));
            put("nl", new Locale("nl", "nl"));
            put("no", new Locale("nb", "no"));
            put("nz", new Locale("en", "nz"));
            put("pe", new Locale("es", "pe"));
            put("pf", new Locale("fr", "pf"));
            put("ph", new Locale("fil", "ph"));
            put("pk", new Locale("ur", "pk"));
            put("pr", new Locale("es", "pr"));
            put("001", new Locale("en", "001")); // World
            put("sc", new Locale("en", "sc"));
            put("sd", new Locale("ar", "sd"));
            put("se", new Locale("sv", "se"));
            put("sg", new Locale("en", "sg"));
            put("si", new Locale("sl", "si"));
            put("sl", new Locale("en", "sl"));
            put("sn", new Locale("wo", "sn"));
            put("ss", new Locale("en", "ss"));
            put("sx", new Locale("en", "sx"));
            put("sy", new Locale("ar", "sy"));
            put("td", new Locale("ar", "td"));
            put("tg", new Locale("fr", "tg"));
            put("tn", new Locale("ar", "tn"));
            put("tz", new Locale("sw", "tz"));
            put("ua", new Locale("uk", "ua"));
            put("ug", new Locale("sw", "ug"));
            put("us", new Locale("en", "us"));
            put("vu", new Locale("en", "vu"));
            put("ws", new Locale("sm", "ws"));
            put("xk", new Locale("sq", "xk"));
            put("za", new Locale("en", "za"));
            put("zm", new Locale("en", "zm"));
            put("zw", new Locale("sn", "zw"));
        }};
        sAvailableLocales = new ArrayList<Locale>() {{
            add(new Locale("af", "za"));
            add(new Locale("ar", "sa"));
            add(new Locale("ba", "ru"));
            add(new Locale("bn", "bd"));
            add(new Locale("bo", "cn"));
            add(new Locale("ca", "ad"));
            add(new Locale("ccp", "bd"));
            add(new Locale("ckb", "iq"));
            add(new Locale("da", "dk"));
            add(new Locale("dv", "mv"));
            add(new Locale("ee", "tg"));
            add(new Locale("el", "gr"));
            add(new Locale("en", "gb"));
            add(new Locale("ga", "ie"));
            add(new Locale("fa", "ir"));
            add(new Locale("ff", "cm"));
            add(new Locale("fj", "fj"));
            add(new Locale("gsw", "ch"));
            add(new Locale("ha", "ng"));
            add(new Locale("ht", "ht"));
            add(new Locale("iu", "ca"));
            add(new Locale("ko", "kr"));
            add(new Locale("ln", "cd"));
            add(new Locale("lrc", "ir"));
            add(new Locale("mas", "ke"));
            add(new Locale("ms", "my"));
            add(new Locale("nb", "no"));
            add(new Locale("nds", "de"));
            add(new Locale("ne", "np"));
            add(new Locale("nmg", "cm"));
            add(new Locale("om", "et"));
            add(new Locale("os", "ru"));
            add(new Locale("pa", "in"));
            add(new Locale("ps", "af"));
            add(new Locale("qu", "bo"));
            add(new Locale("se", "no"));
            add(new Locale("sm", "ws"));
            add(new Locale("sq", "al"));
            add(new Locale("sr", "rs"));
            add(new Locale("sv", "se"));
            add(new Locale("sw", "tz"));
            add(new Locale("ta", "lk"));
            add(new Locale("teo", "ug"));
            add(new Locale("ti", "er"));
            add(new Locale("ty", "pf"));
            add(new Locale("ur", "pk"));
            add(new Locale("ji", "ru"));
            add(new Locale("yo", "ng"));
            add(new Locale("yue", "hk"));
            add(new Locale("zh", "cn"));
        }};
        // Languages listed here stay out of sAvailableLocales, both hard-coded and derived, but
        // can still keep or get a country in sCountryForLocale.
        sIgnoredLanguages = Arrays.asList("agq", "ak", "asa", "ast", "bas", "be", "bem", "bez", "bm",
                "br", "brx", "ccp", "ce", "ceb", "cgg", "chr", "ckb", "dav", "dje", "doi", "dsb", "dua",
                "dyo", "dz", "ebu", "ee", "eo", "ewo", "ff", "fil", "fur", "fy", "gd", "gsw", "guz", "gv",
                "ha", "haw", "hsb", "ia", "ig", "ii", "jgo", "ji", "jmc", "jv", "kab", "kam", "kde",
                "kea", "khq", "ki", "kkj", "kl", "kln", "kok", "ks", "ksb", "ksf", "ksh", "kw", "lag",
                "lb", "lg", "lkt", "ln", "lrc", "lu", "luo", "luy", "mai", "mas", "mer", "mfe", "mgh",
                "mgo", "mn", "mni", "mua", "mzn", "naq", "nd", "nds", "nmg", "nnh", "nus", "nyn", "om",
                "os", "pcm", "qu", "rn", "rof", "rm", "rw", "rwk", "sa", "sah", "saq", "sat", "sbp", "se",
                "seh", "ses", "sg", "shi", "si", "smn", "sn", "su", "teo", "tg", "twq", "tzm", "uz", "vai",
                "vun", "wae", "wo", "xh", "xog", "yav", "yo", "yue", "zgh");
        sTagForLanguage = new HashMap<String, String>() {{
            put("in", "id");
            put("iw", "he");
            put("ji", "yi");
            put("nn", "no");
        }};

        // Remove the predefined locales whose language is ignored.
        ListIterator<Locale> it = sAvailableLocales.listIterator();
        // Removal goes through the iterator because deleting from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        while (it.hasNext()) {
            String language = it.next().getLanguage();
            if (sIgnoredLanguages.contains(language)) {
                it.remove();
            }
        }

        // The runtime's locale set depends on the device and platform version, so the derived
        // entries differ between devices while the hard-coded ones stay fixed.
        Locale[] locales = Locale.getAvailableLocales();
        Map<String, ArrayList<String>> languages = new HashMap<>(locales.length);
        Map<String, ArrayList<String>> countries = new HashMap<>(locales.length);
        for (Locale locale : locales) {
            String language = locale.getLanguage();
            // Locale.getCountry returns uppercase codes, and every table key here is lowercase.
            String country = locale.getCountry().toLowerCase(Locale.ROOT);
            // Languages with a hard-coded country are skipped; each remaining language collects
            // its distinct, non-empty candidate countries.
            if (!sCountryForLocale.containsKey(language)) {
                ArrayList<String> list = countries.get(language);
                if (list != null) {
                    if (!country.isEmpty() && !list.contains(country)) {
                        list.add(country);
                        countries.put(language, list);
                    }
                } else {
                    // A bare language such as fr still creates an empty list, so later regional
                    // variants append to it. A language only ever seen bare keeps an empty list
                    // and is dropped below.
                    countries.put(language, country.isEmpty() ? new ArrayList<>() : new ArrayList<>(Collections.singleton(country)));
                }
            }
            // Mirrors the step above from the country side: each country without a hard-coded
            // Locale collects its distinct languages.
            if (!country.isEmpty() && !sLocaleForCountry.containsKey(country)) {
                ArrayList<String> list = languages.get(country);
                if (list != null) {
                    if (!list.contains(language)) {
                        list.add(language);
                        languages.put(country, list);
                    }
                } else {
                    languages.put(country, new ArrayList<>(Collections.singleton(language)));
                }
            }
        }

        // Reduces each language's candidates to at most one country. The result is stored in
        // sCountryForLocale even for ignored languages, but only kept languages become choices.
        for (Map.Entry<String, ArrayList<String>> entry : countries.entrySet()) {
            String language = entry.getKey();
            List<String> list = entry.getValue();
            boolean ignored = sIgnoredLanguages.contains(language);
            // A single candidate is taken as it is, e.g. a language seen only with country jp maps
            // to jp.
            if (list.size() == 1) {
                String country = list.get(0);
                sCountryForLocale.put(language, country);
                if (!ignored) {
                    sAvailableLocales.add(new Locale(language, country));
                }
            } else {
                // With zero or several candidates, the language is kept only if one country code
                // equals its own code, e.g. de with [at, ch, de] gives de_DE. Otherwise it gets no
                // entry at all.
                int index = list.indexOf(language);
                if (index > -1) {
                    String country = list.get(index);
                    sCountryForLocale.put(language, country);
                    if (!ignored) {
                        sAvailableLocales.add(new Locale(language, country));
                    }
                }
            }
        }

        // Sort list using user-displayable language names.
        Collections.sort(sAvailableLocales, ((a, b) -> a.getDisplayLanguage().compareTo(b.getDisplayLanguage())));

        // Same rule for countries: a single candidate language wins outright, and among several
        // only the language whose code equals the country code is used, e.g. country fr with [br,
        // fr] gives fr_FR.
        for (Map.Entry<String, ArrayList<String>> entry : languages.entrySet()) {
            String country = entry.getKey();
            List<String> list = entry.getValue();
            if (list.size() == 1) {
                String language = list.get(0);
                sLocaleForCountry.put(country, new Locale(language, country));
            } else {
                int index = list.indexOf(country);
                if (index > -1) {
                    String language = list.get(index);
                    sLocaleForCountry.put(country, new Locale(language, country));
                }
            }
        }
    }

    /**
     * Returns the shared list itself, so any change a caller makes shows up in every later call.
     */
    public static ArrayList<Locale> availableLocales() {
        if (sAvailableLocales == null) initLocales();
        return sAvailableLocales;
    }

    /**
     * Returns the shared mutable map; a language missing from it has no flag, and
     * getFlagResFromLocale then uses the default flag.
     */
    public static Map<String, String> countryForLocale() {
        if (sCountryForLocale == null) initLocales();
        return sCountryForLocale;
    }

    /**
     * Returns null for a country with neither a hard-coded nor a derived entry.
     */
    private static Locale localeFromCountry(String country) {
        if (sLocaleForCountry == null) initLocales();
        return sLocaleForCountry.get(country);
    }

    /**
     * Example: a Locale whose language is iw yields he, and fr is returned unchanged. Checking
     * only sTagForLanguage for null is enough, because initLocales fills all tables together.
     */
    public static String getLanguageTag(Locale locale) {
        if (sTagForLanguage == null) initLocales();
        String language = locale.getLanguage();
        String tag = sTagForLanguage.get(language);
        return tag != null ? tag : language;
    }

    /**
     * Gives the country name in the default locale's language, e.g. gb resolves through en_GB.
     * Returns null when the code is unknown.
     */
    public static String getCountryDisplayName(String countryCode) {
        Locale locale = localeFromCountry(countryCode);
        return locale != null ? locale.getDisplayCountry() : null;
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, so unknown or uppercase codes fall
     * back to flag_default.
     */
    public static int getFlagResFromCountry(Context context, String country) {
        int resId = context.getResources().getIdentifier(FLAG_PREFIX + country, "drawable", context.getPackageName());
        return resId != 0 ? resId : R.drawable.flag_default;
    }

    /**
     * Takes a language code, not a country: sv resolves to se and then to flag_se. A null, unknown
     * or flagless language gives flag_default.
     */
    public static int getFlagResFromLocale(Context context, String locale) {
        int resId = 0;
        if (locale != null) {
            String country = EnvironmentUtils.countryForLocale().get(locale);
            if (country != null) {
                resId = context.getResources().getIdentifier(FLAG_PREFIX + country, "drawable", context.getPackageName());
            }
        }
        return resId != 0 ? resId : R.drawable.flag_default;
    }

    /**
     * date is in epoch milliseconds, and each bucket truncates. A 90-minute gap is 5,400,000 ms:
     * it passes the seconds and minutes checks, so the hours string prints 1. A future date gives
     * a negative gap and returns the now string. Gaps of 12 hours or more print day and month
     * only, without the year.
     */
    public static String formatDateFromNow(Context context, long date) {
        Date dateObj = new Date();
        long diff = dateObj.getTime() - date;
        if (TimeUnit.MILLISECONDS.toSeconds(diff) < 60) {
            return context.getString(R.string.conversation_last_update_now);
        } else if (TimeUnit.MILLISECONDS.toMinutes(diff) < 60) {
            return String.format(context.getString(R.string.conversation_last_update_minutes), TimeUnit.MILLISECONDS.toMinutes(diff));
        } else if (TimeUnit.MILLISECONDS.toHours(diff) < 12) {
            return String.format(context.getString(R.string.conversation_last_update_hours), TimeUnit.MILLISECONDS.toHours(diff));
        } else {
            // Built on each call with the first preferred locale; the quoted slash is a literal
            // separator, giving e.g. 07/03.
            SimpleDateFormat formatter = new SimpleDateFormat("dd'/'MM", EnvironmentUtils.getPreferredlocale(context));
            return formatter.format(new Date(date));
        }
    }

    /**
     * The configuration seen on the first call is kept for the whole process, so later changes to
     * the system languages are not picked up. The result always has at least one element, and
     * Locale.US is used when the system reports none.
     */
    public static List<Locale> getPreferredlocales(Context context) {
        if (sPreferredLocales == null) {
            Configuration configuration = context.getResources().getConfiguration();
            // Before API 24 the configuration holds a single locale; from API 24 on, the full
            // ordered LocaleList is copied.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Locale old = configuration.locale;
                sPreferredLocales = Collections.singletonList(old != null ? old : Locale.US);
            } else {
                LocaleList systemList = configuration.getLocales();
                if (systemList.isEmpty()) {
                    sPreferredLocales = Collections.singletonList(Locale.US);
                } else {
                    int count = systemList.size();
                    sPreferredLocales = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        sPreferredLocales.add(systemList.get(i));
                    }
                }
            }
        }
        return sPreferredLocales;
    }

    public static Locale getPreferredlocale(Context context) {
        // get(0) always finds an element, because getPreferredlocales never returns an empty list.
        return getPreferredlocales(context).get(0);
    }

    /**
     * Keeps only the leading letters, so region and script parts are dropped. Locale lowercases
     * the language, so EN-gb becomes en. Null or non-matching input returns null.
     */
    public static Locale toLocale(String inputString) {
        if (inputString != null) {
            Matcher matcher = REGEX_LOCALE_LANGUAGE.matcher(inputString);
            if (matcher.find()) {
                int start = matcher.start(1);
                int end = matcher.end(1);
                return new Locale(inputString.substring(start, end));
            }
        }
        return null;
    }

    /**
     * Converts and removes duplicates in input order, e.g. [en-US, en-GB, fr] gives [en, fr].
     * Unparseable entries are skipped, and when nothing is left the method returns null rather
     * than an empty list.
     */
    public static List<Locale> toLocales(List<String> inputList) {
        List<Locale> outputList = new ArrayList<>(inputList.size());
        for (String input : inputList) {
            Locale output = toLocale(input);
            if (output != null && !outputList.contains(output)) {
                outputList.add(output);
            }
        }
        return outputList.isEmpty() ? null : outputList;
    }

    /**
     * Produces appName/versionCode (Version androidRelease (Build incremental)). A nonzero major
     * part is placed in front with a dot, e.g. App/2.15 for major 2 and versionCode 15.
     */
    public static String getUserAgent(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = PackageManagerUtils.getPackageInfo(manager, context.getPackageName());
            String appName = context.getApplicationInfo().loadLabel(manager).toString();
            long packageVersionCode = PackageInfoCompat.getLongVersionCode(info);
            // PackageInfoCompat packs versionCodeMajor into the upper 32 bits and versionCode into
            // the lower 32; this shift and the later int cast split them.
            int versionCodeMajor = (int) (packageVersionCode >> 32);
            String androidVersion = Build.VERSION.RELEASE;
            String buildVersion = Build.VERSION.INCREMENTAL;
            return appName + '/' + (versionCodeMajor != 0 ? versionCodeMajor + ".": "") + ((int) packageVersionCode) + " (Version " + androidVersion + " (Build " + buildVersion + "))";
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Crisp", "Unable to retrieve app versionCode, set userAgent to <unknown>");
            return "<unknown>";
        }
    }

    /**
     * Matching ignores case and follows a fixed order: chrome is tested first, and safari last,
     * because Chromium-based user agents also contain safari. A string with none of the keys, or a
     * missing drawable, gives useragent_default.
     */
    public static int getUserAgentResFromSystem(Context context, String userAgent) {
        if (userAgent == null) { return R.drawable.useragent_default; }
        userAgent = userAgent.toLowerCase(Locale.ROOT);
        String browser = USER_AGENT_DEFAULT;
        if (userAgent.contains(USER_AGENT_CHROME)) {
            browser = USER_AGENT_CHROME;
        } else if (userAgent.contains(USER_AGENT_EDGE)) {
            browser = USER_AGENT_EDGE;
        } else if (userAgent.contains(USER_AGENT_FIREFOX)) {
            browser = USER_AGENT_FIREFOX;
        } else if (userAgent.contains(USER_AGENT_OPERA)) {
            browser = USER_AGENT_OPERA;
        } else if (userAgent.contains(USER_AGENT_SAFARI)) {
            browser = USER_AGENT_SAFARI;
        }
        int resId = context.getResources().getIdentifier(USER_AGENT_PREFIX + browser, "drawable", context.getPackageName());
        return resId != 0 ? resId : R.drawable.useragent_default;
    }

    /**
     * Returns versionName followed by the same code as getUserAgent in parentheses, e.g. 1.0 (15),
     * or 1.0 (2.15) when versionCodeMajor is 2.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = PackageManagerUtils.getPackageInfo(context.getPackageManager(), context.getPackageName());
            long packageVersionCode = PackageInfoCompat.getLongVersionCode(info);
            int versionCodeMajor = (int) (packageVersionCode >> 32);
            return info.versionName + " (" + (versionCodeMajor != 0 ? versionCodeMajor + ".": "") + ((int) packageVersionCode) + ')';
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Crisp", "Unable to retrieve app versionCode, set version to <unknown>");
            return "<unknown>";
        }
    }

    /* Message fingerprints */
    public static long messageFingerprint(Date date) {
        // The millisecond time is shifted two decimal places and a value from 0 to 63 is added,
        // e.g. 1,000 ms gives 100000 to 100063. Because the offset stays under 100, different
        // milliseconds never share a value, while two calls in the same millisecond can.
        Random random = new Random();
        return date.getTime() * 100 + random.nextInt(64);
    }

    public static String liveTranslateId() {
        // Uses the counter value from before the increment, e.g. 1000_0 and then 1000_1, with 10
        // written as a.
        return Long.toString(new Date().getTime()) + LIVE_TRANSLATE_ID_SEPARATOR + Long.toHexString(sLiveTranslateHitCount++);
    }

    /* Content file handling */
    public static Uri uriForFile(Context context, File file) {
        // Gives a content URI that other apps can be granted access to. FileProvider throws
        // IllegalArgumentException when the file lies outside the paths configured for this
        // authority.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    public static Uri uriFromFile(File file) {
        // Gives a plain file URI built straight from the path; unlike uriForFile, it goes through
        // no provider.
        return Uri.fromFile(file);
    }

    /**
     * Creates an empty, uniquely named file in the uploads directory. File.createTempFile throws
     * IllegalArgumentException for a prefix shorter than three characters and uses .tmp when
     * suffix is null. Returns null if the directory cannot be made or creation fails.
     */
    public static File createUploadFile(Context context, String prefix, String suffix) {
        File tempDir = getUploadDir(context);
        if (tempDir != null) {
            try {
                return File.createTempFile(prefix, suffix, tempDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Deletes each directory with its contents, the directory itself included. getUploadDir
     * creates the uploads directory if needed just before it is removed, and the next
     * createUploadFile recreates it. The two legacy directories are only touched when they already
     * exist, and a failure shows only as a missing log line.
     */
    public static void clearFiles(Context context) {
        File uploadDir = getUploadDir(context);
        File recordingLegacyDir = getLegacyRecordingsDir(context);
        File attachmentLegacyDir = getLegacyAttachmentsDir(context);

        if (uploadDir != null) {
            if (clearDirectory(uploadDir)) {
                Log.i("Crisp", "Cleared " + uploadDir.getName() + " folder.");
            }
        }
        if (attachmentLegacyDir != null) {
            if (clearDirectory(attachmentLegacyDir)) {
                Log.i("Crisp", "Cleared " + attachmentLegacyDir.getName() + " folder.");
            }
        }
        if (recordingLegacyDir != null) {
            if (clearDirectory(recordingLegacyDir)) {
                Log.i("Crisp", "Cleared " + recordingLegacyDir.getName() + " folder.");
            }
        }
    }

    /**
     * Lives in the cache dir, which the system may also clear when storage runs low. Returns null
     * only when the directory is missing and mkdirs fails.
     */
    private static File getUploadDir(Context context) {
        String path = context.getCacheDir().getAbsolutePath() + File.separator + DIRECTORY_UPLOADS;
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs())
                return null;
        }
        return dir;
    }

    /**
     * Never creates the directory; null means there is nothing to clear.
     */
    private static File getLegacyAttachmentsDir(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "attachments";
        File dir = new File(path);
        if (!dir.exists()) return null;
        return dir;
    }

    private static File getLegacyRecordingsDir(Context context) {
        String path = context.getCacheDir().getAbsolutePath() + File.separator + "recordings";
        File dir = new File(path);
        if (!dir.exists()) return null;
        return dir;
    }

    /**
     * Works depth first: each file is deleted and each sub-directory cleared recursively. A
     * failure is remembered but does not stop the loop, so as much as possible is removed. Returns
     * true only when the whole tree, dir included, was deleted.
     */
    private static boolean clearDirectory(File dir) {
        File[] entries = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read; the code then goes
        // straight to deleting dir.
        if (entries != null) {
            Log.i("CRISP", "Clearing " + entries.length +" files in " + dir.getName() + " dir...");
            boolean success = true;
            for (File entry: entries) {
                // clearDirectory() already deletes the sub-directory itself
                if (entry.isDirectory()) {
                    if (!clearDirectory(entry)) {
                        success = false;
                    }
                } else if (!entry.delete())
                    success = false;
            }
            // Skips deleting dir when something inside it remains, since a non-empty directory
            // cannot be deleted.
            if (!success) return false;
        }
        return dir.delete();
    }
}
