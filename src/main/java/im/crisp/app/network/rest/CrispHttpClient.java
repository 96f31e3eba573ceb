package im.crisp.app.network.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP Client
 * <p>
 * This class provides methods to obtain an instance of {@link OkHttpClient} for RESTfull API calls.
 * Though {@link CrispHttpClient} is not an OkHttp wrapper.
 */
public final class CrispHttpClient {

    /**
     * Authorization header - Use this as a {@link String} key to place the {@link String} value
     * inside a {@link Request.Builder} then send it to the {@link OkHttpClient}
     */
    public static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * Network Connectivity Error - The message of the {@link IOException} thrown by the clients
     * built here when there is no network connectivity.
     */
    public static final String NETWORK_CONNECTIVITY_ERROR = "No network connectivity";

    /**
     * Connectivity Listener
     * <p>
     * Implement this interface and add your implementation of it on {@link #sListeners} using {@link #addConnectivityListener(Context, ConnectivityListener)}.
     */
    public interface ConnectivityListener {
        /**
         * Called when connectivity is restored
         */
        void onConnectivityAvailable();

        /**
         * Called when connectivity is lost
         */
        void onConnectivityLost();
    }

    /**
     * Connectivity Listeners
     * <p>
     * An {@link ArrayList} of {@link ConnectivityListener}s. To add & remove connectivity listeners, use:
     * <p style="text-indent: 40px">
     * {@link #addConnectivityListener(Context, ConnectivityListener)}
     * </p></p>
     */
    private static final ArrayList<ConnectivityListener> sListeners = new ArrayList<>();

    /**
     * Shared by every add/remove cycle; created once on first start and reused, so the unregister
     * call always passes the same instance that was registered.
     */
    private static ConnectivityManager.NetworkCallback sNetworkCallback;

    /**
     * Networks currently reported as available by {@link #sNetworkCallback}.
     */
    private static final ArrayList<Network> sAvailableNetworks = new ArrayList<>();

    /**
     * Build Client
     * <p>
     * Initiate an instance of OkHttpClient without any additional request header
     *
     * @param context - The app/activity context
     * @return {@link OkHttpClient}
     */
    public static @NonNull OkHttpClient buildClient(@NonNull Context context) {
        // A null authorization makes the interceptor forward each request unchanged, so this
        // client still fails fast with NETWORK_CONNECTIVITY_ERROR when offline.
        return buildAuthenticatedClient(context, null);
    }

