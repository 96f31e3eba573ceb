package im.crisp.client.internal.network.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.Crisp;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.error.SDKError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Helper class to handle REST requests.
 */
public final class CrispHttpClient {

    /**
     * REST API base URL
     */
    private static final String BASE_URL = "https://crisp.chat/";

    /**
     * Helper client to listen to network connection status
     */
    private static ConnectivityManager.NetworkCallback sNetworkCallback;

    /**
     * Registered connectivity listeners
     */
    private final static ArrayList<ConnectivityListener> sListeners = new ArrayList<>();

    private static String sWebsiteID;
    private static String sEscapedWebsiteID;

    public static String getEscapedWebsiteID() throws SDKError {
        String website = DataCache.getInstance().getWebsite();
        // The escaped value is recomputed only when the cached website ID differs from the current
        // one. This method is not synchronized.
        if (sEscapedWebsiteID == null || (!website.equals(sWebsiteID))) {
            try {
                URL url = new URL(BASE_URL + website);
                // The multi-argument URI constructor percent-encodes illegal characters in the
                // path. The last path segment is the escaped website ID.
                URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), null);
                url = uri.toURL();
                String escapedPath = url.getPath();
                String[] parts = escapedPath.split("/");
                // If the website ID contains '/', only its final segment is kept.
                sEscapedWebsiteID = parts[parts.length - 1];
                sWebsiteID = website;
            } catch (final MalformedURLException | URISyntaxException e) {
                throw new SDKError("Invalid WebsiteID", e);
            }
        }
        return sEscapedWebsiteID;
    }

    /**
     * Builds an instance of OkHttp client.
     *
     * @return Configured OkHttp client
     */
    @NonNull
    public static OkHttpClient buildClient() {
        Interceptor connectivityInterceptor = chain -> {
            // Connectivity is checked before each network attempt, so requests fail fast with an
            // IOException when the device is offline.
            if (!CrispHttpClient.isConnected()) {
                throw new IOException("No network connectivity");
            }

            return chain.proceed(chain.request());
        };

        return new OkHttpClient.Builder()
                .addNetworkInterceptor(connectivityInterceptor)
                .build();
    }

    /**
     * Returns the status of the network connection
     *
     * @return true if connected to the network
     */
    public static boolean isConnected() {
        return isConnected(null);
    }

    public static boolean isConnected(@Nullable Context context) {
        Context ctx = context;
        if (ctx == null) {
            ctx = Crisp.getApplicationContext();
        }
        // With no context supplied and no application context available, the device is reported as
        // offline.
        if (ctx == null) {
            return false;
        }
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // From API 29 the check uses transport capabilities: only cellular, Wi-Fi or Ethernet
            // count as connected, and other transports return false.
            if (Build.VERSION.SDK_INT >= 29) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        connected = true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        connected = true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        connected = true;
                    }
                }
            } else {
                //noinspection deprecation
                final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    //noinspection deprecation
                    connected = networkInfo.isConnectedOrConnecting();
                }
            }
        } catch (SecurityException e) {
            // Ignore
        }
        return connected;
    }

    /**
     * Adds a connectivity listener.
     *
     * @param listener Connectivity listener
     * @return true if successfully registered
     */
    public static synchronized boolean addConnectivityListener(@NonNull ConnectivityListener listener) {
        // Duplicates are rejected so each listener is notified only once per change.
        if (sListeners.contains(listener)) {
            return false;
        }

        sListeners.add(listener);

        return true;
    }

    /**
     * Removes a connectivity listener.
     *
     * @param listener Connectivity listener
     * @return true if successfully removed
     */
    public static synchronized boolean removeConnectivityListener(@NonNull ConnectivityListener listener) {
        if (!sListeners.contains(listener)) {
            return false;
        }

        sListeners.remove(listener);

        return true;
    }

    /**
     * Starts to listen for network connectivity changes
     */
    public static void startListeningConnectivity(@NonNull Context context) {
        // Only one callback is registered at a time, so repeated start calls have no effect until
        // stopListeningConnectivity clears it.
        if (sNetworkCallback == null) {
            sNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    dispatchConnectivityAvailable();
                }

                @Override
                public void onLost(@NonNull Network network) {
                    if (!isConnected()) {
                        dispatchConnectivityLost();
                    }
                }
            };

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // An empty request matches every network, so each network that appears triggers a
            // dispatch, and a loss is dispatched only when no connection remains.
            NetworkRequest request = new NetworkRequest.Builder()
                    .build();
            cm.registerNetworkCallback(request, sNetworkCallback);
        }
    }

    /**
     * Stops to listen for network connectivity changes
     */
    public static void stopListeningConnectivity(@NonNull Context context) {
        if (sNetworkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The same Context type should be used to stop as to start, because the callback is
            // unregistered from the ConnectivityManager obtained here.
            cm.unregisterNetworkCallback(sNetworkCallback);
            sNetworkCallback = null;
        }
    }

    /**
     * Dispatch method to notify connectivity availability
     */
    private static synchronized void dispatchConnectivityAvailable() {
        // Dispatch holds the same lock as add and remove, so the list cannot change while it is
        // being iterated.
        for (final ConnectivityListener listener : sListeners) {
            listener.onConnectivityAvailable();
        }
    }

    /**
     * Dispatch method to notify connectivity loss
     */
    private static synchronized void dispatchConnectivityLost() {
        for (final ConnectivityListener listener : sListeners) {
            listener.onConnectivityLost();
        }
    }

    /**
     * Network connectivity listener
     */
    public interface ConnectivityListener {

        /**
         * Called when the network is available
         */
        void onConnectivityAvailable();

        /**
         * Called when the network is lost
         */
        void onConnectivityLost();
    }

}
