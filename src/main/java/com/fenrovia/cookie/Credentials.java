/*
 * Holds the username and password that LoginTask posts, plus the session cookie header that
 * setCookie builds from a Set-Cookie value and that the request tasks attach.
 */
package com.fenrovia.cookie;

import org.apache.http.Header;

public class Credentials {
    final String username;
    final String password;

    Header cookie;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void setCookie(String cookiestr) {
        cookie = new CookieEntry(this, cookiestr);
    }
}
