/*
 * Shows the detail screen of the route held in PrirorixApplication's static fields and drives its
 * download, whether the route is free, bought through in-app billing or unlocked with a coupon
 * code. onCreate picks a layout and side menu by whether the route is already downloaded
 * (datosCompletosruta set), bought, paid or free, then fills the header, the sponsor dialog and
 * the route facts. Every way of getting a route ends in the same chain on the Otto bus:
 * DescargarRutaRequestEvent, then DatosCompletosRutaRequestEvent, then the file download through
 * DownloadTask, ORMLite storage and RutaActualizadaRequestEvent, after which the screen restarts
 * itself. Each step registers the activity on the bus before posting, each handler unregisters it,
 * and mProgressHud is the one spinner for the pending request.
 */
package com.prirorix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.dao.DatabaseHelper;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.descarga.DownloadTask;
import com.prirorix.mobile.events.CanjearCuponErrorEvent;
import com.prirorix.mobile.events.CanjearCuponEvent;
import com.prirorix.mobile.events.CanjearCuponRequestEvent;
import com.prirorix.mobile.events.DatosCompletosRutaErrorEvent;
import com.prirorix.mobile.events.DatosCompletosRutaEvent;
import com.prirorix.mobile.events.DatosCompletosRutaRequestEvent;
import com.prirorix.mobile.events.DescargarRutaErrorEvent;
import com.prirorix.mobile.events.DescargarRutaEvent;
import com.prirorix.mobile.events.DescargarRutaRequestEvent;
import com.prirorix.mobile.events.RutaActualizadaErrorEvent;
import com.prirorix.mobile.events.RutaActualizadaEvent;
import com.prirorix.mobile.events.RutaActualizadaRequestEvent;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.util.IabException;
import com.prirorix.mobile.util.IabHelper;
import com.prirorix.mobile.util.IabResult;
import com.prirorix.mobile.util.Inventory;
import com.prirorix.mobile.util.Purchase;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements DownloadTask.Callback so that the task started in descargarArchivos reports back
 * through onComplete or onCompleteError on this activity. Most state it reads and writes lives in
 * PrirorixApplication's static fields (rutaSeleccionada, datosCompletosruta, idiomaSeleccionado,
 * activarPatrocinador, recargarMapa), so later screens see every change made here.
 */
public class InfoRuta extends Activity implements DownloadTask.Callback {

    private static final String TAG = "com.prirorix.mobile";
    /**
     * Built in onCreate only when the screen was not opened with the "rutaCercana" extra set to
     * true, and null otherwise. For that reason the download dialogs test it before touching menu
     * views, and onBackPressed toggles it only in the menu mode.
     */
    SlidingMenu slidingMenu;
    /**
     * Loaded once in onCreate from the app assets and applied to every view and dialog built
     * later, so nothing that uses it can run before onCreate has got past its early exit.
     */
    Typeface tf;
    Button botonAtras;
    /**
     * One spinner shared by every bus request. Each request shows a new one and stores it here,
     * and the matching success or error handler dismisses it. With two requests pending at once,
     * the first spinner would lose its only reference.
     */
    ProgressHUD mProgressHud;
    /**
     * Holds the coupon dialog that descargarCodigo stores. onCanjeCupon and onCanjeCuponError look
     * up the error text inside it, so those events are only expected after that method has run.
     */
    Dialog dialog;
    /**
     * Progress dialog of the file download. descargarArchivos creates a new one on each run and
     * hands it to DownloadTask, and onComplete or onCompleteError dismisses it.
     */
    ProgressDialog mProgressDialog;

    //producto pagados
    String id_ITEM_SKU = null;

    /**
     * Billing helper. startBuyProcess creates a new one for each purchase attempt and onDestroy
     * disposes of it, so it stays null until the user starts a purchase.
     */
    IabHelper mHelper;

    //producto padre de la actividad
    Boolean padreServicio = false;

