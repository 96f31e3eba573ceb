/*
 * Prepares a private JPEG file for a camera capture and wraps the capture request as an
 * activity-result contract. createFile makes an empty temp file under the app's files directory
 * and exposes it as a FileProvider content Uri. That Uri is the input to createIntent, which
 * stores it and hands it to the camera as the output target. parseResult returns the stored Uri on
 * success and clears it, so a launch must come before parsing on the same instance. getUri and the
 * Uri constructor let a pending Uri be carried into a new instance.
 */
package im.crisp.client.internal.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import im.crisp.client.internal.utils.EnvironmentUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AttachmentTakeIntent extends ActivityResultContract<Uri, Uri> {

    public static final String STATE_URI = "im.crisp.client.intent.AttachmentTakeIntent.STATE_URI";

    private static final String DIRECTORY_ATTACHMENTS = "im.crisp.client/attachments";

    private static final String FILE_PREFIX = "IMG_";

    private static final String FILE_SUFFIX = ".jpg";

    /**
     * Gives file names a timestamp prefix to the second; createTempFile appends random characters,
     * so two captures in the same second still get distinct files.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyyMMdd_HHmmss"
    );

    /**
     * Uri of the file the camera writes into; set by createIntent and cleared by parseResult after
     * a successful capture.
     */
    private Uri mUri;

    public AttachmentTakeIntent() {
    }

    public AttachmentTakeIntent(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Uri input) {
        mUri = input;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        // On cancel mUri is left as it was and Uri.EMPTY is returned.
        if (resultCode != Activity.RESULT_OK) {
            return Uri.EMPTY;
        }

        // Builds a separate Uri equal to the stored one before the field is cleared, so the
        // caller's value is unaffected by the reset.
        Uri uri = mUri.buildUpon().build();
        mUri = null;

        return uri;
    }

    public static Uri createFile(Context context) {
        String attachmentsDirectoryPath =
                context.getFilesDir().getAbsolutePath() + File.separator + DIRECTORY_ATTACHMENTS;
        File attachmentsDirectory = new File(attachmentsDirectoryPath);

        // Either check is enough; mkdirs also creates any missing parent directory under the files
        // directory.
        if (attachmentsDirectory.exists() || attachmentsDirectory.mkdirs()) {
            try {
                File photoFile =
                        File.createTempFile(FILE_PREFIX + dateFormat.format(new Date()), FILE_SUFFIX,
                                attachmentsDirectory);
                // The authority has to match a FileProvider declared for this app, otherwise
                // getUriForFile throws IllegalArgumentException, which this catch does not handle.
                return FileProvider.getUriForFile(context, EnvironmentUtils.getFileProviderAuthority(context),
                        photoFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when the directory cannot be created or the temp file cannot be made.
        return null;
    }
}
