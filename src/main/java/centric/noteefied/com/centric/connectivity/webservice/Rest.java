/*
 * Provides low-level HTTPS helpers for the service classes: an Apache HttpClient builder used for
 * multipart upload, a JSON POST over HttpsURLConnection, and a GET that can also cache its reply
 * in SharedPreferences. Both connection helpers read the body line by line and join the lines
 * without separators, so line breaks in a reply are lost. Errors are printed and turned into a
 * null result rather than thrown.
 */
package centric.noteefied.com.centric.connectivity.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Pair;

import centric.noteefied.com.centric.R;
import centric.noteefied.com.centric.security.SSLSecurity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Rest {

    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset and TCP_NODELAY, whose https scheme
     * uses the SSLSecurity socket factory. The thread-safe connection manager lets one client
     * serve requests from several threads.
     */
    static DefaultHttpClient securePostClient(int port) {

        SSLSecurity socketFactory = null;
        try {
            socketFactory = new SSLSecurity();
        } catch (Exception e) {
            // A failing SSLSecurity constructor is only printed, and socketFactory stays null for
            // the registrations below.
            e.printStackTrace();
        }
        DefaultHttpClient client;
        HttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setTcpNoDelay(params, true);
        SchemeRegistry cmRegisterScheme = new SchemeRegistry();
        cmRegisterScheme.register(new Scheme("https", socketFactory, port));

        cmRegisterScheme.register(new Scheme("https", socketFactory, 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, cmRegisterScheme);
        client = new DefaultHttpClient(manager, params);
        return client;
    }

    /**
     * Sends object as a JSON request body to URL, with one optional extra header, and returns the
     * body of the reply, or null on any exception.
     */
    static String postResponse(
            String object,
            String URL,
            @Nullable Pair<String, String> prop
    ) {

        HttpsURLConnection connection = null;

        try {
            URL url = new URL(URL);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            if (prop != null) connection.setRequestProperty(prop.first, prop.second);

            connection.setDoOutput(true);

            OutputStream output = connection.getOutputStream();
            // No charset is given, so the body is written in the platform default charset.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));
            writer.write(object);

            writer.flush();
            writer.close();
            output.close();

            // Reading the status code forces the request to complete. An error status makes
            // getInputStream below throw, which ends in the catch and a null result.
            int responseCode = connection.getResponseCode();
            System.out.println("\nSending 'POST' request to URL : " + URL);
            System.out.println("Response Code : " + responseCode);

            BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            StringBuilder response = new StringBuilder();

            while ((line = input.readLine()) != null){

                response.append(line);

            }

            input.close();

            return response.toString();

        } catch (Exception e) {
            try {
                // Before returning null, the server's status message is printed to help diagnose
                // the failure.
                System.out.println(connection.getResponseMessage());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Performs an authenticated GET and returns the joined body, or null on an I/O error. When
     * cacheKey is non-null, the outcome is also stored in preferences.
     */
    public static String getResponse(
            String URL,
            String encodedNetwork,
            @Nullable String cacheKey,
            Context context
    ) {

        String line;
        String result;
        StringBuilder response = new StringBuilder();

        try {

            URL url = new URL(URL);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            // Connecting times out after 15 seconds; no read timeout is set here.
            con.setConnectTimeout(15000);
            con.setRequestMethod("GET");
            con.setRequestProperty("MobileWebserviceToken", encodedNetwork);

            // An error status makes getInputStream throw an IOException, so result becomes null.
            int responseCode = con.getResponseCode();
            System.out.println("\nSending 'GET' request to URL : " + URL);
            System.out.println("Response Code : " + responseCode);

            BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream()));

            while ((line = input.readLine()) != null){

                response.append(line);

            }
            input.close();
            result = response.toString();

        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        // if a cache key is given, save the response under it.
        if (cacheKey != null){

            // The db_master preferences are opened in private mode, and apply() writes
            // asynchronously. A null result is stored too, which SharedPreferences treats as
            // removing the key, so a failed fetch clears the earlier cached reply.
            SharedPreferences.Editor editor =
                    context.getSharedPreferences(context.getString(R.string.db_master),Context.MODE_PRIVATE).edit();
            editor.putString(cacheKey,
                    result);
            editor.apply();

        }

        return result;
    }

    /**
     * Builds a TLS socket factory from a fresh SSLContext. The null key-manager argument also
     * selects the platform default, and the SecureRandom seeds the context.
     */
    static SSLSocketFactory ignoreCertificate() throws NoSuchAlgorithmException, KeyManagementException {

        // use the platform's default trust managers
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new SecureRandom());

        return sc.getSocketFactory();

    }

}
