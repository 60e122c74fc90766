/*
 * Bridges the Otto event bus and the REST API. Each @Subscribe handler takes a request event,
 * makes one asynchronous call through the PrirorixRestService given to the constructor, and then
 * posts a result event on success or an error event on failure to PrirorixApplication.getBus().
 * Nothing is cached, so every request event starts a new network call, and two requests of the
 * same kind give two result events. Callers post a *RequestEvent and subscribe to its success and
 * error events, whose class names do not always match the request's.
 */
package com.prirorix.mobile.services;

import com.prirorix.mobile.PrirorixApplication;
import com.prirorix.mobile.events.CanjearCuponErrorEvent;
import com.prirorix.mobile.events.CanjearCuponEvent;
import com.prirorix.mobile.events.CanjearCuponRequestEvent;
import com.prirorix.mobile.events.DatosCompletosRutaErrorEvent;
import com.prirorix.mobile.events.DatosCompletosRutaEvent;
import com.prirorix.mobile.events.DatosCompletosRutaRequestEvent;
import com.prirorix.mobile.events.DescargarRutaErrorEvent;
import com.prirorix.mobile.events.DescargarRutaEvent;
import com.prirorix.mobile.events.DescargarRutaRequestEvent;
import com.prirorix.mobile.events.DetalleRutaEvent;
import com.prirorix.mobile.events.DetalleServicioEvent;
import com.prirorix.mobile.events.FotosPuntoEvent;
import com.prirorix.mobile.events.FotosPuntoRequestErrorEvent;
import com.prirorix.mobile.events.FotosPuntoRequestEvent;
import com.prirorix.mobile.events.FotosRutaEvent;
import com.prirorix.mobile.events.FotosRutaRequestErrorEvent;
import com.prirorix.mobile.events.FotosRutaRequestEvent;
import com.prirorix.mobile.events.FotosServicioEvent;
import com.prirorix.mobile.events.FotosServicioRequestErrorEvent;
import com.prirorix.mobile.events.FotosServicioRequestEvent;
import com.prirorix.mobile.events.ListCercaMiEvent;
import com.prirorix.mobile.events.ListCercaMiRequestErrorEvent;
import com.prirorix.mobile.events.ListCercaMiRequestEvent;
import com.prirorix.mobile.events.ListCompletaRutasEvent;
import com.prirorix.mobile.events.ListCompletaRutasRequestErrorEvent;
import com.prirorix.mobile.events.ListCompletaRutasRequestEvent;
import com.prirorix.mobile.events.ListMisRutasEvent;
import com.prirorix.mobile.events.ListMisRutasRequestErrorEvent;
import com.prirorix.mobile.events.ListMisRutasRequestEvent;
import com.prirorix.mobile.events.ListRequestErrorEvent;
import com.prirorix.mobile.events.ListRequestEvent;
import com.prirorix.mobile.events.ListRutasCercanasServicioEvent;
import com.prirorix.mobile.events.ListRutasEvent;
import com.prirorix.mobile.events.ListServiciosCercanosEvent;
import com.prirorix.mobile.events.ListServiciosEvent;
import com.prirorix.mobile.events.ListTagEvent;
import com.prirorix.mobile.events.ListTagRequestErrorEvent;
import com.prirorix.mobile.events.ListTagRequestEvent;
import com.prirorix.mobile.events.ListTagServiciosEvent;
import com.prirorix.mobile.events.ListTagServiciosRequestErrorEvent;
import com.prirorix.mobile.events.ListTagServiciosRequestEvent;
import com.prirorix.mobile.events.ListTopEvent;
import com.prirorix.mobile.events.ListTopRequestErrorEvent;
import com.prirorix.mobile.events.ListTopRequestEvent;
import com.prirorix.mobile.events.NecesitaActualizarErrorEvent;
import com.prirorix.mobile.events.NecesitaActualizarEvent;
import com.prirorix.mobile.events.NecesitaActualizarRequestEvent;
import com.prirorix.mobile.events.PuntosRutaEvent;
import com.prirorix.mobile.events.RutaActualizadaErrorEvent;
import com.prirorix.mobile.events.RutaActualizadaEvent;
import com.prirorix.mobile.events.RutaActualizadaRequestEvent;
import com.prirorix.mobile.events.RutaCompradaErrorEvent;
import com.prirorix.mobile.events.RutaCompradaEvent;
import com.prirorix.mobile.events.RutaCompradaRequestEvent;
import com.prirorix.mobile.events.RutaDetailRequestErrorEvent;
import com.prirorix.mobile.events.RutaDetailRequestEvent;
import com.prirorix.mobile.events.RutaPointsRequestEvent;
import com.prirorix.mobile.events.RutasCercanasServicioRequestErrorEvent;
import com.prirorix.mobile.events.RutasCercanasServicioRequestEvent;
import com.prirorix.mobile.events.ServicioDetailRequestErrorEvent;
import com.prirorix.mobile.events.ServicioDetailRequestEvent;
import com.prirorix.mobile.events.ServiciosCercanosRequestErrorEvent;
import com.prirorix.mobile.events.ServiciosCercanosRequestEvent;
import com.prirorix.mobile.events.ServiciosRequestErrorEvent;
import com.prirorix.mobile.events.ServiciosRequestEvent;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.ImagenServicio;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Servicio;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RutaService {
    /**
     * Set once in the constructor and used by every handler. It is not null-checked, so a null api
     * makes each handler throw NullPointerException when its event arrives.
     */
    private PrirorixRestService mApi;

    public RutaService(PrirorixRestService api) {
        mApi = api;
    }

    /**
     * Catalogue requests upper-case PrirorixApplication.idiomaSeleccionado and send
     * PrirorixApplication.android_id as the device id, so both must be set before the first request
     * is posted. A null idiomaSeleccionado throws inside the handler before any call is made, and
     * no error event follows. toUpperCase() here uses the default locale.
     */
    @Subscribe
    public void onLoadRutas(ListRequestEvent event) {
        // The language is upper-cased before it goes into the path, so "es" is sent as "ES". The
        // device id is sent as it is.
        mApi.listaRutas(PrirorixApplication.idiomaSeleccionado.toUpperCase(), PrirorixApplication.android_id, new Callback<List<Ruta>>() {
            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError, whether from the network, an HTTP status or conversion, is
                // dropped here. The error event only tells subscribers that the request failed.
                PrirorixApplication.getBus().post(new ListRequestErrorEvent());
            }

            @Override
            public void success(List<Ruta> rutas, Response response) {
                // The converted list goes into the result event as received, with no null check
                // and no filtering.
                PrirorixApplication.getBus().post(new ListRutasEvent(rutas));
            }
        });
    }

    @Subscribe
    public void onLoadTopDescargas(ListTopRequestEvent event) {
        // Same shape as onLoadRutas; only the endpoint and the pair of result events differ, so
        // top-download failures stay apart from the other list errors.
        mApi.topDescargas(PrirorixApplication.idiomaSeleccionado.toUpperCase(), PrirorixApplication.android_id, new Callback<List<Ruta>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ListTopRequestErrorEvent());
            }

            @Override
            public void success(List<Ruta> rutas, Response response) {
                PrirorixApplication.getBus().post(new ListTopEvent(rutas));
            }
        });
    }

    @Subscribe
    public void onLoadRutasCercaMi(ListCercaMiRequestEvent event) {
        // The coordinates come from the event as doubles. Values below 0.001 in magnitude turn
        // into E-notation text, so 0.0005 becomes 5.0E-4 in the path.
        mApi.rutasCerca(PrirorixApplication.idiomaSeleccionado.toUpperCase(), event.latitud, event.longitud, PrirorixApplication.android_id, new Callback<List<Ruta>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ListCercaMiRequestErrorEvent());
            }

            @Override
            public void success(List<Ruta> rutas, Response response) {
                PrirorixApplication.getBus().post(new ListCercaMiEvent(rutas));
            }
        });
    }

    @Subscribe
    public void onLoadRutasTag(ListTagRequestEvent event) {
        // The tag is passed after the device id because that is its position in the path
        // .../{idTelefono}/{tag}.
        mApi.rutasTag(PrirorixApplication.idiomaSeleccionado.toUpperCase(), PrirorixApplication.android_id, event.tag, new Callback<List<Ruta>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ListTagRequestErrorEvent());
            }

            @Override
            public void success(List<Ruta> rutas, Response response) {
                PrirorixApplication.getBus().post(new ListTagEvent(rutas));
            }
        });
    }

    @Subscribe
    public void onLoadMisRutas(ListMisRutasRequestEvent event) {
        // The list returned here is chosen by PrirorixApplication.android_id, so it changes
        // whenever that value changes.
        mApi.misRutas(PrirorixApplication.idiomaSeleccionado.toUpperCase(), PrirorixApplication.android_id, new Callback<List<Ruta>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ListMisRutasRequestErrorEvent());
            }

            @Override
            public void success(List<Ruta> rutas, Response response) {
                PrirorixApplication.getBus().post(new ListMisRutasEvent(rutas));
            }
        });
    }

    @Subscribe
    public void onLoadRutaDetails(RutaDetailRequestEvent event) {
        // The route id comes from the event, while the language and device id still come from
        // PrirorixApplication.
        mApi.detalleRuta(PrirorixApplication.idiomaSeleccionado.toUpperCase(), event.idRuta, PrirorixApplication.android_id, new Callback<Ruta>() {
            @Override
            public void failure(RetrofitError error) {
                // On failure this posts RutaDetailRequestErrorEvent. On success the result event
                // is DetalleRutaEvent, whose name does not follow the request event's, so trace by
                // event class.
                PrirorixApplication.getBus().post(new RutaDetailRequestErrorEvent());
            }

            @Override
            public void success(Ruta ruta, Response response) {
                PrirorixApplication.getBus().post(new DetalleRutaEvent(ruta));
            }
        });
    }

    @Subscribe
    public void onLoadRutasCercanasServicio(RutasCercanasServicioRequestEvent event) {
        // Routes are looked up by a service id from the event rather than by coordinates, while
        // the language and device id come from the application.
        mApi.rutasCercaServicio(PrirorixApplication.idiomaSeleccionado.toUpperCase(), event.idServicio, PrirorixApplication.android_id, new Callback<List<Ruta>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new RutasCercanasServicioRequestErrorEvent());
            }

            @Override
            public void success(List<Ruta> rutas, Response response) {
                PrirorixApplication.getBus().post(new ListRutasCercanasServicioEvent(rutas));
            }
        });
    }

    @Subscribe
    public void onLoadRutaPuntos(RutaPointsRequestEvent event) {
        // Only the route id is sent, so this handler does not read idiomaSeleccionado and works
        // even when it is null.
        mApi.puntosRuta(event.idRuta, new Callback<List<Punto>>() {
            @Override
            public void failure(RetrofitError error) {
                // This posts the same RutaDetailRequestErrorEvent as onLoadRutaDetails. A
                // subscriber to that event hears both kinds of failure and cannot tell from the
                // event which request failed.
                PrirorixApplication.getBus().post(new RutaDetailRequestErrorEvent());
            }

            @Override
            public void success(List<Punto> puntos, Response response) {
                PrirorixApplication.getBus().post(new PuntosRutaEvent(puntos));
            }
        });
    }

    @Subscribe
    public void onLoadFotosRuta(FotosRutaRequestEvent event) {
        // Only the route id is sent; no language or device id is involved.
        mApi.fotosRuta(event.idRuta, new Callback<List<ImagenRuta>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new FotosRutaRequestErrorEvent());
            }

            @Override
            public void success(List<ImagenRuta> fotos, Response response) {
                PrirorixApplication.getBus().post(new FotosRutaEvent(fotos));
            }
        });
    }

    @Subscribe
    public void onLoadFotosPunto(FotosPuntoRequestEvent event) {
        // Both ids come from the event, route first and point second, in the order of the path
        // segments.
        mApi.fotosPunto(event.idRuta, event.idPunto, new Callback<List<ImagenPunto>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new FotosPuntoRequestErrorEvent());
            }

            @Override
            public void success(List<ImagenPunto> fotos, Response response) {
                PrirorixApplication.getBus().post(new FotosPuntoEvent(fotos));
            }
        });
    }

    @Subscribe
    public void onLoadFotosServicio(FotosServicioRequestEvent event) {
        // Only the service id is sent, so idiomaSeleccionado is not needed here either.
        mApi.fotosServicio(event.idServicio, new Callback<List<ImagenServicio>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new FotosServicioRequestErrorEvent());
            }

            @Override
            public void success(List<ImagenServicio> fotos, Response response) {
                PrirorixApplication.getBus().post(new FotosServicioEvent(fotos));
            }
        });
    }

    @Subscribe
    public void onLoadServicios(ServiciosRequestEvent event) {
        // The language is sent but no device id, unlike the route catalogue handlers above.
        mApi.servicios(PrirorixApplication.idiomaSeleccionado.toUpperCase(), new Callback<List<Servicio>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ServiciosRequestErrorEvent());
            }

            @Override
            public void success(List<Servicio> servicios, Response response) {
                PrirorixApplication.getBus().post(new ListServiciosEvent(servicios));
            }
        });
    }

    @Subscribe
    public void onLoadServiciosCerca(ServiciosCercanosRequestEvent event) {
        // Nearby services are requested by the route id in the event, not by coordinates.
        mApi.serviciosCerca(PrirorixApplication.idiomaSeleccionado.toUpperCase(), event.idRuta, new Callback<List<Servicio>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ServiciosCercanosRequestErrorEvent());
            }

            @Override
            public void success(List<Servicio> servicios, Response response) {
                PrirorixApplication.getBus().post(new ListServiciosCercanosEvent(servicios));
            }
        });
    }

    @Subscribe
    public void onLoadServiciosTag(ListTagServiciosRequestEvent event) {
        // The tag goes in as the segment after the language, which sends this request to the
        // tagged variant of the services path.
        mApi.serviciosTag(PrirorixApplication.idiomaSeleccionado.toUpperCase(), event.tag, new Callback<List<Servicio>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ListTagServiciosRequestErrorEvent());
            }

            @Override
            public void success(List<Servicio> servicios, Response response) {
                PrirorixApplication.getBus().post(new ListTagServiciosEvent(servicios));
            }
        });
    }

    @Subscribe
    public void onLoadServiciosDetails(ServicioDetailRequestEvent event) {
        // The event's idServicio fills the {id} placeholder of the detail path.
        mApi.detalleServicio(PrirorixApplication.idiomaSeleccionado.toUpperCase(), event.idServicio, new Callback<Servicio>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ServicioDetailRequestErrorEvent());
            }

            @Override
            public void success(Servicio servicio, Response response) {
                PrirorixApplication.getBus().post(new DetalleServicioEvent(servicio));
            }
        });
    }

    /**
     * From here on, the coupon, purchase and update calls take the device id from event.idTelefono
     * rather than PrirorixApplication.android_id, so whoever posts the request decides which device
     * is checked. The Boolean body is handed to the result event without interpretation.
     */
    @Subscribe
    public void onLoadCanje(CanjearCuponRequestEvent event) {
        // Route id, code and device id are passed in the order of their path segments. Neither
        // idRuta nor codigo is checked before the call.
        mApi.canjearCodigo(event.idRuta, event.codigo, event.idTelefono, new Callback<Boolean>() {
            @Override
            public void failure(RetrofitError error) {
                // A failed call posts CanjearCuponErrorEvent. A call that succeeds with false
                // posts CanjearCuponEvent(false) instead, so subscribers must handle both events.
                PrirorixApplication.getBus().post(new CanjearCuponErrorEvent());
            }

            @Override
            public void success(Boolean canje, Response response) {
                PrirorixApplication.getBus().post(new CanjearCuponEvent(canje));
            }
        });
    }

    @Subscribe
    public void onLoadDatosCompletosRuta(DatosCompletosRutaRequestEvent event) {
        // Unlike the neighbouring purchase calls, this one takes the device id from
        // PrirorixApplication.android_id, not from the event, and also sends the language.
        mApi.datosCompletosRuta(PrirorixApplication.idiomaSeleccionado.toUpperCase(), event.idRuta, PrirorixApplication.android_id, new Callback<DatosCompletosRuta>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new DatosCompletosRutaErrorEvent());
            }

            @Override
            public void success(DatosCompletosRuta datosCompletosRuta, Response response) {
                // All of the route's data arrives as one DatosCompletosRuta object and is posted
                // as received.
                PrirorixApplication.getBus().post(new DatosCompletosRutaEvent(datosCompletosRuta));
            }
        });
    }

    @Subscribe
    public void onLoadRutaComprada(RutaCompradaRequestEvent event) {
        // Route and device ids both come from the event; no language is sent.
        mApi.rutaComprada(event.idRuta, event.idTelefono, new Callback<Boolean>() {
            @Override
            public void failure(RetrofitError error) {
                // A transport or conversion failure posts this error event, which is not the same
                // as a successful answer of false in RutaCompradaEvent.
                PrirorixApplication.getBus().post(new RutaCompradaErrorEvent());
            }

            @Override
            public void success(Boolean comprada, Response response) {
                PrirorixApplication.getBus().post(new RutaCompradaEvent(comprada));
            }
        });
    }

    @Subscribe
    public void onLoadNecesitaActualizar(NecesitaActualizarRequestEvent event) {
        // As with the purchase check, the Boolean answer and a failure reach subscribers as two
        // different event types.
        mApi.necesitaActualizar(event.idRuta, event.idTelefono, new Callback<Boolean>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new NecesitaActualizarErrorEvent());
            }

            @Override
            public void success(Boolean actualizar, Response response) {
                PrirorixApplication.getBus().post(new NecesitaActualizarEvent(actualizar));
            }
        });
    }

    @Subscribe
    public void onLoadRutaActualizada(RutaActualizadaRequestEvent event) {
        // Same pattern: route and device ids from the event, a Boolean result event on success, a
        // separate error event on failure.
        mApi.rutaActualizada(event.idRuta, event.idTelefono, new Callback<Boolean>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new RutaActualizadaErrorEvent());
            }

            @Override
            public void success(Boolean actualizada, Response response) {
                PrirorixApplication.getBus().post(new RutaActualizadaEvent(actualizada));
            }
        });
    }


    @Subscribe
    public void onLoadDescargarRuta(DescargarRutaRequestEvent event) {
        // The Boolean from the server goes into DescargarRutaEvent; a failure posts
        // DescargarRutaErrorEvent instead.
        mApi.descargarRuta(event.idRuta, event.idTelefono, new Callback<Boolean>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new DescargarRutaErrorEvent());
            }

            @Override
            public void success(Boolean descargada, Response response) {
                PrirorixApplication.getBus().post(new DescargarRutaEvent(descargada));
            }
        });
    }

    @Subscribe
    public void onLoadListaCompletaRutas(ListCompletaRutasRequestEvent event) {
        // The handler, the API method and the path use different names (ListaCompleta,
        // listaCompletaRutasIsComprada, rutasBusquedaAvanzadaIsComprada) for the same call, so
        // search for all three when tracing it.
        mApi.listaCompletaRutasIsComprada(PrirorixApplication.idiomaSeleccionado.toUpperCase(), PrirorixApplication.android_id, new Callback<List<Ruta>>() {
            @Override
            public void failure(RetrofitError error) {
                PrirorixApplication.getBus().post(new ListCompletaRutasRequestErrorEvent());
            }

            @Override
            public void success(List<Ruta> rutas, Response response) {
                PrirorixApplication.getBus().post(new ListCompletaRutasEvent(rutas));
            }
        });
    }
}
