package com.fenrovia.cookie;

import a.a.b.b.f_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PackageMapzipTask implements Runnable {
    final CloudMapClient owner;
    final ResultCallback callback;

    PackageMapzipTask(CloudMapClient client, ResultCallback callback) {
        owner = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        a.a.b.b.c.j post = new a.a.b.b.c.j(CloudMapClient.baseUrl()
                + CloudMapClient.packageMapzipUrl);
        post.a(owner.httpParams);

        List params = new ArrayList();
        params.add(new a.a.b.j.l("_id", owner.currentBuilding.id));
        post.b(owner.credentials.cookie);

        try {
            post.a(new a.a.b.b.b.a_2(params, "UTF-8"));

            a.a.b.s response = CloudMapClient.createHttpClient(null).a(post);
            if (200 == response.a().b()) {
                callback.onSuccess("");
            } else if (302 == response.a().b()) {
                owner.loginWithCredentials(new PackageMapzipRetryListener(this));
            } else {
                String responseStr = a.a.b.n.f.c(response.b());
                callback.onError(responseStr);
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
