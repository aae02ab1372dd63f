package com.fenrovia.engine;

import a.a.b.k.b;

import android.content.Context;
import android.net.wifi.WifiManager;

public class ServerReporter {
    private final b httpClient;
    private static String uploadUrl = "http://collector.example:8080/sails/gps/receive";
    private Context context;
    private final String deviceMac;
    
    public ServerReporter(Context context){
        this.context = context;
        // Colons are removed, so the stored MAC is a run of hex digits only.
        this.deviceMac = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress().replace(":", "");
        this.httpClient = new b();
        a.a.b.k.c.c(this.httpClient, 10000);
        a.a.b.k.c.a(this.httpClient, 20000);
        a.a.b.b.d.b.a(this.httpClient, false);
    }
 
}
