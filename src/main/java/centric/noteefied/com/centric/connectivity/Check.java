package centric.noteefied.com.centric.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.utils.Foreground;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Connectivity checks made before the web service is called.
 */
public class Check {

    private static final int TIMEOUT = 5000;

    /** True when the device has an active, connected network. Cheap enough for the UI thread. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Blocking reachability test of the web service: opens and closes a TCP connection to its host
     * and port. Call it from a background thread.
     */
    public static boolean Ping() {
        try {
            Context context = Foreground.get().getContext();
            URL url = new URL(context.getString(R.string.protocol) + context.getString(R.string.url_ip)
                    + context.getString(R.string.url_main));
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(url.getHost(), port), TIMEOUT);
                return true;
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
