/*
 * Asks the server to package the current building's map zip by posting the building id with the
 * session cookie. Success is reported with an empty message, and the reply body is not read. A 302
 * logs in again and the retry listener calls packageMapzip anew. Other statuses pass the body to
 * onError, and network failures pass the exception text.
 */
package com.fenrovia.cookie;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PackageMapzipTask implements Runnable {
    final CloudMapClient owner;
    final ResultCallback callback;

    PackageMapzipTask(CloudMapClient client, ResultCallback callback) {
        owner = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpPost post = new HttpPost(CloudMapClient.baseUrl()
                + CloudMapClient.packageMapzipUrl);
        // The owner's timeouts are set on the request, because the client below is built with
        // fresh params.
        post.setParams(owner.httpParams);

        List params = new ArrayList();
        params.add(new BasicNameValuePair("_id", owner.currentBuilding.id));
        post.setHeader(owner.credentials.cookie);

        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = CloudMapClient.createHttpClient(null).execute(post);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                callback.onSuccess("");
            } else if (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine().getStatusCode()) {
                owner.loginWithCredentials(new PackageMapzipRetryListener(this));
            } else {
                String responseStr = EntityUtils.toString(response.getEntity());
                callback.onError(responseStr);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        }
    }
}
