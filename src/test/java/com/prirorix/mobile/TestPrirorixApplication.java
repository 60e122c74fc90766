package com.prirorix.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.prirorix.servidor.ServidorRutas;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric starts in the tests (it takes "Test" + the manifest's application
 * class on its own): it points the app at the route server stand-in before the RestAdapter is built,
 * gives the device an id and names its networks as a phone does (Robolectric's device has no
 * ANDROID_ID, which PrirorixApplication reads, and its networks no type name, which
 * Conexion.hasInternet reads) and lets each run open its own database.
 */
public class TestPrirorixApplication extends PrirorixApplication {

    @Override
    public void onCreate() {
        String url = ServidorRutas.start();
        Constantes.BASEURL = url + "/PruebaService";
        Constantes.BASEURL2 = url;
        ConnectivityManager conexiones = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every type but TYPE_WIFI, ethernet included, gets the name MOBILE.
        for (NetworkInfo red : conexiones.getAllNetworkInfo())
            ReflectionHelpers.setField(red, "mTypeName", red.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        // A fixed id, so every run reads the same ANDROID_ID.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e2b7d4186");
        // ORMLite keeps its helper in a static field: without this, a run reuses a former run's database
        OpenHelperManager.setHelper(null);
        super.onCreate();
    }
}
