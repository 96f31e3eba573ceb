/*
 * Lets screen tests go through a camera capture under Robolectric. install declares a camera on
 * the device and creates the app's upload FileProvider. takePhoto answers the capture intent the
 * activity last started for a result by writing a JPEG to the file behind the intent's output Uri
 * and delivering RESULT_OK. install must run before the activity starts the capture, and takePhoto
 * after it has.
 */
package im.crisp.app.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The device's camera, as the screens start it: ACTION_IMAGE_CAPTURE with an output in the app's FileProvider.
 */
final class Camera {

    /**
     * A device with a camera, and the manifest's FileProvider, which Robolectric does not create.
     */
    static void install(Context context) {
        // Without FEATURE_CAMERA_ANY the app would not offer the take-photo path.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // The provider is resolved by its authority with GET_META_DATA, so its path configuration
        // comes along. Without it, FileProvider could not map the output Uri to a file.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(context.getPackageManager().resolveContentProvider("im.crisp.app.uploadfileprovider", PackageManager.GET_META_DATA));
    }

    /**
     * Takes the photo that the activity asked for: a JPEG written to the file of the intent's output (the provider's
     * "uploads" cache path), then the result.
     */
    static void takePhoto(Activity activity) throws IOException {
        // This takes the most recent startActivityForResult, so it must be the capture intent,
        // started just before this call.
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A 120 by 90 image filled with a single colour gives a valid, non-empty JPEG.
        final BufferedImage photo = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = photo.createGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, photo.getWidth(), photo.getHeight());
        graphics.dispose();
        final Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The output Uri's last segment is the file name, and the file is written under the cache
        // directory's uploads folder, where the provider keeps it.
        ImageIO.write(photo, "jpg", new File(activity.getCacheDir(), "uploads/" + output.getLastPathSegment()));
        // The result carries no data intent, since the photo is already in the file the activity
        // named.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    }
}
