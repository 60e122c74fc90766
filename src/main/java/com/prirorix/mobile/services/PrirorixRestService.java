/*
 * Declares the server's REST endpoints for Retrofit 1. Each method is one GET request whose
 * {placeholders} are filled from its @Path arguments, and whose response body is converted into
 * the Callback's type argument. Every method returns void and takes a Callback last. That is the
 * form Retrofit 1 runs asynchronously, reporting the outcome to success or failure instead of
 * returning it.
 */
package com.prirorix.mobile.services;

import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.ImagenServicio;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Servicio;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit creates the implementation of this interface at run time, and each path is appended to
 * the endpoint of the RestAdapter that builds it.
 */
public interface PrirorixRestService {

    @GET("/rest/first/rutasMapaIsComprada/{idioma}/{idTelefono}")
    public void listaRutas(@Path("idioma") String idioma, @Path("idTelefono") String idTelefono, Callback<List<Ruta>> cb);

    @GET("/rest/first/topDescargasIsComprada/{idioma}/{idTelefono}")
    public void topDescargas(@Path("idioma") String idioma, @Path("idTelefono") String idTelefono, Callback<List<Ruta>> cb);

    /**
     * Retrofit turns the doubles into text for the path. For example, 40.4168 and -3.7038 give
     * .../40.4168/-3.7038/...; latitude comes before longitude.
     */
    @GET("/rest/first/rutasCercaIsComprada/{idioma}/{latitud}/{longitud}/{idTelefono}")
    public void rutasCerca(@Path("idioma") String idioma, @Path("latitud") double latitud, @Path("longitud") double longitud, @Path("idTelefono") String idTelefono, Callback<List<Ruta>> cb);

    /**
     * In this path the tag follows the device id, so it is the last segment.
     */
    @GET("/rest/first/rutasTagIsComprada/{idioma}/{idTelefono}/{tag}")
    public void rutasTag(@Path("idioma") String idioma, @Path("idTelefono") String idTelefono, @Path("tag") String tag, Callback<List<Ruta>> cb);

    @GET("/rest/first/misRutas/{idioma}/{idTelefono}")
    public void misRutas(@Path("idioma") String idioma, @Path("idTelefono") String idTelefono, Callback<List<Ruta>> cb);

    @GET("/rest/first/rutaIsComprada/{idioma}/{idRuta}/{idTelefono}")
    public void detalleRuta(@Path("idioma") String idioma, @Path("idRuta") String idRuta, @Path("idTelefono") String idTelefono, Callback<Ruta> cb);

    @GET("/rest/first/rutasCercaServicio/{idioma}/{idServicio}/{idTelefono}")
    public void rutasCercaServicio(@Path("idioma") String idioma, @Path("idServicio") String idServicio, @Path("idTelefono") String idTelefono, Callback<List<Ruta>> cb);

    /**
     * This path has no language or device segment, so only the route id selects the points.
     */
    @GET("/rest/first/Puntos/{idRuta}")
    public void puntosRuta(@Path("idRuta") String idRuta, Callback<List<Punto>> cb);

    @GET("/rest/first/imagenesRuta/{idRuta}")
    public void fotosRuta(@Path("idRuta") String idRuta, Callback<List<ImagenRuta>> cb);

    @GET("/rest/first/imagenesPunto/{idRuta}/{idPunto}")
    public void fotosPunto(@Path("idRuta") String idRuta, @Path("idPunto") String idPunto, Callback<List<ImagenPunto>> cb);

    @GET("/rest/first/imagenesServicio/{idServicio}")
    public void fotosServicio(@Path("idServicio") String idServicio, Callback<List<ImagenServicio>> cb);

    /**
     * This path and the tag variant below share the /servicios/{idioma} prefix and differ only in
     * the extra {tag} segment.
     */
    @GET("/rest/first/servicios/{idioma}")
    public void servicios(@Path("idioma") String idioma, Callback<List<Servicio>> cb);

    @GET("/rest/first/serviciosCerca/{idioma}/{idRuta}")
    public void serviciosCerca(@Path("idioma") String idioma, @Path("idRuta") String idRuta, Callback<List<Servicio>> cb);

    @GET("/rest/first/servicios/{idioma}/{tag}")
    public void serviciosTag(@Path("idioma") String idioma, @Path("tag") String tag, Callback<List<Servicio>> cb);

    @GET("/rest/first/servicio/{idioma}/{id}")
    public void detalleServicio(@Path("idioma") String idioma, @Path("id") String idServicio, Callback<Servicio> cb);

    /**
     * The response body must convert to a Boolean for the call to reach success.
     */
    @GET("/rest/first/canjearCodigo/{idRuta}/{codigo}/{idTelefono}")
    public void canjearCodigo(@Path("idRuta") String idRuta, @Path("codigo") String codigo, @Path("idTelefono") String idTelefono, Callback<Boolean> cb);

    @GET("/rest/first/datosCompletosDescargaRutaIsComprada/{idioma}/{idRuta}/{idTelefono}")
    public void datosCompletosRuta(@Path("idioma") String idioma, @Path("idRuta") String idRuta, @Path("idTelefono") String idTelefono, Callback<DatosCompletosRuta> cb);

    @GET("/rest/first/comprada/{idRuta}/{idTelefono}")
    public void rutaComprada(@Path("idRuta") String idRuta, @Path("idTelefono") String idTelefono, Callback<Boolean> cb);

    @GET("/rest/first/necesitaActualizar/{idRuta}/{idTelefono}")
    public void necesitaActualizar(@Path("idRuta") String idRuta, @Path("idTelefono") String idTelefono, Callback<Boolean> cb);

    @GET("/rest/first/rutaActualizada/{idRuta}/{idTelefono}")
    public void rutaActualizada(@Path("idRuta") String idRuta, @Path("idTelefono") String idTelefono, Callback<Boolean> cb);

    @GET("/rest/first/descargarRuta/{idRuta}/{idTelefono}")
    public void descargarRuta(@Path("idRuta") String idRuta, @Path("idTelefono") String idTelefono, Callback<Boolean> cb);

    /**
     * The method name differs from the path segment rutasBusquedaAvanzadaIsComprada.
     */
    @GET("/rest/first/rutasBusquedaAvanzadaIsComprada/{idioma}/{idTelefono}")
    public void listaCompletaRutasIsComprada(@Path("idioma") String idioma, @Path("idTelefono") String idTelefono, Callback<List<Ruta>> cb);

}
