/*
 * Checks the map of services near a downloaded route: the route's start and each nearby service
 * get a marker. Service cards lead to directions or InfoServicio, and the zoom, map type and
 * magnifier buttons act on the map. The menu reaches every screen of the route and deletes it.
 * abrir runs a real download through RutaDescargada before building the screen and waits for the
 * indicator, so the map already holds its markers when a test reads it; marcaEn is shared with
 * MapaRutasCercanasTest.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.prirorix.mobile.dao.obtenerDatos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapaServiciosCercanosTest {

    static Marker marcaEn(GoogleMap mapa, double latitud, double longitud) {
        // Markers are matched by exact equality on both coordinates, so the arguments must equal
        // the stored doubles exactly; when none matches, Optional.get throws
        // NoSuchElementException and the test fails.
        return mapa.getMarkers().stream()
                .filter(m -> m.getPosition().latitude == latitud && m.getPosition().longitude == longitud)
                .findFirst().get();
    }

    private MapaServiciosCercanos pantalla;

    /** The route downloaded through InfoRuta, then its "Servicios cercanos" entry. */
    private GoogleMap abrir(int idRuta) {
        RutaDescargada.descargar(idRuta, "telefono-mapa-servicios");
        // Cleared so that the later check on servicioSeleccionado proves this screen set it.
        PrirorixApplication.servicioSeleccionado = null;
        pantalla = Robolectric.buildActivity(MapaServiciosCercanos.class).setup().get();
        hasta(() -> !pantalla.mProgressHud.isShowing());
        // mMap is read straight from the screen, so it must already be set by the time the
        // indicator hides.
        return pantalla.mMap;
    }

    @Test
    public void losServiciosCercanosLlevanAInfoServicio() {
        GoogleMap mapa = abrir(1);

        // the start and the four services within reach of the route: lodging, café, restaurant, picnic area
        assertEquals(5, mapa.getMarkers().size());
        mapa.performMarkerClick(marcaEn(mapa, 42.883, -8.558));
        Dialog tarjeta = ultimoDialogo();
        assertEquals("Restaurante O Pedroso", texto(tarjeta, R.id.textoTituloServicio));
        assertEquals("Cocina gallega", texto(tarjeta, R.id.textComida));
        assertEquals("20 €", texto(tarjeta, R.id.textPrecio));

        // Tapping the card's title opens a dialog with directions; tapping its type icon opens one
        // with Info.
        tarjeta.findViewById(R.id.textoTituloServicio).performClick();
        ultimoDialogo().findViewById(R.id.imagenPuntoIr).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.883000,-8.558000 (Restaurante O Pedroso)",
                siguiente(pantalla).getDataString());
        tarjeta.findViewById(R.id.imagenTipoServicio).performClick();
        ultimoDialogo().findViewById(R.id.imagenPuntoInfo).performClick();

        Intent info = siguiente(pantalla);
        assertEquals(InfoServicio.class.getName(), pantalla(info));
        assertTrue(info.getBooleanExtra("servicioCercano", false));
        assertEquals("Restaurante O Pedroso", PrirorixApplication.servicioSeleccionado.getNombre());
        // The indicator stays hidden after the screen leaves for InfoServicio.
        assertFalse(pantalla.mProgressHud.isShowing());
    }

    @Test
    public void elInicioDeLaRutaElZoomElTipoDeMapaYLaLupa() {
        GoogleMap mapa = abrir(3);

        // a car route on the coast: the tourist office and the car park
        assertEquals(3, mapa.getMarkers().size());
        // The route's start marker opens a dialog whose imagenBoton gives directions to the start,
        // named after the route.
        mapa.performMarkerClick(marcaEn(mapa, 42.9545, -9.1885));
        ultimoDialogo().findViewById(R.id.imagenBoton).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.954500,-9.188500 (Costa da Morte hasta Fisterra)",
                siguiente(pantalla).getDataString());

        float zoom = mapa.getCameraPosition().zoom;
        pantalla.findViewById(R.id.imagenMasZoom).performClick();
        // Each zoom button moves the camera by one level, so plus then minus returns to the
        // starting zoom; the 0.001 delta allows for float rounding.
        assertEquals(zoom + 1, mapa.getCameraPosition().zoom, 0.001);
        pantalla.findViewById(R.id.imagenMenosZoom).performClick();
        assertEquals(zoom, mapa.getCameraPosition().zoom, 0.001);
        pantalla.findViewById(R.id.tipoMapa).performClick();
        // One tap on tipoMapa switches the map from its initial type to hybrid.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.getMapType());

        pantalla.findViewById(R.id.imagenLupa).performClick();
        // The magnifier opens the nearby services as a list.
        assertEquals(ListaServiciosCercanos.class.getName(), pantalla(siguiente(pantalla)));
    }

    @Test
    public void elMenuDeLaRutaDescargadaYBorrarla() {
        abrir(1);

        pantalla.findViewById(R.id.abrir_menu).performClick();
        pantalla.findViewById(R.id.textoMenuRutaDescripcion).performClick();
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(pantalla)));
        pantalla.findViewById(R.id.textoMenuRutaFotos).performClick();
        assertEquals(FotosRuta.class.getName(), pantalla(siguiente(pantalla)));
        pantalla.findViewById(R.id.textoMenuRuta).performClick();
        // Route 1 is a walking route, so following it opens SeguirRutaSenderismo.
        assertEquals(SeguirRutaSenderismo.class.getName(), pantalla(siguiente(pantalla)));
        pantalla.findViewById(R.id.textoMenuRutaPuntos).performClick();
        assertEquals(ListaPuntos.class.getName(), pantalla(siguiente(pantalla)));
        pantalla.findViewById(R.id.textoMenuRutaBorrar).performClick();
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();

        assertFalse(obtenerDatos.isDescargada(pantalla, 1));
        assertNull(PrirorixApplication.datosCompletosruta);
        // Deletion clears the loaded data but keeps route 1 selected for the InfoRuta screen it
        // opens.
        assertEquals(1, PrirorixApplication.rutaSeleccionada.getIdRuta());
        assertTrue(PrirorixApplication.recargarMapa);
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(pantalla)));
    }

    @Test
    public void reintentarPideOtraVezLosServiciosCercanos() {
        RutaDescargada.descargar(1, "telefono-mapa-servicios");
        // a route the server no longer knows: its request fails
        PrirorixApplication.rutaSeleccionada.setIdRuta(99);
        pantalla = Robolectric.buildActivity(MapaServiciosCercanos.class).setup().get();
        hasta(() -> !pantalla.mProgressHud.isShowing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // only its buttons close it: the map is set up by one of them
        error.onBackPressed();
        assertTrue(error.isShowing());

        // The positive button repeats the request; a new alert replacing this one shows that it
        // ran, and the indicator is hidden afterwards.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        assertFalse(pantalla.mProgressHud.isShowing());
    }
}
