/*
 * Shows a date separator row in the message list by formatting the given date with DateUtils'
 * header format into its single text view.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.utils.DateUtils;

import java.util.Date;

final class DateViewHolder extends RecyclerView.ViewHolder {
    private final TextView dateView;

    DateViewHolder(@NonNull View itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.crisp_sdk_date);
    }

    /* package */
    final void setDate(@NonNull Date date) {
        dateView.setText(DateUtils.toMessagesHeaderString(date));
    }
}
