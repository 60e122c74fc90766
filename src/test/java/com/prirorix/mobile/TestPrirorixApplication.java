package com.prirorix.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.prirorix.servidor.ServidorRutas;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application Robolectric starts in the tests (it takes "Test" + the manifest's application
 * class on its own): it points the app at the route server stand-in before the RestAdapter is built,
 * names the device's networks as a phone does (Robolectric's have no type name, which
 * Conexion.hasInternet reads) and lets each run open its own database.
 */
public class TestPrirorixApplication extends PrirorixApplication {

    @Override
    public void onCreate() {
        String url = ServidorRutas.start();
        Constantes.BASEURL = url + "/PruebaService";
        Constantes.BASEURL2 = url;
        ConnectivityManager conexiones = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo red : conexiones.getAllNetworkInfo())
            ReflectionHelpers.setField(red, "mTypeName", red.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        // ORMLite keeps its helper in a static field: without this, a run reuses a former run's database
        OpenHelperManager.setHelper(null);
        super.onCreate();
    }
}
