/*
 * Logs in with the stored credentials by posting them as a UTF-8 form. On a 200 reply with a
 * Set-Cookie header, it stores that cookie in owner.credentials for later requests. It is started
 * by loginWithCredentials, either directly or from a retry listener that reruns the failed request
 * on success. The callback may be null; on success it gets the token when the reply has one, and
 * the raw body otherwise.
 */
package com.fenrovia.cookie;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LoginTask implements Runnable {
    final CloudMapClient owner;
    final ResultCallback callback;

    LoginTask(CloudMapClient client, ResultCallback callback) {
        owner = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpPost post = new HttpPost(CloudMapClient.baseUrl()
                + CloudMapClient.authPath);
        post.setParams(owner.httpParams);
        List params = new ArrayList();
        params.add(new BasicNameValuePair("username", owner.credentials.username));
        params.add(new BasicNameValuePair("password", owner.credentials.password));
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // The client gets fresh params, so the owner's timeouts reach this request only
            // through setParams on the post.
            HttpResponse response = CloudMapClient.createHttpClient(null).execute(post);
            String responseStr;
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                responseStr = EntityUtils.toString(response.getEntity());

                JSONObject obj = new JSONObject(responseStr);
                if (!obj.isNull("token")) {
                    // responseStr is replaced by the token, so the success message is the token
                    // rather than the whole body. authToken is shared across clients.
                    responseStr = obj.getString("token");
                    CloudMapClient.authToken = responseStr;
                }

                Header[] headers = response.getHeaders("Set-Cookie");
                // A 200 reply without Set-Cookie is reported as an error carrying the token or the
                // body.
                if (headers.length != 0) {

                    owner.credentials.setCookie(headers[0].getValue());
                    if (callback != null)
                        callback.onSuccess(responseStr);
                    return;
                } else {
                    if (callback != null)
                        callback.onError(responseStr);
                    return;
                }
            } else {
                responseStr = EntityUtils.toString(response.getEntity());

                // The raw body is used when the error JSON has no message. A body that is not JSON
                // throws JSONException and ends in the generic "error" below.
                String errorMsg = responseStr;
                JSONObject errorObj = new JSONObject(responseStr);
                if (!errorObj.isNull("message")) {
                    errorMsg = errorObj.getString("message");
                }
                if (callback != null)
                    callback.onError(errorMsg);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This point is reached only after an exception, because every reply path returns above.
        if (callback != null) {
            callback.onError("error");
        }
    }
}
