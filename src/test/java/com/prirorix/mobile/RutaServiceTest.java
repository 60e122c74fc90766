/*
 * Checks RutaService's answers for route lists, purchases, downloads, updates, coupons, services
 * and route detail. Each test sets the static language or phone id on PrirorixApplication. It then
 * sends one request event through pedir, naming the class of the answer it expects, and compares
 * that answer's fields with fixed ids, titles and counts. Purchases and coupons are registered
 * directly on ServidorRutas and downloads go through the bus, so their effects show up in later
 * answers. Each test that changes them uses its own phone id.
 */
package com.prirorix.mobile;

import static com.prirorix.mobile.EsperaBus.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirorix.mobile.events.*;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Servicio;
import com.prirorix.servidor.ServidorRutas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** RutaService's handlers, reached through the app's bus, answered by the route server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RutaServiceTest {

    @Before
    public void idioma() {
        // Other test classes also set this static field, so it is fixed again before each test;
        // the expected titles and descriptions are the Spanish ones.
        PrirorixApplication.idiomaSeleccionado = "ES";
    }

    @Test
    public void listasDeRutas() {
        // The list request carries no phone, so the static id decides which purchases show; this
        // id has none.
        PrirorixApplication.android_id = "telefono-listas";
        List<Ruta> mapa = pedir(new ListRequestEvent(), ListRutasEvent.class).listaRutas;
        // Ids are compared as a list, so the order of the answer is checked too: the plain list
        // comes in id order.
        assertEquals(Arrays.asList(1, 2, 3), idsRutas(mapa));
        // getTipoRuta returns an int, hence the comparison with the enum's ordinal: route 1 is for
        // walking and route 3 is by car.
        assertEquals(Ruta.TipoRuta.SENDERISMO.ordinal(), mapa.get(0).getTipoRuta());
        assertEquals(Ruta.TipoRuta.COCHE.ordinal(), mapa.get(2).getTipoRuta());
        // A delta of 0 requires route 2's exact float price.
        assertEquals(0.59f, mapa.get(1).getPrecio(), 0f);
        assertEquals("http://www.example.com/deportes-pedroso", mapa.get(1).getPatrocinador().getWeb());

        // Unlike the plain list, the top list puts route 3 before route 2.
        assertEquals(Arrays.asList(1, 3, 2), idsRutas(pedir(new ListTopRequestEvent(), ListTopEvent.class).listaTopRutas));
        // From 42.88, -8.55, route 2 comes first and route 1 second; route 3 is not near enough to
        // be listed at all.
        assertEquals(Arrays.asList(2, 1), idsRutas(pedir(new ListCercaMiRequestEvent(42.88, -8.55), ListCercaMiEvent.class).listaCercaMiRutas));
        assertEquals(Arrays.asList(2, 3), idsRutas(pedir(new ListTagRequestEvent("Naturaleza"), ListTagEvent.class).listaTagRutas));
        assertEquals(3, pedir(new ListCompletaRutasRequestEvent(), ListCompletaRutasEvent.class).listaCompletaRutas.size());
        assertTrue(pedir(new RutaDetailRequestEvent("1"), DetalleRutaEvent.class).rutaDetallada.isRutaCiudad());
        // The lookup goes from service 4 to the routes around it, which gives only route 3.
        assertEquals(Arrays.asList(3), idsRutas(pedir(new RutasCercanasServicioRequestEvent("4"), ListRutasCercanasServicioEvent.class).listaRutas));
    }

    @Test
    public void misRutasSonLasCompradasYLasDescargadas() {
        PrirorixApplication.android_id = "telefono-mis-rutas";
        // A fresh phone id starts with no routes of its own.
        assertTrue(pedir(new ListMisRutasRequestEvent(), ListMisRutasEvent.class).listaMisRutas.isEmpty());

        // One route is bought and a different one downloaded; the list below shows that both kinds
        // count, in id order.
        ServidorRutas.registrarCompra(2, "telefono-mis-rutas");
        pedir(new DescargarRutaRequestEvent("1", "telefono-mis-rutas"), DescargarRutaEvent.class);

        assertEquals(Arrays.asList(1, 2), idsRutas(pedir(new ListMisRutasRequestEvent(), ListMisRutasEvent.class).listaMisRutas));
        List<Ruta> mapa = pedir(new ListRequestEvent(), ListRutasEvent.class).listaRutas;
        // Only route 2 is flagged as bought; downloading route 1 did not mark it so.
        assertEquals(Arrays.asList(false, true, false), mapa.stream().map(Ruta::isComprada).collect(Collectors.toList()));
        assertTrue(pedir(new RutaCompradaRequestEvent("2", "telefono-mis-rutas"), RutaCompradaEvent.class).comprada);
        // A purchase belongs only to the phone that made it.
        assertFalse(pedir(new RutaCompradaRequestEvent("2", "otro-telefono"), RutaCompradaEvent.class).comprada);
    }

    @Test
    public void actualizacionYCupones() {
        // This test passes the phone in each request instead of setting the static id.
        String tel = "telefono-cupon";
        pedir(new DescargarRutaRequestEvent("2", tel), DescargarRutaEvent.class);
        // Order matters: right after the download an update is reported, and once RutaActualizada
        // has been sent for the same route and phone it is not.
        assertTrue(pedir(new NecesitaActualizarRequestEvent("2", tel), NecesitaActualizarEvent.class).actualizar);
        pedir(new RutaActualizadaRequestEvent("2", tel), RutaActualizadaEvent.class);
        assertFalse(pedir(new NecesitaActualizarRequestEvent("2", tel), NecesitaActualizarEvent.class).actualizar);

        // The code is refused until it is registered for route 2; once redeemed, it counts as a
        // purchase of route 2 for this phone.
        assertFalse(pedir(new CanjearCuponRequestEvent("2", "PEDROSO", tel), CanjearCuponEvent.class).canje);
        ServidorRutas.registrarCupon(2, "PEDROSO");
        assertTrue(pedir(new CanjearCuponRequestEvent("2", "PEDROSO", tel), CanjearCuponEvent.class).canje);
        assertTrue(pedir(new RutaCompradaRequestEvent("2", tel), RutaCompradaEvent.class).comprada);
    }

    @Test
    public void listasDeServicios() {
        List<Servicio> todos = pedir(new ServiciosRequestEvent(), ListServiciosEvent.class).listaServicios;
        // Six services, one of each type 0 to 5, in that order.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), todos.stream().map(Servicio::getTipoServicio).collect(Collectors.toList()));
        assertEquals(Arrays.asList(2, 3), idsServicios(pedir(new ListTagServiciosRequestEvent("Comer"), ListTagServiciosEvent.class).listaTagServicios));
        // The services near route 3 are ids 4 and 6, in that order.
        assertEquals(Arrays.asList(4, 6), idsServicios(pedir(new ServiciosCercanosRequestEvent("3"), ListServiciosCercanosEvent.class).listaServicios));
        Servicio hostal = pedir(new ServicioDetailRequestEvent("1"), DetalleServicioEvent.class).servicioDetallado;
        assertEquals("https://www.example.com/hostal-obradoiro", hostal.getWebInfo());
        assertEquals(2, pedir(new FotosServicioRequestEvent("1"), FotosServicioEvent.class).listaFotos.size());
    }

    @Test
    public void datosCompletosDeUnaRuta() {
        PrirorixApplication.android_id = "telefono-datos";
        DatosCompletosRuta datos = pedir(new DatosCompletosRutaRequestEvent("1"), DatosCompletosRutaEvent.class).datosCompletosRuta;
        assertEquals("archivos/mapa1.mbtiles", datos.getRuta().getArchivoMapaRuta());
        assertEquals(2, datos.getFotos().size());
        // The points come sorted by their orden field, 0 to 3.
        assertEquals(Arrays.asList(0, 1, 2, 3), datos.getPuntos().stream().map(lp -> lp.getPunto().getOrden()).collect(Collectors.toList()));
        LPuntos primero = datos.getPuntos().get(0);
        assertEquals("La gran plaza frente a la catedral.", primero.getListaFotosPuntos().get(0).getDescripcionLarga());

        assertEquals(4, pedir(new RutaPointsRequestEvent("3"), PuntosRutaEvent.class).listaPuntosRuta.size());
        assertEquals(2, pedir(new FotosRutaRequestEvent("2"), FotosRutaEvent.class).listaFotos.size());
        // Photos of a point are requested by route id and point id together.
        assertEquals("Las cruces", pedir(new FotosPuntoRequestEvent("2", "22"), FotosPuntoEvent.class).listaFotos.get(0).getDescripcion());
    }

    @Test
    public void unIdDesconocidoTraeElEventoDeError() {
        // No assertion follows: the expectation lies in the error event class handed to pedir.
        pedir(new RutaDetailRequestEvent("99"), RutaDetailRequestErrorEvent.class);
        pedir(new ServicioDetailRequestEvent("99"), ServicioDetailRequestErrorEvent.class);
    }

    /**
     * Mapping to ids keeps the list order, so the comparisons above check order as well as
     * membership.
     */
    private static List<Integer> idsRutas(List<Ruta> rutas) {
        return rutas.stream().map(Ruta::getIdRuta).collect(Collectors.toList());
    }

    private static List<Integer> idsServicios(List<Servicio> servicios) {
        return servicios.stream().map(Servicio::getIdServicio).collect(Collectors.toList());
    }
}
