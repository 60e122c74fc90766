/*
 * Checks the map of a selected route's points and the retry offered when the points cannot be
 * loaded. The route comes from the server's detail through RutaPrueba.elegir. The test waits for
 * all three markers, then compares an icon, the camera's center and the info window, and follows
 * the menu to the nearby services list.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.prirorix.mobile.map.MapWindowAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapaRutaTest {

    @Test
    public void losPuntosDeLaRutaEnElMapa() {
        inicio("telefono-mapa");
        elegir("2");
        MapaRuta pantalla = Robolectric.buildActivity(MapaRuta.class).setup().get();
        GoogleMap mapa = ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.mapaRuta)).getMap();
        esperar(() -> mapa.getMarkers().size() == 3);

        Bitmap icono = mapa.getMarkers().get(2).getIcon().getBitmap();
        Bitmap pincho3 = BitmapFactory.decodeResource(pantalla.getResources(), R.drawable.pincho_3);
        // The marker holds a scaled copy, so pincho_3 is scaled to the icon's width and height
        // before the pixels are compared.
        assertTrue(icono.sameAs(Bitmap.createScaledBitmap(pincho3, icono.getWidth(), icono.getHeight(), true)));
        LatLng centro = mapa.getCameraPosition().target;
        // The camera targets the midpoint of these coordinates: (42.881 + 42.886) / 2 = 42.8835
        // and (-8.553 - 8.566) / 2 = -8.5595.
        assertEquals((42.881 + 42.886) / 2, centro.latitude, 1e-9);
        assertEquals((-8.553 - 8.566) / 2, centro.longitude, 1e-9);
        // MapWindowAdapter's info window for the first marker is laid out with width 1.
        assertEquals(1, new MapWindowAdapter(pantalla).getInfoWindow(mapa.getMarkers().get(0)).getLayoutParams().width);

        pantalla.findViewById(R.id.textoMenuRutaServiciosCercanos).performClick();
        assertEquals(ListaServiciosCercanos.class.getName(), pantalla(siguiente(pantalla)));
    }

    @Test
    public void sinPuntosOfreceReintentar() {
        inicio("telefono-mapa-error");
        rutaDesconocida();
        MapaRuta pantalla = Robolectric.buildActivity(MapaRuta.class).setup().get();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reintento = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pantalla.getString(R.string.lost_conection_message), shadowOf(reintento).getMessage());

        // The positive button asks for the points again; a new alert replacing this one shows that
        // the request ran, and the progress indicator is hidden afterwards.
        reintento.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != reintento);
        assertFalse(pantalla.mProgressHud.isShowing());
    }
}
