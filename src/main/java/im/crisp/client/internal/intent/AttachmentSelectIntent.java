/*
 * Builds a system chooser for picking a single piece of content and turns the picker's answer into
 * a Uri. The Integer passed at launch chooses the mode: the photo code limits the pick to image
 * types and swaps the chooser title, while the file code accepts any type.
 */
package im.crisp.client.internal.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.R;

public final class AttachmentSelectIntent extends ActivityResultContract<Integer, Uri> {

    public static final int SELECT_FILE_REQUEST_CODE = 29155;

    public static final int SELECT_PHOTO_REQUEST_CODE = 30105;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Integer input) {
        Resources resources = context.getResources();

        String title = resources.getString(R.string.crisp_sdk_chat_chat_attachment_select_file);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        // An input matching neither code leaves the MIME type unset and keeps the file title.
        switch (input) {
            case SELECT_FILE_REQUEST_CODE:
                intent.setType("*/*");
                break;

            case SELECT_PHOTO_REQUEST_CODE:
                intent.setType("image/*");
                title = resources.getString(R.string.crisp_sdk_chat_chat_attachment_select_photo);
                break;
        }

        return Intent.createChooser(intent, title);
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent data) {
        // A cancel yields Uri.EMPTY, not null, so callers can tell it apart from an OK result
        // whose Intent carried no data, which gives null.
        if (resultCode != Activity.RESULT_OK) {
            return Uri.EMPTY;
        }

        return data != null ? data.getData() : null;
    }
}
