/*
 * Uploads the bytes of a content Uri to a URL with a single HTTP PUT on AsyncTask's background
 * thread, then reports the outcome on the main thread. doInBackground opens the attachment through
 * the context's ContentResolver and streams it to the connection in chunks of up to 1 MiB. It
 * returns either the server's HTTP status or one of the CODE_ constants, and onPostExecute or
 * onCancelled turns that into a listener call. Context and listener are held only weakly, so a
 * collected context ends the task with CODE_MISSING_CONTEXT and a collected listener gets no
 * callback.
 */
package im.crisp.client.internal.network.rest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import im.crisp.client.internal.utils.EnvironmentUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous task to handle upload of a message attachment
 */
public class AttachmentUploadAsyncTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Upload successful
     */
    public static final int CODE_OK = 200;

    /**
     * Attachment not found
     */
    public static final int CODE_NOT_FOUND = 404;

    /**
     * Cancelled by the client
     */
    public static final int CODE_CANCELLED = 499;

    /**
     * Supplied context was not available
     */
    public static final int CODE_MISSING_CONTEXT = 452;

    /**
     * Generic connection error
     */
    public static final int CODE_CONNECTION_ERROR = 512;

    /**
     * Size and MIME type come from the caller and are sent as headers as given; they are not
     * measured from the stream.
     */
    private final Uri attachmentUri;
    private final URL uploadURL;
    private final String attachmentMimeType;
    private final int attachmentSize;

    /**
     * Weak references keep a running upload from holding the context or listener alive.
     */
    private final WeakReference<Context> context;
    private final WeakReference<AttachmentUploadListener> listener;

    public AttachmentUploadAsyncTask(@NonNull Context context, @NonNull Uri attachmentUri, @NonNull URL uploadURL, @NonNull String attachmentMimeType, int attachmentSize, @NonNull AttachmentUploadListener listener) {
        this.context = new WeakReference<>(context);
        this.attachmentUri = attachmentUri;
        this.uploadURL = uploadURL;
        this.attachmentMimeType = attachmentMimeType;
        this.attachmentSize = attachmentSize;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        InputStream fileInputStream = null;

        try {
            // Check that the context is available
            Context context = this.context.get();
            if (context == null) {
                return CODE_MISSING_CONTEXT;
            }

            // Opening the stream before the connection means a missing attachment returns
            // CODE_NOT_FOUND without any network request.
            fileInputStream = context.getContentResolver().openInputStream(this.attachmentUri);
            if (fileInputStream == null) {
                return CODE_NOT_FOUND;
            }
            urlConnection = (HttpURLConnection) this.uploadURL.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Disposition", "attachment");
            // The declared length is the caller's attachmentSize, so it has to equal the number of
            // bytes the stream yields for the PUT body to match its header.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(this.attachmentSize));
            urlConnection.setRequestProperty("Content-Type", this.attachmentMimeType);
            urlConnection.setRequestProperty("User-Agent", EnvironmentUtils.getUserAgent());

            outputStream = urlConnection.getOutputStream();

            // create a buffer of the maximum or available bytes size
            int bytesAvailable = fileInputStream.available();
            // The read size is what available() reports, capped at 1 MiB. For example, with 300 KB
            // available the buffer holds 300 KB. If available() reports 0, the buffer holds 1 MiB
            // and the read blocks until data arrives or the stream ends.
            int bufferSize = bytesAvailable > 0 ? Math.min(bytesAvailable, (1024 * 1024)) : (1024 * 1024);
            byte[] buffer = new byte[bufferSize];

            // read file and write it to the connection
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // Reading stops at end of stream, where read returns -1, or once the task is
            // cancelled, so a cancel interrupts the upload between chunks.
            while (bytesRead > 0 && isCancelled() == false) {
                outputStream.write(buffer, 0, bytesRead);

                // create a buffer of the maximum or available bytes size
                bytesAvailable = fileInputStream.available();
                bufferSize = bytesAvailable > 0 ? Math.min(bytesAvailable, (1024 * 1024)) : (1024 * 1024);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            outputStream.flush();

            // getResponseCode completes the request and waits for the server's status; any status
            // other than 200, such as 403, reaches onError unchanged.
            return isCancelled() ? CODE_CANCELLED : urlConnection.getResponseCode();
        } catch (final FileNotFoundException | SecurityException e) {
            // Attachment not found or not accessible
            return CODE_NOT_FOUND;
        } catch (final IOException | IllegalStateException e) {
            // Network and stream failures all collapse into CODE_CONNECTION_ERROR, so the listener
            // cannot tell them apart.
            return CODE_CONNECTION_ERROR;
        } finally {
            // Close streams
            if (fileInputStream != null) {
                // The finally block also runs on the early returns above; a failure while closing
                // is only printed and does not change the returned code.
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Android calls this only when the task was not cancelled, so CODE_CANCELLED from
     * doInBackground is reported through onCancelled instead.
     */
    @Override
    protected void onPostExecute(Integer code) {
        AttachmentUploadListener listener = this.listener != null ? this.listener.get() : null;
        if (listener != null) {
            if (code == CODE_OK) {
                listener.onSuccess();
            } else {
                listener.onError(code);
            }
        }
    }

    @Override
    protected void onCancelled() {
        AttachmentUploadListener listener = this.listener != null ? this.listener.get() : null;
        if (listener != null) {
            listener.onError(CODE_CANCELLED);
        }
    }

    /**
     * onSuccess fires only for status 200; onError receives a CODE_ constant or any other HTTP
     * status.
     */
    public interface AttachmentUploadListener {

        void onSuccess();

        void onError(int code);
    }

}
