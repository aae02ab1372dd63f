/*
 * Fetches the floors of the current building with the session cookie and replaces owner.floors
 * with one Floor per array element, each filled by parseFloor and linked to the building. A 302
 * logs in again and restarts through loadFloors. A body that cannot be parsed leads to one more
 * login and one rerun of this same task. Other statuses and network errors go to onError.
 */
package com.fenrovia.cookie;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadFloorsTask implements Runnable {
    final CloudMapClient owner;
    final ResultCallback callback;
    // Set for the load after a new login: an unreadable floor list then is reported, not retried.
    boolean reloaded;

    LoadFloorsTask(CloudMapClient client, ResultCallback callback) {
        owner = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpClient client = CloudMapClient.createHttpClient(owner.httpParams);

        HttpGet get = new HttpGet(CloudMapClient.baseUrl()
                + CloudMapClient.floorListPath + owner.currentBuilding.id);
        get.setHeader(owner.credentials.cookie);
        try {
            HttpResponse response = client.execute(get);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                String responeStr = EntityUtils.toString(response.getEntity());

                JSONArray floorsArray = new JSONArray(responeStr);
                // The list is cleared only after the array has parsed; a parse error partway
                // through leaves the floors read so far.
                owner.floors.clear();
                for (int i = 0; i < floorsArray.length(); i++) {
                    Floor floor = new Floor();
                    floor.building = owner.currentBuilding;
                    JSONObject floorObj = floorsArray.getJSONObject(i);
                    owner.parseFloor(floorObj, floor);
                    owner.floors.add(floor);
                }
                callback.onSuccess("");
            } else if (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine().getStatusCode()) {
                owner.loginWithCredentials(new LoadFloorsRetryListener(this));
            } else {
                String responeStr = EntityUtils.toString(response.getEntity());
                callback.onError(responeStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The first parse failure is treated as a stale session, while a failure after the
            // re-login is reported.
            if (reloaded) {
                callback.onError(e.toString());
            } else {
                owner.loginWithCredentials(new LoadFloorsParseRetryListener(this));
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
