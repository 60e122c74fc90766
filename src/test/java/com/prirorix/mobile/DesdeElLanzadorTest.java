/*
 * Starts the app the way the launcher does and walks on to the route map and a route's info
 * screen. It checks the map's markers against the server's routes, with a connection and without
 * one. abrirSeleccionRuta and abrirInfo chain the screens by taking each started intent and
 * building the next activity from it, and the seleccion field holds the current map screen between
 * them.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.RutaPrueba.esperar;
import static com.prirorix.mobile.RutaPrueba.siguiente;
import static com.prirorix.mobile.RutaPrueba.ultimoDialogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.prirorix.mobile.dao.obtenerDatos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's path from the manifest's launcher, as the start command starts the app; no state set by hand. */
@RunWith(RobolectricTestRunner.class)
public class DesdeElLanzadorTest {

    /**
     * Holds the latest map screen. abrirInfo reads its started intent, and the second test pauses
     * and resumes it after abrirSeleccionRuta has replaced it.
     */
    private ActivityController<SeleccionRuta> seleccion;

    @Test
    public void laBanderaEspanholaAbreElMapaConLasRutasDelServidor() throws Exception {
        // The test server serves three routes, one marker each.
        assertEquals(3, abrirSeleccionRuta().getMarkers().size());
    }

    @Test
    public void sinConexionElMapaMuestraLasRutasDescargadas() throws Exception {
        // route 1: its marker, card, "Info", and the side menu's "Descargar"
        InfoRuta info = abrirInfo(abrirSeleccionRuta(), 0);
        info.findViewById(R.id.textoMenuRutaDescargar).performClick();
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        siguiente(info);
        assertTrue(obtenerDatos.isDescargada(info, 1));

        // Every network is set to disconnected. The map then shows only the one route downloaded
        // above, with the no-connection dialog on top.
        redes(NetworkInfo.State.DISCONNECTED);
        GoogleMap mapa = abrirSeleccionRuta();
        assertEquals(1, mapa.getMarkers().size());
        assertEquals(seleccion.get().getString(R.string.conection_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        InfoRuta guardada = abrirInfo(mapa, 0);
        assertEquals(1, PrirorixApplication.rutaSeleccionada.getIdRuta());
        assertNotNull(guardada.findViewById(R.id.textoMenuRuta));

        // back with internet, the server's routes
        redes(NetworkInfo.State.CONNECTED);
        // Pausing and resuming the same screen with the networks back makes it load again. The
        // wait polls because the routes arrive asynchronously.
        seleccion.pause().resume();
        esperar(() -> mapa.getMarkers().size() == 3);
    }

    /** Bienvenida built as the start command builds it, then the Spanish flag: the map of SeleccionRuta once loaded. */
    private GoogleMap abrirSeleccionRuta() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the test follows whatever activity it
        // names and hands that activity the same intent.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
        Activity bienvenida = Robolectric.buildActivity(clase, lanzador).setup().get();
        bienvenida.findViewById(R.id.imagenBanderaSpanish).performClick();
        // SeleccionRuta is built from the intent the flag click started, so whatever that intent
        // carries reaches it.
        seleccion = Robolectric.buildActivity(SeleccionRuta.class, shadowOf(bienvenida).getNextStartedActivity()).setup();
        // The HUD may never have been created, so a null HUD counts as finished loading, just as a
        // hidden one does.
        esperar(() -> seleccion.get().mProgressHud == null || !seleccion.get().mProgressHud.isShowing());
        return ((SupportMapFragment) seleccion.get().getSupportFragmentManager().findFragmentById(R.id.mapaRutas)).getMap();
    }

    /** The marker's card, then "Info" in the dialog it opens: the InfoRuta it starts. */
    private InfoRuta abrirInfo(GoogleMap mapa, int marca) {
        // marca is an index into the map's current marker list.
        mapa.performMarkerClick(mapa.getMarkers().get(marca));
        ultimoDialogo().findViewById(R.id.layoutDatosRuta).performClick();
        ultimoDialogo().findViewById(R.id.imagenPuntoInfo).performClick();
        return Robolectric.buildActivity(InfoRuta.class, siguiente(seleccion.get())).setup().get();
    }

    private static void redes(NetworkInfo.State estado) {
        ConnectivityManager conexiones = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network gets the state, not only the active one, so no other network can still
        // report a connection.
        for (NetworkInfo red : conexiones.getAllNetworkInfo())
            shadowOf(red).setConnectionStatus(estado);
    }
}
