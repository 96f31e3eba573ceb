/*
 * Activity-result contract that opens a single-item, local-only content picker, filtered by the
 * Integer input. The photo code limits the picker to images and the file code allows any MIME
 * type. The result is the picked content Uri, with separate return values for a cancellation and
 * for a success that carries no data.
 */
package im.crisp.app.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AttachmentSelectIntent extends ActivityResultContract<Integer, Uri> {
    public static final int SELECT_PHOTO_REQUEST_CODE = 59526;
    public static final int SELECT_FILE_REQUEST_CODE = 59527;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Integer input) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Switching on the Integer unboxes it, so a null input throws; an unrecognised code leaves
        // the intent with no type set.
        switch (input) {
            case SELECT_PHOTO_REQUEST_CODE: {
                intent.setType("image/*");
                break;
            }
            case SELECT_FILE_REQUEST_CODE: {
                intent.setType("*/*");
                break;
            }
            default: {
                break;
            }
        }
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent result) {
        // Any non-OK code, including cancel, yields Uri.EMPTY, while an OK result without an
        // intent yields null, so callers can tell the two apart.
        if (resultCode != Activity.RESULT_OK) {
            return Uri.EMPTY;
        }
        return result != null ? result.getData() : null;
    }
}
