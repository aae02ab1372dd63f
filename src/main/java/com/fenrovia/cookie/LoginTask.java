package com.fenrovia.cookie;

import a.a.b.b.f_2;
import a.a.b.e_2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LoginTask implements Runnable {
    final CloudMapClient owner;
    final ResultCallback callback;

    LoginTask(CloudMapClient client, ResultCallback callback) {
        owner = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        a.a.b.b.c.j post = new a.a.b.b.c.j(CloudMapClient.baseUrl()
                + CloudMapClient.authPath);
        post.a(owner.httpParams);
        List params = new ArrayList();
        params.add(new a.a.b.j.l("username", owner.credentials.username));
        params.add(new a.a.b.j.l("password", owner.credentials.password));
        try {
            post.a(new a.a.b.b.b.a_2(params, "UTF-8"));
            a.a.b.s response = CloudMapClient.createHttpClient(null).a(post);
            String responseStr;
            if (response.a().b() == 200) {
                responseStr = a.a.b.n.f.c(response.b());

                JSONObject obj = new JSONObject(responseStr);
                if (!obj.isNull("token")) {
                    responseStr = obj.getString("token");
                    CloudMapClient.authToken = responseStr;
                }

                e_2[] headers = response.b("Set-Cookie");
                if (headers.length != 0) {

                    owner.credentials.setCookie(headers[0].b());
                    if (callback != null)
                        callback.onSuccess(responseStr);
                    return;
                } else {
                    if (callback != null)
                        callback.onError(responseStr);
                    return;
                }
            } else {
                responseStr = a.a.b.n.f.c(response.b());

                String errorMsg = responseStr;
                JSONObject errorObj = new JSONObject(responseStr);
                if (!errorObj.isNull("message")) {
                    errorMsg = errorObj.getString("message");
                }
                if (callback != null)
                    callback.onError(errorMsg);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (f_2 e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onError("error");
        }
    }
}
