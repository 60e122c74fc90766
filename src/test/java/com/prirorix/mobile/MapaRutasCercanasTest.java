package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.MapaServiciosCercanosTest.marcaEn;
import static com.prirorix.mobile.MapaServiciosCercanosTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapaRutasCercanasTest {

    private MapaRutasCercanas pantalla;

    @Before
    public void antes() {
        PrirorixApplication.idiomaSeleccionado = "ES";
        PrirorixApplication.android_id = "telefono-mapa-cercanas";
        PrirorixApplication.rutaSeleccionada = null;
        PrirorixApplication.ActividadPadreNivel2Servicios = null;
        MapaServiciosCercanosTest.conRed();
        InfoServicioTest.servicio("1");
        pantalla = Robolectric.buildActivity(MapaRutasCercanas.class).setup().get();
        hasta(() -> !pantalla.mProgressHud.isShowing());
    }

    @Test
    public void lasRutasAlrededorDelServicioLlevanAInfoRuta() {
        GoogleMap mapa = pantalla.mMap;

        // the hostel and the two routes that start near it
        assertEquals(3, mapa.getMarkers().size());
        mapa.performMarkerClick(marcaEn(mapa, 42.8812, -8.545));
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenBoton).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.881200,-8.545000 (Hostal Obradoiro)",
                shadowOf(pantalla).getNextStartedActivity().getDataString());

        mapa.performMarkerClick(marcaEn(mapa, 42.881, -8.553));
        Dialog tarjeta = ShadowDialog.getLatestDialog();
        assertEquals("Subida al Monte Pedroso", ((TextView) tarjeta.findViewById(R.id.textoTituloRuta)).getText().toString());
        assertEquals("Media", ((TextView) tarjeta.findViewById(R.id.textDificultadRuta)).getText().toString());
        assertEquals("3.4 KM.", ((TextView) tarjeta.findViewById(R.id.textDistanciaRuta)).getText().toString());
        tarjeta.findViewById(R.id.layoutDatosRuta).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenPuntoIr).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.881000,-8.553000 (Subida al Monte Pedroso)",
                shadowOf(pantalla).getNextStartedActivity().getDataString());

        mapa.performMarkerClick(marcaEn(mapa, 42.881, -8.553));
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDatosRuta).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenPuntoInfo).performClick();
        Intent infoRuta = siguiente(pantalla);
        assertEquals(InfoRuta.class.getName(), infoRuta.getComponent().getClassName());
        assertTrue(infoRuta.getBooleanExtra("rutaCercana", false));
        assertEquals(2, PrirorixApplication.rutaSeleccionada.getIdRuta());
    }

    @Test
    public void laWebDelMenuConservaSuDireccionHttps() {
        pantalla.findViewById(R.id.textoMenuServicioWeb).performClick();

        assertEquals("https://www.example.com/hostal-obradoiro", shadowOf(pantalla).getNextStartedActivity().getDataString());
    }
}
