/*
 * Uploads a beacon list file for the current building as a browser-compatible multipart POST, with
 * the building id in "_id", the file in "beaconlist" and the session cookie attached. A 200 reply
 * counts as success with an empty message, and any other status passes the body to onError.
 * Encoding or network failures end in "network error". Unlike the download and list tasks, it does
 * not log in again on a 302. The callback may be null.
 */
package com.fenrovia.cookie;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class UploadBeaconListTask implements Runnable {
    final CloudMapClient owner;
    final File beaconFile;
    final ResultCallback callback;

    UploadBeaconListTask(CloudMapClient client, File beaconList, ResultCallback callback) {
        owner = client;
        beaconFile = beaconList;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpPost post = new HttpPost(CloudMapClient.baseUrl()
                + CloudMapClient.uploadBeaconlistUrl);
        // The owner's timeouts are set on the request, because the client below is built with
        // fresh params.
        post.setParams(owner.httpParams);

        post.addHeader(owner.credentials.cookie);

        HttpClient client = CloudMapClient.createHttpClient(null);

        MultipartEntityBuilder builder = MultipartEntityBuilder
                .create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // currentBuilding is read when the task runs, so a selection changed before then uploads
        // for the new building.
        builder.addTextBody("_id", owner.currentBuilding.id);
        // FileBody reads the file while the request is sent, so a missing file surfaces as an
        // IOException from execute.
        builder.addPart("beaconlist", new FileBody(beaconFile));
        HttpEntity reqEntity = builder.build();
        try {

            post.setEntity(reqEntity);
            HttpResponse response = client.execute(post);
            String responseStr;
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The body is read and dropped, which consumes the response entity.
                responseStr = EntityUtils.toString(response.getEntity());

                if (callback != null)
                    callback.onSuccess("");
                return;
            } else {
                responseStr = EntityUtils.toString(response.getEntity());
                if (callback != null)
                    callback.onError(responseStr);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onError("network error");
        }
    }
}
