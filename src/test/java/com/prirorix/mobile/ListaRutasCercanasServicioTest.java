package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.EsperaBus.pedir;
import static com.prirorix.mobile.MapaServiciosCercanosTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.events.DescargarRutaEvent;
import com.prirorix.mobile.events.DescargarRutaRequestEvent;
import com.prirorix.mobile.events.NecesitaActualizarEvent;
import com.prirorix.mobile.events.NecesitaActualizarRequestEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListaRutasCercanasServicioTest {

    private ListaRutasCercanasServicio pantalla;
    private ListView lista;

    @Before
    public void antes() {
        PrirorixApplication.idiomaSeleccionado = "ES";
        PrirorixApplication.android_id = "telefono-lista-cercanas";
        PrirorixApplication.datosCompletosruta = null;
        PrirorixApplication.rutaSeleccionada = null;
        PrirorixApplication.ActividadPadreNivel2Servicios = null;
        MapaServiciosCercanosTest.conRed();
    }

    @After
    public void despues() {
        // the next test's database is not this one
        OpenHelperManager.setHelper(null);
    }

    private void abrir() {
        pantalla = Robolectric.buildActivity(ListaRutasCercanasServicio.class).setup().get();
        hasta(() -> !pantalla.mProgressHud.isShowing());
        lista = (ListView) pantalla.findViewById(R.id.listaRutas);
    }

    /** Taps the row, then "Info" in its dialog. */
    private void info(int fila) {
        lista.performItemClick(null, fila, fila);
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenPuntoInfo).performClick();
    }

    @Test
    public void lasRutasCercanasLlevanAInfoRuta() {
        InfoServicioTest.servicio("1");
        abrir();

        assertEquals(2, lista.getAdapter().getCount());
        TextView titulo = (TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.textoTituloRutaListItem);
        assertEquals("SUBIDA AL MONTE PEDROSO", titulo.getText().toString());
        lista.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenPuntoIr).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.880600,-8.544600 (Casco histórico de Santiago)",
                shadowOf(pantalla).getNextStartedActivity().getDataString());

        info(0);
        Intent infoRuta = siguiente(pantalla);
        assertEquals(InfoRuta.class.getName(), infoRuta.getComponent().getClassName());
        assertTrue(infoRuta.getBooleanExtra("rutaCercana", false));
        assertEquals(1, PrirorixApplication.rutaSeleccionada.getIdRuta());

        // the menu's web link keeps the service's https address
        pantalla.findViewById(R.id.textoMenuServicioWeb).performClick();
        assertEquals("https://www.example.com/hostal-obradoiro", shadowOf(pantalla).getNextStartedActivity().getDataString());
    }

    @Test
    public void unaRutaGuardadaSeSigueOSeActualizaAntesDeAbrirla() throws Exception {
        MapaServiciosCercanosTest.rutaDescargada("2");
        pedir(new DescargarRutaRequestEvent("2", PrirorixApplication.android_id), DescargarRutaEvent.class);
        InfoServicioTest.servicio("1");
        abrir();

        info(1);
        hasta(() -> !pantalla.mProgressHud.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenOpcion2).performClick();
        assertEquals(InfoRuta.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrirorixApplication.datosCompletosruta.getRuta().isComprada());

        info(1);
        hasta(() -> !pantalla.mProgressHud.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenOpcion1).performClick();
        Intent infoRuta = siguiente(pantalla);
        assertTrue(infoRuta.getBooleanExtra("rutaCercana", false));
        assertTrue(new File(pantalla.getFilesDir(), "archivos/ruta2.kml").isFile());
        assertTrue(obtenerDatos.isDescargada(pantalla, 2));
        assertEquals(2, PrirorixApplication.rutaSeleccionada.getIdRuta());
        assertFalse(pedir(new NecesitaActualizarRequestEvent("2", PrirorixApplication.android_id), NecesitaActualizarEvent.class).actualizar);
    }

    @Test
    public void unFalloAbreElReintentoQuePideOtraVezLasRutas() {
        // a service the server no longer knows: its request fails
        InfoServicioTest.servicio("1").setIdServicio(99);
        abrir();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        assertFalse(pantalla.mProgressHud.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
