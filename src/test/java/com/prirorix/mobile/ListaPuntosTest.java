/*
 * Checks the screen that lists a downloaded route's points: their order, star rating and distance
 * from the phone, the dialogs a row opens, and the menu that follows the route or deletes it. Each
 * test first runs a real download through RutaDescargada and sets the phone's position in
 * PrirorixApplication, and only then builds ListaPuntos, because the screen reads both while it is
 * being set up.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorix.mobile.dao.obtenerDatos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListaPuntosTest {

    private ListaPuntos lista;

    private void abrir(int idRuta, double latitud, double longitud) {
        RutaDescargada.descargar(idRuta, "telefono-lista-puntos");
        PrirorixApplication.latitudActual = latitud;
        PrirorixApplication.longitudActual = longitud;
        // setup() takes the activity through create, start and resume, so the list and its adapter
        // exist once it returns.
        lista = Robolectric.buildActivity(ListaPuntos.class).setup().get();
    }

    private View fila(int posicion) {
        ListView filas = (ListView) lista.findViewById(R.id.listaPuntos);
        // Passing null as the recycled view makes the adapter inflate a fresh row, so each call
        // reads the current data and not a reused view.
        return filas.getAdapter().getView(posicion, null, filas);
    }

    /**
     * Clicks through the ListView itself with the row, its position and an id equal to the
     * position, so the screen's item listener runs as it would on a tap.
     */
    private void tocarFila(int posicion) {
        ((ListView) lista.findViewById(R.id.listaPuntos)).performItemClick(fila(posicion), posicion, posicion);
    }

    private static String textoDe(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private static int estrellas(View fila) {
        // Robolectric's shadow keeps the resource id a drawable was loaded from, which lets the
        // row's star image be compared with R.drawable.estrellas_N.
        return shadowOf(((ImageView) fila.findViewById(R.id.estrellasPuntoListItem)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void losPuntosEnOrdenConSusEstrellasYSuDistancia() {
        // The phone at Cee, the car route's first point.
        abrir(3, 42.9545, -9.1885);

        assertEquals("COSTA DA MORTE HASTA FISTERRA", texto(lista, R.id.textoTituloRuta));
        assertEquals(4, ((ListView) lista.findViewById(R.id.listaPuntos)).getAdapter().getCount());
        assertEquals("CEE", textoDe(fila(0), R.id.textoTituloPuntoListItem));
        assertEquals("1", textoDe(fila(0), R.id.textoOrdenPuntoListItem));
        // Standing on the first point gives a distance of zero, printed with two decimals.
        assertEquals("a 0.00 KM.", textoDe(fila(0), R.id.distanciaPuntoListItem));
        assertEquals(R.drawable.estrellas_2, estrellas(fila(0)));
        assertEquals("FARO DE FISTERRA", textoDe(fila(3), R.id.textoTituloPuntoListItem));
        assertEquals("a 10.52 KM.", textoDe(fila(3), R.id.distanciaPuntoListItem));
        assertEquals(R.drawable.estrellas_5, estrellas(fila(3)));
    }

    @Test
    public void unPuntoAbreSuDialogoDeIrEInfo() {
        abrir(1, 42.88, -8.54);

        // A walking route's start: directions and info.
        tocarFila(0);
        // The first point's dialog carries imagenPuntoIr; its directions are an ACTION_VIEW intent
        // with the destination at six decimals followed by the point's name in parentheses.
        ultimoDialogo().findViewById(R.id.imagenPuntoIr).performClick();
        Intent mapa = siguiente(lista);
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        assertEquals("http://maps.google.com/maps?saddr=&daddr=42.880600,-8.544600 (Praza do Obradoiro)", mapa.getDataString());

        // A middle point: info only, which opens its photos.
        tocarFila(1);
        Dialog info = ultimoDialogo();
        // A middle point's dialog has no directions button, so findViewById returns null.
        assertNull(info.findViewById(R.id.imagenPuntoIr));
        assertEquals("Info", texto(info, R.id.textoBoton));
        info.findViewById(R.id.imagenBoton).performClick();
        Intent fotos = siguiente(lista);
        assertEquals(FotosPunto.class.getName(), pantalla(fotos));
        // The point id travels as a String extra, not an int.
        assertEquals("12", fotos.getStringExtra("idPunto"));
    }

    @Test
    public void elMenuLlevaASeguirLaRutaYLaBorra() {
        abrir(3, 42.88, -8.54);
        // The download writes the route's KML under the app's files directory; its presence here
        // is what the deletion later has to undo.
        File kml = new File(lista.getFilesDir(), "archivos/ruta3.kml");
        assertTrue(kml.isFile());

        lista.findViewById(R.id.abrir_menu).performClick();
        // Route 3 leads to SeguirRuta, while the walking route 1 leads to SeguirRutaSenderismo.
        lista.findViewById(R.id.textoMenuRuta).performClick();
        assertEquals(SeguirRuta.class.getName(), pantalla(siguiente(lista)));

        lista.findViewById(R.id.textoMenuRutaBorrar).performClick();
        assertEquals("¿Borrar esta ruta del teléfono?", texto(ultimoDialogo(), R.id.textoVentanaOpciones));
        // imagenOpcion1 confirms the deletion: afterwards the file, the stored download flag and
        // the loaded route data are gone, the map is marked for reload and the screen returns to
        // InfoRuta.
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();

        assertFalse(kml.exists());
        assertFalse(obtenerDatos.isDescargada(lista, 3));
        assertNull(PrirorixApplication.datosCompletosruta);
        assertTrue(PrirorixApplication.recargarMapa);
        assertEquals(InfoRuta.class.getName(), pantalla(siguiente(lista)));
    }
}