    //Comprados---------------------------------------------
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs when the purchase flow started in compraElemento ends. A failed or cancelled result
        // stops here without any message, and a purchase for another SKU is ignored. A matching
        // purchase goes on to consumeItem, which queries the inventory and then consumes that
        // purchase.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // The SKU is read from the field when the callback runs, so it is the one onCreate
            // built for the current route; a route whose getIdRuta is 12 gives
            // "com.compra.ruta_id_12".
            String ITEM_SKU = id_ITEM_SKU;
            if (result.isFailure()) {
                return;
            } else if (purchase.getSku().equals(ITEM_SKU)) {
                consumeItem();
            }
        }
    };

    /**
     * Inventory callback of consumeItem. On success it consumes the purchase for the current SKU
     * asynchronously and passes the outcome to mConsumeFinishedListener. On failure nothing
     * happens: no spinner, no message, no download.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new
            IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    String ITEM_SKU = id_ITEM_SKU;
                    if (result.isFailure()) {
                    } else {
                        mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU), mConsumeFinishedListener);
                    }
                }
            };

    /**
     * Last billing step. Only a successful consumption starts the download, and it posts the same
     * DescargarRutaRequestEvent as the free path and as startBuyProcess for an item already owned,
     * so from here paid and free routes share one flow.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                //Aqui ponemos las acciones a hacer despues de comprar
                mProgressHud = ProgressHUD.show(InfoRuta.this, getResources().getString(R.string.progress_dowloading_cupon), true, false, null);
                // The activity must be on the bus before the post, or onDescargarRuta or
                // onDescargaRutaError would miss the answer. Both handlers unregister it again.
                PrirorixApplication.getBus().register(InfoRuta.this);
                PrirorixApplication.getBus().post(new DescargarRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
            }
        }
    };


    //**********************************CREAR INICIAR**********************************	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout choice: a downloaded or bought route uses info_ruta_sin_precio, a route priced
        // above zero uses info_ruta with the price widgets, and a free route also uses
        // info_ruta_sin_precio. The SKU is built only in the branch for routes neither downloaded
        // nor bought, so id_ITEM_SKU stays null for any route that never goes through billing.
        super.onCreate(savedInstanceState);
        //cargamos el elemento apropiado al tipo de ruta
        if (PrirorixApplication.datosCompletosruta != null) {
            //si la ruta a sido descargada carga correctamente
            setContentView(R.layout.info_ruta_sin_precio);
        } else if (PrirorixApplication.rutaSeleccionada != null && PrirorixApplication.rutaSeleccionada.isComprada()) {
            //si la ruta a sido comprada y aun no ha sido descargada
            setContentView(R.layout.info_ruta_sin_precio);
        } else {
            if (PrirorixApplication.rutaSeleccionada != null && PrirorixApplication.rutaSeleccionada.getPrecio() > 0) {
                //si la ruta es pagada
                setContentView(R.layout.info_ruta);
            } else {
                //si la ruta es gratuita
                setContentView(R.layout.info_ruta_sin_precio);
            }

            //creamos el identificador del producto a partir de la ruta
            if (PrirorixApplication.rutaSeleccionada != null)
                id_ITEM_SKU = "com.compra.ruta_id_" + PrirorixApplication.rutaSeleccionada.getIdRuta();
        }

        //comprobamos nos han enviado los objetos que necesitamos
        if (PrirorixApplication.datosCompletosruta == null && PrirorixApplication.rutaSeleccionada == null || PrirorixApplication.idiomaSeleccionado == null) {
            //si no es asi nos salimos
            this.finish();
        } else {

            //Cargamos la fuente predeterminada para la aplicacion
            String fontPath = "fonts/Ubuntu-M.ttf";
            // Reached only when idiomaSeleccionado is set and at least one of datosCompletosruta
            // or rutaSeleccionada is set. Because && binds tighter than ||, a missing language
            // alone closes the screen even when route data exist. finish() does not return, which
            // is why all the remaining setup sits inside this else branch.
            tf = Typeface.createFromAsset(getAssets(), fontPath);

            //Borramos las actividades anteriores
            if (PrirorixApplication.ActividadPadreNivel3 != null) {
                // The level 3 and level 2 activities recorded in PrirorixApplication are passed to
                // its kill methods before this instance records itself as level 2. When the screen
                // restarts itself after a download or a deletion, the new instance therefore
                // passes the old one to MatarActividadPadreNivel2.
                PrirorixApplication.MatarActividadPadreNivel3();
            }

            if (PrirorixApplication.ActividadPadreNivel2 != null) {
                PrirorixApplication.MatarActividadPadreNivel2();
            }

            //recalculamos las actividades principales
            PrirorixApplication.setActividadPadreNivel2(this);


            //Cargamos el idioma seleccionado por el usuario en el ConfigurationManager

            Resources res = getResources(); // Resource object to get Drawables
            DisplayMetrics dm = res.getDisplayMetrics(); // Display metrics
            Configuration conf = res.getConfiguration(); // Get configuration
            Log.i("******************Vamos INFO***********************", ":(");
            // The locale is the selected language in lower case, so "ES" becomes "es".
            // updateConfiguration then makes the later getString and resource lookups in this
            // activity return that language's strings.
            conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase()); // Put the selected language
            Log.i("******************Vamos***********************", ":(");
            res.updateConfiguration(conf, dm); // Change configuration

            Bundle b = getIntent().getExtras();

            // getBoolean gives false when "rutaCercana" is absent, and without any extras
            // padreServicio keeps its initial false, so by default the screen uses the side menu.
            if (b != null) {
                padreServicio = b.getBoolean("rutaCercana");
            }

            // Opened with "rutaCercana" set to true: the menu opener is hidden, a back button that
            // finishes the activity is shown instead, and no sliding menu is built further down.
            if (padreServicio.equals(true)) {

                //menu

                LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.layoutAbrirMenu);
                if (layoutMenu != null) {
                    layoutMenu.setVisibility(View.GONE);
                }

                LinearLayout layoutBotonAtras = (LinearLayout) findViewById(R.id.layoutBotonAtras);
                if (layoutBotonAtras != null) {
                    layoutBotonAtras.setVisibility(View.VISIBLE);
                }

                //cargamos el texto del boton y le asignamos su evento correspondiente				
                final Button atras = (Button) findViewById(R.id.buttonMenuCabeceraAtras);
                atras.setTypeface(tf);
                if (atras != null) {
                    atras.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            InfoRuta.this.finish();
                        }
                    });
                }
            } else {
                // In menu mode the header icon toggles the sliding menu built below. The listener
                // only fires after onCreate has finished, by which time slidingMenu has been
                // assigned.
                ImageView abrirMenu = (ImageView) findViewById(R.id.abrir_menu);
                if (abrirMenu != null) {
                    abrirMenu.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            slidingMenu.toggle();
                        }

                    });
                }
            }


            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Width of the gap the open menu leaves. The density factor is divided out and
            // multiplied back in, so Anchopx is about widthPixels / 6.5. For example, widthPixels
            // 1080 and density 3.0 give 1080 / 0.01875 = 57600, then / 6.5 = 8861.54, and times
            // 0.01875 this rounds to 166 px. That value is the behind offset, and the shadow is
            // 166 / 3 = 55 px.
            float AnchoDP = (float) (Math.round((float) getResources().getDisplayMetrics().widthPixels / (displayMetrics.density / 160)) / 6.5);
            int Anchopx = Math.round(AnchoDP * (displayMetrics.density / 160));

            if (!padreServicio.equals(true)) {

                // configure the SlidingMenu
                if (PrirorixApplication.datosCompletosruta != null) {
                    //generamos el menu con las opciones adeacuadas
                    slidingMenu = new SlidingMenu(this);
                    // Downloaded route: this menu layout has the delete entry and the entries that
                    // follow the route or list its points. Here only the nearby-services entry
                    // checks connectivity, unlike the photo entry of the menu for routes not yet
                    // downloaded.
                    slidingMenu.setMenu(R.layout.menu_opciones_ruta_comprada);

                    slidingMenu.setMode(SlidingMenu.LEFT);
                    slidingMenu.setShadowWidth(Anchopx / 3);
                    slidingMenu.setShadowDrawable(R.drawable.shadow);
                    slidingMenu.setBehindOffset(Anchopx);
                    slidingMenu.setFadeDegree(0.35f);
                    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                    slidingMenu.setSlidingEnabled(true);
                    slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

                    // The menu opens by itself only when no sponsor dialog is going to be shown.
                    // Otherwise closing that dialog toggles the menu open, so the sponsor always
                    // appears first.
                    if ((PrirorixApplication.rutaSeleccionada.getPatrocinador() == null) || (PrirorixApplication.activarPatrocinador == false)) {
                        //abrimos automaticamente el menu lateral
                        slidingMenu.toggle();
                    }

                    //configuramos las fuentes del menu y el color por defecto

                    //logica para las diferentes opciones del munu				
                    TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
                    textoMenuDescripcion.setTypeface(tf);
                    // White text and the selected dot mark the description as the current entry.
                    // The download dialogs swap this highlight while they are open and restore it
                    // when they are dismissed.
                    textoMenuDescripcion.setTextColor(Color.parseColor("#ffffff"));
                    ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
                    imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto_sel);

                    TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuRutaTitulo);
                    textoMenuTitulo.setTypeface(tf);


                    textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());


                    // The back button inside the menu finishes the activity, which is the only way
                    // out in menu mode, since onBackPressed just toggles the menu.
                    botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
                    botonAtras.setTypeface(tf);

                    if (botonAtras != null) {
                        botonAtras.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                InfoRuta.this.finish();
                            }
                        });
                    }

                    //cargamos el texto del menu con su respectiva fuente
                    TextView textoMenu = (TextView) findViewById(R.id.menuText);
                    textoMenu.setTypeface(tf);


                    TextView textoInfoRuta = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
                    textoInfoRuta.setTypeface(tf);

                    if (textoInfoRuta != null) {
                        textoInfoRuta.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                // Tapping the description entry only closes the menu, because this
                                // screen is already showing the description.
                                slidingMenu.toggle();
                            }
                        });
                    }


                    TextView textoFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
                    textoFotos.setTypeface(tf);

                    if (textoFotos != null) {
                        textoFotos.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                Intent intent = new Intent(InfoRuta.this, FotosRuta.class);
                                startActivity(intent);
                            }
                        });
                    }

                    TextView textoRuta = (TextView) findViewById(R.id.textoMenuRuta);
                    textoRuta.setTypeface(tf);

                    if (textoRuta != null) {
                        textoRuta.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The route type is compared with the ordinals of TipoRuta.
                                // SENDERISMO opens SeguirRutaSenderismo, COCHE opens SeguirRuta,
                                // and any other value leaves the tap with no effect.
                                if (PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal()) {
                                    // abrimos el activity de navegacion para senderismo
                                    Intent intent = new Intent(InfoRuta.this, SeguirRutaSenderismo.class);
                                    startActivity(intent);
                                } else if (PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()) {
                                    // abrimos el activity de navegacion para coche
                                    Intent intent = new Intent(InfoRuta.this, SeguirRuta.class);
                                    startActivity(intent);

                                }
                            }
                        });
                    }

                    TextView textoPuntos = (TextView) findViewById(R.id.textoMenuRutaPuntos);
                    textoPuntos.setTypeface(tf);

                    if (textoPuntos != null) {
                        textoPuntos.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(InfoRuta.this, ListaPuntos.class);
                                startActivity(intent);

                            }
                        });
                    }

                    TextView textoServiciosCercanos = (TextView) findViewById(R.id.textoMenuRutaServiciosCercanos);
                    textoServiciosCercanos.setTypeface(tf);

                    if (textoServiciosCercanos != null) {
                        textoServiciosCercanos.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                //comproabamos el estado de la conexion
                                if (Conexion.hasInternet(InfoRuta.this) == true) {
                                    //Cambiamos el activity
                                    Intent intent = new Intent(InfoRuta.this, MapaServiciosCercanos.class);
                                    startActivity(intent);
                                } else {
                                    mensajeSinConexion();
                                }

                            }
                        });
                    }

                    // A field rather than a local variable, because the dismiss listener in
                    // mensajeEliminarArchivos restores its colour. It is assigned only in this
                    // downloaded branch, the only one whose menu has the delete entry.
                    textoBorrar = (TextView) findViewById(R.id.textoMenuRutaBorrar);
                    textoBorrar.setTypeface(tf);

                    if (textoBorrar != null) {
                        textoBorrar.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                // The delete entry is highlighted while its confirmation dialog is
                                // open, and the dialog's dismiss listener puts back the normal
                                // colour and icon.
                                textoBorrar.setTextColor(Color.parseColor("#ffffff"));
                                ImageView boton = (ImageView) findViewById(R.id.imagenBorrar);
                                boton.setImageResource(R.drawable.submenu_eliminar_sel);
                                mensajeEliminarArchivos();
                            }
                        });
                    }

                } else {
                    //generamos el menu con las opciones adeacuadas
                    slidingMenu = new SlidingMenu(this);
                    // Route not downloaded yet: this menu layout offers photos, map, nearby
                    // services and download. Every entry except download opens its screen only
                    // while Conexion.hasInternet is true.
                    slidingMenu.setMenu(R.layout.menu_opciones_ruta);

                    slidingMenu.setMode(SlidingMenu.LEFT);
                    slidingMenu.setShadowWidth(Anchopx / 3);
                    slidingMenu.setShadowDrawable(R.drawable.shadow);
                    slidingMenu.setBehindOffset(Anchopx);
                    slidingMenu.setFadeDegree(0.35f);
                    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                    slidingMenu.setSlidingEnabled(true);
                    slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

                    if ((PrirorixApplication.rutaSeleccionada.getPatrocinador() == null) || (PrirorixApplication.activarPatrocinador == false)) {
                        //abrimos automaticamente el menu lateral
                        slidingMenu.toggle();
                    }

                    //configuramos las fuentes del menu y el color por defecto

                    //logica para las diferentes opciones del munu				
                    TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
                    textoMenuDescripcion.setTypeface(tf);
                    textoMenuDescripcion.setTextColor(Color.parseColor("#ffffff"));
                    ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
                    imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto_sel);

                    TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuRutaTitulo);
                    textoMenuTitulo.setTypeface(tf);


                    textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());


                    botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
                    botonAtras.setTypeface(tf);

                    if (botonAtras != null) {
                        botonAtras.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                InfoRuta.this.finish();
                            }
                        });
                    }


                    //cargamos el texto del menu con su respectiva fuente
                    TextView textoMenu = (TextView) findViewById(R.id.menuText);
                    textoMenu.setTypeface(tf);


                    TextView textoInfoRuta = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
                    textoInfoRuta.setTypeface(tf);

                    if (textoInfoRuta != null) {
                        textoInfoRuta.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                slidingMenu.toggle();
                            }
                        });
                    }


                    TextView textoFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
                    textoFotos.setTypeface(tf);

                    if (textoFotos != null) {
                        textoFotos.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {

                                //comproabamos el estado de la conexion
                                if (Conexion.hasInternet(InfoRuta.this) == true) {
                                    //Cambiamos el activity
                                    Intent intent = new Intent(InfoRuta.this, FotosRuta.class);
                                    startActivity(intent);
                                } else {
                                    mensajeSinConexion();
                                }

                            }
                        });
                    }


                    TextView textoMapa = (TextView) findViewById(R.id.textoMenuRutaMapa);
                    textoMapa.setTypeface(tf);

                    if (textoMapa != null) {
                        textoMapa.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                //comproabamos el estado de la conexion
                                if (Conexion.hasInternet(InfoRuta.this) == true) {
                                    //Cambiamos el activity
                                    Intent intent = new Intent(InfoRuta.this, MapaRuta.class);
                                    startActivity(intent);
                                } else {
                                    mensajeSinConexion();
                                }
                            }
                        });
                    }

                    TextView textoServiciosCercanos = (TextView) findViewById(R.id.textoMenuRutaServiciosCercanos);
                    textoServiciosCercanos.setTypeface(tf);

                    if (textoServiciosCercanos != null) {
                        textoServiciosCercanos.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                //comproabamos el estado de la conexion
                                if (Conexion.hasInternet(InfoRuta.this) == true) {
                                    //Cambiamos el activity
                                    Intent intent = new Intent(InfoRuta.this, ListaServiciosCercanos.class);
                                    startActivity(intent);
                                } else {
                                    mensajeSinConexion();
                                }

                            }
                        });
                    }

                    TextView textoDescargar = (TextView) findViewById(R.id.textoMenuRutaDescargar);
                    textoDescargar.setTypeface(tf);

                    if (textoDescargar != null) {
                        textoDescargar.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                // The download entry goes through descargar, which also handles
                                // taps on the price, so both choose between the paid and free
                                // dialogs the same way.
                                descargar();
                            }
                        });
                    }

                }
            }

            //***************VENTANA SPONSOR***************************************


            if ((PrirorixApplication.rutaSeleccionada.getPatrocinador() != null) && (PrirorixApplication.activarPatrocinador == true)) {
                // Sponsor dialog, shown once. activarPatrocinador is cleared below so that later
                // screens skip it, and onRutaActualizada sets it again after a fresh download so
                // the next instance shows it.
                final Dialog dialog = new Dialog(this, R.style.AppBaseTheme);
                dialog.setTitle("");
                dialog.setContentView(R.layout.patrocinador);

                ImageView imagenPatrocinador = (ImageView) dialog.findViewById(R.id.imagenLogoPatrocinador);
                //***********************************************************************Pagados                       

                if (PrirorixApplication.datosCompletosruta != null) {
                    String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl();
                    ImageLoader.getInstance().displayImage("file://" + path, imagenPatrocinador);
                } else {
                    ImageLoader.getInstance().displayImage(Constantes.BASEURL2 + "/" + PrirorixApplication.rutaSeleccionada.getPatrocinador().getUrl(), imagenPatrocinador);
                }

                TextView txtRutaPatrocinada = (TextView) dialog.findViewById(R.id.textoRutaPatrocinada);
                txtRutaPatrocinada.setTypeface(tf);

                TextView txtSponsor = (TextView) dialog.findViewById(R.id.textoRutaPatrocinadaSponsor);
                txtSponsor.setTypeface(tf);
                txtSponsor.setText(PrirorixApplication.rutaSeleccionada.getPatrocinador().getNombre());

                TextView txtWeb = (TextView) dialog.findViewById(R.id.textoRutaPatrocinadaWeb);
                txtWeb.setTypeface(tf);
                txtWeb.setText(PrirorixApplication.rutaSeleccionada.getPatrocinador().getWeb());


                txtWeb.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (PrirorixApplication.rutaSeleccionada.getPatrocinador().getWeb() != null) {
                            if (PrirorixApplication.rutaSeleccionada.getPatrocinador().getWeb().contains("://")) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(PrirorixApplication.rutaSeleccionada.getPatrocinador().getWeb()));
                                startActivity(i);
                            } else {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + PrirorixApplication.rutaSeleccionada.getPatrocinador().getWeb()));
                                startActivity(i);
                            }
                        }
                    }
                });

                TextView txtCerrar = (TextView) dialog.findViewById(R.id.textoRutaPatrocinadaCerrar);
                txtCerrar.setTypeface(tf);

                txtCerrar.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();

                        // With padreServicio there is no menu to open. In menu mode, closing the
                        // sponsor opens the menu, the step onCreate left out while the sponsor
                        // dialog was pending.
                        if (padreServicio.equals(true)) {

                        } else {
                            slidingMenu.toggle();
                        }
                    }
                });

                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

                //dimensionar ventana							
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.2f; // dim only a little bit
                dialog.getWindow().setAttributes(lp);

                //no volver a mostrar el patrocinador al abrir otro activity
                PrirorixApplication.activarPatrocinador = false;

                //abrimos el patrocinador
                dialog.show();

            }

            // The header image follows the same local-or-remote rule as the sponsor logo, keyed on
            // datosCompletosruta.
            ImageView cabeceraRuta = (ImageView) findViewById(R.id.imagenCabeceraRuta);
            //***********************************************************************Pagados                       
            if (PrirorixApplication.datosCompletosruta != null) {
                String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta();
                ImageLoader.getInstance().displayImage("file://" + path, cabeceraRuta);
            } else {
                ImageLoader.getInstance().displayImage(Constantes.BASEURL2 + "/" + PrirorixApplication.rutaSeleccionada.getImagenRuta(), cabeceraRuta);
            }

            //cargamos la informacion correspondiente a los textos de la parte superior de la ruta con su respectiva fuente
            TextView textoTitulo = (TextView) findViewById(R.id.textoTituloRuta);
            textoTitulo.setTypeface(tf);

            textoTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());

            TextView textoComarca = (TextView) findViewById(R.id.textoZonaRuta);
            textoComarca.setTypeface(tf);

            // Region and time are padded with two spaces on each side for the header labels.
            textoComarca.setText("  " + PrirorixApplication.rutaSeleccionada.getComarca() + "  ");

            TextView textoTiempo = (TextView) findViewById(R.id.textoTiempoRuta);
            textoTiempo.setTypeface(tf);
            textoTiempo.setText("  " + PrirorixApplication.rutaSeleccionada.getTiempo() + "  ");


            // The price area is filled only for routes neither downloaded nor bought. A positive
            // price shows whole units and cents, and each part, like the price image, starts
            // descargar when tapped. Zero or less shows the free label instead.
            if (PrirorixApplication.datosCompletosruta == null && !PrirorixApplication.rutaSeleccionada.isComprada()) {


                if (PrirorixApplication.rutaSeleccionada.getPrecio() > 0) {

                    //cargamos el precio
                    float precio = PrirorixApplication.rutaSeleccionada.getPrecio();
                    int precioentero = (int) precio;
                    TextView textoPrecioEntero = (TextView) findViewById(R.id.textoPrecioEntero);
                    textoPrecioEntero.setTypeface(tf);
                    textoPrecioEntero.setText(String.valueOf(precioentero));

                    // Cents of the price: 4.99 gives 4 and round(499 - 400) = 99, while 3.05 gives
                    // 3 and round(304.99997 - 300) = 5, which is padded to "05" below. Rounding
                    // absorbs the float error in precio * 100.
                    int preciodecimal = Math.round(precio * 100 - (precioentero * Float.valueOf(100)));

                    String precdeci;
                    if (preciodecimal < 10) {
                        precdeci = "0" + String.valueOf(preciodecimal);
                    } else {
                        precdeci = String.valueOf(preciodecimal);
                    }

                    TextView textoPrecioDecimal = (TextView) findViewById(R.id.textoPrecioDecimal);
                    textoPrecioDecimal.setTypeface(tf);
                    textoPrecioDecimal.setText(precdeci);

                    if (textoPrecioEntero != null) {
                        textoPrecioEntero.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                descargar();

                            }
                        });
                    }

                    if (textoPrecioDecimal != null) {
                        textoPrecioDecimal.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                descargar();

                            }
                        });
                    }

                    ImageView imagenPrecio = (ImageView) findViewById(R.id.imagenPrecio);
                    if (imagenPrecio != null) {
                        imagenPrecio.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                descargar();

                            }
                        });
                    }

                } else {

                    LinearLayout imagenGratis = (LinearLayout) findViewById(R.id.etiquetaRutaGratis);
                    imagenGratis.setVisibility(View.VISIBLE);
                }
            }


            // The route facts below are filled only for idiomaSeleccionado "ES" or "EN". Any other
            // code leaves the circular, time, length and difficulty views with whatever the layout
            // holds, although the font is still applied.
            TextView textCircular = (TextView) findViewById(R.id.textoCircularRutaListItem);
            textCircular.setTypeface(tf);

            TextView textTiempo = (TextView) findViewById(R.id.textoTiempoRutaListItem);
            textTiempo.setTypeface(tf);

            ImageView imagenLongitud = (ImageView) findViewById(R.id.imagenLongitudRutaListItem);

            TextView textLongitud = (TextView) findViewById(R.id.textoLongitudRutaListItem);
            textLongitud.setTypeface(tf);

            ImageView dificultadMedia = (ImageView) findViewById(R.id.imagenDificultadRutaListItem);

            TextView textDificultad = (TextView) findViewById(R.id.textoDificultadRutaListItem);
            textDificultad.setTypeface(tf);

            //cargamos los valores de longitud, tiempo y dificultad
            if (PrirorixApplication.idiomaSeleccionado.equals("ES")) {

                if (PrirorixApplication.rutaSeleccionada.isCircular())
                    textCircular.setText("SI");
                else
                    textCircular.setText("NO");

                textTiempo.setText(PrirorixApplication.rutaSeleccionada.getTiempo());
                textLongitud.setText(PrirorixApplication.rutaSeleccionada.getDistancia() + "Km.");

                // Difficulty levels 1 to 5 each pick an icon and a label. A value outside that
                // range leaves both unchanged. The length label is the distance followed by "Km."
                // with no space.
                if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 1) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad1_v);
                    textDificultad.setText("Muy Fácil");
                } else if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 2) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad2_v);
                    textDificultad.setText("Fácil");
                } else if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 3) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad3_v);
                    textDificultad.setText("Media");
                } else if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 4) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad4_v);
                    textDificultad.setText("Alta");
                } else if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 5) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad5_v);
                    textDificultad.setText("Muy Alta");
                }

            } else if (PrirorixApplication.idiomaSeleccionado.equals("EN")) {


                if (PrirorixApplication.rutaSeleccionada.isCircular())
                    textCircular.setText("YES");
                else
                    textCircular.setText("NO");

                textTiempo.setText(PrirorixApplication.rutaSeleccionada.getTiempo());
                textLongitud.setText(PrirorixApplication.rutaSeleccionada.getDistancia() + "Km.");

                if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 1) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad1_v);
                    textDificultad.setText("Very Easy");
                } else if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 2) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad2_v);
                    textDificultad.setText("Easy");
                } else if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 3) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad3_v);
                    textDificultad.setText("Medium");
                } else if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 4) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad4_v);
                    textDificultad.setText("Hight");
                } else if (PrirorixApplication.rutaSeleccionada.getDificultadMedia() == 5) {
                    dificultadMedia.setImageResource(R.drawable.ico_ruta_dificultad5_v);
                    textDificultad.setText("Very Hight");
                }

            }


            //cargamos la descripcion corta
            TextView textoDescripcionCorta = (TextView) findViewById(R.id.textoDescripcionCorta);
            textoDescripcionCorta.setTypeface(tf);

            try {
                // The description is parsed as HTML. If parsing throws, the raw string is shown
                // instead, so the view never stays empty because of bad markup.
                textoDescripcionCorta.setText(Html.fromHtml(PrirorixApplication.rutaSeleccionada.getDescripcion()));
            } catch (Exception e) {
                textoDescripcionCorta.setText(PrirorixApplication.rutaSeleccionada.getDescripcion());
            }

            // Linkify.ALL turns web addresses, e-mail addresses, phone numbers and map addresses
            // in the text into tappable links.
            Linkify.addLinks(textoDescripcionCorta, Linkify.ALL);


            //cargamos la descripcion larga
            TextView textoDescripcionLarga = (TextView) findViewById(R.id.textoDescripcion);
            textoDescripcionLarga.setTypeface(tf);

            try {
                textoDescripcionLarga.setText(Html.fromHtml(PrirorixApplication.rutaSeleccionada.getDescripcionLarga()));
            } catch (Exception e) {
                textoDescripcionLarga.setText(PrirorixApplication.rutaSeleccionada.getDescripcionLarga());
            }

            Linkify.addLinks(textoDescripcionLarga, Linkify.ALL);

            //cargamos la imagen del perfil con su propio equipo
            ImageView perfilRuta = (ImageView) findViewById(R.id.imagenPerfilRuta);

            // Any exception while loading the profile image is ignored, which leaves the view as
            // the layout set it.
            try {
                //***********************************************************************Pagados                       
                if (PrirorixApplication.datosCompletosruta != null) {
                    String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal();
                    ImageLoader.getInstance().displayImage("file://" + path, perfilRuta);
                } else {
                    ImageLoader.getInstance().displayImage(Constantes.BASEURL2 + "/" + PrirorixApplication.rutaSeleccionada.getPerfilLongitudinal(), perfilRuta);
                }
            } catch (Exception e) {


            }

        }
    }//llave oncreate


    //************************Comprar*********************************************	

    private void startBuyProcess() {
        // The helper is set up from scratch. On success the inventory is queried synchronously
        // inside the callback: if the SKU is already owned, the download request is posted
        // directly, otherwise the purchase flow starts. A setup failure shows the toast from
        // errorAlIniciar, while an IabException is only printed and the user sees nothing.
        final String ITEM_SKU = id_ITEM_SKU;
        String clave = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, clave);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    try {
                        if (mHelper.queryInventory(true, null).hasPurchase(ITEM_SKU)) {
                            Toast.makeText(InfoRuta.this, "Ya tienes este elemento!", Toast.LENGTH_SHORT).show();
                            // An item already owned skips payment: the toast tells the user, and
                            // the same DescargarRutaRequestEvent as after a purchase is posted,
                            // with the activity registered first so onDescargarRuta receives the
                            // answer.
                            mProgressHud = ProgressHUD.show(InfoRuta.this, "ACTUALIZANDO!!!", true, false, null);
                            PrirorixApplication.getBus().register(InfoRuta.this);
                            PrirorixApplication.getBus().post(new DescargarRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
                        } else {
                            compraElemento();
                        }
                    } catch (IabException e) {
                        e.printStackTrace();
                    }
                } else {
                    errorAlIniciar();
                }
            }
        });
    }

    protected void errorAlIniciar() {
        Toast.makeText(this, "Error al intentar iniciar la compra", Toast.LENGTH_SHORT).show();
    }

    protected void compraElemento() {
        String ITEM_SKU = id_ITEM_SKU;
        // Request code 10001 comes back through onActivityResult, which hands it to mHelper, and
        // the outcome reaches mPurchaseFinishedListener. The last argument is the developer
        // payload sent along with the purchase.
        mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first. Results it does not claim go to the default
        // handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void consumeItem() {
        // Consumption takes two steps: this inventory query, then consumeAsync inside
        // mReceivedInventoryListener once the query succeeds.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * Answer to DescargarRutaRequestEvent on every path. The spinner closes,
     * DatosCompletosRutaRequestEvent is posted for the same route id and a new spinner appears.
     * Unregistering and registering again right away keeps the activity subscribed for the next
     * answer, onDatosCompletosRuta or onDatosCompletosRutaError.
     */
    @Subscribe
    public void onDescargarRuta(DescargarRutaEvent event) {
        Log.i("Ruta Comprada", "ruta comprada");
        mProgressHud.dismiss();
        PrirorixApplication.getBus().unregister(this);
        PrirorixApplication.getBus().register(this);
        PrirorixApplication.getBus().post(new DatosCompletosRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
        mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dowloading_route_data), true, false, null);
    }

    /**
     * The download request failed. The activity leaves the bus, and the dialog offers either to
     * repeat the same request, registering again with a new spinner, or to close and stop the
     * chain.
     */
    @Subscribe
    public void onDescargaRutaError(DescargarRutaErrorEvent erro) {
        mProgressHud.dismiss();
        PrirorixApplication.getBus().unregister(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.lost_conection_message))
                .setTitle(getString(R.string.lost_conection_title))
                .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mProgressHud = ProgressHUD.show(InfoRuta.this, getResources().getString(R.string.progress_dowloading_cupon), true, false, null);
                        PrirorixApplication.getBus().register(InfoRuta.this);
                        PrirorixApplication.getBus().post(new DescargarRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
                    }
                })
                .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onDestroy() {
        // The billing helper is disposed of and the activity is passed to
        // PrirorixApplication.dejarBus, since several flows leave it registered while a request is
        // pending.
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        PrirorixApplication.dejarBus(this);
    }


    //************************Fin compra***************************************

    @Subscribe
    public void onCanjeCupon(CanjearCuponEvent event) {
        // Coupon answer. A true canje goes straight to DatosCompletosRutaRequestEvent, skipping
        // DescargarRutaRequestEvent, and needs internet at that moment; without it
        // mensajeSinConexion is shown and the chain stops. A false canje shows the error text
        // inside the coupon dialog stored in the dialog field.
        Log.i("canjear cupon", "canje de cupon consultado");
        Boolean canje = event.canje;
        PrirorixApplication.getBus().unregister(this);
        mProgressHud.dismiss();
        if (canje) {
            //comprobamos si hay conexion a internet
            if (Conexion.hasInternet(InfoRuta.this) == true) {
                PrirorixApplication.getBus().register(this);
                PrirorixApplication.getBus().post(new DatosCompletosRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
                mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dowloading_route_data), true, false, null);

            } else {
                mensajeSinConexion();
            }

        } else {
            TextView fallo = (TextView) dialog.findViewById(R.id.textCodigoPError);
            fallo.setVisibility(TextView.VISIBLE);
        }

    }

    @Subscribe
    public void onCanjeCuponError(CanjearCuponErrorEvent event) {

        // A failed coupon request shows the same error text as a rejected code, inside the coupon
        // dialog, and leaves the user free to try again.
        Log.i("canjear cupon", "error");
        PrirorixApplication.getBus().unregister(this);
        mProgressHud.dismiss();
        TextView fallo = (TextView) dialog.findViewById(R.id.textCodigoPError);
        fallo.setVisibility(TextView.VISIBLE);
    }

    @Subscribe
    public void onDatosCompletosRuta(DatosCompletosRutaEvent event) {

        // The full route data go into PrirorixApplication.datosCompletosruta before
        // descargarArchivos runs, because that method builds its file list from them. While the
        // field stays set, a new instance of this screen treats the route as downloaded, and the
        // cancel button of onCompleteError clears it again.
        Log.i("datos completos ruta", "obtenidos los datos completos de la ruta");
        PrirorixApplication.datosCompletosruta = event.datosCompletosRuta;
        PrirorixApplication.getBus().unregister(this);
        mProgressHud.dismiss();
        descargarArchivos();
    }

    @Subscribe
    public void onDatosCompletosRutaError(DatosCompletosRutaErrorEvent erro) {
        // Same retry dialog as onDescargaRutaError, but it repeats DatosCompletosRutaRequestEvent
        // and shows the route-data spinner.
        mProgressHud.dismiss();
        PrirorixApplication.getBus().unregister(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.lost_conection_message))
                .setTitle(getString(R.string.lost_conection_title))
                .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PrirorixApplication.getBus().register(InfoRuta.this);
                        PrirorixApplication.getBus().post(new DatosCompletosRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
                        mProgressHud = ProgressHUD.show(InfoRuta.this, getResources().getString(R.string.progress_dowloading_route_data), true, false, null);
                    }
                })
                .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Subscribe
    public void onRutaActualizada(RutaActualizadaEvent event) {
        // Last link of the chain. The selected route is replaced by the route object from the
        // downloaded data, the visited points restart as an empty list, the sponsor dialog is
        // enabled again, and a new InfoRuta starts, whose onCreate picks the downloaded layout and
        // menu.
        Log.i("rutas", "datos de ruta actualizados");
        PrirorixApplication.getBus().unregister(this);
        mProgressHud.dismiss();
        PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
        PrirorixApplication.puntosVisitados = new ArrayList<>();
        PrirorixApplication.activarPatrocinador = true;
        Intent intent = new Intent(this, InfoRuta.class);
        startActivity(intent);
    }

    @Subscribe
    public void onRutaActualizadaError(RutaActualizadaErrorEvent erro) {
        // Retry dialog for RutaActualizadaRequestEvent. Choosing to retry shows the route-details
        // spinner again before posting.
        mProgressHud.dismiss();
        PrirorixApplication.getBus().unregister(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.lost_conection_message))
                .setTitle(getString(R.string.lost_conection_title))
                .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mProgressHud = ProgressHUD.show(InfoRuta.this, getResources().getString(R.string.progress_dialog_route_details), true, false, null);
                        PrirorixApplication.getBus().register(InfoRuta.this);
                        PrirorixApplication.getBus().post(new RutaActualizadaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
                    }
                })
                .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void descargarArchivos() {
        // The "archivos" folder under the app files directory is created if it is missing. The
        // file list itself holds relative paths taken from the route data.
        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        File archivos = new File(path, "archivos");
        if (!archivos.isDirectory())
            archivos.mkdirs();

        //comprobamos si descargamos la ruta de montaña o coche, en funcion de eso añadimos en la lista mas urls

        ArrayList<String> lista = new ArrayList<String>();
        // The list order is: route file, map file (SENDERISMO only), header image, profile,
        // sponsor logo when a sponsor with a non-null url exists, route photos, then each point's
        // photos. A hiking route with a sponsor, 3 route photos and points with 2 and 1 photos
        // gives 1 + 1 + 1 + 1 + 1 + 3 + 3 = 11 entries. eliminarArchivos rebuilds the same list to
        // delete them.
        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());

        if (PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal())
            lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());


        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
        if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador() != null) {
            //AQUI TAMPOCO PODEMOS LLAMAR A IMAGENES VACIAS
            if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl() != null) {
                lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
            }
        }
        for (int i = 0; i < PrirorixApplication.datosCompletosruta.getFotos().size(); i++)
            lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());
        for (int i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos().size(); i++) {
            for (int j = 0; j < PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++)
                lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getUrlImagen());
        }
        String[] listaArchivos = new String[lista.size()];
        listaArchivos = lista.toArray(listaArchivos);
        // The dialog cannot be cancelled, so the user cannot dismiss it while the download runs.
        // It is handed to DownloadTask together with the listener that receives onComplete or
        // onCompleteError.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.progress_dowloading_route_data));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        DownloadTask downloadTask = new DownloadTask(this, mProgressDialog);
        downloadTask.setListener(this);
        downloadTask.execute(listaArchivos);
    }

    @Override
    public void onCompleteError() {
        // Any exception from dismissing the progress dialog is ignored so that the retry dialog
        // still appears.
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.lost_conection_download_message))
                .setTitle(getString(R.string.lost_conection_title))
                .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A retry runs descargarArchivos again with the whole list built afresh
                        // from datosCompletosruta, not only the files that failed.
                        descargarArchivos();
                    }
                })
                .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // the route's files are not all here: it stays not downloaded
                        PrirorixApplication.datosCompletosruta = null;
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onComplete() {
        // Order matters here: guardarDatos stores the downloaded route first,
        // obtenerDatos.obtenerDatosCompletosRuta is then called for the same route id, and only
        // afterwards is RutaActualizadaRequestEvent posted. recargarMapa is set so that other
        // screens can see the stored routes have changed.
        guardarDatos();
        obtenerDatos.obtenerDatosCompletosRuta(this, PrirorixApplication.rutaSeleccionada.getIdRuta());

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {

            }
        }

        PrirorixApplication.recargarMapa = true;
        // the screen waits for the answer, which onRutaActualizada and its error handler close
        mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dialog_route_details), true, false, null);
        PrirorixApplication.getBus().register(this);
        PrirorixApplication.getBus().post(new RutaActualizadaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));

    }

    private void guardarDatos() {
        // Each entity is written with idExists and then either create or update, so downloading
        // the same route again overwrites its rows instead of duplicating them. The order is
        // route, sponsor, route photos, then each point followed by its photos. The first
        // SQLException stops all remaining writes and is only logged, and releaseHelper afterwards
        // balances getHelper.
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            Dao<Ruta, Integer> rutaDao = helper.getDao(Ruta.class);
            if (!rutaDao.idExists(PrirorixApplication.datosCompletosruta.getRuta().getIdRuta())) {
                rutaDao.create(PrirorixApplication.datosCompletosruta.getRuta());
                Log.i("base datos", "nueva ruta creada en base de datos");
            } else {
                rutaDao.update(PrirorixApplication.datosCompletosruta.getRuta());

            }
            if ((PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador() != null)) {
                Dao<Patrocinador, Integer> patrocinadorDao = helper.getDao(Patrocinador.class);
                if (!patrocinadorDao.idExists(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getIdPatrocinador())) {
                    patrocinadorDao.create(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador());
                    Log.i("base datos", "nuevo patrocinador guardado en base de datos");
                } else {
                    patrocinadorDao.update(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador());
                }
            }

            for (int i = 0; i < PrirorixApplication.datosCompletosruta.getFotos().size(); i++) {
                Dao<ImagenRuta, Integer> fotoRutaDao = helper.getDao(ImagenRuta.class);
                if (!fotoRutaDao.idExists(PrirorixApplication.datosCompletosruta.getFotos().get(i).getIdFoto())) {
                    fotoRutaDao.create(PrirorixApplication.datosCompletosruta.getFotos().get(i));
                    Log.i("base datos", "nueva foto de la ruta creada en base de datos");
                } else {
                    fotoRutaDao.update(PrirorixApplication.datosCompletosruta.getFotos().get(i));
                }
            }
            for (int i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos().size(); i++) {
                Dao<Punto, Integer> puntoDao = helper.getDao(Punto.class);
                // Each item in getPuntos wraps the stored Punto, reached through getPunto. Its
                // photos come from getListaFotosPuntos and are stored right after the point
                // itself.
                if (!puntoDao.idExists(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto().getId())) {
                    puntoDao.create(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto());
                    Log.i("base datos", "nuevo punto creado en base de datos");
                } else {
                    puntoDao.update(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto());
                }
                for (int j = 0; j < PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++) {
                    Dao<ImagenPunto, Integer> fotoPuntoDao = helper.getDao(ImagenPunto.class);
                    if (!fotoPuntoDao.idExists(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getIdFoto())) {
                        fotoPuntoDao.create(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j));
                        Log.i("base datos", "nueva foto de punto añadida a la base de datos");
                    } else {
                        fotoPuntoDao.update(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j));
                    }
                }
            }
            Log.i("base datos", "ruta añadida correctamente a mis rutas");
        } catch (SQLException e) {
            Log.i("base datos", "error al tratar de añadir ruta a mis rutas" + e.getMessage());
        }
        OpenHelperManager.releaseHelper();

    }

    public void mensajeSinConexion() {
        // Plain information dialog used by every entry that needs connectivity. Its OK button only
        // cancels it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.conection_message))
                .setTitle(getString(R.string.conection_title))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    public void descargar() {

        // A route not bought and with a non-zero price goes to the payment dialog. A bought route,
        // or one priced at zero, goes to the free download dialog: a bought route at 2.99 takes
        // descargarGratis and shows the already-bought title.
        if (!PrirorixApplication.rutaSeleccionada.isComprada() && PrirorixApplication.rutaSeleccionada.getPrecio() != 0) {
            descargarPagando();
        } else {
            descargarGratis();
        }
    }

    //***********************GRATUITA***************************

    public void descargarGratis() {

        // Download dialog for routes that need no payment. Option 1 posts
        // DescargarRutaRequestEvent and closes, and option 2 only closes. The title tells a bought
        // route apart from a free one.
        final Dialog dialog = new Dialog(this, R.style.Detalles);
        dialog.setTitle("");
        dialog.setContentView(R.layout.ventana_opciones);

        TextView textoTitulo = (TextView) dialog.findViewById(R.id.textoVentanaOpciones);

        if (PrirorixApplication.rutaSeleccionada.isComprada()) {
            textoTitulo.setText(getResources().getString(R.string.dialog_rutaYaComprada));
        } else {
            textoTitulo.setText(getResources().getString(R.string.dialog_rutaGratuita));
        }

        TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
        textoOpcion1.setTypeface(tf);
        textoOpcion1.setText(getResources().getString(R.string.dialog_download));
        ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
        if (ImgOpcion1 != null) {
            ImgOpcion1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The spinner and the bus registration come before the post, so the answer
                    // handlers can dismiss the spinner and unregister the activity.
                    mProgressHud = ProgressHUD.show(InfoRuta.this, getResources().getString(R.string.progress_dowloading_cupon), true, false, null);
                    PrirorixApplication.getBus().register(InfoRuta.this);
                    PrirorixApplication.getBus().post(new DescargarRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
                    dialog.dismiss();

                }
            });
        }

        TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
        textoOpcion2.setTypeface(tf);
        textoOpcion2.setText(getResources().getString(R.string.dialog_cancel));
        ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
        if (ImgOpcion2 != null) {
            ImgOpcion2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
        }

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        //dimensionar ventana							
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // No dimming behind the dialog, and the window takes the full display width as reported by
        // the default display.
        lp.dimAmount = 0.0f;

        //obtenemos la resolucion de la pantalla del dispositivo

        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();

        dialog.getWindow().setAttributes(lp);

        // These menu views exist only when the sliding menu was built, hence the guard. On dismiss
        // the download entry returns to its normal colour and icon, and the description entry
        // takes the highlight back.
        if (slidingMenu != null) dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

                TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
                textoMenuDescarga.setTextColor(Color.parseColor("#a4c2c2"));
                ImageView imagen = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
                imagen.setImageResource(R.drawable.menu_top);

                //logica para las diferentes opciones del munu				
                TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
                textoMenuDescripcion.setTextColor(Color.parseColor("#ffffff"));
                ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
                imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto_sel);
            }
        });

        // While the dialog is open the download entry is highlighted and the description entry
        // dimmed. The dismiss listener above reverses this.
        if (slidingMenu != null) {
        //logica para las diferentes opciones del munu				
        TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
        textoMenuDescarga.setTextColor(Color.parseColor("#ffffff"));
        ImageView imagen = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
        imagen.setImageResource(R.drawable.menu_top_sel);

        //logica para las diferentes opciones del munu				
        TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
        textoMenuDescripcion.setTextColor(Color.parseColor("#a4c2c2"));
        ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
        imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto);
        }

        dialog.show();

    }

    //***********************PAGADA***************************

    public void descargarPagando() {

        // Payment dialog. Option 1 closes it and starts startBuyProcess. Option 2 turns this same
        // dialog into the coupon form through descargarCodigo, so it stays on screen.
        final Dialog dialog = new Dialog(this, R.style.Detalles);
        dialog.setTitle("");
        dialog.setContentView(R.layout.ventana_opciones);

        TextView textoTitulo = (TextView) dialog.findViewById(R.id.textoVentanaOpciones);

        textoTitulo.setText(getResources().getString(R.string.dialog_rutaMetodoPago));


        TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
        textoOpcion1.setTypeface(tf);
        textoOpcion1.setText(getResources().getString(R.string.dialog_rutaComprar));
        ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
        if (ImgOpcion1 != null) {
            ImgOpcion1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startBuyProcess();

                }
            });
        }

        TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
        textoOpcion2.setTypeface(tf);
        textoOpcion2.setText(getResources().getString(R.string.dialog_rutaCodigoPromocional));
        ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
        if (ImgOpcion2 != null) {
            ImgOpcion2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    descargarCodigo(dialog);

                }
            });
        }

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        //dimensionar ventana							
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;

        //obtenemos la resolucion de la pantalla del dispositivo

        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();

        dialog.getWindow().setAttributes(lp);

        // Same menu highlight handling as in descargarGratis: the download entry is highlighted
        // while the dialog is open and restored when it is dismissed.
        if (slidingMenu != null) dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
                textoMenuDescarga.setTextColor(Color.parseColor("#a4c2c2"));
                ImageView imagen = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
                imagen.setImageResource(R.drawable.menu_top);

                //logica para las diferentes opciones del munu				
                TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
                textoMenuDescripcion.setTextColor(Color.parseColor("#ffffff"));
                ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
                imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto_sel);
            }
        });

        if (slidingMenu != null) {
        //logica para las diferentes opciones del munu				
        TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
        textoMenuDescarga.setTextColor(Color.parseColor("#ffffff"));
        ImageView imagen = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
        imagen.setImageResource(R.drawable.menu_top_sel);

        //logica para las diferentes opciones del munu				
        TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
        textoMenuDescripcion.setTextColor(Color.parseColor("#a4c2c2"));
        ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
        imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto);
        }

        dialog.show();
    }

    public void descargarCodigo(final Dialog dialog) {
        //guardamos la ventana para mostrar el error del cupon en los eventos de canje
        this.dialog = dialog;
        // The dialog from descargarPagando is reused and its content replaced by the coupon form.
        // The reference stored in the field above is what the coupon handlers use to show the
        // error text.
        dialog.setContentView(R.layout.compra);

        EditText codigo = (EditText) dialog.findViewById(R.id.textCodigoP);
        codigo.setTypeface(tf);
        ImageView ImgCodigoP = (ImageView) dialog.findViewById(R.id.imagenRutaDescargar);
        if (ImgCodigoP != null) {
            ImgCodigoP.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Each tap first hides the error. An empty code shows it again without sending
                    // any request, and without connectivity only the no-connection dialog appears.
                    TextView fallo = (TextView) dialog.findViewById(R.id.textCodigoPError);
                    fallo.setVisibility(TextView.GONE);
                    EditText codigo = (EditText) dialog.findViewById(R.id.textCodigoP);
                    if (codigo != null) {
                        //comproabamos el estado de la conexion
                        if (Conexion.hasInternet(InfoRuta.this) == true) {
                            if (codigo.getText().toString().equals("")) {
                                fallo.setVisibility(TextView.VISIBLE);
                            } else {
                                // The coupon request carries the route id, the typed code and
                                // android_id. Registering first lets onCanjeCupon or
                                // onCanjeCuponError receive the answer, and both of them
                                // unregister the activity.
                                PrirorixApplication.getBus().register(InfoRuta.this);
                                mProgressHud = ProgressHUD.show(InfoRuta.this, getResources().getString(R.string.progress_dowloading_cupon), true, false, null);
                                PrirorixApplication.getBus().post(new CanjearCuponRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), codigo.getText().toString(), PrirorixApplication.android_id));
                            }
                        } else {
                            mensajeSinConexion();
                        }

                    }

                }
            });
        }

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        //dimensionar ventana							
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;

        //obtenemos la resolucion de la pantalla del dispositivo

        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();

        dialog.getWindow().setAttributes(lp);

        // Setting the dismiss listener again replaces the one descargarPagando attached to this
        // same dialog, so the highlight is restored once.
        if (slidingMenu != null) dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
                textoMenuDescarga.setTextColor(Color.parseColor("#a4c2c2"));
                ImageView imagen = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
                imagen.setImageResource(R.drawable.menu_top);

                //logica para las diferentes opciones del munu				
                TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
                textoMenuDescripcion.setTextColor(Color.parseColor("#ffffff"));
                ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
                imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto_sel);
            }
        });

        if (slidingMenu != null) {
        //logica para las diferentes opciones del munu				
        TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
        textoMenuDescarga.setTextColor(Color.parseColor("#ffffff"));
        ImageView imagen = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
        imagen.setImageResource(R.drawable.menu_top_sel);

        //logica para las diferentes opciones del munu				
        TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
        textoMenuDescripcion.setTextColor(Color.parseColor("#a4c2c2"));
        ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
        imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto);
        }

        dialog.show();
    }

    //BORRAR ARCHIVOS LOCALES------------------------------------------------------------------

    private TextView textoBorrar;

    public void mensajeEliminarArchivos() {

        // Confirmation dialog for deleting the downloaded route. Option 1 runs eliminarArchivos
        // and closes, and option 2 only closes.
        final Dialog dialog = new Dialog(this, R.style.Detalles);
        dialog.setTitle("");
        dialog.setContentView(R.layout.ventana_opciones);

        TextView textoTitulo = (TextView) dialog.findViewById(R.id.textoVentanaOpciones);
        textoTitulo.setText(getResources().getString(R.string.dialog_rutaEliminarTexto));

        TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
        textoOpcion1.setTypeface(tf);
        textoOpcion1.setText(getResources().getString(R.string.dialog_delete));
        ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
        if (ImgOpcion1 != null) {
            ImgOpcion1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //borrar ruta
                    eliminarArchivos();

                    dialog.dismiss();

                }
            });
        }

        TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
        textoOpcion2.setTypeface(tf);
        textoOpcion2.setText(getResources().getString(R.string.dialog_cancel));
        ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
        if (ImgOpcion2 != null) {
            ImgOpcion2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
        }

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        //dimensionar ventana							
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;

        //obtenemos la resolucion de la pantalla del dispositivo

        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();

        dialog.getWindow().setAttributes(lp);

        // Dismissal restores the delete entry's colour and icon, which its click listener in
        // onCreate had highlighted. The listener runs whether the user deleted or cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                //logica para las diferentes opciones del munu				
                textoBorrar.setTextColor(Color.parseColor("#a4c2c2"));
                ImageView boton = (ImageView) findViewById(R.id.imagenBorrar);
                boton.setImageResource(R.drawable.submenu_eliminar);
            }
        });

        dialog.show();

    }

    public void eliminarArchivos() {
        // This only acts while downloaded data exist. Each listed file that is present is deleted,
        // BorrarDatosRuta removes the stored rows for the route id, and the route object from
        // those data becomes rutaSeleccionada while datosCompletosruta is cleared, so the route
        // counts as not downloaded again.
        if (PrirorixApplication.datosCompletosruta != null) {
            String path = getApplicationContext().getFilesDir().getAbsolutePath();
            File archivos = new File(path, "archivos");
            if (archivos.isDirectory()) {
                //comprobamos si descargamos la ruta de montaña o coche, en funcion de eso añadimos en la lista mas urls
                ArrayList<String> lista = new ArrayList<String>();
                lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());

                if (PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal())
                    lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());


                lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
                lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
                if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador() != null) {
                    //AQUI TAMBIEN PODRIA DAR FALLO SI NO EXISTE ARCHIVO DE IMAGEN DE PATROCIANDOR
                    if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl() != null) {
                        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
                    }
                }
                for (int i = 0; i < PrirorixApplication.datosCompletosruta.getFotos().size(); i++)
                    lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());
                for (int i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos().size(); i++) {
                    for (int j = 0; j < PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++)
                        lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getUrlImagen());
                }

                for (String url : lista) {
                    // The same path is used here as when the images were loaded. Entries that are
                    // not regular files are skipped, and the result of delete is not checked.
                    File archivo = new File(path + "/" + url);
                    if (archivo.isFile())
                        archivo.delete();
                }
            }
            obtenerDatos.BorrarDatosRuta(this, PrirorixApplication.datosCompletosruta.getRuta().getIdRuta());
            PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
            PrirorixApplication.datosCompletosruta = null;
        }

        PrirorixApplication.recargarMapa = true;

        //comprobamos si hay conexion a internet
        if (Conexion.hasInternet(InfoRuta.this) == true) {
            Intent intent = new Intent(this, InfoRuta.class);
            startActivity(intent);
        } else {
            this.finish();
        }

    }

    @Override
    public void onBackPressed() {

        // With padreServicio the back key works as usual. In menu mode it only toggles the sliding
        // menu and never leaves the screen; the menu's back button is what finishes the activity.
        if (padreServicio.equals(true)) {
            super.onBackPressed();
        } else {
            slidingMenu.toggle();
        }
    }


}
