package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.EsperaBus.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.prirorix.mobile.dao.DatabaseHelper;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.events.DatosCompletosRutaEvent;
import com.prirorix.mobile.events.DatosCompletosRutaRequestEvent;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapaServiciosCercanosTest {

    /** The server's complete data of the route, stored as InfoRuta.guardarDatos stores a download, as InfoRuta leaves it selected. */
    static DatosCompletosRuta rutaDescargada(String idRuta) throws Exception {
        DatosCompletosRuta datos = pedir(new DatosCompletosRutaRequestEvent(idRuta), DatosCompletosRutaEvent.class).datosCompletosRuta;
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        helper.getDao(Ruta.class).create(datos.getRuta());
        if (datos.getRuta().getPatrocinador() != null)
            helper.getDao(Patrocinador.class).create(datos.getRuta().getPatrocinador());
        for (ImagenRuta foto : datos.getFotos())
            helper.getDao(ImagenRuta.class).create(foto);
        for (LPuntos lp : datos.getPuntos()) {
            helper.getDao(Punto.class).create(lp.getPunto());
            for (ImagenPunto foto : lp.getListaFotosPuntos())
                helper.getDao(ImagenPunto.class).create(foto);
        }
        PrirorixApplication.datosCompletosruta = datos;
        PrirorixApplication.rutaSeleccionada = datos.getRuta();
        return datos;
    }

    /** The phone online, and a database helper on this test's own database. */
    static void conRed() {
        // Robolectric's networks have no type name, which Conexion.hasInternet reads
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo red : cm.getAllNetworkInfo())
            ReflectionHelpers.setField(red, "mTypeName", red.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        // the stored routes live in this test's database, not in the one a former test's helper kept open
        OpenHelperManager.setHelper(null);
    }

    static Marker marcaEn(GoogleMap mapa, double latitud, double longitud) {
        return mapa.getMarkers().stream()
                .filter(m -> m.getPosition().latitude == latitud && m.getPosition().longitude == longitud)
                .findFirst().get();
    }

    static Intent siguiente(Activity pantalla) {
        hasta(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        return shadowOf(pantalla).getNextStartedActivity();
    }

    private MapaServiciosCercanos pantalla;

    @Before
    public void antes() throws Exception {
        PrirorixApplication.idiomaSeleccionado = "ES";
        PrirorixApplication.android_id = "telefono-servicios";
        PrirorixApplication.servicioSeleccionado = null;
        PrirorixApplication.ActividadPadreNivel2 = null;
        PrirorixApplication.recargarMapa = false;
        conRed();
    }

    @After
    public void despues() {
        // the next test's database is not this one
        OpenHelperManager.setHelper(null);
    }

    private GoogleMap abrir() {
        pantalla = Robolectric.buildActivity(MapaServiciosCercanos.class).setup().get();
        hasta(() -> !pantalla.mProgressHud.isShowing());
        return pantalla.mMap;
    }

    @Test
    public void losServiciosCercanosLlevanAInfoServicio() throws Exception {
        rutaDescargada("2");
        GoogleMap mapa = abrir();

        // the start and the four services within reach of the route: lodging, café, restaurant, picnic area
        assertEquals(5, mapa.getMarkers().size());
        mapa.performMarkerClick(marcaEn(mapa, 42.883, -8.558));
        Dialog tarjeta = ShadowDialog.getLatestDialog();
        assertEquals("Restaurante O Pedroso", ((TextView) tarjeta.findViewById(R.id.textoTituloServicio)).getText().toString());
        assertEquals("Cocina gallega", ((TextView) tarjeta.findViewById(R.id.textComida)).getText().toString());
        assertEquals("20 €", ((TextView) tarjeta.findViewById(R.id.textPrecio)).getText().toString());

        tarjeta.findViewById(R.id.textoTituloServicio).performClick();
        Dialog irInfo = ShadowDialog.getLatestDialog();
        irInfo.findViewById(R.id.imagenPuntoIr).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.883000,-8.558000 (Restaurante O Pedroso)",
                shadowOf(pantalla).getNextStartedActivity().getDataString());
        tarjeta.findViewById(R.id.imagenTipoServicio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenPuntoInfo).performClick();

        Intent info = siguiente(pantalla);
        assertEquals(InfoServicio.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("servicioCercano", false));
        assertEquals("Restaurante O Pedroso", PrirorixApplication.servicioSeleccionado.getNombre());
        assertFalse(pantalla.mProgressHud.isShowing());
    }

    @Test
    public void elInicioDeLaRutaElZoomElTipoDeMapaYLaLupa() throws Exception {
        rutaDescargada("3");
        GoogleMap mapa = abrir();

        // a car route on the coast: the tourist office and the car park
        assertEquals(3, mapa.getMarkers().size());
        mapa.performMarkerClick(marcaEn(mapa, 42.9545, -9.1885));
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenBoton).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.954500,-9.188500 (Costa da Morte hasta Fisterra)",
                shadowOf(pantalla).getNextStartedActivity().getDataString());

        float zoom = mapa.getCameraPosition().zoom;
        pantalla.findViewById(R.id.imagenMasZoom).performClick();
        assertEquals(zoom + 1, mapa.getCameraPosition().zoom, 0.001);
        pantalla.findViewById(R.id.imagenMenosZoom).performClick();
        assertEquals(zoom, mapa.getCameraPosition().zoom, 0.001);
        pantalla.findViewById(R.id.tipoMapa).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.getMapType());

        pantalla.findViewById(R.id.imagenLupa).performClick();
        assertEquals(ListaServiciosCercanos.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elMenuDeLaRutaDescargadaYBorrarla() throws Exception {
        rutaDescargada("2");
        abrir();

        pantalla.findViewById(R.id.abrir_menu).performClick();
        pantalla.findViewById(R.id.textoMenuRutaDescripcion).performClick();
        assertEquals(InfoRuta.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        pantalla.findViewById(R.id.textoMenuRutaFotos).performClick();
        assertEquals(FotosRuta.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        pantalla.findViewById(R.id.textoMenuRuta).performClick();
        assertEquals(SeguirRutaSenderismo.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        pantalla.findViewById(R.id.textoMenuRutaPuntos).performClick();
        assertEquals(ListaPuntos.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        pantalla.findViewById(R.id.textoMenuRutaBorrar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenOpcion1).performClick();

        assertFalse(obtenerDatos.isDescargada(pantalla, 2));
        assertNull(PrirorixApplication.datosCompletosruta);
        assertEquals(2, PrirorixApplication.rutaSeleccionada.getIdRuta());
        assertTrue(PrirorixApplication.recargarMapa);
        assertEquals(InfoRuta.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reintentarPideOtraVezLosServiciosCercanos() throws Exception {
        rutaDescargada("2");
        // a route the server no longer knows: its request fails
        PrirorixApplication.rutaSeleccionada.setIdRuta(99);
        abrir();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        assertFalse(pantalla.mProgressHud.isShowing());
    }
}
