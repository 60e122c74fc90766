/*
 * Exercises SeguirRuta, the online screen that follows car route 3 on a GoogleMap. Before each
 * test, limpiar turns the alarm on, sets the accuracy to 25 m, enables GPS and adds an
 * accelerometer and a magnetic sensor. abrir downloads route 3 for a fixed phone, places the phone
 * through the static position and waits until the map holds a polyline. The tests then read
 * polylines, markers and circles from mMap, feed sensor readings through the SensorManager shadow,
 * and follow dialogs and started intents through the helpers imported from RutaPrueba. salir
 * presses the back button unless a test destroyed the activity and set seguir to null.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.prirorix.mobile.dao.obtenerDatos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SeguirRutaTest {

    private ActivityController<SeguirRuta> controlador;
    private SeguirRuta seguir;
    /**
     * Taken from the screen's mMap right after setup; every map check goes through it.
     */
    private GoogleMap mapa;

    @Before
    public void limpiar() {
        PrirorixApplication.alarmaActivada = true;
        // The circle around the position is expected to have this same radius, 25.
        PrirorixApplication.accuracy = 25f;
        Context app = RuntimeEnvironment.getApplication();
        // GPS is enabled here; the GPS test turns it off again before it opens the screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @After
    public void salir() {
        // The menu's back button stops the screen's timers.
        if (seguir != null)
            seguir.findViewById(R.id.buttonMenuGeneralAtras).performClick();
    }

    /** The car route downloaded, the phone at that position, SeguirRuta opened and its route drawn. */
    private void abrir(double latitud, double longitud) {
        RutaDescargada.descargar(3, "telefono-seguir");
        PrirorixApplication.latitudActual = latitud;
        PrirorixApplication.longitudActual = longitud;
        controlador = Robolectric.buildActivity(SeguirRuta.class).setup();
        seguir = controlador.get();
        mapa = seguir.mMap;
        // The KML is drawn after setup returns, so the test polls for the first line.
        hasta(() -> mapa.getPolylines().size() > 0);
    }

    /**
     * Finds the marker at exactly these coordinates, compared with ==, so the values must match
     * the stored ones to the last digit. get() throws when no marker matches, so a call whose
     * result is not used still asserts that the marker exists.
     */
    private Marker marcaEn(double latitud, double longitud) {
        return mapa.getMarkers().stream()
                .filter(m -> m.getPosition().latitude == latitud && m.getPosition().longitude == longitud)
                .findFirst().get();
    }

    @Test
    public void elRecorridoLosPuntosYLaPosicionGiradaPorLaBrujula() {
        abrir(42.93, -9.22);

        // Each <coordinates> of the KML as a red line; the last one is the track.
        assertEquals(5, mapa.getPolylines().size());
        assertEquals(19, mapa.getPolylines().get(4).getPoints().size());
        assertEquals(Color.RED, mapa.getPolylines().get(4).getColor());
        assertEquals(3f, mapa.getPolylines().get(4).getWidth(), 0f);
        // These two point markers are only checked for presence.
        marcaEn(42.9545, -9.1885);
        marcaEn(42.8825, -9.272);

        // The accuracy circle and the position marker appear after the route, hence the wait.
        hasta(() -> mapa.getCircles().size() == 1);
        Marker posicion = marcaEn(42.93, -9.22);
        assertEquals(25.0, mapa.getCircles().get(0).getRadius(), 0);
        // No sensor reading has arrived yet, so the arrow is not rotated.
        assertEquals(0f, posicion.getRotation(), 0f);

        // Held upright facing east: the arrow turns to 90 degrees.
        SensorManager sensores = (SensorManager) seguir.getSystemService(Context.SENSOR_SERVICE);
        // Gravity along the device's y axis means the phone is upright, and the field reading lies
        // in the screen plane; both sensors are fed, the accelerometer first.
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensores.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, 9.81f, 0f}).build());
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensores.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {-20f, -40f, 0f}).build());
        // The arrow turns on a later update, so the test polls, with a tolerance of half a degree.
        hasta(() -> Math.abs(posicion.getRotation() - 90f) < 0.5f);

        // Closed by the system rather than by its back button: the compass and the repaint stop.
        long antes = temporizadores();
        controlador.pause().stop().destroy();
        seguir = null;
        // Destroying the screen must unregister its sensor listeners.
        assertTrue(shadowOf(sensores).getListeners().isEmpty());
        // The timer count was taken before destroy; afterwards fewer must remain.
        hasta(() -> temporizadores() < antes);
    }

    @Test
    public void cercaDeUnPuntoSuenaLaAlarmaYLlevaASusFotos() {
        // This position is 0.01 km from Fisterra, point 33 with order 3, so the alarm fires as
        // soon as the screen opens.
        abrir(42.9066, -9.2641);

        hasta(() -> ultimoDialogo() != null && ultimoDialogo().findViewById(R.id.textoPuntoCercanoAbrir) != null);
        Dialog alarma = ultimoDialogo();
        assertEquals("Fisterra", texto(alarma, R.id.textoTituloPunto));
        assertEquals("3", texto(alarma, R.id.textoOrdenPunto));
        assertEquals("a 0.01 KM.", texto(alarma, R.id.distanciaPunto));
        // The point is also recorded in the static set of visited points.
        assertTrue(PrirorixApplication.puntosVisitados.contains(33));
        ShadowSoundPool sonido = shadowOf(seguir.sp);
        hasta(() -> sonido.wasResourcePlayed(R.raw.hangout_dingtone));
        // The alarm also vibrates for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) seguir.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The alarm dialog's open text leads to the photos of that same point.
        alarma.findViewById(R.id.textoPuntoCercanoAbrir).performClick();
        Intent fotos = siguiente(seguir);
        assertEquals(FotosPunto.class.getName(), pantalla(fotos));
        assertEquals("33", fotos.getStringExtra("idPunto"));
    }

    @Test
    public void losMandosDelMapaElGpsApagadoYBorrar() {
        // GPS is turned off before abrir, so the screen asks to enable it on opening.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        abrir(42.93, -9.22);

        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("El GPS está desactivado. ¿Quieres activarlo?", shadowOf(gps).getMessage().toString());
        // The negative button is the one that leads to the location settings.
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the click before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, siguiente(seguir).getAction());

        // The alarm starts on, so the taps go off, on, off; the third tap leaves it off for the
        // rest of the test.
        seguir.findViewById(R.id.imagenAlarma).performClick();
        assertFalse(PrirorixApplication.getEstadoAlarma());
        assertEquals("Alarma de proximidad desactivada", ShadowToast.getTextOfLatestToast());
        seguir.findViewById(R.id.imagenAlarma).performClick();
        assertEquals("Alarma de proximidad activada", ShadowToast.getTextOfLatestToast());
        seguir.findViewById(R.id.imagenAlarma).performClick();
        // The map type cycles through hybrid, then terrain.
        seguir.findViewById(R.id.tipoMapa).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.getMapType());
        seguir.findViewById(R.id.tipoMapa).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, mapa.getMapType());

        // Zoom is read before and after the plus tap, and must grow by exactly one level.
        float zoom = mapa.getCameraPosition().zoom;
        seguir.findViewById(R.id.imagenMasZoom).performClick();
        assertEquals(zoom + 1, mapa.getCameraPosition().zoom, 0f);
        // Centering on the phone goes to the static position set in abrir, exact to 1e-9.
        seguir.findViewById(R.id.imagenMiPosicion).performClick();
        assertEquals(42.93, mapa.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-9.22, mapa.getCameraPosition().target.longitude, 1e-9);

        // The route's KML file under the app's files directory; deleting the route removes it and
        // clears the downloaded mark.
        File kml = new File(seguir.getFilesDir(), "archivos/ruta3.kml");
        seguir.findViewById(R.id.textoMenuRutaBorrar).performClick();
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        assertFalse(kml.exists());
        assertFalse(obtenerDatos.isDescargada(seguir, 3));
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(seguir)));
    }

    @Test
    public void elDialogoDeUnPuntoPasaAlSiguienteYAlAnteriorYLlevaASusFotos() {
        abrir(42.93, -9.22);

        // Corcubión has order 2. Two advances reach Faro de Fisterra, a third shows Cee, and one
        // step back returns to Faro.
        mapa.performMarkerClick(marcaEn(42.944, -9.1925));
        Dialog punto = ultimoDialogo();
        assertEquals("Corcubión", texto(punto, R.id.textoTituloPunto));
        assertEquals("2", texto(punto, R.id.textoOrdenPunto));
        punto.findViewById(R.id.imagenAvancePunto).performClick();
        punto.findViewById(R.id.imagenAvancePunto).performClick();
        assertEquals("Faro de Fisterra", texto(punto, R.id.textoTituloPunto));
        punto.findViewById(R.id.imagenAvancePunto).performClick();
        assertEquals("Cee", texto(punto, R.id.textoTituloPunto));
        punto.findViewById(R.id.imagenRetrocesoPunto).performClick();
        assertEquals("Faro de Fisterra", texto(punto, R.id.textoTituloPunto));
        // Moving between points centers the camera on the point shown, so the target longitude is
        // Faro's, -9.272.
        assertEquals(-9.272, mapa.getCameraPosition().target.longitude, 1e-9);

        // Tapping the title opens an options dialog on top, read through ultimoDialogo; info opens
        // FotosPunto for Faro, point 34.
        punto.findViewById(R.id.textoTituloPunto).performClick();
        ultimoDialogo().findViewById(R.id.imagenPuntoInfo).performClick();
        Intent fotos = siguiente(seguir);
        assertEquals(FotosPunto.class.getName(), pantalla(fotos));
        assertEquals("34", fotos.getStringExtra("idPunto"));
    }
}
