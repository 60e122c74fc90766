package com.prirorix.mobile;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Servicio;
import com.prirorix.mobile.services.RutaService;
import com.prirorix.mobile.services.PrirorixRestService;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import retrofit.RestAdapter;

/**
 * Process-wide state is held in static fields and shared by every activity. The values last only
 * as long as the process does.
 */
public class PrirorixApplication extends Application {

    public static String	android_id;
    public static double latitudActual, longitudActual;
    public static float accuracy;
    public static String idiomaSeleccionado;
    public static boolean alarmaActivada = true;
    public static boolean activarPatrocinador = false;
    public static int distanciaAlarmaProximidad = 50;
    public static int distanciaAlarmaAlejamiento = 100;
    public static DatosCompletosRuta datosCompletosruta;
    public static Ruta rutaSeleccionada;
    public static Servicio servicioSeleccionado;
    public static ArrayList <Integer> puntosVisitados;

    public static Bus mBus;

    //Enum para definir el estado de la disponibilidad de los servicios de Google Play
    public enum PlayServices
    {
        //Indica que no ha sido comprobado
        NOT_CHECKED,
        //Indica que el servicio está disponible
        AVAILABLE,
        //Indica que el servicio no está disponible
        UNAVAILABLE;
    }

    //Enum para definir el estado de la conexión a los servicios de Google Play
    public enum PlayServicesStatus
    {
        //Indica que el servicio está conectado
        CONECTADO,
        //Indica que el servicio está desconectado
        DESCONECTADO;
    }
    /**
     * In this class only onCreate changes this, and only to AVAILABLE. Any other check result leaves
     * NOT_CHECKED; UNAVAILABLE is never set here.
     */
    public static PlayServices mPlayServices = PlayServices.NOT_CHECKED;

    public static PlayServicesStatus mPlayServicesStatus = PlayServicesStatus.DESCONECTADO;

    public static boolean recargarMapa = false;

    public static boolean inicializarFiltroMapaRutas = false;

    //Para poder gestionar correctamente la cola de actividades()
    //y finalizar correctamente las actividades iniciadas
    public static Activity ActividadPadreNivel2;
    public static Activity ActividadPadreNivel3;
    public static Activity ActividadPadreListaRutas;
    public static Activity ActividadPadreListaPuntos;
    public static Activity ActividadPadreListaServicios;
    public static Activity ActividadPadreServicios;
    public static Activity ActividadPadreNivel2Servicios;

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity is created, so the id, image loader and
        // bus are ready before screens read them.
        super.onCreate();

        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Any result other than SUCCESS counts as not available, including a service that only
        // needs an update.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            mPlayServices = PlayServices.AVAILABLE;
        }

        // Create global configuration and initialize ImageLoader with this config

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        // This must run before any ImageLoader display call. The memory cache is an LRU of 2 *
        // 1024 * 1024 = 2,097,152 bytes. The disc cache is set to 50 * 1024 * 1024 = 52,428,800
        // bytes and 100 files.
        ImageLoader.getInstance().init(config);

        // getBus returns null until this line runs. Registering RutaService and the application
        // lets their subscriber methods receive events posted on this bus.
        mBus = new Bus();
        RutaService mRutaService = new RutaService(buildApi());
        mBus.register(mRutaService);
        mBus.register(this);
    }
    /**
     * Create api with Retrofit library
     *
     * @return PrirorixRestService instance
     */
    private PrirorixRestService buildApi() {

        return new RestAdapter.Builder()
                .setEndpoint(Constantes.BASEURL)
                .build()
                .create(PrirorixRestService.class);
    }

    public static Bus getBus() {
        return mBus;
    }

    /**
     * For a screen's onDestroy: a request still on its way then finds no handler of the closed
     * screen. A screen that waits for no answer is no longer registered, and Otto would throw.
     */
    public static void dejarBus(Object pantalla) {
        try { mBus.unregister(pantalla); } catch (IllegalArgumentException e) {}
    }

    public static void setActividadPadreNivel2(Activity actividad)
    {
        ActividadPadreNivel2 = actividad;
    }

    /**
     * Call this only after setActividadPadreNivel2 has stored an activity; every Matar method has
     * the same rule for its own field. The field is cleared after finish() so the finished
     * activity stays unreferenced.
     */
    public static void MatarActividadPadreNivel2()
    {
        ActividadPadreNivel2.finish();
        ActividadPadreNivel2 = null;
    }

    public static void setActividadPadreNivel3(Activity actividad)
    {
        ActividadPadreNivel3 = actividad;
    }

    public static void MatarActividadPadreNivel3()
    {
        ActividadPadreNivel3.finish();
        ActividadPadreNivel3 = null;
    }

    public static void setActividadPadreListaRutas(Activity actividad)
    {
        ActividadPadreListaRutas = actividad;
    }

    public static void MatarActividadPadreListaRutas()
    {
        ActividadPadreListaRutas.finish();
        ActividadPadreListaRutas = null;
    }

    public static void setActividadPadreListaPuntos(Activity actividad)
    {
        ActividadPadreListaPuntos = actividad;
    }

    public static void MatarActividadPadreListaPuntos()
    {
        ActividadPadreListaPuntos.finish();
        ActividadPadreListaPuntos = null;
    }

    public static void setActividadPadreListaServicios(Activity actividad)
    {
        ActividadPadreListaServicios = actividad;
    }

    public static void MatarActividadPadreListaServicios()
    {
        ActividadPadreListaServicios.finish();
        ActividadPadreListaServicios = null;
    }

    public static void setActividadPadreServicios(Activity actividad)
    {
        ActividadPadreServicios = actividad;
    }

    public static void MatarActividadPadreServicios()
    {
        ActividadPadreServicios.finish();
        ActividadPadreServicios = null;
    }

    public static void setActividadPadreNivel2Servicios(Activity actividad)
    {
        ActividadPadreNivel2Servicios = actividad;
    }

    public static void MatarActividadPadreNivel2Servicios() {
        ActividadPadreNivel2Servicios.finish();
        ActividadPadreNivel2Servicios = null;
    }

    public static boolean getEstadoAlarma() {
        return alarmaActivada;
    }

    /**
     * Flips the flag that getEstadoAlarma reads. The flag starts as true.
     */
    public static void CambiarEstadoAlarma() {
        if (alarmaActivada == true)
            alarmaActivada = false;
        else
            alarmaActivada = true;
    }

    public static void DesactivarAlarma() {
            alarmaActivada = false;
    }

    /**
     * puntosVisitados starts null, so a list must be assigned before the first call. Duplicate ids
     * are added again.
     */
    public static void AñadirPuntoVisitado(Integer idPunto) {
        puntosVisitados.add(idPunto);
    }

}
