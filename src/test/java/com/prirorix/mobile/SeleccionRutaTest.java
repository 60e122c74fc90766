/*
 * Exercises SeleccionRuta, the route selection screen: its map of route markers, the menu lists of
 * routes and services, the advanced filter and the retry dialog after a failed request. estado
 * resets the static language, phone id, map flags and selections on PrirorixApplication before
 * each test. abrir builds the activity, takes the GoogleMap from the mapaRutas fragment and waits
 * until the progress HUD is hidden, which the tests treat as the request having been answered.
 * Every later request is followed by esperar in the same way. A chosen route or service is checked
 * through the next started intent and the static rutaSeleccionada or servicioSeleccionado.
 */
package com.prirorix.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Servicio;
import com.prirorix.mobile.services.PrirorixRestService;
import com.prirorix.mobile.services.RutaService;
import com.prirorix.servidor.ServidorRutas;
import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RestAdapter;

@RunWith(RobolectricTestRunner.class)
public class SeleccionRutaTest {

    private ActivityController<SeleccionRuta> controlador;
    private SeleccionRuta pantalla;
    private GoogleMap mapa;

    @Before
    public void estado() {
        PrirorixApplication.idiomaSeleccionado = "ES";
        PrirorixApplication.android_id = "telefono-seleccion";
        // These statics outlive a test: the filter test sets inicializarFiltroMapaRutas to true,
        // so each test starts again from false and null.
        PrirorixApplication.recargarMapa = false;
        PrirorixApplication.inicializarFiltroMapaRutas = false;
        PrirorixApplication.rutaSeleccionada = null;
        PrirorixApplication.servicioSeleccionado = null;
    }

