/*
 * Client for a map server that keeps the building list, the selected building, its floor list and
 * the login credentials, and starts one background thread per request. Callers set credentials,
 * log in and load buildings, pick a current building, and then load floors or download, package or
 * upload files for it. Each public method checks the state it needs and hands this object to a
 * task, which reads those fields and reports through a ResultCallback. A task that gets a 302
 * reply logs in again with the stored credentials and reruns its request from a retry listener.
 * The static login method is a separate, synchronous path that returns its outcome as name/value
 * pairs.
 */
package com.fenrovia.cookie;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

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

    /**
     * Last token read from a login reply, shared by all instances and copied into each Building
     * when the building list is parsed. It stays empty until a login reply carries a "token"
     * field.
     */
    static String authToken = "";
    /**
     * Connection settings shared by this client's tasks: 30-second connect and read timeouts, and
     * no automatic redirect following, so a 302 reaches the tasks, which treat it as an expired
     * session.
     */
    final BasicHttpParams httpParams;

    // The server address is a setting: the system property "indoorgps.cloud.url", else the address below.
    static String baseUrl() {
        return System.getProperty("indoorgps.cloud.url", "https://cloud.vendor.example");
    }

    /**
     * Paths appended to baseUrl(); the package-visible ones are read directly by the task classes.
     */
    static String buildingListPath = "/building/list";
    static String floorListPath = "/floor/list?buildingId=";
    static String authPath = "/authMobile";

    private static String floorReadPath = "/floor/read/";

    /**
     * This and the two prefixes below are joined by parseFloor with baseUrl() and a floor's server
     * value to form full download addresses.
     */
    private static String mapUrlPrefix = "/floor/getMap?map=";

    private static String renderUrlPrefix = "/floor/getRender?render=";

    private static String regionUrlPrefix = "/floor/getRegion?region=";

    private static String pathUrlPrefix = "/floor/getPath?path=";

    /**
     * Joined with baseUrl() and a building's "mapzip" value to form Building.mapzipUrl in
     * LoadBuildingsTask.
     */
    static String mapzipUrlPrefix = "/building/getMapzip?mapzip=";

    static String packageMapzipUrl = "/building/packageMapzip";

    private static String uploadRenderAndRegionUrl = "/floor/uploadRenderAndRegion";

    static String uploadMapzipUrl = "/floor/uploadMapzip";

    static String uploadBtlezipUrl = "/floor/uploadBtlezip";

    static String uploadBeaconlistUrl = "/building/uploadBeaconlist";

    /**
     * Cleared and refilled by LoadBuildingsTask on each successful load; getBuildings returns this
     * same list, not a copy.
     */
    List buildings;

    /**
     * Set by setCurrentBuilding. Floor loading, map zip download and packaging, and beacon upload
     * all need it, and each of them reports an error or returns when it is null.
     */
    Building currentBuilding;

    /**
     * Floors of the current building, cleared and refilled by LoadFloorsTask. uploadMapzip and
     * uploadBtlezip look floor ids up here, so floors must be loaded before uploading.
     */
    List floors;

    private Floor currentFloor;

    /**
     * Username, password and session cookie. loadBuildings and loginWithCredentials do nothing
     * while this is null, and the tasks send its cookie with each request.
     */
    Credentials credentials;

    private final static String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * Set to the app cache directory on the first downloadMapzip call; the download task writes
     * map.zip there.
     */
    File cacheDir;

    final Context context;

    /**
     * Starts with no building, floor or credentials and with empty lists; the timeouts are in
     * milliseconds.
     */
    public CloudMapClient(final Context context) {
        this.context = context;
        cacheDir = null;
        floors = new ArrayList<Floor>();
        buildings = new ArrayList<Building>();
        currentBuilding = null;
        currentFloor = null;
        credentials = null;
        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpClientParams.setRedirecting(httpParams, false);
    }

    /**
     * Builds a client whose https sockets come from CloudSslSocketFactory, with plain sockets on
     * port 80 and TLS on 443 behind a thread-safe connection manager. A null params gets a fresh
     * BasicHttpParams; a given params object is changed in place to HTTP/1.1 with a UTF-8 content
     * charset.
     */
    public static HttpClient createHttpClient(HttpParams params) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore for the superclass constructor; chain
            // checks on the sockets go through the trust manager inside CloudSslSocketFactory.
            trustStore.load(null, null);

            SSLSocketFactory sf = new CloudSslSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            if (params == null) {
                params = new BasicHttpParams();
            }
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure building the keystore or socket factory falls back to a default client,
            // which uses neither the given params nor this scheme registry.
            return new DefaultHttpClient();
        }
    }

    /**
     * Logs in synchronously on the calling thread. A 200 reply with a cookie returns success
     * "true", the first Set-Cookie value and the body. Any other reply returns success "false"
     * with the body, and a network or encoding failure returns only success "false". Unlike
     * LoginTask, it updates only authToken and stores no cookie in any Credentials.
     */
    public static List login(String username, String password) {
        // These shorter timeouts are set on the post, so they apply to this request only.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpClient httpClient = createHttpClient(null);

        HttpPost post = new HttpPost(baseUrl() + authPath);
        post.setParams(httpParams);

        List result = new ArrayList();

        List params = new ArrayList();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseStr = EntityUtils.toString(response.getEntity());

                // A body that is not JSON or has no token leaves authToken unchanged, and the
                // outcome then rests on the cookie alone.
                try {
                    JSONObject obj = new JSONObject(responseStr);
                    if (!obj.isNull("token")) {
                        authToken = obj.getString("token");
                    }
                } catch (Exception e) {}

                Header[] headers = response.getHeaders("Set-Cookie");
                // Only the first Set-Cookie header is kept, and a 200 reply without one is
                // reported as a failure.
                if (headers.length != 0) {

                    String cookieStr = headers[0].getValue();

                    result.add(new BasicNameValuePair("success", "true"));
                    result.add(new BasicNameValuePair("cookie", cookieStr));
                    result.add(new BasicNameValuePair("response", responseStr));
                    return result;
                } else {
                    result.add(new BasicNameValuePair("success", "false"));
                    result.add(new BasicNameValuePair("response", responseStr));
                    return result;
                }
            } else {
                String responseStr = EntityUtils.toString(response.getEntity());
                result.add(new BasicNameValuePair("success", "false"));
                result.add(new BasicNameValuePair("response", responseStr));
                return result;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        result.add(new BasicNameValuePair("success", "false"));
        return result;
    }

    public List getBuildings() {
        return buildings;
    }

    public void setCurrentBuilding(Building building) {
        currentBuilding = building;
    }

    /**
     * Checks preconditions on the calling thread and reports them through callback.onError before
     * any thread starts; the download itself runs on a new thread. DownloadMapzipRetryListener
     * calls this again after a re-login.
     */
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

    /**
     * callback may be null, in which case a missing building is ignored without any report.
     */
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

    /**
     * floorId must match the id of a floor already loaded by loadFloors; otherwise the error is
     * reported and no thread starts. The match is only a check, because the task sends floorId
     * itself.
     */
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

    /**
     * Copies each present, non-null field of a floor JSON object onto floor and leaves the other
     * fields untouched. map, path and render become full URLs; for example, map "abc" becomes
     * baseUrl() + "/floor/getMap?map=abc". region and mapzip are stored as given. Throws
     * JSONException when a present value has the wrong type, such as a non-numeric layer.
     */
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

    /**
     * While no building is selected, this returns a new empty list instead of the stored floors.
     */
    public List getFloors() {
        if (currentBuilding == null)
            return new ArrayList();
        else
            return floors;
    }

    /**
     * Returns without any callback when no building is selected. LoadFloorsRetryListener re-enters
     * it after a re-login.
     */
    public void loadFloors(ResultCallback callback) {
        if (currentBuilding == null)
            return;
        Thread thread = new Thread(new LoadFloorsTask(this, callback));
        thread.start();
    }

    /**
     * Makes the same floor-id check as uploadMapzip, then starts a separate upload thread.
     */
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

    /**
     * Asks the server to build the building's map zip. A 302 reply makes the task log in again and
     * call this method anew.
     */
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

    /**
     * Does nothing, and calls no callback, while credentials are unset.
     */
    public void loadBuildings(ResultCallback callback) {
        if (credentials == null)
            return;
        Thread thread = new Thread(new LoadBuildingsTask(this, callback));
        thread.start();
    }

    /**
     * Re-login entry used by every retry listener. The task posts the stored username and password
     * and, on success, replaces the credentials' cookie before the listener reruns the request.
     */
    public void loginWithCredentials(ResultCallback callback) {
        if (credentials == null)
            return;
        Thread thread = new Thread(new LoginTask(this, callback));
        thread.start();
    }

}
