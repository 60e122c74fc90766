/*
 * Checks the route info screen for the routes the test server serves. It covers the screen's texts
 * and sponsor dialog, its menu links to other screens, downloading and deleting a free route, and
 * the payment and coupon paths of a paid one. Each test calls inicio and elegir before abrir, so
 * the chosen route is in place when the screen is built.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.servidor.ServidorRutas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InfoRutaTest {

    private static InfoRuta abrir() {
        return Robolectric.buildActivity(InfoRuta.class).setup().get();
    }

    @Test
    public void laRutaSuPatrocinadorYSuMenu() {
        inicio("telefono-info");
        Ruta ruta = elegir("2");
        // The sponsor is set on the chosen route before the screen is built. Gson's lenient
        // parsing accepts the unquoted keys and single quotes, and the ids left out stay 0.
        ruta.setPatrocinador(new Gson().fromJson(
                "{nombre: 'Deportes Pedroso', web: 'https://www.example.com/pedroso'}", Patrocinador.class));
        InfoRuta info = abrir();

        assertEquals("SUBIDA AL MONTE PEDROSO", texto(info, R.id.textoTituloRuta));
        // The route's price shows split, with a whole part of 0 in one view and a decimal part of
        // 59 in the other.
        assertEquals("0", texto(info, R.id.textoPrecioEntero));
        assertEquals("59", texto(info, R.id.textoPrecioDecimal));
        assertEquals("NO", texto(info, R.id.textoCircularRutaListItem));
        assertEquals("Media", texto(info, R.id.textoDificultadRutaListItem));
        assertEquals("Desde el río Sarela sube por el vía crucis hasta la cumbre del Pedroso.", texto(info, R.id.textoDescripcion));

        // The sponsor dialog opens on its own when the screen starts. Its web link starts an
        // intent that carries the sponsor's address.
        Dialog patrocinador = ultimoDialogo();
        assertEquals("Deportes Pedroso", texto(patrocinador, R.id.textoRutaPatrocinadaSponsor));
        patrocinador.findViewById(R.id.textoRutaPatrocinadaWeb).performClick();
        assertEquals("https://www.example.com/pedroso", siguiente(info).getDataString());
        patrocinador.findViewById(R.id.textoRutaPatrocinadaCerrar).performClick();

        info.findViewById(R.id.textoMenuRutaFotos).performClick();
        assertEquals(FotosRuta.class.getName(), pantalla(siguiente(info)));
        info.findViewById(R.id.textoMenuRutaMapa).performClick();
        assertEquals(MapaRuta.class.getName(), pantalla(siguiente(info)));
        info.findViewById(R.id.textoMenuRutaServiciosCercanos).performClick();
        assertEquals(ListaServiciosCercanos.class.getName(), pantalla(siguiente(info)));
    }

    @Test
    public void descargaUnaRutaGratuitaYLaBorra() {
        inicio("telefono-descarga");
        elegir("1");
        InfoRuta info = abrir();

        info.findViewById(R.id.textoMenuRutaDescargar).performClick();
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(info)));
        assertFalse(info.mProgressDialog.isShowing());
        assertTrue(obtenerDatos.isDescargada(info, 1));
        // The download writes the route's KML under the app's files directory, and the delete
        // below must remove it.
        File kml = new File(info.getFilesDir(), "archivos/ruta1.kml");
        assertTrue(kml.isFile());

        InfoRuta descargada = abrir();
        // Once downloaded, the screen is built with a points entry and a delete entry. A route
        // that is not downloaded lacks the delete view entirely, as the last check shows.
        assertEquals(View.VISIBLE, descargada.findViewById(R.id.textoMenuRutaPuntos).getVisibility());
        descargada.findViewById(R.id.textoMenuRutaBorrar).performClick();
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();

        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(descargada)));
        // Deleting also clears the full route data held in PrirorixApplication.
        assertNull(PrirorixApplication.datosCompletosruta);
        assertFalse(obtenerDatos.isDescargada(info, 1));
        assertFalse(kml.exists());
        assertNull(abrir().findViewById(R.id.textoMenuRutaBorrar));
    }

    @Test
    public void rutaDePagoCompraSinPagoYCupon() {
        inicio("telefono-cupon-info");
        elegir("2");
        InfoRuta info = abrir();

        info.findViewById(R.id.imagenPrecio).performClick();
        Dialog pago = ultimoDialogo();
        assertEquals(info.getString(R.string.dialog_rutaMetodoPago), texto(pago, R.id.textoVentanaOpciones));
        // Choosing the payment option with no test purchase set starts nothing and never creates
        // the progress HUD.
        pago.findViewById(R.id.imagenOpcion1).performClick();
        assertNull(info.mProgressHud);
        assertNull(shadowOf(info).getNextStartedActivity());

        info.findViewById(R.id.imagenPrecio).performClick();
        Dialog cupon = ultimoDialogo();
        cupon.findViewById(R.id.imagenOpcion2).performClick();
        View error = cupon.findViewById(R.id.textCodigoPError);
        // An empty code shows the error at once. An unregistered code shows it only after the
        // server answers, hence the wait on the HUD.
        cupon.findViewById(R.id.imagenRutaDescargar).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());

        ((EditText) cupon.findViewById(R.id.textCodigoP)).setText("PEDROSO-INFO");
        cupon.findViewById(R.id.imagenRutaDescargar).performClick();
        esperar(() -> !info.mProgressHud.isShowing());
        assertEquals(View.VISIBLE, error.getVisibility());

        // Registering the code on the test server makes the same code download the route.
        ServidorRutas.registrarCupon(2, "PEDROSO-INFO");
        cupon.findViewById(R.id.imagenRutaDescargar).performClick();
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(info)));
        assertTrue(obtenerDatos.isDescargada(info, 2));
    }

    @Test
    public void abiertaDesdeUnServicioElPrecioAbreElPago() {
        inicio("telefono-cercana");
        elegir("2");
        // With the sponsor dialog turned off, the latest dialog after the click is the payment
        // one. The rutaCercana extra opens the screen as it is opened from a service.
        PrirorixApplication.activarPatrocinador = false;
        InfoRuta info = Robolectric.buildActivity(InfoRuta.class,
                new Intent().putExtra("rutaCercana", true)).setup().get();

        info.findViewById(R.id.imagenPrecio).performClick();
        assertEquals(info.getString(R.string.dialog_rutaMetodoPago), texto(ultimoDialogo(), R.id.textoVentanaOpciones));
    }
}
