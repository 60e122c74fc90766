/*
 * Checks the service info screen, using service details fetched from the test server. Opened as a
 * service near a route, it has no sliding menu and uses a header back button; opened plainly, it
 * starts with the menu open and links to the service's other screens. servicio is shared with
 * FotosServicioTest to set up that state.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.EsperaBus.pedir;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.prirorix.mobile.events.DetalleServicioEvent;
import com.prirorix.mobile.events.ServicioDetailRequestEvent;
import com.prirorix.mobile.model.Servicio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoServicioTest {

    /** The state the service screens read: the service's detail from the server, as the screens that open InfoServicio leave it. */
    static Servicio servicio(String telefono, String idServicio) {
        inicio(telefono);
        // This static survives between tests, so it is cleared here instead of being left as the
        // last test set it.
        PrirorixApplication.ActividadPadreNivel2Servicios = null;
        // pedir waits up to five seconds for the DetalleServicioEvent, so the screen is built only
        // once the detail is in place.
        PrirorixApplication.servicioSeleccionado = pedir(new ServicioDetailRequestEvent(idServicio), DetalleServicioEvent.class).servicioDetallado;
        return PrirorixApplication.servicioSeleccionado;
    }

    @Test
    public void unRestauranteCercanoALaRutaConSuBotonAtras() {
        servicio("telefono-info-servicio", "3");
        InfoServicio pantalla = Robolectric.buildActivity(InfoServicio.class,
                new Intent().putExtra("servicioCercano", true)).setup().get();

        assertEquals("RESTAURANTE O PEDROSO", texto(pantalla, R.id.textoTituloServicio));
        // The type and price texts are padded with two spaces on each side, and the checks match
        // them exactly.
        assertEquals("  Cocina gallega  ", texto(pantalla, R.id.textoTipoComida));
        assertEquals("  20 €  ", texto(pantalla, R.id.textoPrecioComida));
        assertEquals("Comida casera al pie del monte.", texto(pantalla, R.id.textoDescripcionServicio));
        ImageView imagen = (ImageView) pantalla.findViewById(R.id.imagenCabeceraServicio);
        // The header image loads asynchronously, so the wait runs the looper until its drawable is
        // set.
        hasta(() -> imagen.getDrawable() != null);
        // With the servicioCercano extra the screen has no sliding menu at all, so the header's
        // back button is what finishes it.
        assertNull(pantalla.slidingMenu);

        pantalla.findViewById(R.id.textoIrWeb).performClick();
        assertEquals("http://www.example.com/o-pedroso", siguiente(pantalla).getDataString());
        pantalla.findViewById(R.id.buttonMenuCabeceraAtras).performClick();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void elMenuDelServicioAbiertoAlEmpezar() {
        servicio("telefono-info-servicio", "1");
        InfoServicio pantalla = Robolectric.buildActivity(InfoServicio.class).setup().get();

        assertEquals(View.VISIBLE, pantalla.slidingMenu.getVisibility());
        assertEquals("HOSTAL OBRADOIRO", texto(pantalla, R.id.textoMenuServicioTitulo));
        pantalla.findViewById(R.id.textoMenuServicioFotos).performClick();
        assertEquals(FotosServicio.class.getName(), pantalla(siguiente(pantalla)));
        pantalla.findViewById(R.id.textoMenuServicioRutasCercanas).performClick();
        assertEquals(ListaRutasCercanasServicio.class.getName(), pantalla(siguiente(pantalla)));
        pantalla.findViewById(R.id.textoMenuServicioMapa).performClick();
        assertEquals(MapaRutasCercanas.class.getName(), pantalla(siguiente(pantalla)));
        pantalla.findViewById(R.id.textoMenuServicioWeb).performClick();
        assertEquals("https://www.example.com/hostal-obradoiro", siguiente(pantalla).getDataString());

        // The description entry hides the menu, and back shows it again.
        pantalla.findViewById(R.id.textoMenuServicioDescripcion).performClick();
        assertEquals(View.GONE, pantalla.slidingMenu.getVisibility());
        pantalla.onBackPressed();
        assertEquals(View.VISIBLE, pantalla.slidingMenu.getVisibility());
    }

    @Test
    public void sinDescripcionNoMuestraLaDeLaRuta() {
        // The service's description is cleared and route 2 is chosen, so an empty text proves the
        // screen does not fall back to the route's description.
        servicio("telefono-info-servicio", "5").setDescripcionES(null);
        elegir("2");
        InfoServicio pantalla = Robolectric.buildActivity(InfoServicio.class,
                new Intent().putExtra("servicioCercano", true)).setup().get();

        assertEquals("", texto(pantalla, R.id.textoDescripcionServicio));
    }
}
