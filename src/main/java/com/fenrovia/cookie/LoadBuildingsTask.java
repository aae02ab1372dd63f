/*
 * Fetches the building list with the session cookie, replaces owner.buildings with one Building
 * per JSON array element and reports success with an empty message. A 302 means the session has
 * expired, so the task logs in again and the retry listener calls loadBuildings anew. Other
 * statuses pass the body to onError, while malformed JSON and network failures pass the exception
 * text.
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

class LoadBuildingsTask implements Runnable {
    final CloudMapClient owner;
    final ResultCallback callback;

    LoadBuildingsTask(CloudMapClient client, ResultCallback callback) {
        owner = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpClient client = CloudMapClient.createHttpClient(owner.httpParams);

        HttpGet get = new HttpGet(CloudMapClient.baseUrl()
                + CloudMapClient.buildingListPath);

        get.setHeader(owner.credentials.cookie);
        try {
            HttpResponse response = client.execute(get);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                String responeStr = EntityUtils.toString(response.getEntity());

                JSONArray buildingsArray = new JSONArray(responeStr);

                // The list is cleared only once the body has parsed as an array; a JSONException
                // inside the loop leaves the buildings read so far in the list.
                owner.buildings.clear();
                for (int i = 0; i < buildingsArray.length(); i++) {
                    Building building = new Building();
                    JSONObject buildingObj = buildingsArray.getJSONObject(i);
                    // name, _id, desc, upfloor, downfloor and pub are required. A missing or
                    // mistyped one throws JSONException and ends the load through onError.
                    building.name = buildingObj.getString("name");
                    building.id = buildingObj.getString("_id");
                    building.desc = buildingObj.getString("desc");
                    building.upfloor = buildingObj.getInt("upfloor");
                    building.downfloor = buildingObj.getInt("downfloor");
                    building.pub = buildingObj.getBoolean("pub");
                    // Every building gets the token from the most recent login, which is empty if
                    // no login reply carried one.
                    building.token = CloudMapClient.authToken;
                    // mapzipUrl stays null when the server sends none, and downloadMapzip then
                    // refuses with an error.
                    if (!buildingObj.isNull("mapzip")) {
                        building.mapzipUrl = CloudMapClient.baseUrl() + CloudMapClient.mapzipUrlPrefix + buildingObj.getString("mapzip");
                    }
                    owner.buildings.add(building);
                }

                callback.onSuccess("");
            } else if (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine().getStatusCode()) {
                owner.loginWithCredentials(new LoadBuildingsRetryListener(this));
            } else {
                String responeStr = EntityUtils.toString(response.getEntity());

                callback.onError(responeStr);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        }
    }
}
