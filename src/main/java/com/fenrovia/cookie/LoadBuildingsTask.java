package com.fenrovia.cookie;

import a.a.b.b.f_2;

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
        a.a.b.b.j client = CloudMapClient.createHttpClient(owner.httpParams);

        a.a.b.b.c.h get = new a.a.b.b.c.h(CloudMapClient.baseUrl()
                + CloudMapClient.buildingListPath);

        get.b(owner.credentials.cookie);
        try {
            a.a.b.s response = client.a(get);
            if (200 == response.a().b()) {
                String responeStr = a.a.b.n.f.c(response.b());

                JSONArray buildingsArray = new JSONArray(responeStr);

                owner.buildings.clear();
                for (int i = 0; i < buildingsArray.length(); i++) {
                    Building building = new Building();
                    JSONObject buildingObj = buildingsArray.getJSONObject(i);
                    building.name = buildingObj.getString("name");
                    building.id = buildingObj.getString("_id");
                    building.desc = buildingObj.getString("desc");
                    building.upfloor = buildingObj.getInt("upfloor");
                    building.downfloor = buildingObj.getInt("downfloor");
                    building.pub = buildingObj.getBoolean("pub");
                    building.token = CloudMapClient.authToken;
                    if (!buildingObj.isNull("mapzip")) {
                        building.mapzipUrl = CloudMapClient.baseUrl() + CloudMapClient.mapzipUrlPrefix + buildingObj.getString("mapzip");
                    }
                    owner.buildings.add(building);
                }

                callback.onSuccess("");
            } else if (302 == response.a().b()) {
                owner.loginWithCredentials(new LoadBuildingsRetryListener(this));
            } else {
                String responeStr = a.a.b.n.f.c(response.b());

                callback.onError(responeStr);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } catch (f_2 e) {
            e.printStackTrace();
            callback.onError(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(e.toString());
        }
    }
}