    /**
     * Build Authenticated Client
     * <p>
     * Initiate an instance of OkHttpClient and add the provided authorization value to the additional request header
     *
     * @param context - The app/activity context
     * @param authorization - The authorization value to add to the additional request header
     * @return {@link OkHttpClient}
     */
    public static @NonNull OkHttpClient buildAuthenticatedClient(@NonNull final Context context, final String authorization) {
        Interceptor authorizationInterceptor = new Interceptor() {
            @Override
            public @NonNull Response intercept(@NonNull final Chain chain) throws IOException {
                // Checked on every request before any I/O, so callers see an IOException carrying
                // NETWORK_CONNECTIVITY_ERROR instead of a socket or DNS failure when offline.
                if (! isConnected(context)) {
                    throw new IOException(NETWORK_CONNECTIVITY_ERROR);
                }
                Request original = chain.request();
                // Requests are immutable, so the header goes on a rebuilt copy; addHeader appends,
                // so a request that already carries Authorization ends up with two values.
                Request request = authorization == null ? original : original.newBuilder()
                        .addHeader(AUTHORIZATION_HEADER, authorization)
                        .build();
                return chain.proceed(request);
            }
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Registered as an application interceptor, so it runs once per call before redirects and
        // retries, which keep or drop the header as OkHttp decides per hop.
        builder.addInterceptor(authorizationInterceptor);
        return builder.build();
    }

    /**
     * Is Connected
     * <p>
     * Indicate if the active network is connected through a cellular, Wi-Fi, ethernet or VPN transport.
     *
     * @param context - The app/activity context
     * @return TRUE if there's a network connection currently established, FALSE otherwise.
     */
    public static boolean isConnected(@NonNull Context context) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below Android M there is no getActiveNetwork, so the older NetworkInfo check is used; it
        // also counts a network that is still connecting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } else {
            Network activeNetwork = cm.getActiveNetwork();
            // Returns null when there is no active network, which leaves isConnected false.
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null) {
                // Only these four transports count; an active network on any other transport
                // reports as not connected.
                isConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }
        return isConnected;
    }

    /**
     * Add Connectivity Listener
     * <p>
     * Add a {@link ConnectivityListener} to the {@link #sListeners} {@link ArrayList}
     *
     * @param listener - A {@link ConnectivityListener} to add to the {@link #sListeners} {@link ArrayList}
     * @return TRUE if we were able to add the {@link ConnectivityListener} successfully, FALSE otherwise
     */
    public static synchronized boolean addConnectivityListener(@NonNull Context context, @NonNull ConnectivityListener listener) {
        // Duplicates are rejected so that one listener is never notified twice per event.
        if (sListeners.contains(listener)) {
            return false;
        }
        sListeners.add(listener);
        // The system callback is registered only on the transition from zero to one listener, so
        // later additions don't register it again.
        if (sListeners.size() == 1) {
            startListeningConnectivity(context);
        }
        return true;
    }

    /**
     * Remove Connectivity Listener
     * <p>
     * Remove a {@link ConnectivityListener} from the {@link #sListeners} {@link ArrayList}
     *
     * @param listener - A {@link ConnectivityListener} to remove from the {@link #sListeners} {@link ArrayList}
     * @return TRUE if we were able to remove the {@link ConnectivityListener} successfully, FALSE otherwise
     */
    public static synchronized boolean removeConnectivityListener(@NonNull Context context, @NonNull ConnectivityListener listener) {
        // Returning early keeps an unknown listener from emptying nothing and unregistering a
        // callback that may not be registered.
        if (!sListeners.contains(listener)) {
            return false;
        }
        sListeners.remove(listener);
        // Unregisters only when the last listener leaves, mirroring the single registration in
        // addConnectivityListener.
        if (sListeners.isEmpty()) {
            stopListeningConnectivity(context);
        }
        return true;
    }

    private static void startListeningConnectivity(@NonNull Context context) {

        // Reusing the instance matters because ConnectivityManager rejects registering a callback
        // object that is already registered.
        if (sNetworkCallback == null) {
            sNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    // Runs on a ConnectivityManager thread, not the caller's; the dispatch methods
                    // synchronize on the class to avoid racing with add/remove.
                    synchronized (CrispHttpClient.class) {
                        sAvailableNetworks.add(network);
                    }
                    dispatchConnectivityAvailable();
                }

                @Override
                public void onLost(@NonNull Network network) {
                    synchronized (CrispHttpClient.class) {
                        sAvailableNetworks.remove(network);
                        if (!sAvailableNetworks.isEmpty()) {
                            return;
                        }
                    }
                    dispatchConnectivityLost();
                }
            };
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A request with no filters matches any network, so onAvailable/onLost fire per network,
        // and a device with Wi-Fi and cellular can report both.
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        cm.registerNetworkCallback(
                networkRequest,
                sNetworkCallback
        );
    }

    private static void stopListeningConnectivity(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.unregisterNetworkCallback(sNetworkCallback);
        sAvailableNetworks.clear();
    }

    /**
     * Dispatch Connectivity Available
     * <p>
     * Call {@link ConnectivityListener#onConnectivityAvailable()} on every listener in {@link #sListeners}.
     */
    private static synchronized void dispatchConnectivityAvailable() {
        // Listeners are called while holding the class lock, so a listener that adds or removes
        // itself here would throw ConcurrentModificationException from the ArrayList iterator.
        for (ConnectivityListener listener : sListeners) {
            listener.onConnectivityAvailable();
        }
    }

    /**
     * Dispatch Connectivity Lost
     * <p>
     * Call {@link ConnectivityListener#onConnectivityLost()} on every listener in {@link #sListeners}
     */
    private static synchronized void dispatchConnectivityLost() {
        for (ConnectivityListener listener : sListeners) {
            listener.onConnectivityLost();
        }
    }
}
