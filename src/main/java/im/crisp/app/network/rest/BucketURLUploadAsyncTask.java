/*
 * Uploads a local content URI to a preset URL with a single HTTP PUT on a background thread and
 * reports the outcome through a callback. The constructor copies URI, target URL, MIME type and
 * size from the generate body. The execute method streams the file into the connection and maps
 * outcomes to integer codes. Local failures map to the CODE_ constants; any HTTP status other than
 * 200 is passed through as is.
 */
package im.crisp.app.network.rest;

import android.content.Context;
import android.net.Uri;

import im.crisp.app.network.serial.body.CrispAPIBucketURLGenerateBody;
import im.crisp.app.utils.EnvironmentUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BucketURLUploadAsyncTask {

    public static final int CODE_OK = 200;
    /**
     * Local error codes sit beside HTTP statuses; a server 404 reaches onError with the same value
     * as a missing local file.
     */
    public static final int CODE_MISSING_CONTEXT = 452;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_CONNECTION_ERROR = 512;

    /**
     * Each task owns one single-thread executor, so repeated execute calls on the same instance
     * upload one after another.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private final Uri fileUri;
    private final URL uploadURL;
    private final String fileMimeType;
    private final int fileSize;

    public BucketURLUploadAsyncTask(CrispAPIBucketURLGenerateBody body) {
        this.fileUri = body.getUri();
        this.uploadURL = body.getUploadUrl();
        this.fileMimeType = body.getMimeType();
        this.fileSize = body.getSize();
    }

    public interface Callback<T> {
        void onSuccess();

        void onError(T err);
    }

    /**
     * With a null context the error is reported at once on the caller's thread; every other
     * callback runs on the executor thread.
     */
    public final void execute(final Context context, final Callback<Integer> callback) {
        if (context == null) {
            callback.onError(CODE_MISSING_CONTEXT);
            return;
        }

        executor.execute(() -> {
            InputStream in = null;
            OutputStream out = null;
            HttpURLConnection urlConnection = null;

            try {
                in = context.getContentResolver().openInputStream(this.fileUri);
                // openInputStream can return null instead of throwing; returning here still runs
                // the finally block below.
                if (in == null) {
                    callback.onError(CODE_NOT_FOUND);
                    return;
                }

                urlConnection = (HttpURLConnection) this.uploadURL.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Disposition", "attachment");
                // The declared length comes from the body's size, not from the bytes actually
                // read, so the two must match for the server to accept it.
                urlConnection.setRequestProperty("Content-Length", Integer.toString(this.fileSize));
                urlConnection.setRequestProperty("Content-Type", this.fileMimeType);
                urlConnection.setRequestProperty("User-Agent", EnvironmentUtils.getUserAgent(context));

                // Send file contents
                out = urlConnection.getOutputStream();

                // Each chunk is capped at 1 MiB (1024 * 1024 = 1048576 bytes); reading continues
                // until the end of the stream.
                int buf_size = 1024 * 1024;
                byte[] buffer = new byte[buf_size];
                // Copies until read returns -1; a partial read writes only the bytes it got, e.g.
                // 300 bytes left gives a 300-byte write.
                int read = in.read(buffer, 0, buffer.length);
                while (read != -1) {
                    out.write(buffer, 0, read);
                    read = in.read(buffer, 0, buffer.length);
                }

                out.flush();

                // Reading the response code completes the request before the status is checked.
                int responseCode = urlConnection.getResponseCode();
                // Only exactly 200 counts as success; 201 or 204 would go to onError with that
                // code.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    callback.onError(responseCode);
                    return;
                }

                callback.onSuccess();
            } catch (FileNotFoundException | SecurityException e) {
                callback.onError(CODE_NOT_FOUND);
            } catch (IOException | IllegalStateException e) {
                // Network failures and illegal connection state report CODE_CONNECTION_ERROR.
                callback.onError(CODE_CONNECTION_ERROR);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });
    }

}
