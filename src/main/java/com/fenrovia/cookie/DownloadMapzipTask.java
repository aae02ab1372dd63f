package com.fenrovia.cookie;

import a.a.b.b.f_2;
import a.a.b.k_2;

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
        a.a.b.b.j client = CloudMapClient.createHttpClient(owner.httpParams);
        a.a.b.b.c.h get = new a.a.b.b.c.h(owner.currentBuilding.mapzipUrl);
        get.b(owner.credentials.cookie);
        try {
            a.a.b.s response = client.a(get);
            if (200 == response.a().b()) {
                k_2 entity = response.b();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                        owner.cacheDir + "/map.zip"));
                try {
                    entity.a(bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                owner.currentBuilding.mapzipFile = new File(owner.cacheDir + "/map.zip");
                // The package is unpacked where the screens load it from: filesDir/SAILSMap/<building id>/.
                unzip(owner.currentBuilding.mapzipFile,
                        new File(owner.context.getFilesDir(), "SAILSMap/" + owner.currentBuilding.id));
                callback.onSuccess("");
                return;
            } else if (302 == response.a().b()) {
                owner.loginWithCredentials(new DownloadMapzipRetryListener(this));
            } else {
                String responeStr = a.a.b.n.f.c(response.b());
                callback.onError(responeStr);
                return;
            }
        } catch (f_2 e) {
            e.printStackTrace();
            callback.onError(e.toString());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(e.toString());
            return;
        }
    }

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
