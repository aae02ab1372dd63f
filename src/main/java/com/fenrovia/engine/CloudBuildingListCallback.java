/*
 * First step of a cloud load. Once the list arrives, it looks up the requested building, makes it
 * current and starts the map zip download, whose end CloudDownloadCallback passes on. Every
 * failure ends in callback.onFailure.
 */
package com.fenrovia.engine;

import com.fenrovia.cookie.Building;
import com.fenrovia.cookie.CloudMapClient;
import com.fenrovia.cookie.ResultCallback;

/**
 * With the cloud building list in hand, picks the building by id and downloads its map zip.
 */
class CloudBuildingListCallback implements ResultCallback {
    final CloudMapClient client;
    final String buildingId;
    final BuildingLoadCallback callback;

    CloudBuildingListCallback(CloudMapClient client, String buildingId, BuildingLoadCallback callback) {
        this.client = client;
        this.buildingId = buildingId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        for (Object o : client.getBuildings()) {
            // The first building with an equal id wins; the return skips the failure report.
            if (((Building) o).id.equals(buildingId)) {
                client.setCurrentBuilding((Building) o);
                client.downloadMapzip(new CloudDownloadCallback(callback));
                return;
            }
        }
        callback.onFailure("no building " + buildingId);
    }

    @Override
    public void onError(String message) {
        callback.onFailure(message);
    }
}
