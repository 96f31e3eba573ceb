/*
 * Activity-result contract for capturing a camera photo into a Uri the caller supplies.
 * createIntent stores the target Uri in the instance and passes it as the capture output.
 * parseResult returns a copy of that Uri and clears it, so one instance tracks one capture at a
 * time. getUri and the Uri constructor let the pending target be read out and put into a new
 * instance.
 */
package im.crisp.app.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.utils.EnvironmentUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AttachmentTakeIntent extends ActivityResultContract<Uri, Uri> {
    public static final String STATE_URI =
            "im.crisp.app.intent.AttachmentTakeIntent.STATE_URI";
    private static final String FILE_PREFIX = "IMG_";
    private static final String FILE_SUFFIX = ".jpg";

    /**
     * Target of the capture in progress: null before createIntent and after a successful
     * parseResult.
     */
    private Uri mUri = null;

    public AttachmentTakeIntent() {
        super();
    }

    public AttachmentTakeIntent(Uri uri) {
        super();
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Uri uri) {
        mUri = uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        // A non-OK code returns Uri.EMPTY and leaves mUri set.
        if (resultCode != Activity.RESULT_OK) {
            return Uri.EMPTY;
        }
        // Takes a rebuilt copy before clearing the field, so the returned value is independent of
        // the reset.
        Uri uri = mUri.buildUpon().build();
        mUri = null;
        return uri;
    }

    /**
     * Timestamp pattern for the file base name, precise to the second.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Builds a name from the IMG_ prefix and the current time, then asks EnvironmentUtils to
     * create the file with a .jpg suffix and returns its Uri. Returns null when no file was
     * created.
     */
    public static Uri createFile(@NonNull Context context) {
        File file =
                EnvironmentUtils.createUploadFile(
                        context, FILE_PREFIX + dateFormat.format(new Date()), FILE_SUFFIX);
        return file != null ? EnvironmentUtils.uriForFile(context, file) : null;
    }
}
