/*
 * Lists the locales available for live translation, each with a flag and a capitalized language
 * name, marks the user's current language, and lets the user filter the list and pick one. The
 * constructor copies the available locales and reorders them so the user's locale comes first,
 * followed by the recent ones. Each promoted locale is rebuilt with the country mapped to its
 * language. search swaps in a filtered view of that ordered list. A tap posts the chosen locale on
 * the default EventBus, and the adapter does not move the mark afterward.
 */
package im.crisp.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.bus.LiveTranslateLocaleSelected;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LiveTranslateAdapter extends RecyclerView.Adapter<LiveTranslateAdapter.LiveTranslateViewHolder> {
    @NonNull
    private final RequestManager glideManager;

    @NonNull
    private ArrayList<Locale> locales;

    @NonNull
    private ArrayList<Locale> displayedLocales;

    @Nullable
    private String selectedLanguage = null;

    public LiveTranslateAdapter(@NonNull RequestManager glideManager, @Nullable List<Locale> recent, @Nullable Locale userLocale) {
        this.glideManager = glideManager;
        // Cloned so the reordering below leaves the list returned by availableLocales untouched.
        this.locales = (ArrayList<Locale>) EnvironmentUtils.availableLocales().clone();
        final Map<String, String> countryFromLanguage = EnvironmentUtils.countryForLocale();
        final String userLanguage = userLocale != null ? userLocale.getLanguage() : null;
        final String country = userLocale != null ? countryFromLanguage.get(userLanguage) : null;
        // Next slot for a promoted locale; every entry before it is already placed.
        int sortedIndex = 0;
        if (country != null) {
            selectedLanguage = userLanguage;
            final Locale localeWithCountry = new Locale(userLanguage, country);
            final int index = locales.indexOf(localeWithCountry);
            // Index 0 is already first and -1 means absent, so only an entry further down is
            // moved.
            if (index > 0) {
                locales.remove(index);
                locales.add(0, localeWithCountry);
            }
            ++sortedIndex;
        }
        if (recent != null) {
            for (Locale curLocale : recent) {
                final String curLocaleLanguage = curLocale.getLanguage();
                final String curLocaleCountry = countryFromLanguage.get(curLocaleLanguage);
                if (curLocaleCountry != null) {
                    final Locale localeWithCountry = new Locale(curLocaleLanguage, curLocaleCountry);
                    final int index = locales.indexOf(localeWithCountry);
                    // Only entries past the placed prefix move, so a recent locale equal to the
                    // user locale or to an earlier recent one stays put. Example: the user locale
                    // found at 5 moves to 0 and sortedIndex becomes 1; a recent locale at 7 then
                    // moves to 1 and sortedIndex becomes 2.
                    if (index > sortedIndex) {
                        locales.remove(index);
                        locales.add(sortedIndex, localeWithCountry);
                        sortedIndex++;
                    }
                }
            }
        }
        displayedLocales = locales;
    }

    public final void search(@Nullable String query) {
        if (query == null || query.isEmpty()) {
            displayedLocales = locales;
        } else {
            // The display name is matched case-insensitively, while the language code is compared
            // against the lowercased query as it is.
            final String term = query.toLowerCase(Locale.getDefault());
            displayedLocales = new ArrayList<>(locales.size());
            for (Locale curLocale : locales) {
                if (curLocale.getDisplayLanguage().toLowerCase(Locale.getDefault()).contains(term)
                        || curLocale.getLanguage().contains(term)) {
                    displayedLocales.add(curLocale);
                }
            }
        }
        // Full refresh, since filtering can change any row.
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LiveTranslateAdapter.LiveTranslateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View rootView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation_livetranslate, parent, false);
        return new LiveTranslateAdapter.LiveTranslateViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveTranslateAdapter.LiveTranslateViewHolder holder, int position) {
        Locale locale = displayedLocales.get(position);
        holder.setLocale(locale, locale.getLanguage().equals(selectedLanguage), glideManager);
        holder.itemView.setOnClickListener(field -> EventBus.getDefault().post(new LiveTranslateLocaleSelected(locale)));
    }

    @Override
    public int getItemCount() {
        return displayedLocales.size();
    }

    protected final static class LiveTranslateViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView flag;
        private final MaterialTextView language;
        private final AppCompatImageView selected;

        private LiveTranslateViewHolder(@NonNull View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.flag);
            language = itemView.findViewById(R.id.language);
            selected = itemView.findViewById(R.id.selected);
        }

        private void setLocale(@NonNull Locale locale, boolean isSelected, @NonNull RequestManager glideManager) {
            @DrawableRes final int drawableRes = EnvironmentUtils.getFlagResFromLocale(itemView.getContext(), locale.getLanguage());
            glideManager.load(drawableRes).circleCrop().into(flag);
            language.setText(StringUtils.capitalize(locale.getDisplayLanguage()));
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
            // marked.
            selected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
