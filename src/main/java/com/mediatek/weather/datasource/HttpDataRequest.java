/*
 * Fetches a url with an HTTP GET through Apache HttpClient and returns the response body as a
 * stream. Headers gathered through addHeader are copied onto the request when open runs, so they
 * must be added before open is called. open then makes up to three tries. Each try builds a fresh
 * client, signs the request with the OAuth consumer when one is given, and applies 10-second
 * connect and read timeouts. Status 200 or 401 yields the body; any other status, or an I/O, state
 * or signing error, becomes a DataRequestException.
 */
package com.mediatek.weather.datasource;

import com.mediatek.weather.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class HttpDataRequest implements DataRequest {
    private final Map headers;
    /**
     * Optional OAuth signer shared by every request this object opens; null means requests go out
     * unsigned.
     */
    CommonsHttpOAuthConsumer consumer;

    public HttpDataRequest(CommonsHttpOAuthConsumer consumerin) {
        headers = new HashMap();
        consumer = consumerin;
    }

    /**
     * Runs one attempt and maps every failure it catches to DataRequestException, so open only has
     * one exception type to retry on.
     */
    private InputStream executeRequest(CommonsHttpOAuthConsumer consumer, HttpGet request)
            throws DataRequestException {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            if (consumer != null) {
              consumer.sign(request);
            }
            HttpParams httpParameters = client.getParams();
            // set the timeout for 10 seconds
            int timeoutConnection = 10000;
            httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);
            int timeoutSocket = 10000;
            httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);
            HttpResponse response = client.execute(request);

            int responseCode = response.getStatusLine().getStatusCode();
            LogHelper.infoObject(this, "responseCode" + responseCode);
            // A 401 body is handed back like a success, so the caller's parser receives whatever
            // content the server sent with it.
            if (responseCode == 200 || responseCode == 401) {
                // both 200 and 401 are accepted
                return response.getEntity().getContent();
            } else {
                LogHelper.infoObject(this, "sendRequestInternal() abnormal, "
                        + "response code is responseCode");
                throw new DataRequestException("response wrong, statusCode is" + responseCode);
            }
        } catch (IllegalStateException e) {
            LogHelper.errorObject(this, "catch IllegalStateException");
            throw new DataRequestException(e);
        }catch (IOException e) {
            LogHelper.errorObject(this, "IOException");
            throw new DataRequestException(e);
        }  catch (OAuthException e) {
            LogHelper.errorObject(this, "OAuthException");
            throw new DataRequestException(e);
        }

    }

    @Override
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public InputStream open(String url) throws DataRequestException {
        InputStream internetStream = null;
        HttpGet request = new HttpGet(url);

        if (headers != null) {
            // Headers are set rather than added, so a key given twice through addHeader keeps only
            // its last value.
            for (String key : (Set<String>) headers.keySet()) {
                request.setHeader(key, (String) headers.get(key));
            }
        }

        // try several times send request to get stream
        for (int i = 0; i < 3; i++) {
            LogHelper.infoObject(this, "send i = " + i);
            try {
                // The same HttpGet is reused on each retry, carrying the headers and any signature
                // already applied.
                internetStream = executeRequest(consumer, request);
                break;
            } catch (DataRequestException e) {
                LogHelper.errorObject(this, "msg: " + e.getMessage());
                // Only the third failure is rethrown; the first two are logged and retried, so the
                // caller sees the last error.
                if (i == 2) {
                    throw e;
                }
            }
        }

        // Reached only after a successful try has broken out of the loop, since the third failure
        // throws instead.
        return internetStream;
    }
}
