/*
 * Downloads the current building's map zip with the session cookie, saves it as map.zip in the
 * client's cache directory, unpacks it under the app's files directory and then reports success. A
 * 302 reply triggers a re-login whose listener restarts the whole download. Other statuses and I/O
 * errors go to onError. The task reads owner.currentBuilding, credentials and cacheDir, which
 * downloadMapzip checks or sets before starting it.
 */
package com.fenrovia.cookie;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class DownloadMapzipTask implements Runnable {
    final CloudMapClient owner;
    final ResultCallback callback;

    DownloadMapzipTask(CloudMapClient client, ResultCallback callback) {
        owner = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpClient client = CloudMapClient.createHttpClient(owner.httpParams);
        HttpGet get = new HttpGet(owner.currentBuilding.mapzipUrl);
        // Credentials and their cookie must come from an earlier login, because downloadMapzip
        // does not check them.
        get.setHeader(owner.credentials.cookie);
        try {
            HttpResponse response = client.execute(get);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                HttpEntity entity = response.getEntity();
                // Overwrites any earlier map.zip. The finally block closes the stream even if
                // writing fails, and the IOException then reaches the callback.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                        owner.cacheDir + "/map.zip"));
                try {
                    entity.writeTo(bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                // mapzipFile is set after the file is fully written and before unpacking, so a
                // failed unzip still leaves it pointing at the download.
                owner.currentBuilding.mapzipFile = new File(owner.cacheDir + "/map.zip");
                // The package is unpacked where the screens load it from: filesDir/SAILSMap/<building id>/.
                unzip(owner.currentBuilding.mapzipFile,
                        new File(owner.context.getFilesDir(), "SAILSMap/" + owner.currentBuilding.id));
                callback.onSuccess("");
                return;
            } else if (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine().getStatusCode()) {
                // No callback is called here, because the retry listener reports the final
                // outcome.
                owner.loginWithCredentials(new DownloadMapzipRetryListener(this));
            } else {
                String responeStr = EntityUtils.toString(response.getEntity());
                callback.onError(responeStr);
                return;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            callback.onError(e.toString());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(e.toString());
            return;
        }
    }

    /**
     * Extracts every entry of zip under dir, creating parent directories as needed and overwriting
     * existing files; directory entries only create the directory. Each entry is copied 8 KB at a
     * time until its data ends.
     */
    static void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can precede their directory entry, or have none at all, so the parent is
                // created here.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
