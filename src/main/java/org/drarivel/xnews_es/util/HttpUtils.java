/*
 * Performs one HTTP GET and returns the response body as a String, or null on failure. Each
 * attempt builds a fresh client with the caller's timeout for both connect and read, a fixed
 * User-Agent, and a proxy when Tools.isCMWAPMobileNet is true. Only refused connections are
 * retried, up to the NETWORK_MAX_RETRYCOUNT integer resource. A non-200 status or exhausted
 * retries give null, and each of these normal exits shuts the connection manager down.
 */
package org.drarivel.xnews_es.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.drarivel.xnews_es.R;

/**
 *         Realize The get Function using Http protocol
 */
public class HttpUtils {

    /**
     * Send get request to the server
     *
     * @param getUrl get URLs
     * @param TIMEOUT connection and socket timeout in milliseconds
     * @return Server returned Strings
     */
    public static String getResponseFromGetUrl(String getUrl, int TIMEOUT, Context ctx) {
        try {
            final StringBuffer sb = new StringBuffer();
            DefaultHttpClient httpclient = null;
            HttpResponse response = null;
            boolean isok = false;

            int retrycount = 0;
            // The limit is read from resources on each pass, e.g. 3 allows at most three attempts.
            while (!isok && retrycount != ctx.getResources().getInteger(R.integer.NETWORK_MAX_RETRYCOUNT)) {
                try {
                    final HttpGet httpget = new HttpGet(getUrl);
                    final BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
                    HttpProtocolParams.setUserAgent(httpParams, "XNEWS Android");
                    httpclient = new DefaultHttpClient(httpParams);// 建立一个HttpClient
                    if (Tools.isCMWAPMobileNet(ctx)) {
                        final HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                        httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    }
                    response = httpclient.execute(httpget);
                    isok = true;
                } catch (HttpHostConnectException e) {
                    // The failed client is shut down before the next pass creates a new one.
                    if (httpclient != null) {
                        httpclient.getConnectionManager().shutdown();
                    }
                    e.printStackTrace();
                    retrycount++;
                }
            }
            if (response == null) {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
                return null;
            }
            // The body is read only for status 200; any other status returns null without reading
            // it.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                final InputStream inputstream = response.getEntity().getContent();
                final InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
                final BufferedReader br = new BufferedReader(inputstreamreader);

                String tmp = null;
                // readLine strips line breaks, so lines are joined with no separator, e.g. "a\nb"
                // becomes "ab"; the reader uses the platform default charset.
                while ((tmp = br.readLine()) != null) {
                    sb.append(tmp);
                }
                br.close();
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }

                return sb.toString();
            } else {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
                return null;
            }
        } catch (ClientProtocolException e) {
            // Protocol and I/O errors fall through to the final null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
