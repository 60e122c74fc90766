/*
 * Exercises SeguirRutaSenderismo, the offline walking-route screen, whose osmdroid map reads tiles
 * from an MBTiles file. Each test downloads a route with RutaDescargada, places the phone by
 * writing the static position on PrirorixApplication, and opens the activity through abrir. abrir
 * waits until overlayPuntos is set before anything is read. The tests then drive the screen with
 * clicks, built MotionEvents and sensor shadows, and read back overlays, zoom, dialogs, toasts and
 * started intents through the helpers imported from RutaPrueba. salir presses the back button
 * after each test, unless the test destroyed the activity itself and set senderismo to null.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.servidor.ServidorRutas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Route 1 serves the offline map checks. Route 2 is bought in limpiar by the same phone that
 * downloads it, and serves the alarm, zoom, dialog and delete checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SeguirRutaSenderismoTest {

    /**
     * Kept so that a test can drive pause, stop and destroy itself instead of leaving through the
     * back button.
     */
    private ActivityController<SeguirRutaSenderismo> controlador;
    private SeguirRutaSenderismo senderismo;

    @Before
    public void limpiar() {
        // The alarm starts on in every test: the alarm test expects a proximity dialog, and the
        // zoom test expects its first alarm tap to switch the alarm off.
        PrirorixApplication.alarmaActivada = true;
        // The paid walking route, bought by this phone.
        ServidorRutas.registrarCompra(2, "telefono-senderismo");
        // Only the case with GPS enabled is covered in this class.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void salir() {
        // The menu's back button stops the screen's timers.
        if (senderismo != null)
            senderismo.findViewById(R.id.buttonMenuGeneralAtras).performClick();
    }

    /** The walking route downloaded, the phone at that position, the screen opened and its route drawn. */
    private void abrir(int idRuta, double latitud, double longitud) {
        // The download comes first, so the screen always opens on a route that is already
        // downloaded; route 2's map file is later checked to exist.
        RutaDescargada.descargar(idRuta, "telefono-senderismo");
        PrirorixApplication.latitudActual = latitud;
        PrirorixApplication.longitudActual = longitud;
        // setup() runs create, start, resume and visible in one call.
        controlador = Robolectric.buildActivity(SeguirRutaSenderismo.class).setup();
        senderismo = controlador.get();
        // The route is drawn after setup returns, so the test polls until the points overlay
        // exists.
        hasta(() -> senderismo.overlayPuntos != null);
    }

    @Test
    public void elMapaSinConexionConSusLimitesElRecorridoLosPuntosYLaFlecha() {
        // The phone starts inside route 1's map; the position marker is read back at the end of
        // the test.
        abrir(1, 42.8800, -8.5420);

        // A city route: no alarm.
        assertEquals(View.GONE, senderismo.findViewById(R.id.imagenAlarma).getVisibility());
        assertFalse(PrirorixApplication.getEstadoAlarma());

        // The MBTiles map: its zoom levels and its tiles (TMS rows), scrolling kept inside its bounds.
        assertEquals(14, senderismo.mMapView.getZoomLevel());
        assertEquals(16, senderismo.provider.getMaximumZoomLevel());
        // Row 10355 of the file at zoom 14, counted from the south.
        MapTile tesela = new MapTile(14, 7803, (1 << 14) - 1 - 10355);
        // Tiles are read from the file asynchronously, so the test waits for this one.
        hasta(() -> senderismo.provider.getMapTile(tesela) != null);
        // After centering far outside the route at 40.0, -3.7, the view must still show the route
        // area, which shows that scrolling stays inside the map's bounds.
        senderismo.mMapView.getController().setCenter(new GeoPoint(40.0, -3.7));
        assertTrue(senderismo.mMapView.getBoundingBox().contains(new GeoPoint(42.8790, -8.5440)));

        // The track in ten lines, the four points, and the position arrow.
        hasta(() -> senderismo.mMapView.getOverlays().size() == 12);
        int lineas = 0, puntosCamino = 0;
        for (Overlay capa : senderismo.mMapView.getOverlays())
            if (capa instanceof PathOverlay) {
                lineas++;
                puntosCamino += ((PathOverlay) capa).getNumberOfPoints();
            }
        assertEquals(10, lineas);
        // The count is summed over all ten lines, and only a lower bound is checked.
        assertTrue(puntosCamino >= 19);
        assertEquals(4, senderismo.overlayPuntos.size());
        // Index 11 is the last overlay, the one drawn over all the others.
        ItemizedIconOverlay<?> posicion = (ItemizedIconOverlay<?>) senderismo.mMapView.getOverlays().get(11);
        assertEquals("MiPos", posicion.getItem(0).getUid());
        assertEquals(42.8800, posicion.getItem(0).getPoint().getLatitude(), 1e-6);
    }

    @Test
    public void laAlarmaDeUnPuntoYElAvisoDeFueraDeRuta() {
        SensorManager sensores = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensors are added before abrir, so the screen can register its compass listeners;
        // their removal is checked after destroy.
        shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // 42.8835, -8.5590 is exactly the position of the Vía crucis point, so the proximity alarm
        // can fire as soon as the screen opens.
        abrir(2, 42.8835, -8.5590);

        // A dialog holding textoPuntoCercanoAbrir is the proximity alarm layout, not the point
        // dialog that a tap opens.
        hasta(() -> ultimoDialogo() != null && ultimoDialogo().findViewById(R.id.textoPuntoCercanoAbrir) != null);
        Dialog alarma = ultimoDialogo();
        assertEquals("Vía crucis", texto(alarma, R.id.textoTituloPunto));
        // The sound plays on the screen's SoundPool sp and is checked through its shadow.
        hasta(() -> shadowOf(senderismo.sp).wasResourcePlayed(R.raw.hangout_dingtone));
        alarma.dismiss();

        // Walking 280 m away from the track: within ten seconds the warning.
        PrirorixApplication.latitudActual = 42.8785;
        PrirorixApplication.longitudActual = -8.5500;
        // The new position is picked up by the screen's own repeated check, so the test waits for
        // the toast instead of asserting at once.
        esperar(() -> "Fuera de la Ruta!!".equals(ShadowToast.getTextOfLatestToast()));

        // Closed by the system rather than by its back button: the compass, the repaint and the
        // off-route check stop.
        long antes = temporizadores();
        controlador.pause().stop().destroy();
        // Cleared so that salir does not click on a destroyed activity.
        senderismo = null;
        assertTrue(shadowOf(sensores).getListeners().isEmpty());
        // The timer count was taken before destroy; afterwards at least two fewer must remain.
        hasta(() -> temporizadores() <= antes - 2);
    }

    /**
     * Zoom changes animate, so the level is read only once the map stops animating.
     */
    private void esperarZoom() {
        hasta(() -> !senderismo.mMapView.isAnimating());
    }

    /**
     * Builds one MotionEvent with one pointer per x,y pair in xy and sends it to the view; four
     * values give two fingers, with pointer ids 0 and 1. inicio is the gesture's down time, shared
     * by every event of one gesture, while the event time is the current clock. Meta state,
     * buttons, device, edge flags, source and flags are all 0, and both precisions are 1.
     */
    private void tocar(View vista, int accion, long inicio, float... xy) {
        int dedos = xy.length / 2;
        MotionEvent.PointerProperties[] propiedades = new MotionEvent.PointerProperties[dedos];
        MotionEvent.PointerCoords[] coordenadas = new MotionEvent.PointerCoords[dedos];
        for (int i = 0; i < dedos; i++) {
            propiedades[i] = new MotionEvent.PointerProperties();
            propiedades[i].id = i;
            coordenadas[i] = new MotionEvent.PointerCoords();
            coordenadas[i].x = xy[2 * i];
            coordenadas[i].y = xy[2 * i + 1];
        }
        vista.dispatchTouchEvent(MotionEvent.obtain(inicio, SystemClock.uptimeMillis(), accion, dedos, propiedades, coordenadas, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void elZoomConBotonesDobleToqueYPellizcoYElAvisoDeFueraDelMapa() {
        abrir(2, 42.8830, -8.5600);
        View mapa = senderismo.mMapView;

        // One tap on plus zooms from 14 to 15.
        senderismo.findViewById(R.id.imagenMasZoom).performClick();
        esperarZoom();
        assertEquals(15, senderismo.mMapView.getZoomLevel());

        // A double tap: two down-up pairs 100 ms apart on the main looper's clock, inside the
        // double-tap timeout, each pair with its own down time; it zooms from 15 to 16.
        long t = SystemClock.uptimeMillis();
        tocar(mapa, MotionEvent.ACTION_DOWN, t, 100, 100);
        tocar(mapa, MotionEvent.ACTION_UP, t, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        t = SystemClock.uptimeMillis();
        tocar(mapa, MotionEvent.ACTION_DOWN, t, 100, 100);
        tocar(mapa, MotionEvent.ACTION_UP, t, 100, 100);
        esperarZoom();
        assertEquals(16, senderismo.mMapView.getZoomLevel());

        // Past the last zoom level of the file, the map is enlarged.
        t = SystemClock.uptimeMillis();
        // The first finger goes down at (100,200) and the second at (150,200), 50 px apart; the
        // move spreads them to x 20 and 230, 210 px apart, a ratio of 4.2, yet the layout is
        // expected at a scale of exactly 1.5.
        tocar(mapa, MotionEvent.ACTION_DOWN, t, 100, 200);
        tocar(mapa, MotionEvent.ACTION_POINTER_2_DOWN, t, 100, 200, 150, 200);
        tocar(mapa, MotionEvent.ACTION_MOVE, t, 20, 200, 230, 200);
        assertEquals(1.5f, senderismo.layoutMapaSenderismo.getScaleX(), 0f);
        // The first minus tap only removes the enlargement and leaves the zoom level at 16; the
        // second one then zooms out to 15.
        senderismo.findViewById(R.id.imagenMenosZoom).performClick();
        assertEquals(1f, senderismo.layoutMapaSenderismo.getScaleX(), 0f);
        senderismo.findViewById(R.id.imagenMenosZoom).performClick();
        esperarZoom();
        assertEquals(15, senderismo.mMapView.getZoomLevel());

        // Latitude 42.95 lies outside route 2's map, so centering on the phone is refused with a
        // dialog.
        PrirorixApplication.latitudActual = 42.9500;
        senderismo.findViewById(R.id.imagenMiPosicion).performClick();
        assertEquals("Tu posición está fuera del mapa de la ruta", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The alarm button, off and on again, each tap with the toast of its new state.
        senderismo.findViewById(R.id.imagenAlarma).performClick();
        // The alarm was switched on in limpiar, so the first tap turns it off.
        assertEquals("Alarma de proximidad desactivada", ShadowToast.getTextOfLatestToast());
        senderismo.findViewById(R.id.imagenAlarma).performClick();
        assertEquals("Alarma de proximidad activada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elDialogoDeUnPuntoYBorrarLaRuta() {
        abrir(2, 42.8790, -8.5700);

        // A tap on the second point of the map. Robolectric draws no frame by itself: one is drawn,
        // as the screen shows it, which places the markers.
        senderismo.mMapView.draw(new Canvas(Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888)));
        // toPixels gives the point in the map's scrolled pixel space; subtracting the scroll and
        // adding half the view's width and height turns it into a touch position within the view.
        Point punto = senderismo.mMapView.getProjection().toPixels(new GeoPoint(42.8835, -8.5590), null);
        float x = punto.x - senderismo.mMapView.getScrollX() + senderismo.mMapView.getWidth() / 2f;
        // just above the pin's foot, which is on the point
        float y = punto.y - senderismo.mMapView.getScrollY() + senderismo.mMapView.getHeight() / 2f - 8;
        long t = SystemClock.uptimeMillis();
        tocar(senderismo.mMapView, MotionEvent.ACTION_DOWN, t, x, y);
        tocar(senderismo.mMapView, MotionEvent.ACTION_UP, t, x, y);
        // 400 ms goes past the double-tap timeout, so the touch counts as a single tap and the
        // marker's dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Dialog dialogo = ultimoDialogo();
        assertEquals("Vía crucis", texto(dialogo, R.id.textoTituloPunto));
        assertEquals("2", texto(dialogo, R.id.textoOrdenPunto));
        // Advancing from point 2 reaches Cumbre del Pedroso, the end of the route, which shows no
        // order number.
        dialogo.findViewById(R.id.imagenAvancePunto).performClick();
        assertEquals("Cumbre del Pedroso", texto(dialogo, R.id.textoTituloPunto));
        assertEquals(View.GONE, dialogo.findViewById(R.id.textoOrdenPunto).getVisibility());

        // The end of the route: directions or info.
        dialogo.findViewById(R.id.textoTituloPunto).performClick();
        // Tapping the title opens an options dialog over the point dialog, which is why its
        // buttons are found through ultimoDialogo.
        ultimoDialogo().findViewById(R.id.imagenPuntoIr).performClick();
        // Directions go out as a maps address with an empty start, and the end point's coordinates
        // and name as the destination.
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.886000,-8.566000 (Cumbre del Pedroso)", siguiente(senderismo).getDataString());

        // A middle point: info only.
        dialogo.findViewById(R.id.imagenRetrocesoPunto).performClick();
        // Back on point 2, the options offer only info, which opens FotosPunto for point 22.
        dialogo.findViewById(R.id.textoTituloPunto).performClick();
        ultimoDialogo().findViewById(R.id.imagenBoton).performClick();
        Intent fotos = siguiente(senderismo);
        assertEquals(FotosPunto.class.getName(), pantalla(fotos));
        assertEquals("22", fotos.getStringExtra("idPunto"));

        // The downloaded map file lives under the app's files directory.
        File mapa = new File(senderismo.getFilesDir(), "archivos/mapa2.mbtiles");
        assertTrue(mapa.isFile());
        senderismo.findViewById(R.id.textoMenuRutaBorrar).performClick();
        // imagenOpcion1 confirms the deletion: the file and the downloaded mark go, and the next
        // screen is InfoRuta.
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        assertFalse(mapa.exists());
        assertFalse(obtenerDatos.isDescargada(senderismo, 2));
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(senderismo)));
    }
}

