/*
 * Downloads one HTTPS resource, given as the first task parameter, fully into memory on the
 * AsyncTask background thread. The result is a ByteArrayOutputStream, or null if any exception
 * occurs. When the class loads, it tries to install Conscrypt as the most preferred security
 * provider. Before connecting, doInBackground replaces the process-wide default SSL socket
 * factory, so later HttpsURLConnections in the app also use it. onPostExecute only logs the
 * finished URL.
 */
package com.galtatra.ui.subscription;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galtatra.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.conscrypt.Conscrypt;

public class DownloadFile extends AsyncTask<String, String, ByteArrayOutputStream> {
    private static final String TAG = "DownloadFile";
    /**
     * Used for both connect and read timeouts: 5 seconds becomes 5000 ms.
     */
    private static final long CONNECTION_TIMEOUT_IN_SEC = 5;

    /**
     * Kept as a field so onPostExecute, which runs after doInBackground, can log the same URL.
     */
    private URL url = null;

	static {
		try {
			Conscrypt.checkAvailability();
			// Position 1 puts Conscrypt ahead of every other installed provider. If the library is
			// absent, NoClassDefFoundError is caught and the platform providers stay in place.
			java.security.Security.insertProviderAt(Conscrypt.newProvider(), 1);
		} catch (NoClassDefFoundError e) {
			Logger.log(TAG, "Conscrypt not found");
		}
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ByteArrayOutputStream doInBackground(String... params) {
        int count;
        ByteArrayOutputStream output = null;
        InputStream input = null;
        HttpsURLConnection connection;
        try {
            url = new URL(params[0]);
            Logger.log(TAG, "Start download from: " + url.toString());

			SSLContext sslContext = SSLContext.getInstance("TLSv1");
			// Passing nulls uses the default key managers, trust managers and random source.
			sslContext.init(null, null, null);
			SSLEngine engine = sslContext.createSSLEngine();
			engine.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
			// setDefaultSSLSocketFactory is static, so it affects every HttpsURLConnection opened
			// after this point, not just this download.
			HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(sslContext.getSocketFactory()));

            // The cast requires an https URL; a plain http URL throws ClassCastException, which
            // the catch below turns into a null result. The connection is wrapped for Firebase
            // performance monitoring.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT_IN_SEC));
            connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT_IN_SEC));
            connection.connect();

            int lengthOfFile = connection.getContentLength();
            input = new BufferedInputStream(connection.getInputStream(), 8192);

            output = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            long total = 0;
            // Reads in 1 KB chunks and logs the running percentage; a 4096-byte body with a
            // matching Content-Length logs 25, 50, 75 and 100.
            while ((count = input.read(data)) != -1) {
                total += count;
                Logger.log(TAG, "Progress: " + ((int) (total * 100 / lengthOfFile)));
                output.write(data, 0, count);
            }

            output.flush();
            // Closing a ByteArrayOutputStream has no effect on its buffer, so the returned stream
            // can still be read with toByteArray.
            output.close();
            input.close();
            connection.disconnect();

        } catch (Exception e) {
            Logger.error(TAG, "Download failed", e);
            return null;
        } finally {
            // Runs on both paths; after success the streams are closed a second time, which these
            // stream types allow.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    Logger.error(TAG, "Error while closing input stream: ", ioe);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    Logger.error(TAG, "Error while closing output stream: ", ioe);
                }
            }
        }

        return output;

    }

    @Override
    protected void onProgressUpdate(String... progress) {
        Logger.log(TAG, "Progress: " + Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(ByteArrayOutputStream data) {
        Logger.log(TAG, "Download done: " + ((url != null)? url.toString() : "url is null"));
    }

	public static void disableSSLCertificateChecking() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");

			sc.init(null, null, new java.security.SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
