/*
 * Shows a form-field message as a markdown title plus a checkbox. While a value exists, the box is
 * ticked and labelled with that value; otherwise it is unticked and labelled with the field's
 * explanation. Taps are ignored, and long presses are taken by both the container and the title.
 */
package im.crisp.app.ui.adapter.message;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFieldContent;
import im.crisp.app.utils.ViewUtils;

final class FieldMessageViewHolder extends MessageViewHolder {
    private final LinearLayout content;
    private final MaterialTextView title;
    private final AppCompatCheckBox selected;

    FieldMessageViewHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.field_content);
        title = itemView.findViewById(R.id.field_title);
        selected = itemView.findViewById(R.id.field_selected);
    }

    @Override
    void setOnClickListener(View.OnClickListener listener) {
        // Nothing to do because it's not clickable
    }

    @Override
    void setOnLongClickListener(View.OnLongClickListener listener) {
        content.setOnLongClickListener(listener);
        title.setOnLongClickListener(listener);
    }

    /**
     * The title goes through the shared setMarkdown, with contentStub as the stub and -1 passed
     * for both view dimensions.
     */
    void setField(CrispAPIMessageFieldContent field) {
        setMarkdown(
            contentStub,
            -1,
            -1,
            title,
            field.getText()
        );

        // Whether the value is null drives three settings below: the checked state, which string
        // labels the box, and which text appearance applies. Because of that they always agree,
        // for example a null value gives an unticked box, the explain text and the plain Field
        // style.
        final String value = field.getValue();

        selected.setChecked(value != null);
        selected.setText(value != null ? value : field.getExplain());
        ViewUtils.setTextAppearance(
            itemView.getContext(),
            selected,
            value != null
                ? R.style.TextAppearance_Crisp_Body1_Field_Selected
                : R.style.TextAppearance_Crisp_Body1_Field
        );
    }
}
