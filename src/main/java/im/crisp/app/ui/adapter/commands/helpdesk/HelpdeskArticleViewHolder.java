/*
 * Binds one helpdesk article row: a category label tinted with the category color, and the article
 * title. setArticle fills every part on a full bind, while updateArticle redraws only the parts
 * flagged in a change bitmask taken from the adapter's payload. Both rebind the click listener
 * first, so a tap posts a HelpdeskArticleSelectedEvent carrying the article currently shown.
 */
package im.crisp.app.ui.adapter.commands.helpdesk;

import android.view.View;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.bus.commands.HelpdeskArticleSelectedEvent;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskArticleData;
import im.crisp.app.ui.adapter.commands.CommandViewHolder;
import im.crisp.client.internal.utils.RoundBackgroundDrawable;
import im.crisp.common.utils.EnvironmentUtils;

import org.greenrobot.eventbus.EventBus;

public final class HelpdeskArticleViewHolder extends CommandViewHolder {
    private final MaterialTextView category;
    private final MaterialTextView title;

    HelpdeskArticleViewHolder(View view) {
        super(view);

        category = view.findViewById(R.id.helpdesk_category);
        title = view.findViewById(R.id.helpdesk_title);
    }

    /**
     * Full bind, used for new rows and for rebinds without a payload. Every part is set, so
     * nothing from a recycled row's previous article survives.
     */
    void setArticle(CrispAPIHelpdeskArticleData article) {
        updateListener(article);
        updateSelected(article);
        updateCategoryName(article);
        updateCategoryColor(article);
        updateTitle(article);
    }

    /**
     * Bits: 1 title, 2 selected, 4 category name, 8 category color. For example, changes = 6
     * refreshes only the selection and the category name.
     */
    void updateArticle(CrispAPIHelpdeskArticleData article, int changes) {
        updateListener(article);

        boolean hasSelectedChanged = ((changes & 2) > 0);
        boolean hasCategoryNameChanged = ((changes & 4) > 0);
        boolean hasCategoryColorChanged = ((changes & 8) > 0);
        boolean hasTitleChanged = ((changes & 1) > 0);

        if (hasSelectedChanged) {
            updateSelected(article);
        }
        if (hasCategoryNameChanged) {
            updateCategoryName(article);
        }
        if (hasCategoryColorChanged) {
            updateCategoryColor(article);
        }
        if (hasTitleChanged) {
            updateTitle(article);
        }
    }

    /**
     * Replaced on every bind because the lambda captures the article; without this, a recycled row
     * would post the old one.
     */
    private void updateListener(CrispAPIHelpdeskArticleData selected) {
        itemView.setOnClickListener(v -> EventBus.getDefault().post(new HelpdeskArticleSelectedEvent(selected)));
    }

    private void updateSelected(CrispAPIHelpdeskArticleData article) {
        itemView.setSelected(article.isSelected());
    }

    private void updateCategoryName(CrispAPIHelpdeskArticleData article) {
        category.setText(article.getCategoryName());
    }

    private void updateCategoryColor(CrispAPIHelpdeskArticleData article) {
        // Builds a new drawable each time, with a 2 dp corner radius converted to pixels for the
        // current density (a float: the int constructor draws a circle).
        category.setBackground(new RoundBackgroundDrawable(article.getCategoryColor(), (float) EnvironmentUtils.dpToPx(itemView.getContext(), 2)));
    }

    private void updateTitle(CrispAPIHelpdeskArticleData article) {
        title.setText(article.getTitle());
    }
}
