/*
 * Helpers the route screens' tests share. inicio resets PrirorixApplication's static fields and
 * names the phone, elegir and rutaDesconocida set the selected route, and the rest read texts,
 * dialogs and started intents. Calls go in order: inicio, then elegir or rutaDesconocida, then
 * building the activity. siguiente and esperar drive the main looper while they wait.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.hasta;
import static com.prirorix.mobile.EsperaBus.pedir;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prirorix.mobile.events.DetalleRutaEvent;
import com.prirorix.mobile.events.RutaDetailRequestEvent;
import com.prirorix.mobile.model.Ruta;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** What the route screens' tests share: the state SeleccionRuta leaves, and reading the screen. */
class RutaPrueba {

    /** Resets the state these screens read; each test is a phone of its own for the server. */
    static void inicio(String telefono) {
        // Spanish, so the texts the tests compare come out in that language.
        PrirorixApplication.idiomaSeleccionado = "ES";
        PrirorixApplication.android_id = telefono;
        PrirorixApplication.datosCompletosruta = null;
        PrirorixApplication.rutaSeleccionada = null;
        PrirorixApplication.recargarMapa = false;
        PrirorixApplication.ActividadPadreNivel2 = null;
        PrirorixApplication.ActividadPadreNivel3 = null;
    }

    /** The route as SeleccionRuta hands it to InfoRuta: the server's detail. */
    static Ruta elegir(String idRuta) {
        // The detail comes from the server through EsperaBus.pedir; activarPatrocinador is also
        // set, matching the state route selection leaves.
        Ruta ruta = pedir(new RutaDetailRequestEvent(idRuta), DetalleRutaEvent.class).rutaDetallada;
        PrirorixApplication.rutaSeleccionada = ruta;
        PrirorixApplication.activarPatrocinador = true;
        return ruta;
    }

    /** A route the server does not know (so every request about it fails). */
    static Ruta rutaDesconocida() {
        // Only the fields these screens show are filled; the id is what makes each request about
        // this route fail.
        Ruta ruta = new Ruta();
        ruta.setIdRuta(99);
        ruta.setTitulo("Ruta retirada");
        ruta.setTipoRuta("A Pie");
        ruta.setPrecio(1.5f);
        PrirorixApplication.rutaSeleccionada = ruta;
        return ruta;
    }

    static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    static String texto(Dialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }

    static Dialog ultimoDialogo() {
        // Returns the dialog shown most recently, so it must be read right after the tap that
        // opens it.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the screen to start another one and gives that intent. */
    static Intent siguiente(Activity actividad) {
        // peekNextStartedActivity leaves the intent queued while waiting; getNextStartedActivity
        // then removes it, so each call returns the next screen started.
        esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
        return shadowOf(actividad).getNextStartedActivity();
    }

    /** EsperaBus.hasta with room for a whole download on a busy machine: twenty seconds at most. */
    static void esperar(BooleanSupplier condicion) {
        // Each pass idles the main looper so posted callbacks run, then sleeps 10 ms so background
        // threads can progress; the loop stops after 20000 ms.
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is then handed to EsperaBus.hasta, whether it became true or the twenty
        // seconds ran out.
        hasta(condicion);
    }

    static String pantalla(Intent intent) {
        // The class name of the started component, compared with X.class.getName().
        return intent.getComponent().getClassName();
    }

    /** The java.util.Timer threads alive: each screen's timer runs on one of its own. */
    static long temporizadores() {
        // java.util.Timer names its threads "Timer-" followed by a number by default, so counting
        // those names counts the live timers.
        return Thread.getAllStackTraces().keySet().stream().filter(h -> h.getName().startsWith("Timer-")).count();
    }
}
