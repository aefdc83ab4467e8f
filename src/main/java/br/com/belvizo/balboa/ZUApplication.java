package br.com.belvizo.balboa;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUMediaServer;

import java.io.IOException;

/**
 * Base application: keeps the context, loads the catalog and starts the media server that a cast
 * device fetches videos and thumbnails from.
 */
public class ZUApplication extends Application {

    public static String mLanguage = "pt";

    /**
     * Whether the promo was shown over the main screen since this app start.
     */
    public boolean promoShown;

    private static Context context;
    private static ZUMediaServer mediaServer;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ZUProductManager.getInstance();
        startMediaServer();
    }

    public static Context getContext() {
        return context;
    }

    private static void startMediaServer() {
        if (mediaServer != null) mediaServer.stop();
        try {
            mediaServer = new ZUMediaServer(context);
            mediaServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaServer = null;
        }
    }

    /**
     * This device's Wi-Fi address, dotted, as the cast device on the same network reaches it.
     */
    public static String getIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static int getIpPort() {
        return mediaServer == null ? 0 : mediaServer.getListeningPort();
    }
}