    private void abrir() {
        controlador = Robolectric.buildActivity(SeleccionRuta.class).setup();
        pantalla = controlador.get();
        mapa = ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.mapaRutas)).getMap();
        esperar();
    }

    private void esperar() {
        // Polls with hasta until the HUD is no longer showing.
        EsperaBus.hasta(() -> !pantalla.mProgressHud.isShowing());
    }

    @Test
    public void elMapaMuestraLasRutasDelServidorYUnaMarcaLlevaASuInfo() {
        abrir();
        // One marker per route, in id order. Each position is the latitude and longitude joined by
        // a comma in Java's shortest double text, so 42.8810 reads as 42.881.
        assertEquals(Arrays.asList("42.8806,-8.5446", "42.881,-8.553", "42.9545,-9.1885"), posiciones());

        // Index 1 is route 2.
        Marker pedroso = mapa.getMarkers().get(1);
        mapa.performMarkerClick(pedroso);
        // The marker's dialog holds the route card, layoutDatosRuta.
        View ficha = ShadowDialog.getLatestDialog().findViewById(R.id.layoutDatosRuta);
        assertEquals("Subida al Monte Pedroso", texto(ficha, R.id.textoTituloRuta));
        assertEquals("Media", texto(ficha, R.id.textDificultadRuta));
        // Tapping the card opens the options dialog that abrirInfo reads.
        ficha.performClick();
        abrirInfo(2);
    }

    @Test
    public void cadaListaDelMenuMuestraLaRespuestaDelServidor() {
        abrir();
        // Position and purchase are set after abrir, since each list is requested only when its
        // menu entry is tapped.
        PrirorixApplication.latitudActual = 42.88;
        PrirorixApplication.longitudActual = -8.55;
        ServidorRutas.registrarCompra(3, "telefono-seleccion");

        // Titles are read from the rows as shown, in upper case; the top list puts route 3 before
        // route 2.
        assertEquals(Arrays.asList("CASCO HISTÓRICO DE SANTIAGO", "COSTA DA MORTE HASTA FISTERRA", "SUBIDA AL MONTE PEDROSO"),
                lista(R.id.textoTopRutas));
        assertEquals(Arrays.asList("SUBIDA AL MONTE PEDROSO", "CASCO HISTÓRICO DE SANTIAGO"), lista(R.id.textoCercaMi));
        // Only route 3, which was bought just above for this phone.
        assertEquals(Arrays.asList("COSTA DA MORTE HASTA FISTERRA"), lista(R.id.textoMisRutas));
        EditText tag = (EditText) pantalla.findViewById(R.id.tagRutas);
        tag.setText("Naturaleza");
        // The keyboard's search action starts the tag search with the typed text.
        tag.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        esperar();
        ListView rutas = (ListView) pantalla.findViewById(R.id.listaRutas);
        // The rows are read as Ruta objects straight from the ListView, ids 2 and 3.
        assertEquals(Arrays.asList(2, 3), Arrays.asList(((Ruta) rutas.getItemAtPosition(0)).getIdRuta(),
                ((Ruta) rutas.getItemAtPosition(1)).getIdRuta()));

        // Row 1 is route 3.
        shadowOf(rutas).performItemClick(1);
        abrirInfo(3);
    }

    @Test
    public void laListaDeServiciosLlevaAInfoServicio() {
        abrir();
        // With the tag field empty, the services entry lists all six.
        pantalla.findViewById(R.id.textoServicios).performClick();
        esperar();
        ListView servicios = (ListView) pantalla.findViewById(R.id.listaServicios);
        assertEquals(6, servicios.getAdapter().getCount());

        ((EditText) pantalla.findViewById(R.id.tagRutas)).setText("Comer");
        // The same field filters services: with "Comer" two remain, and row 1 is service 3, a
        // restaurant.
        pantalla.findViewById(R.id.textoServicios).performClick();
        esperar();
        assertEquals(2, servicios.getAdapter().getCount());
        assertEquals("RESTAURANTE O PEDROSO", texto(servicios.getAdapter().getView(1, null, servicios), R.id.textoTituloServicio));

        shadowOf(servicios).performItemClick(1);
        esperar();
        Intent info = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(InfoServicio.class.getName(), info.getComponent().getClassName());
        assertEquals(3, PrirorixApplication.servicioSeleccionado.getIdServicio());
        assertEquals(Servicio.TipoServicio.RESTAURANTE.ordinal(), PrirorixApplication.servicioSeleccionado.getTipoServicio());
    }

    @Test
    public void laBusquedaAvanzadaDejaSoloLasRutasQueCumplen() {
        abrir();
        // The filter opens as a dialog, and its views are reached through the root view of its
        // search button.
        shadowOf(pantalla).clickMenuItem(R.id.busquedaAvanzada);
        View filtro = ShadowDialog.getLatestDialog().findViewById(R.id.botonBuscar).getRootView();
        filtro.findViewById(R.id.checkDificultad1).performClick();
        filtro.findViewById(R.id.checkTiempo2).performClick();
        filtro.findViewById(R.id.checkTiempo3).performClick();
        // Only route 3 is in both sets, so its marker should be the only one left.
        filtro.findViewById(R.id.botonBuscar).performClick();
        esperar();
        // dificultad 1 (rutas 1 y 3) y 2 horas o más (rutas 2 y 3)
        assertEquals(Arrays.asList("42.9545,-9.1885"), posiciones());

        // With this flag set, a pause and resume bring all three markers back.
        PrirorixApplication.inicializarFiltroMapaRutas = true;
        controlador.pause().resume();
        esperar();
        assertEquals(3, mapa.getMarkers().size());
    }

    @Test
    public void unaPeticionFallidaAbreElDialogoDeReintento() {
        // el servicio de la aplicación, apuntando a un puerto cerrado
        Bus bus = new Bus();
        // A separate Bus whose RutaService sends its requests to port 1 on loopback, so every
        // request through it fails.
        bus.register(new RutaService(new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1")
                .build().create(PrirorixRestService.class)));
        // The app's bus is kept in servido and swapped out before abrir, so the screen's first
        // request goes to the failing service.
        Bus servido = PrirorixApplication.mBus;
        PrirorixApplication.mBus = bus;
        abrir();
        AlertDialog reintento = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error de conexión", shadowOf(reintento).getTitle().toString());

        // The bus is restored before the retry, so the retried request reaches the usual service
        // and all three markers appear.
        PrirorixApplication.mBus = servido;
        reintento.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EsperaBus.hasta(() -> mapa.getMarkers().size() == 3);
    }

    /** Ir o info de la ruta: "Info" abre InfoRuta con la ruta del servidor. */
    private void abrirInfo(int idRuta) {
        // The latest dialog is the options dialog opened by the tap made just before this call.
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenPuntoInfo).performClick();
        esperar();
        Intent info = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(InfoRuta.class.getName(), info.getComponent().getClassName());
        assertEquals(idRuta, PrirorixApplication.rutaSeleccionada.getIdRuta());
    }

    /**
     * Taps a menu entry, waits, and requires the route list to be visible. It then builds each row
     * with getView and a null convertView and collects the title as displayed.
     */
    private List<String> lista(int entrada) {
        pantalla.findViewById(entrada).performClick();
        esperar();
        ListView rutas = (ListView) pantalla.findViewById(R.id.listaRutas);
        assertEquals(View.VISIBLE, rutas.getVisibility());
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < rutas.getAdapter().getCount(); i++)
            titulos.add(texto(rutas.getAdapter().getView(i, null, rutas), R.id.textoTituloRutaListItem));
        return titulos;
    }

    /**
     * Lets markers be compared by position, in the order the map returns them.
     */
    private List<String> posiciones() {
        List<String> posiciones = new ArrayList<>();
        for (Marker marca : mapa.getMarkers())
            posiciones.add(marca.getPosition().latitude + "," + marca.getPosition().longitude);
        return posiciones;
    }

    /**
     * Reads the text of the TextView with that id inside the given view.
     */
    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
