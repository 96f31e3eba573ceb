/*
 * Shows website actions as RecyclerView rows, each with an icon, a label and an optional alert
 * badge, and reports taps to a weakly held listener. The list is empty until setStealth runs,
 * which replaces it with the single INVISIBLE action and redraws every row. onBindViewHolder gives
 * each row only the data its action needs. ActionViewHolder.update then resolves the icon and
 * label through Action and wires the tap to the listener.
 */
package im.crisp.app.ui.adapter.websites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class WebsitesActionAdapter extends RecyclerView.Adapter<WebsitesActionAdapter.ActionViewHolder> {
    @NonNull
    private final WeakReference<OnItemClickListener> listener;
    @NonNull
    private List<Action> actions = Collections.emptyList();
    private int alertsCount = 0;
    @Nullable
    private Boolean isStealth;

    public WebsitesActionAdapter(@Nullable OnItemClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setStealth(boolean isStealth) {
        this.isStealth = isStealth;
        // The whole list is replaced rather than one row updated, so a full notifyDataSetChanged
        // is needed to redraw.
        this.actions = Collections.singletonList(Action.INVISIBLE);
        notifyDataSetChanged();
    }

    @CheckResult
    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.row_websites_action, parent, false);
        return new ActionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
        final Action action = this.actions.get(position);
        // Only the ALERTS row receives the alert count and only the INVISIBLE row the stealth
        // flag; other actions get 0 and null, which hides the badge and keeps the plain label. The
        // listener is read here, at bind time, and the row's click handler captures it.
        holder.update(action, action == Action.ALERTS ? this.alertsCount : 0, action == Action.INVISIBLE ? this.isStealth : null, this.listener.get());
    }

    @Override
    public int getItemCount() {
        return this.actions.size();
    }

    public static final class ActionViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView iconView;
        private final MaterialTextView textView;
        private final MaterialTextView alertsView;

        private ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.websites_action_icon);
            this.textView = itemView.findViewById(R.id.websites_action_text);
            this.alertsView = itemView.findViewById(R.id.websites_action_alerts);
        }

        private void update(@NonNull final Action action, final int alertsCount, @Nullable Boolean isStealth, @Nullable final OnItemClickListener listener) {
            final Context context = this.itemView.getContext();
            // Icon
            this.iconView.setImageDrawable(action.getIcon(context));
            // Text
            this.textView.setText(action.getText(context, isStealth));
            // Alerts
            if (alertsCount > 0) {
                // Formatted with the default locale, e.g. a count of 3 shows as "3"; zero or a
                // negative count takes the else branch, which hides the badge and clears its text.
                this.alertsView.setText(String.format(Locale.getDefault(), "%d", alertsCount));
                this.alertsView.setVisibility(View.VISIBLE);
            } else {
                this.alertsView.setVisibility(View.GONE);
                this.alertsView.setText(null);
            }
            // Listener
            this.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    // Reports the inverse of the bound state, i.e. the state the tap asks for: a
                    // row bound with isStealth true reports false, and an unknown state stays
                    // null.
                    listener.onItemClick(action, isStealth != null ? !isStealth : null);
                }
            });
        }
    }

    public enum Action {
        ALERTS,
        INVISIBLE,
        ACTIVE,
        HELP;

        @Nullable
        private Drawable getIcon(@NonNull Context context) {
            // 0 marks "no drawable", so the method returns null instead of asking ResourcesCompat
            // for resource 0.
            int drawableId = 0;
            switch (this) {
                case ALERTS:
                    drawableId = R.drawable.websites_alerts;
                    break;

                case INVISIBLE:
                    drawableId = R.drawable.status_invisible;
                    break;

                case ACTIVE:
                    drawableId = R.drawable.websites_active;
                    break;

                case HELP:
                    drawableId = R.drawable.websites_help;
                    break;
            }
            return drawableId != 0 ? ResourcesCompat.getDrawable(context.getResources(), drawableId, null) : null;
        }

        @Nullable
        private String getText(@NonNull Context context, @Nullable Boolean isStealth) {
            int textResId = 0;
            String argument = null;
            switch (this) {
                case ALERTS:
                    textResId = R.string.website_dialog_action_alerts;
                    break;

                case INVISIBLE:
                    textResId = R.string.website_dialog_action_stealth;
                    if (isStealth != null) {
                        // The argument names the opposite of the current state, disable when
                        // already stealth and enable otherwise, and is formatted into the stealth
                        // string.
                        argument = isStealth ? context.getString(R.string.website_dialog_action_stealth_disable) : context.getString(R.string.website_dialog_action_stealth_enable);
                    }
                    break;

                case ACTIVE:
                    textResId = R.string.website_dialog_action_active;
                    break;

                case HELP:
                    textResId = R.string.website_dialog_action_help;
                    break;
            }
            // Null when no string was picked, the formatted string when an argument exists, the
            // plain string otherwise.
            return textResId != 0 ? argument != null ? context.getString(textResId, argument) : context.getString(textResId) : null;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull WebsitesActionAdapter.Action action, @Nullable Boolean isStealth);
    }
}
