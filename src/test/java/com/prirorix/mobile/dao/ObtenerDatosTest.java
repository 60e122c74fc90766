/*
 * Requests route 2 with EsperaBus.pedir and stores the answer through the ORMLite DAOs with its
 * points in reverse order. It then checks that obtenerDatos reads the route back complete and
 * ordered, lists it and reports it downloaded. Last, it checks that BorrarDatosRuta removes the
 * route down to its point photos.
 */
package com.prirorix.mobile.dao;

import static com.prirorix.mobile.EsperaBus.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.prirorix.mobile.PrirorixApplication;
import com.prirorix.mobile.events.DatosCompletosRutaEvent;
import com.prirorix.mobile.events.DatosCompletosRutaRequestEvent;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ObtenerDatosTest {

    @After
    public void cerrar() {
        // OpenHelperManager counts the helper's users and closes the database when the count
        // reaches zero; this gives back the test's own getHelper.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void unaRutaGuardadaSeLeeEnOrdenYSeBorra() throws Exception {
        // Application statics are set before the request, so the whole test runs with a fixed
        // language and device id.
        PrirorixApplication.idiomaSeleccionado = "ES";
        PrirorixApplication.android_id = "telefono-bd";
        DatosCompletosRuta datos = pedir(new DatosCompletosRutaRequestEvent("2"), DatosCompletosRutaEvent.class).datosCompletosRuta;
        Context context = RuntimeEnvironment.getApplication();

        // stored as InfoRuta.guardarDatos does, the points last first
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        helper.getDao(Ruta.class).create(datos.getRuta());
        helper.getDao(Patrocinador.class).create(datos.getRuta().getPatrocinador());
        for (ImagenRuta foto : datos.getFotos())
            helper.getDao(ImagenRuta.class).create(foto);
        List<LPuntos> puntos = datos.getPuntos();
        // The points are stored as 23, 22, 21, so the read must order them itself: 21, 22, 23 is
        // expected below.
        Collections.reverse(puntos);
        for (LPuntos lp : puntos) {
            helper.getDao(Punto.class).create(lp.getPunto());
            for (ImagenPunto foto : lp.getListaFotosPuntos())
                helper.getDao(ImagenPunto.class).create(foto);
        }

        DatosCompletosRuta leidos = obtenerDatos.obtenerDatosCompletosRuta(context, 2);
        assertEquals("Deportes Pedroso", leidos.getRuta().getPatrocinador().getNombre());
        assertEquals(2, leidos.getFotos().size());
        assertEquals(Arrays.asList(21, 22, 23), leidos.getPuntos().stream().map(lp -> lp.getPunto().getId()).collect(Collectors.toList()));
        // Index 1 is point 22 once ordered, so this checks that its photos were joined to the
        // right point.
        assertEquals("Las cruces", leidos.getPuntos().get(1).getListaFotosPuntos().get(0).getDescripcion());
        // The single route stored in language ES makes a list of one.
        assertEquals(1, obtenerDatos.obtenerListaRutas(context, "ES").size());
        assertTrue(obtenerDatos.isDescargada(context, 2));

        obtenerDatos.BorrarDatosRuta(context, 2);
        assertFalse(obtenerDatos.isDescargada(context, 2));
        // Once the route is deleted, the full read gives null, not an empty route.
        assertNull(obtenerDatos.obtenerDatosCompletosRuta(context, 2));
        // Counting straight from the DAO shows that the delete reached the point photos, not only
        // the route row.
        assertEquals(0, helper.getDao(ImagenPunto.class).countOf());
    }
}
