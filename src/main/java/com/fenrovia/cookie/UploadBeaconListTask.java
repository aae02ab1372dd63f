package com.fenrovia.cookie;

import a.a.b.b.f_2;
import a.a.b.k_2;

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
        a.a.b.b.c.j post = new a.a.b.b.c.j(CloudMapClient.baseUrl()
                + CloudMapClient.uploadBeaconlistUrl);
        post.a(owner.httpParams);

        post.a(owner.credentials.cookie);

        a.a.b.b.j client = CloudMapClient.createHttpClient(null);

        a.a.b.g.a.j builder = a.a.b.g.a.j
                .a();
        builder.a(a.a.b.g.a.e.BROWSER_COMPATIBLE);
        builder.a("_id", owner.currentBuilding.id);
        builder.a("beaconlist", new a.a.b.g.a.a.d(beaconFile));
        k_2 reqEntity = builder.c();
        try {

            post.a(reqEntity);
            a.a.b.s response = ((a.a.b.h.b.k) client).a(post);
            String responseStr;
            if (response.a().b() == 200) {
                responseStr = a.a.b.n.f.c(response.b());

                if (callback != null)
                    callback.onSuccess("");
                return;
            } else {
                responseStr = a.a.b.n.f.c(response.b());
                if (callback != null)
                    callback.onError(responseStr);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (f_2 e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onError("network error");
        }
    }
}
