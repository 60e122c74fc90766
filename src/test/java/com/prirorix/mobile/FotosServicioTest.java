/*
 * Opens the service photo screen for service 1 from the test server. It checks the carousel, the
 * full-screen dialog kept in step with it, and the sliding menu's navigation and back button.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FotosServicioTest {

    @Test
    public void lasFotosDelServidorEnElCarruselYAPantallaCompleta() {
        InfoServicioTest.servicio("telefono-fotos-servicio", "1");
        FotosServicio pantalla = Robolectric.buildActivity(FotosServicio.class).setup().get();
        // The photos arrive asynchronously and the hidden HUD marks their arrival; the extra idle
        // lets the carousel lay out its pages.
        hasta(() -> !pantalla.mProgressHud.isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("HOSTAL OBRADOIRO", texto(pantalla, R.id.textoTituloServicio));
        assertEquals(2, pantalla.pager.getAdapter().getCount());
        assertEquals("archivos/servicio1_foto2.png", pantalla.listaImagenes.get(1).getUrlImagen());
        // Clicking the second page opens the dialog on that same item. Moving the dialog's pager
        // back to 0 moves the carousel too.
        pantalla.pager.getChildAt(1).performClick();
        assertTrue(pantalla.dialog.isShowing());
        assertEquals(1, pantalla.pagerPantallaCompleta.getCurrentItem());
        pantalla.pagerPantallaCompleta.setCurrentItem(0);
        assertEquals(0, pantalla.pager.getCurrentItem());
        pantalla.dialog.dismiss();

        // Back shows the sliding menu. The screen finishes only through the menu's back button,
        // and the HUD stays hidden.
        pantalla.onBackPressed();
        assertEquals(View.VISIBLE, pantalla.slidingMenu.getVisibility());
        pantalla.findViewById(R.id.textoMenuServicioDescripcion).performClick();
        assertEquals(InfoServicio.class.getName(), pantalla(siguiente(pantalla)));
        pantalla.findViewById(R.id.buttonMenuGeneralAtras).performClick();
        assertTrue(pantalla.isFinishing());
        assertFalse(pantalla.mProgressHud.isShowing());
    }
}
