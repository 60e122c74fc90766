/*
 * Brings the app to a downloaded route's state by going through InfoRuta's own download steps, for
 * the screens that need one.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.RutaPrueba.elegir;
import static com.prirorix.mobile.RutaPrueba.inicio;
import static com.prirorix.mobile.RutaPrueba.siguiente;
import static com.prirorix.mobile.RutaPrueba.ultimoDialogo;

import org.robolectric.Robolectric;

/** A route downloaded as the user downloads it, which leaves the state of a downloaded route's screens. */
class RutaDescargada {

    /** The phone chooses the route, opens InfoRuta, taps "Descargar" and the dialog's download. */
    static void descargar(int idRuta, String telefono) {
        inicio(telefono);
        // The route detail is fetched and selected before InfoRuta is built, because the screen
        // reads it during setup.
        elegir(String.valueOf(idRuta));
        InfoRuta info = Robolectric.buildActivity(InfoRuta.class).setup().get();
        info.findViewById(R.id.textoMenuRutaDescargar).performClick();
        ultimoDialogo().findViewById(R.id.imagenOpcion1).performClick();
        // Waits until InfoRuta starts its next screen, which marks the download's end, and takes
        // that intent so callers see only the ones they start.
        siguiente(info);
    }
}
