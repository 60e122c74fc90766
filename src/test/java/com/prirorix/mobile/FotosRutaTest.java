/*
 * Exercises the route photo screen against the test server. It covers the carousel and its
 * full-screen pager, buying a paid route through a faked Google Play purchase, downloading and
 * deleting, the version check after a download, and a route the server does not know. Each test
 * first sets up the phone and the chosen route, then uses abrir to wait for the carousel, which
 * fills asynchronously.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.pedir;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.events.NecesitaActualizarEvent;
import com.prirorix.mobile.events.NecesitaActualizarRequestEvent;
import com.prirorix.mobile.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FotosRutaTest {

    /** The photos screen once its carousel is filled. */
    private static FotosRuta abrir() {
        FotosRuta fotos = Robolectric.buildActivity(FotosRuta.class).setup().get();
        // pager is null until the screen builds it and empty until the photos arrive, so both are
        // checked.
        esperar(() -> fotos.pager != null && fotos.pager.getChildCount() > 0);
        return fotos;
    }

    @Test
    public void carruselDelServidorYPantallaCompleta() {
        inicio("telefono-fotos");
        elegir("1");
        FotosRuta fotos = abrir();

        assertEquals(2, fotos.pager.getAdapter().getCount());
        // Route 1 is free, so the free label shows; route 2 in the next test shows a price
        // instead.
        assertEquals(View.VISIBLE, fotos.findViewById(R.id.etiquetaRutaGratis).getVisibility());
        fotos.pager.getChildAt(0).performClick();
        ViewPager completa = ((PagerContainer) ultimoDialogo().findViewById(R.id.pager_container_pantalla_completa)).getViewPager();
        esperar(() -> completa.getChildCount() > 0);
        assertEquals(View.GONE, completa.getChildAt(0).findViewById(R.id.layoutAmpliarImagen).getVisibility());
        // Paging the full-screen pager moves the screen's own carousel to the same item, so both
        // stay in step.
        completa.setCurrentItem(1);
        assertEquals(1, fotos.pager.getCurrentItem());
    }

    @Test
    public void compraEnGooglePlayDescargaYBorra() {
        inicio("telefono-compra-fotos");
        elegir("2");
        FotosRuta fotos = abrir();
        assertEquals("59", texto(fotos, R.id.textoPrecioDecimal));

        fotos.findViewById(R.id.imagenPrecio).performClick();
        // The faked purchase id is set after the price click and before the option is chosen, so
        // the purchase completes. It is set through a static call, so it is cleared at the end
        // before other tests run.
        IabHelper.setCompraDePrueba("com.compra.ruta_id_2");
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        // A finished purchase downloads the route and starts InfoRuta, with the progress dialog
        // already closed.
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(fotos)));
        assertFalse(fotos.mProgressDialog.isShowing());
        assertTrue(obtenerDatos.isDescargada(fotos, 2));

        // bought in Google Play, so the server still calls it not bought: the downloaded layout has no price
        FotosRuta descargada = abrir();
        assertEquals(2, descargada.pager.getAdapter().getCount());
        // Deleting asks for confirmation, and option 1 confirms; after that the route is no longer
        // stored.
        descargada.findViewById(R.id.textoMenuRutaBorrar).performClick();
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(descargada)));
        assertFalse(obtenerDatos.isDescargada(fotos, 2));
        IabHelper.setCompraDePrueba(null);
    }

    @Test
    public void unaRutaDescargadaDesdeLasFotosNoPideActualizarse() {
        inicio("telefono-fotos-version");
        elegir("1");
        FotosRuta fotos = abrir();
        fotos.findViewById(R.id.textoMenuRutaDescargar).performClick();
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(fotos)));

        // the server holds the version the phone now has
        esperar(() -> !pedir(new NecesitaActualizarRequestEvent("1", "telefono-fotos-version"),
                NecesitaActualizarEvent.class).actualizar);
    }

    @Test
    public void unaRutaQueElServidorNoConoce() {
        inicio("telefono-fotos-error");
        rutaDesconocida();
        FotosRuta fotos = Robolectric.buildActivity(FotosRuta.class).setup().get();
        // The unknown route makes the screen show the lost-connection dialog; its negative button
        // is pressed so the price can be clicked next.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reintento = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fotos.getString(R.string.lost_conection_message), shadowOf(reintento).getMessage());
        reintento.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        fotos.findViewById(R.id.imagenPrecio).performClick();
        Dialog cupon = ultimoDialogo();
        // Option 2 opens the coupon entry. Any code for an unknown route ends with the error shown
        // and the progress HUD hidden.
        cupon.findViewById(R.id.imagenOpcion2).performClick();
        ((EditText) cupon.findViewById(R.id.textCodigoP)).setText("CUALQUIERA");
        cupon.findViewById(R.id.imagenRutaDescargar).performClick();
        esperar(() -> cupon.findViewById(R.id.textCodigoPError).getVisibility() == View.VISIBLE);
        assertFalse(fotos.mProgressHud.isShowing());
    }
}
