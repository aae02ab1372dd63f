package com.fenrovia.cookie;

import a.a.b.b.f_2;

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
        a.a.b.b.j client = CloudMapClient.createHttpClient(owner.httpParams);

        a.a.b.b.c.h get = new a.a.b.b.c.h(CloudMapClient.baseUrl()
                + CloudMapClient.floorListPath + owner.currentBuilding.id);
        get.b(owner.credentials.cookie);
        try {
            a.a.b.s response = client.a(get);
            if (200 == response.a().b()) {
                String responeStr = a.a.b.n.f.c(response.b());

                JSONArray floorsArray = new JSONArray(responeStr);
                owner.floors.clear();
                for (int i = 0; i < floorsArray.length(); i++) {
                    Floor floor = new Floor();
                    floor.building = owner.currentBuilding;
                    JSONObject floorObj = floorsArray.getJSONObject(i);
                    owner.parseFloor(floorObj, floor);
                    owner.floors.add(floor);
                }
                callback.onSuccess("");
            } else if (302 == response.a().b()) {
                owner.loginWithCredentials(new LoadFloorsRetryListener(this));
            } else {
                String responeStr = a.a.b.n.f.c(response.b());
                callback.onError(responeStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (reloaded) {
                callback.onError(e.toString());
            } else {
                owner.loginWithCredentials(new LoadFloorsParseRetryListener(this));
            }
        } catch (f_2 e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        }
    }
}
