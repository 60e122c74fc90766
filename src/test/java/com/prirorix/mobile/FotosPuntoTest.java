/*
 * Opens the point photo screen on a route that RutaDescargada has downloaded. It checks the first
 * photo's page, its expandable description and the full-screen dialog, then what the screen does
 * when the point id cannot be read.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.RutaPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FotosPuntoTest {

    /**
     * Reads the text of a view found inside one pager page rather than in the whole screen.
     */
    private static String textoDe(View pagina, int id) {
        return ((TextView) pagina.findViewById(id)).getText().toString();
    }

    @Test
    public void lasFotosDelPuntoDesdeLosArchivosConSusDescripciones() {
        RutaDescargada.descargar(3, "telefono-fotos-punto");
        // The point id travels as a String extra, here 32, and the screen shows that point's name
        // as its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FotosPunto.class).putExtra("idPunto", "32");
        FotosPunto fotos = Robolectric.buildActivity(FotosPunto.class, intent).setup().get();

        assertEquals("CORCUBIÓN", texto(fotos, R.id.textoTituloRuta));
        View pagina = ((PagerContainer) fotos.findViewById(R.id.pager_container)).getViewPager().getChildAt(0);
        ImageView foto = (ImageView) pagina.findViewById(R.id.imagenPunto);
        // The photo loads asynchronously, so the page texts are checked only once its drawable is
        // set.
        esperar(() -> foto.getDrawable() != null);
        assertEquals("La villa", textoDe(pagina, R.id.textoDescripcionPunto));
        // The long description stays GONE until the textoVerMas view is clicked, which shows the
        // point's full text.
        assertEquals(View.GONE, pagina.findViewById(R.id.textoDescripcionLargaPunto).getVisibility());
        pagina.findViewById(R.id.textoVerMas).performClick();
        assertEquals("Casas con galerías frente a la ría.", textoDe(pagina, R.id.textoDescripcionLargaPunto));
        assertEquals(View.VISIBLE, pagina.findViewById(R.id.textoDescripcionLargaPunto).getVisibility());

        // Full screen: the same photo, its description already open.
        foto.performClick();
        // Lets the click's queued work run, so the full-screen dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog completa = ultimoDialogo();
        View grande = ((PagerContainer) completa.findViewById(R.id.pager_container_pantalla_completa)).getViewPager().getChildAt(0);
        assertEquals(View.GONE, grande.findViewById(R.id.layoutAmpliarImagen).getVisibility());
        assertEquals(View.VISIBLE, grande.findViewById(R.id.textoDescripcionLargaPunto).getVisibility());

        // No point id that parses: the first point, as for an id that matches none.
        Intent sinId = new Intent(RuntimeEnvironment.getApplication(), FotosPunto.class).putExtra("idPunto", "");
        FotosPunto primero = Robolectric.buildActivity(FotosPunto.class, sinId).setup().get();
        assertEquals("CEE", texto(primero, R.id.textoTituloRuta));
    }
}
