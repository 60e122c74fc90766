/*
 * Lets tests wait on asynchronous work. pedir uses a throwaway subscriber to collect every bus
 * event and returns the first one of the wanted type; hasta polls a condition while running the
 * main looper.
 */
package com.prirorix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Posts a request on the app's bus as a screen does and waits for the event that answers it. */
public class EsperaBus {

    private final List<Object> eventos = new ArrayList<>();

    /**
     * Takes Object, so Otto hands it every event posted while it is registered, the request itself
     * included; pedir filters by type afterwards.
     */
    @Subscribe
    public void alLlegar(Object evento) {
        eventos.add(evento);
    }

    public static <T> T pedir(Object peticion, Class<T> respuesta) {
        EsperaBus espera = new EsperaBus();
        Bus bus = PrirorixApplication.getBus();
        bus.register(espera);
        try {
            bus.post(peticion);
            hasta(() -> espera.eventos.stream().anyMatch(respuesta::isInstance));
            return respuesta.cast(espera.eventos.stream().filter(respuesta::isInstance).findFirst().get());
        } finally {
            // Unregisters even when hasta throws on timeout, so a failed wait leaves no subscriber
            // on the shared bus.
            bus.unregister(espera);
        }
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void hasta(BooleanSupplier condicion) {
        // A deadline 5000 ms from now; the check runs before each looper pass, so a condition
        // already true returns at once.
        long fin = System.currentTimeMillis() + 5000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin)
                throw new AssertionError("no llegó a tiempo");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives other threads time to post their results between looper
                // runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
