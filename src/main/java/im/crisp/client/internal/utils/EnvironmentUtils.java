/*
 * Gathers facts about the device, app and user environment for the chat client. Where needed it
 * reads the application context from Crisp, and it returns empty or placeholder values when that
 * context is unavailable. It also fixes the fingerprints and dates that mark locally created
 * system messages. It makes per-message fingerprints and storage-sync ray strings from random
 * numbers. The ray counter and the date formatter are static state shared by all callers.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;

import im.crisp.client.Crisp;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.network.events.outbound.StorageSyncUpdateEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public final class EnvironmentUtils {

  @NonNull
  private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".im.crisp.client.uploadfileprovider";

  /**
   * The pattern holds year, month, hour and minute, so the buster string changes from one minute
   * to the next.
   */
  private static final SimpleDateFormat sDateMinuteBusterFormat = new SimpleDateFormat("yyyy-MM-HH-mm");

  /**
   * Must hold the same values as the five fingerprint constants below, since isSystemMessage
   * checks membership in this list.
   */
  private static final List<Long> systemMessageFingerprints = Arrays.asList(-10001L, -10002L, -10003L, -10004L, -10005L);
  private static final int rayEntropyFactor = 100000;
  private static int rayEntropyIncrement = 0;

  public static final long WELCOME_MESSAGE_FINGERPRINT = -10001L;
  public static final long IDENTITY_MESSAGE_FINGERPRINT = -10002L;
  public static final long TYPING_INDICATOR_MESSAGE_FINGERPRINT = -10003L;
  public static final long GAME_INVITE_MESSAGE_FINGERPRINT = -10004L;
  public static final long FEEDBACK_MESSAGE_FINGERPRINT = -10005L;

  /**
   * The earliest and latest representable dates, so when compared by time the welcome message
   * comes before, and the typing indicator after, every other date.
   */
  @NonNull
  public static final Date WELCOME_MESSAGE_DATE = new Date(Long.MIN_VALUE);
  @NonNull
  public static final Date TYPING_INDICATOR_DATE = new Date(Long.MAX_VALUE);

  @NonNull
  public static String getDateMinuteBuster() {
    return sDateMinuteBusterFormat.format(new Date());
  }

  @NonNull
  public static List<String> getPreferredlocales() {
    return getPreferredlocales(false);
  }

  @NonNull
  public static List<String> getPreferredlocales(boolean languageOnly) {
    final Context context = Crisp.getApplicationContext();
    if (context == null) {
      // With no context there is no configuration to read, so the list is empty.
      return Collections.emptyList();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      final LocaleList localeList = context.getResources().getConfiguration().getLocales();
      final int localeCount = localeList.size();
      final List<String> locales = new ArrayList<>(localeCount);
      for (int index = 0; index < localeCount; index++) {

        final Locale locale = localeList.get(index);
        final String languageCode = locale.getLanguage();
        final String countryCode = locale.getCountry();

        if (!languageCode.isEmpty()) {
          // Builds tags such as en-US, or just en when languageOnly is set or the locale has no
          // country; a locale with no language is left out.
          locales.add(languageCode + ((languageOnly || countryCode.isEmpty()) ? "" : "-" + countryCode));
        }
      }
      return locales;
    }
    final List<String> locales = new ArrayList<>(1);
    // Before API 24 only the single configuration locale is available.
    final Locale locale = context.getResources().getConfiguration().locale;
    final String languageCode = locale.getLanguage();
    final String countryCode = locale.getCountry();
    if (!languageCode.isEmpty()) {
      locales.add(languageCode + ((languageOnly || countryCode.isEmpty()) ? "" : "-" + countryCode));
    }
    return locales;
  }

  /**
   * Uses the screen density, so it needs no context and may set static fields.
   */
  public static float dpToPx(int dp) {
    return dp * Resources.getSystem().getDisplayMetrics().density;
  }

  public static boolean isRightToLeft() {
    return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Get the current timezone offset in minutes.
   *
   * @return Timezone offset in minutes
   */
  public static int getTimezone() {
    final TimeZone timeZone = TimeZone.getDefault();
    // getOffset includes daylight saving at the current instant; e.g. two hours ahead is 7,200,000
    // ms, which gives 120.
    int totalOffsetMS = timeZone.getOffset(new Date().getTime());
    return totalOffsetMS / 1000 / 60;
  }

  @NonNull
  public static String getUserAgent() {
    final Context context = Crisp.getApplicationContext();
    try {
      if (context != null) {
        PackageManager pkgmanager = context.getPackageManager();
        PackageInfo packageInfo;
        packageInfo = pkgmanager.getPackageInfo(context.getPackageName(), 0);
        final String applicationName = context.getApplicationInfo().loadLabel(pkgmanager).toString();
        final long versionCodeLong = PackageInfoCompat.getLongVersionCode(packageInfo);
        // The long version code carries the major part in its high 32 bits and the version code in
        // the low 32 bits; a zero major part is left out of the string.
        final int version = (int) (versionCodeLong >> 32);
        final int build = (int) versionCodeLong;
        final String androidVersion = Build.VERSION.RELEASE;
        final String androidBuild = Build.VERSION.INCREMENTAL;
        // E.g. an app named App with version code 42 and no major part gives App/42 (Version R
        // (Build B)), where R and B are the release and incremental build strings.
        return applicationName + '/' + (version != 0 ? version + "." : "") + build + " (Version " + androidVersion + " (Build " + androidBuild +"))";
      }
    } catch (PackageManager.NameNotFoundException ignored) {
      Log.w("Crisp", "Unable to retrieve app versionCode, set userAgent to <unknown>");
    }
    return "<unknown>";
  }

  @NonNull
  public static String getFileProviderAuthority(@NonNull Context context) {
    return context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX;
  }

  public static long messageFingerprint(@NonNull Date date) {
    // Multiplies the time by 100 and adds a random value from 0 to 63, so 1000 ms gives 100000 to
    // 100063; a non-negative time therefore never equals the negative system fingerprints.
    return date.getTime() * 100L + new Random().nextInt(64);
  }

  public static boolean isSystemMessage(ChatMessage message)
  {
    // True only for fingerprints that match one of the five fixed system values.
    return systemMessageFingerprints.contains(message.getFingerprint());
  }

  @NonNull
  public static String storageSyncRay(@NonNull StorageSyncUpdateEvent.Type type) {
    int entropy = new Random().nextInt(rayEntropyFactor);
    // The counter is incremented before use, so the first ray ends in /1; the middle part is
    // random, from 0 to 99999.
    return type.getValue() + "/" + entropy + "/" + ++rayEntropyIncrement;
  }
}
