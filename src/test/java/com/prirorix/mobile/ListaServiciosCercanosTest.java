/*
 * Checks the list of services near the selected route: its rows open InfoServicio, a downloaded
 * route adds its menu, and a failed load offers a retry that can be declined. The route is
 * selected through RutaPrueba before the screen is built. abrir waits until the list has an
 * adapter, because the adapter is set only after the asynchronous load.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.pedir;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.prirorix.mobile.events.DatosCompletosRutaEvent;
import com.prirorix.mobile.events.DatosCompletosRutaRequestEvent;
import com.prirorix.mobile.model.Servicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListaServiciosCercanosTest {

    private static ListView abrir(ListaServiciosCercanos pantalla) {
        ListView filas = (ListView) pantalla.findViewById(R.id.listaServicios);
        // Uses esperar, which allows a whole download's time for the load.
        esperar(() -> filas.getAdapter() != null);
        return filas;
    }

    @Test
    public void unServicioCercanoAbreSuInformacion() {
        inicio("telefono-servicios");
        elegir("1");
        ListaServiciosCercanos pantalla = Robolectric.buildActivity(ListaServiciosCercanos.class).setup().get();
        ListView filas = abrir(pantalla);

        assertEquals(4, filas.getAdapter().getCount());
        assertEquals("Hostal Obradoiro", ((Servicio) filas.getAdapter().getItem(0)).getNombre());
        // Row 1 opens InfoServicio with servicioCercano set and makes that service
        // PrirorixApplication.servicioSeleccionado.
        shadowOf(filas).performItemClick(1);
        Intent info = siguiente(pantalla);
        assertEquals(InfoServicio.class.getName(), pantalla(info));
        assertTrue(info.getBooleanExtra("servicioCercano", false));
        assertEquals("Café Quintana", PrirorixApplication.servicioSeleccionado.getNombre());
    }

    @Test
    public void conLaRutaDescargadaLlevaSuMenu() {
        inicio("telefono-servicios-descargada");
        // The route's full data is loaded into PrirorixApplication as a downloaded route's screens
        // leave it, which brings the route menu into play.
        PrirorixApplication.datosCompletosruta = pedir(new DatosCompletosRutaRequestEvent("3"), DatosCompletosRutaEvent.class).datosCompletosRuta;
        PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
        ListaServiciosCercanos pantalla = Robolectric.buildActivity(ListaServiciosCercanos.class).setup().get();
        assertEquals(2, abrir(pantalla).getAdapter().getCount());

        pantalla.findViewById(R.id.textoMenuRuta).performClick();
        assertEquals(SeguirRuta.class.getName(), pantalla(siguiente(pantalla)));
    }

    @Test
    public void unFalloOfreceReintentar() {
        inicio("telefono-servicios-error");
        rutaDesconocida();
        ListaServiciosCercanos pantalla = Robolectric.buildActivity(ListaServiciosCercanos.class).setup().get();
        // With an unknown route the request fails, and the alert carries the lost-connection
        // message.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reintento = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pantalla.getString(R.string.lost_conection_message), shadowOf(reintento).getMessage());

        // After the negative button the list still gets an adapter, with no rows.
        reintento.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(0, abrir(pantalla).getAdapter().getCount());
    }
}
