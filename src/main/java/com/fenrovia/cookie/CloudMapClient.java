package com.fenrovia.cookie;

import a.a.b.b.f_2;
import a.a.b.e_2;
import a.a.b.v;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudMapClient {
    private static final String TAG = CloudMapClient.class.getSimpleName();

    static String authToken = "";
    final a.a.b.k.b httpParams;

    // The server address is a setting: the system property "indoorgps.cloud.url", else the address below.
    static String baseUrl() {
        return System.getProperty("indoorgps.cloud.url", "https://cloud.vendor.example");
    }

    static String buildingListPath = "/building/list";
    static String floorListPath = "/floor/list?buildingId=";
    static String authPath = "/authMobile";

    private static String floorReadPath = "/floor/read/";

    private static String mapUrlPrefix = "/floor/getMap?map=";

    private static String renderUrlPrefix = "/floor/getRender?render=";

    private static String regionUrlPrefix = "/floor/getRegion?region=";

    private static String pathUrlPrefix = "/floor/getPath?path=";

    static String mapzipUrlPrefix = "/building/getMapzip?mapzip=";

    static String packageMapzipUrl = "/building/packageMapzip";

    private static String uploadRenderAndRegionUrl = "/floor/uploadRenderAndRegion";

    static String uploadMapzipUrl = "/floor/uploadMapzip";

    static String uploadBtlezipUrl = "/floor/uploadBtlezip";

    static String uploadBeaconlistUrl = "/building/uploadBeaconlist";

    List buildings;

    Building currentBuilding;

    List floors;

    private Floor currentFloor;

    Credentials credentials;

    private final static String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    File cacheDir;

    final Context context;

    public CloudMapClient(final Context context) {
        this.context = context;
        cacheDir = null;
        floors = new ArrayList<Floor>();
        buildings = new ArrayList<Building>();
        currentBuilding = null;
        currentFloor = null;
        credentials = null;
        httpParams = new a.a.b.k.b();
        a.a.b.k.c.c(httpParams, 30000);
        a.a.b.k.c.a(httpParams, 30000);
        a.a.b.b.d.b.a(httpParams, false);
    }

    public static a.a.b.b.j createHttpClient(a.a.b.k.e params) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            a.a.b.e.e.h sf = new CloudSslSocketFactory(trustStore);
            sf.a(a.a.b.e.e.h.b_3);
            if (params == null) {
                params = new a.a.b.k.b();
            }
            a.a.b.k.f.a(params, v.c);
            a.a.b.k.f.a(params, "UTF-8");

            a.a.b.e.c.i schemeRegistry = new a.a.b.e.c.i();
            schemeRegistry.a(new a.a.b.e.c.e("http", a.a.b.e.c.d
                    .b(), 80));
            schemeRegistry.a(new a.a.b.e.c.e("https", sf, 443));

            a.a.b.h.c.a.h ccm = new a.a.b.h.c.a.h(params, schemeRegistry);

            return new a.a.b.h.b.k(ccm, params);
        } catch (Exception e) {
            return new a.a.b.h.b.k();
        }
    }

    public static List login(String username, String password) {
        a.a.b.k.b httpParams = new a.a.b.k.b();
        a.a.b.k.c.c(httpParams, 10000);
        a.a.b.k.c.a(httpParams, 20000);
        a.a.b.b.j httpClient = createHttpClient(null);

        a.a.b.b.c.j post = new a.a.b.b.c.j(baseUrl() + authPath);
        post.a(httpParams);

        List result = new ArrayList();

        List params = new ArrayList();
        params.add(new a.a.b.j.l("username", username));
        params.add(new a.a.b.j.l("password", password));
        try {
            post.a(new a.a.b.b.b.a_2(params, "UTF-8"));
            a.a.b.s response = httpClient.a(post);
            if (response.a().b() == 200) {
                String responseStr = a.a.b.n.f.c(response.b());

                try {
                    JSONObject obj = new JSONObject(responseStr);
                    if (!obj.isNull("token")) {
                        authToken = obj.getString("token");
                    }
                } catch (Exception e) {}

                e_2[] headers = response.b("Set-Cookie");
                if (headers.length != 0) {

                    String cookieStr = headers[0].b();

                    result.add(new a.a.b.j.l("success", "true"));
                    result.add(new a.a.b.j.l("cookie", cookieStr));
                    result.add(new a.a.b.j.l("response", responseStr));
                    return result;
                } else {
                    result.add(new a.a.b.j.l("success", "false"));
                    result.add(new a.a.b.j.l("response", responseStr));
                    return result;
                }
            } else {
                String responseStr = a.a.b.n.f.c(response.b());
                result.add(new a.a.b.j.l("success", "false"));
                result.add(new a.a.b.j.l("response", responseStr));
                return result;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (f_2 e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        result.add(new a.a.b.j.l("success", "false"));
        return result;
    }

    public List getBuildings() {
        return buildings;
    }

    public void setCurrentBuilding(Building building) {
        currentBuilding = building;
    }

    public void downloadMapzip(ResultCallback callback) {
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (currentBuilding == null) {
            callback.onError("no building select");
            return;
        }
        if (currentBuilding.mapzipUrl == null) {
            callback.onError("no map zip in this building");
            return;
        }
        Thread thread = new Thread(new DownloadMapzipTask(this, callback));
        thread.start();
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void uploadBeaconList(File beaconList, ResultCallback callback) {
        if (currentBuilding == null) {
            if (callback != null) {
                callback.onError("wrong building id");
            }
            return;
        }
        Thread thread = new Thread(new UploadBeaconListTask(this, beaconList, callback));
        thread.start();
    }

    public void uploadMapzip(File mapzip, String floorId, ResultCallback callback) {
        Floor uploadFloor = null;
        for (Object item : floors) {
            Floor floor = (Floor) item;
            if (floor.id.equals(floorId)) {
                uploadFloor = floor;
                break;
            }
        }
        if (uploadFloor == null) {
            if (callback != null) {
                callback.onError("wrong floor id");
            }
            return;
        }
        Thread thread = new Thread(new UploadMapzipTask(this, floorId, mapzip, callback));
        thread.start();
    }

    public void parseFloor(JSONObject floorObj, Floor floor) throws JSONException {

        if (!floorObj.isNull("name")) {
            floor.name = floorObj.getString("name");
        }

        if (!floorObj.isNull("_id")) {
            floor.id = floorObj.getString("_id");
        }

        if (!floorObj.isNull("desc")) {
            floor.desc = floorObj.getString("desc");
        }

        if (!floorObj.isNull("map")) {
            floor.map = baseUrl() + mapUrlPrefix + floorObj.getString("map");
        }

        if (!floorObj.isNull("path")) {
            floor.path = baseUrl() + pathUrlPrefix + floorObj.getString("path");
        }

        if (!floorObj.isNull("render")) {
            floor.render = baseUrl() + renderUrlPrefix + floorObj.getString("render");
        }

        if (!floorObj.isNull("region")) {
            floor.region = floorObj.getString("region");
        }

        if (!floorObj.isNull("mapzip")) {
            floor.mapzip = floorObj.getString("mapzip");
        }

        if (!floorObj.isNull("layer")) {
            floor.layer = floorObj.getInt("layer");
        }
    }

    public List getFloors() {
        if (currentBuilding == null)
            return new ArrayList();
        else
            return floors;
    }

    public void loadFloors(ResultCallback callback) {
        if (currentBuilding == null)
            return;
        Thread thread = new Thread(new LoadFloorsTask(this, callback));
        thread.start();
    }

    public void uploadBtlezip(File btlezip, String floorId, ResultCallback callback) {
        Floor uploadFloor = null;
        for (Object item : floors) {
            Floor floor = (Floor) item;
            if (floor.id.equals(floorId)) {
                uploadFloor = floor;
                break;
            }
        }
        if (uploadFloor == null) {
            if (callback != null) {
                callback.onError("wrong floor id");
            }
            return;
        }
        Thread thread = new Thread(new UploadBtlezipTask(this, floorId, btlezip, callback));
        thread.start();
    }

    public Building getCurrentBuilding() {
        return currentBuilding;
    }

    public void packageMapzip(ResultCallback callback) {
        if (currentBuilding == null) {
            if (callback != null) {
                callback.onError("no current building is set");
            }
            return;
        }
        Thread thread = new Thread(new PackageMapzipTask(this, callback));
        thread.start();
    }

    public void loadBuildings(ResultCallback callback) {
        if (credentials == null)
            return;
        Thread thread = new Thread(new LoadBuildingsTask(this, callback));
        thread.start();
    }

    public void loginWithCredentials(ResultCallback callback) {
        if (credentials == null)
            return;
        Thread thread = new Thread(new LoginTask(this, callback));
        thread.start();
    }

}
