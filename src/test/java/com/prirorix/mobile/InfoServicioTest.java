package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.EsperaBus.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirorix.mobile.events.DetalleRutaEvent;
import com.prirorix.mobile.events.DetalleServicioEvent;
import com.prirorix.mobile.events.RutaDetailRequestEvent;
import com.prirorix.mobile.events.ServicioDetailRequestEvent;
import com.prirorix.mobile.model.Servicio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoServicioTest {

    /** The service's detail from the server, as the screens that open InfoServicio leave it selected. */
    static Servicio servicio(String idServicio) {
        PrirorixApplication.servicioSeleccionado = pedir(new ServicioDetailRequestEvent(idServicio), DetalleServicioEvent.class).servicioDetallado;
        return PrirorixApplication.servicioSeleccionado;
    }

    private static String texto(InfoServicio pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    @Before
    public void antes() {
        PrirorixApplication.idiomaSeleccionado = "ES";
        PrirorixApplication.android_id = "telefono-servicios";
        PrirorixApplication.rutaSeleccionada = null;
        PrirorixApplication.ActividadPadreNivel2Servicios = null;
        MapaServiciosCercanosTest.conRed();
    }

    @Test
    public void unRestauranteCercanoALaRutaConSuBotonAtras() {
        servicio("3");
        InfoServicio pantalla = Robolectric.buildActivity(InfoServicio.class,
                new Intent().putExtra("servicioCercano", true)).setup().get();

        assertEquals("RESTAURANTE O PEDROSO", texto(pantalla, R.id.textoTituloServicio));
        assertEquals("  Cocina gallega  ", texto(pantalla, R.id.textoTipoComida));
        assertEquals("  20 €  ", texto(pantalla, R.id.textoPrecioComida));
        assertEquals("Comida casera al pie del monte.", texto(pantalla, R.id.textoDescripcionServicio));
        ImageView imagen = (ImageView) pantalla.findViewById(R.id.imagenCabeceraServicio);
        hasta(() -> imagen.getDrawable() != null);
        assertNull(pantalla.slidingMenu);

        pantalla.findViewById(R.id.textoIrWeb).performClick();
        assertEquals("http://www.example.com/o-pedroso", shadowOf(pantalla).getNextStartedActivity().getDataString());
        pantalla.findViewById(R.id.buttonMenuCabeceraAtras).performClick();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void elMenuDelServicioAbiertoAlEmpezar() {
        servicio("1");
        InfoServicio pantalla = Robolectric.buildActivity(InfoServicio.class).setup().get();

        assertEquals(View.VISIBLE, pantalla.slidingMenu.getVisibility());
        assertEquals("HOSTAL OBRADOIRO", texto(pantalla, R.id.textoMenuServicioTitulo));
        pantalla.findViewById(R.id.textoMenuServicioFotos).performClick();
        assertEquals(FotosServicio.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        pantalla.findViewById(R.id.textoMenuServicioRutasCercanas).performClick();
        assertEquals(ListaRutasCercanasServicio.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        pantalla.findViewById(R.id.textoMenuServicioMapa).performClick();
        assertEquals(MapaRutasCercanas.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        pantalla.findViewById(R.id.textoMenuServicioWeb).performClick();
        assertEquals("https://www.example.com/hostal-obradoiro", shadowOf(pantalla).getNextStartedActivity().getDataString());

        pantalla.findViewById(R.id.textoMenuServicioDescripcion).performClick();
        assertEquals(View.GONE, pantalla.slidingMenu.getVisibility());
        pantalla.onBackPressed();
        assertEquals(View.VISIBLE, pantalla.slidingMenu.getVisibility());
    }

    @Test
    public void sinDescripcionNoMuestraLaDeLaRuta() {
        PrirorixApplication.rutaSeleccionada = pedir(new RutaDetailRequestEvent("2"), DetalleRutaEvent.class).rutaDetallada;
        servicio("5").setDescripcionES(null);
        InfoServicio pantalla = Robolectric.buildActivity(InfoServicio.class,
                new Intent().putExtra("servicioCercano", true)).setup().get();

        assertEquals("", texto(pantalla, R.id.textoDescripcionServicio));
    }
}
