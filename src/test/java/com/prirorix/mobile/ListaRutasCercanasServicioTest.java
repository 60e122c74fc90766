/*
 * Checks the list of routes near a service. Each row's dialog either gives directions to the
 * route's start or opens InfoRuta. A route already stored on the phone is either opened as it is
 * or updated first, and a failed load offers a retry. Every test prepares the service with
 * InfoServicioTest.servicio under one phone id, opens the screen and waits for the progress
 * indicator to hide, which marks the end of the route request.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.EsperaBus.pedir;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.prirorix.mobile.dao.DatabaseHelper;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.events.DatosCompletosRutaEvent;
import com.prirorix.mobile.events.DatosCompletosRutaRequestEvent;
import com.prirorix.mobile.events.DescargarRutaEvent;
import com.prirorix.mobile.events.DescargarRutaRequestEvent;
import com.prirorix.mobile.events.NecesitaActualizarEvent;
import com.prirorix.mobile.events.NecesitaActualizarRequestEvent;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListaRutasCercanasServicioTest {

    /**
     * One phone id for all these tests, so the download recorded by guardadaSinActualizar and the
     * update check at the end refer to the same phone.
     */
    private static final String TELEFONO = "telefono-lista-cercanas";
    private ListaRutasCercanasServicio pantalla;
    private ListView lista;

    private void abrir() {
        pantalla = Robolectric.buildActivity(ListaRutasCercanasServicio.class).setup().get();
        // The rows arrive asynchronously; reading the list before the indicator hides would find
        // it unfilled.
        hasta(() -> !pantalla.mProgressHud.isShowing());
        lista = (ListView) pantalla.findViewById(R.id.listaRutas);
    }

    /** Taps the row, then "Info" in its dialog. */
    private void info(int fila) {
        // performItemClick with a null view still reaches the item listener, which only needs the
        // position.
        lista.performItemClick(null, fila, fila);
        ultimoDialogo().findViewById(R.id.imagenPuntoInfo).performClick();
    }

    /** The route stored as InfoRuta.guardarDatos stores it, at a version older than the server's. */
    private static void guardadaSinActualizar(String idRuta) throws Exception {
        // The full route data is fetched from the server through the event bus; it is the same
        // structure the app saves.
        DatosCompletosRuta datos = pedir(new DatosCompletosRutaRequestEvent(idRuta), DatosCompletosRutaEvent.class).datosCompletosRuta;
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // Writes the route, its sponsor, its photos, each point and each point's photos into their
        // ORMLite tables; this method writes no KML file.
        helper.getDao(Ruta.class).create(datos.getRuta());
        helper.getDao(Patrocinador.class).create(datos.getRuta().getPatrocinador());
        for (ImagenRuta foto : datos.getFotos())
            helper.getDao(ImagenRuta.class).create(foto);
        for (LPuntos lp : datos.getPuntos()) {
            helper.getDao(Punto.class).create(lp.getPunto());
            for (ImagenPunto foto : lp.getListaFotosPuntos())
                helper.getDao(ImagenPunto.class).create(foto);
        }
        // the server records the download at version 0; the route is at version 2 there
        pedir(new DescargarRutaRequestEvent(idRuta, TELEFONO), DescargarRutaEvent.class);
    }

    @Test
    public void lasRutasCercanasLlevanAInfoRuta() {
        InfoServicioTest.servicio(TELEFONO, "1");
        abrir();

        // Service 1 has two routes near it; row 1 is read through getView and row 0 is tapped.
        assertEquals(2, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("SUBIDA AL MONTE PEDROSO", ((TextView) fila.findViewById(R.id.textoTituloRutaListItem)).getText().toString());
        lista.performItemClick(null, 0, 0);
        // The Ir button of row 0 gives a maps intent whose destination is the route's start at six
        // decimals.
        ultimoDialogo().findViewById(R.id.imagenPuntoIr).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.880600,-8.544600 (Casco histórico de Santiago)",
                siguiente(pantalla).getDataString());

        info(0);
        Intent infoRuta = siguiente(pantalla);
        assertEquals(InfoRuta.class.getName(), pantalla(infoRuta));
        // Info opens InfoRuta with rutaCercana true and makes the tapped route
        // PrirorixApplication.rutaSeleccionada.
        assertTrue(infoRuta.getBooleanExtra("rutaCercana", false));
        assertEquals(1, PrirorixApplication.rutaSeleccionada.getIdRuta());

        // the menu's web link keeps the service's https address
        pantalla.findViewById(R.id.textoMenuServicioWeb).performClick();
        assertEquals("https://www.example.com/hostal-obradoiro", siguiente(pantalla).getDataString());
    }

    @Test
    public void unaRutaGuardadaSeSigueOSeActualizaAntesDeAbrirla() throws Exception {
        InfoServicioTest.servicio(TELEFONO, "1");
        // Route 2 is stored before the screen opens, so its Info goes through the stored-route
        // check instead of straight to InfoRuta.
        guardadaSinActualizar("2");
        abrir();

        info(1);
        // The choice dialog is read only after the indicator hides, once the check has finished.
        hasta(() -> !pantalla.mProgressHud.isShowing());
        // Option 2 opens the stored copy as it is. It is tried first because option 1 updates the
        // route, after which the server no longer reports it as outdated.
        ultimoDialogo().findViewById(R.id.imagenOpcion2).performClick();
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(pantalla)));
        // The data opened is the stored copy, whose route is marked comprada.
        assertTrue(PrirorixApplication.datosCompletosruta.getRuta().isComprada());

        info(1);
        hasta(() -> !pantalla.mProgressHud.isShowing());
        // Option 1 downloads the new version: the KML file appears, the route counts as
        // downloaded, and the final request confirms the server sees no further update for this
        // phone.
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        Intent infoRuta = siguiente(pantalla);
        assertTrue(infoRuta.getBooleanExtra("rutaCercana", false));
        assertTrue(new File(pantalla.getFilesDir(), "archivos/ruta2.kml").isFile());
        assertTrue(obtenerDatos.isDescargada(pantalla, 2));
        assertEquals(2, PrirorixApplication.rutaSeleccionada.getIdRuta());
        assertFalse(pedir(new NecesitaActualizarRequestEvent("2", TELEFONO), NecesitaActualizarEvent.class).actualizar);
    }

    @Test
    public void unFalloAbreElReintentoQuePideOtraVezLasRutas() {
        // a service the server no longer knows: its request fails
        InfoServicioTest.servicio(TELEFONO, "1").setIdServicio(99);
        // The service request fails, so an alert is shown instead of rows.
        abrir();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button repeats the request; a new alert replacing this one shows that it
        // ran again, and the indicator is hidden afterwards.
        hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        assertFalse(pantalla.mProgressHud.isShowing());
    }
}
