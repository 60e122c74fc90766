package com.prirorix.mobile;

import com.prirorix.servidor.ServidorRutas;

/**
 * The application Robolectric starts in the tests (it takes "Test" + the manifest's application
 * class on its own): it points the app at the route server stand-in before the RestAdapter is built.
 */
public class TestPrirorixApplication extends PrirorixApplication {

    @Override
    public void onCreate() {
        String url = ServidorRutas.start();
        Constantes.BASEURL = url + "/PruebaService";
        Constantes.BASEURL2 = url;
        super.onCreate();
    }
}
