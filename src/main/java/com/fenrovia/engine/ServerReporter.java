/*
 * Prepares for sending data to a collector over HTTP. The constructor reads the device's Wi-Fi MAC
 * address and builds connection parameters with a 10-second connect timeout, a 20-second read
 * timeout and redirects turned off.
 */
package com.fenrovia.engine;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import android.content.Context;
import android.net.wifi.WifiManager;

public class ServerReporter {
    private final BasicHttpParams httpParams;
    private static String uploadUrl = "http://collector.example:8080/sails/gps/receive";
    private Context context;
    private final String deviceMac;
    
    public ServerReporter(Context context){
        this.context = context;
        // Colons are removed, leaving only the hex digits of the address.
        this.deviceMac = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress().replace(":", "");
        this.httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(this.httpParams, 10000);
        HttpConnectionParams.setSoTimeout(this.httpParams, 20000);
        HttpClientParams.setRedirecting(this.httpParams, false);
    }
 
}
