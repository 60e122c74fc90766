/*
 * Checks the map of routes around a service: one marker for the service and one for each route
 * near it. Marker taps open dialogs, and directions come back as maps intents. A route's card
 * leads to a second dialog with directions or InfoRuta. @Before prepares service 1 and opens the
 * screen, waiting for the indicator to hide; the parking test replaces that screen with one for
 * service 6.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.MapaServiciosCercanosTest.marcaEn;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapaRutasCercanasTest {

    private MapaRutasCercanas pantalla;

    @Before
    public void abrir() {
        InfoServicioTest.servicio("telefono-mapa-cercanas", "1");
        pantalla = Robolectric.buildActivity(MapaRutasCercanas.class).setup().get();
        // Markers are placed only after the request ends, and the hidden indicator marks that end.
        hasta(() -> !pantalla.mProgressHud.isShowing());
    }

    @Test
    public void lasRutasAlrededorDelServicioLlevanAInfoRuta() {
        GoogleMap mapa = pantalla.mMap;

        // the hostel and the two routes that start near it
        assertEquals(3, mapa.getMarkers().size());
        // The service's own marker opens a dialog whose imagenBoton gives directions to the
        // service.
        mapa.performMarkerClick(marcaEn(mapa, 42.8812, -8.545));
        ultimoDialogo().findViewById(R.id.imagenBoton).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.881200,-8.545000 (Hostal Obradoiro)",
                siguiente(pantalla).getDataString());

        mapa.performMarkerClick(marcaEn(mapa, 42.881, -8.553));
        Dialog tarjeta = ultimoDialogo();
        assertEquals("Subida al Monte Pedroso", texto(tarjeta, R.id.textoTituloRuta));
        assertEquals("Media", texto(tarjeta, R.id.textDificultadRuta));
        assertEquals("3.4 KM.", texto(tarjeta, R.id.textDistanciaRuta));
        // Tapping the card's data block opens a second dialog holding directions and Info.
        tarjeta.findViewById(R.id.layoutDatosRuta).performClick();
        ultimoDialogo().findViewById(R.id.imagenPuntoIr).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.881000,-8.553000 (Subida al Monte Pedroso)",
                siguiente(pantalla).getDataString());

        // The card is opened again from the marker, so Info is reached along the same path the
        // directions took.
        mapa.performMarkerClick(marcaEn(mapa, 42.881, -8.553));
        ultimoDialogo().findViewById(R.id.layoutDatosRuta).performClick();
        ultimoDialogo().findViewById(R.id.imagenPuntoInfo).performClick();
        Intent infoRuta = siguiente(pantalla);
        assertEquals(InfoRuta.class.getName(), pantalla(infoRuta));
        assertTrue(infoRuta.getBooleanExtra("rutaCercana", false));
        // Info makes route 2 the selected route and opens InfoRuta with rutaCercana set.
        assertEquals(2, PrirorixApplication.rutaSeleccionada.getIdRuta());
    }

    @Test
    public void unAparcamientoTieneSuMarcaYSusRutasSuTarjeta() {
        InfoServicioTest.servicio("telefono-mapa-parking", "6");
        // A second screen is built for service 6 under another phone id; it replaces the one
        // opened in @Before.
        pantalla = Robolectric.buildActivity(MapaRutasCercanas.class).setup().get();
        hasta(() -> !pantalla.mProgressHud.isShowing());
        GoogleMap mapa = pantalla.mMap;

        // Two markers: the car park itself and one route near it.
        assertEquals(2, mapa.getMarkers().size());
        mapa.performMarkerClick(marcaEn(mapa, 42.9545, -9.1885));
        assertEquals("Costa da Morte hasta Fisterra", texto(ultimoDialogo(), R.id.textoTituloRuta));
    }

    @Test
    public void laWebDelMenuConservaSuDireccionHttps() {
        pantalla.findViewById(R.id.textoMenuServicioWeb).performClick();

        // The menu's web link is opened with its https address unchanged.
        assertEquals("https://www.example.com/hostal-obradoiro", siguiente(pantalla).getDataString());
    }
}
