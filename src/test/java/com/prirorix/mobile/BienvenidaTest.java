/*
 * Drives the welcome screen under Robolectric and checks, through PrirorixApplication's static
 * fields, what its flags, its information dialog, a location fix and a failed location connection
 * leave behind. Each test gets a freshly built screen, with the chosen language cleared and the
 * Play services state at NOT_CHECKED, so no test sees state another one left.
 */
package com.prirorix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BienvenidaTest {

    private Bienvenida bienvenida;

    @Before
    public void abrir() {
        // These statics outlive each activity, so they are reset before the build; otherwise ES
        // left by the Spanish flag test would break the null checks in the English flag test.
        PrirorixApplication.idiomaSeleccionado = null;
        PrirorixApplication.mPlayServices = PrirorixApplication.PlayServices.NOT_CHECKED;
        bienvenida = Robolectric.buildActivity(Bienvenida.class).setup().get();
        // Runs whatever the screen's start left queued on the main looper, so each test begins
        // with nothing pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void cerrar() {
        // Restores the state that the connection failure test sets to UNAVAILABLE.
        PrirorixApplication.mPlayServices = PrirorixApplication.PlayServices.NOT_CHECKED;
    }

    @Test
    public void banderaEspanholaEligeEspanholYAbreSeleccionRuta() {
        bienvenida.findViewById(R.id.imagenBanderaSpanish).performClick();

        assertEquals("ES", PrirorixApplication.idiomaSeleccionado);
        Intent siguiente = shadowOf(bienvenida).getNextStartedActivity();
        assertEquals(SeleccionRuta.class.getName(), siguiente.getComponent().getClassName());
    }

    @Test
    public void banderaInglesaSoloAvisa() {
        bienvenida.findViewById(R.id.imagenBanderaEnglish).performClick();

        assertEquals("Not Available!!", ShadowToast.getTextOfLatestToast());
        assertNull(PrirorixApplication.idiomaSeleccionado);
        assertNull(shadowOf(bienvenida).getNextStartedActivity());
    }

    @Test
    public void lasBanderasDeLaInformacionCambianElIdioma() {
        bienvenida.findViewById(R.id.imagenInformacion).performClick();
        Dialog info = ShadowDialog.getLatestDialog();

        // The two flags in the dialog swap which language layout is visible, so one is GONE while
        // the other is VISIBLE; clicking back restores the first state.
        info.findViewById(R.id.imagenBanderaInfoEnglish).performClick();
        assertEquals(View.GONE, info.findViewById(R.id.layoutInfoEspanhol).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutInfoIngles).getVisibility());

        info.findViewById(R.id.imagenBanderaInfoSpanish).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutInfoEspanhol).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layoutInfoIngles).getVisibility());
    }

    @Test
    public void laPosicionDelDispositivoLlegaALaAplicacion() {
        // A GPS fix with known coordinates and accuracy. After the looper runs, all three must
        // reach the statics unchanged: the doubles to within 1e-9 and the accuracy exactly.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.88);
        fix.setLongitude(-8.54);
        fix.setAccuracy(12f);
        LocationManager manager = (LocationManager) bienvenida.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42.88, PrirorixApplication.latitudActual, 1e-9);
        assertEquals(-8.54, PrirorixApplication.longitudActual, 1e-9);
        assertEquals(12f, PrirorixApplication.accuracy, 0f);
    }

    @Test
    public void unFalloDelServicioDeLocalizacionLoMarcaNoDisponible() {
        // Calls the failure callback directly with SERVICE_MISSING instead of waiting for a real
        // connection attempt.
        bienvenida.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));

        assertEquals(PrirorixApplication.PlayServices.UNAVAILABLE, PrirorixApplication.mPlayServices);
        assertEquals("Servicio de localización Google, No disponible!", ShadowToast.getTextOfLatestToast());
    }
}
