package com.fenrovia.cookie;

import a.a.b.e_2;

public class Credentials {
    final String username;
    final String password;

    e_2 cookie;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void setCookie(String cookiestr) {
        cookie = new CookieEntry(this, cookiestr);
    }
}
