/*
 * Shows a route's photo carousel and drives everything needed to get that route onto the device: a
 * side menu, the header image, a price or free tag, and the paid, coupon or free download paths.
 * Route state lives in static fields of PrirorixApplication, mainly rutaSeleccionada and
 * datosCompletosruta. When datosCompletosruta is non-null, every choice switches to the downloaded
 * variant, which reads local files. Server work goes over the application bus: a flow registers
 * this activity and posts a request event, and the matching @Subscribe handler unregisters,
 * dismisses the progress HUD, and either continues or offers a retry. A purchase or accepted
 * coupon leads through DescargarRuta, DatosCompletosRuta, a DownloadTask for every file, saving to
 * the ORMLite database and finally opening InfoRuta.
 */
package com.prirorix.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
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
import com.prirorix.mobile.events.FotosRutaEvent;
import com.prirorix.mobile.events.FotosRutaRequestErrorEvent;
import com.prirorix.mobile.events.FotosRutaRequestEvent;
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
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FotosRuta extends SherlockFragmentActivity implements DownloadTask.Callback {
    /**
     * pager is the carousel on the page. pagerPantallaCompleta is the one inside the full-screen
     * dialog; while that dialog is open, page changes there are copied onto pager.
     */
    ViewPager pager, pagerPantallaCompleta;
    /**
     * Either a MyPagerAdapter (remote images) or a MyPagerAdapter2 (local files), chosen by
     * whether the route's full data is already on the device.
     */
    PagerAdapter adapter, adapterPantallaCompleta;
    SlidingMenu slidingMenu;
    Button botonAtras;
    /**
     * Wrappers that hold the two pagers; the carousel pager is reached through getViewPager()
     * rather than by its own id.
     */
    PagerContainer mContainer, mContainerPantallaCompleta;
    /**
     * One HUD reference is shared by every bus request, so each request shows a new HUD here and
     * its result or error handler dismisses it.
     */
    ProgressHUD mProgressHud;
    private static final String TAG = "com.prirorix.mobile";
    /**
     * Photos both adapters page through: filled from datosCompletosruta in onCreate when the route
     * is downloaded, otherwise by onFotosRuta from the server reply.
     */
    List<ImagenRuta> listaImagenes;
    /**
     * Set only when the downloaded-route menu is built; the delete dialog's dismiss listener uses
     * it to undo the highlight it gets on tap.
     */
    private static TextView textoBorrar;
    /**
     * Progress dialog handed to DownloadTask while the route files download; onComplete and
     * onCompleteError close it.
     */
    ProgressDialog mProgressDialog;
    /**
     * The coupon dialog last opened by descargarCodigo, so that onCanjeCupon and onCanjeCuponError
     * can show its error text.
     */
    Dialog dialog;
    Typeface tf;
    /**
     * Built anew on each buy attempt in startBuyProcess and disposed in onDestroy; the purchase,
     * inventory and consume listeners below all go through it.
     */
    IabHelper mHelper;
    /**
     * Store SKU for the selected route; set in onCreate only when the route is neither downloaded
     * nor bought.
     */
    String id_ITEM_SKU = null;
    /**
     * True while a full-screen photo dialog is open. Tap handlers check it so only one such dialog
     * opens, and the adapters read it to build the full-screen pages without the enlarge overlay
     * or a tap listener.
     */
    private boolean pantallaCompleta = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout choice: fotos_ruta, the one with the price block, is used only when the route is
        // neither downloaded nor bought and its price is above zero. Every other case, including a
        // missing rutaSeleccionada, uses fotos_ruta_sin_precio.
        if (PrirorixApplication.datosCompletosruta!=null)
        	setContentView(R.layout.fotos_ruta_sin_precio);
        else
        	if (PrirorixApplication.rutaSeleccionada!=null && PrirorixApplication.rutaSeleccionada.isComprada()==true)
        		setContentView(R.layout.fotos_ruta_sin_precio);
        	else
        	{
        		if (PrirorixApplication.rutaSeleccionada!=null && PrirorixApplication.rutaSeleccionada.getPrecio()>0)
        		{
        			setContentView(R.layout.fotos_ruta);
        			
        		}
        		else
        			setContentView(R.layout.fotos_ruta_sin_precio);
        		if (PrirorixApplication.rutaSeleccionada!=null)
        		{
        			// For example, route id 12 gives the SKU com.compra.ruta_id_12. The same
        			// string is used to check ownership, buy, match the purchase and consume it.
        			id_ITEM_SKU = "com.compra.ruta_id_"+PrirorixApplication.rutaSeleccionada.getIdRuta();
        		}
        	}
        // Without either route static, or without a selected language, there is nothing to show.
        // finish() does not return early, so the rest of the setup sits in the else block to keep
        // it from running.
        if ((PrirorixApplication.datosCompletosruta==null && PrirorixApplication.rutaSeleccionada==null) || PrirorixApplication.idiomaSeleccionado==null)
         finish();
        else
        {
        final String fontPath = "fonts/Ubuntu-M.ttf";
        // One typeface loaded from assets is reused for every text view and dialog option in this
        // activity.
        tf = Typeface.createFromAsset(getAssets(), fontPath);
        // Any activity recorded as level 3 or level 2 is handed to the application's Matar methods
        // first, and then this activity is recorded as the level-2 one.
        if (PrirorixApplication.ActividadPadreNivel3 != null)
		    	  PrirorixApplication.MatarActividadPadreNivel3();
		      if (PrirorixApplication.ActividadPadreNivel2 != null)
		    	  PrirorixApplication.MatarActividadPadreNivel2();
		      PrirorixApplication.setActividadPadreNivel2(this);
        ImageView abrirMenu = (ImageView) findViewById(R.id.abrir_menu);
		if (abrirMenu != null)
            abrirMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The menu button opens and closes the side menu by toggle, because touch
                    // sliding stays disabled while the menu is closed.
                    slidingMenu.toggle();
                }
            });
		float AnchoDP = 0;
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    // Menu offset is about one 6.5th of the screen width. For example, widthPixels 1080 and
	    // density 3.0 give density/160 = 0.01875, 1080/0.01875 = 57600, AnchoDP = 57600/6.5 ≈
	    // 8861.5. Then Anchopx = round(0.01875 × 8861.5) = 166, which is about 1080/6.5.
	    AnchoDP = (float) (Math.round(getResources().getDisplayMetrics().widthPixels/(displayMetrics.density / 160))/6.5);
	    int Anchopx = Math.round((displayMetrics.density / 160) * AnchoDP);
        // A downloaded route gets the menu with follow-route, points, nearby services and delete
        // entries. A route not yet downloaded gets map, nearby services and download entries
        // instead.
        if (PrirorixApplication.datosCompletosruta!=null)
        {
        	slidingMenu = new SlidingMenu(this);
        	slidingMenu.setMenu(R.layout.menu_opciones_ruta_comprada);
      		slidingMenu.setMode(SlidingMenu.LEFT);
      		// With the 166-pixel example above, the shadow is 166/3 = 55 pixels wide and the main
      		// view stays 166 pixels visible when the menu is open.
      		slidingMenu.setShadowWidth(Anchopx/3);
      		slidingMenu.setShadowDrawable(R.drawable.shadow);
      		slidingMenu.setBehindOffset(Anchopx);
      		slidingMenu.setFadeDegree(0.35f);
      		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
      		// Touch sliding starts disabled so swipes on the carousel are not taken by the menu.
      		// The open listener enables it so the menu can be swiped shut, and the close listener
      		// disables it again.
      		slidingMenu.setSlidingEnabled(false);
      		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
      		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            public void onOpen() {
            	slidingMenu.setSlidingEnabled(true);
            }
        	});
        	slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            public void onClose() {
            	slidingMenu.setSlidingEnabled(false);
            }
        	});
	        // Marks the photos entry as the current screen: white text and the selected bullet
	        // image.
	        TextView textoMenuFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
	        textoMenuFotos.setTypeface(tf);
	        textoMenuFotos.setTextColor(Color.parseColor("#ffffff"));
	        ImageView imagenMenuFotos = (ImageView) findViewById(R.id.imagenIzquierdaFotos);
	        imagenMenuFotos.setImageResource(R.drawable.submenu_punto_sel);
	        TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuRutaTitulo);
	        textoMenuTitulo.setTypeface(tf);
	        // Menu title is the selected route's title in upper case; this reads rutaSeleccionada
	        // even in the downloaded branch.
	        textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());
	        botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
	        botonAtras.setTypeface(tf);
	        if (botonAtras != null)
	            botonAtras.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    // Back button in the menu is the way out of this activity, because
	                    // onBackPressed only toggles the menu.
	                    finish();
	                }
	            });
	        TextView textoMenu = (TextView) findViewById(R.id.menuText);
	        textoMenu.setTypeface(tf);
	        TextView textoDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
	        textoDescripcion.setTypeface(tf);
	        if (textoDescripcion!=null)
	        	textoDescripcion.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	Intent intent = new Intent(FotosRuta.this, InfoRuta.class);
	                	startActivity(intent);
	                }
	            });
	        TextView textoFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
	        textoFotos.setTypeface(tf);
	        if (textoFotos!=null)
	        	textoFotos.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    // Tapping the photos entry, the current screen, only closes the menu.
	                    slidingMenu.toggle();
	                }
	            });	
	        TextView textoRuta = (TextView) findViewById(R.id.textoMenuRuta);
	        textoRuta.setTypeface(tf);
	        if (textoRuta!=null)
	        	textoRuta.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Route type is compared with enum ordinals: SENDERISMO opens
	                	// SeguirRutaSenderismo, COCHE opens SeguirRuta, and any other value does
	                	// nothing.
	                	if (PrirorixApplication.rutaSeleccionada.getTipoRuta()==Ruta.TipoRuta.SENDERISMO.ordinal())
	                	{
	                		Intent intent = new Intent(FotosRuta.this, SeguirRutaSenderismo.class);
	                		startActivity(intent);
	                	}
	                	else if (PrirorixApplication.rutaSeleccionada.getTipoRuta()==Ruta.TipoRuta.COCHE.ordinal())
	                	{
	                		Intent intent = new Intent(FotosRuta.this, SeguirRuta.class);
	                		startActivity(intent);
	                	}
	                }
	            });
	        TextView textoPuntos = (TextView) findViewById(R.id.textoMenuRutaPuntos);
	        textoPuntos.setTypeface(tf);
	        if (textoPuntos!=null)
	        	textoPuntos.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	Intent intent = new Intent(FotosRuta.this, ListaPuntos.class);
              		    startActivity(intent);
	                }
	            });
	        TextView textoServiciosCercanos = (TextView) findViewById(R.id.textoMenuRutaServiciosCercanos);
	        textoServiciosCercanos.setTypeface(tf);
	        if (textoServiciosCercanos!=null)
	        	textoServiciosCercanos.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Nearby services are fetched online, so the screen opens only with a
	                	// connection; otherwise the no-connection alert is shown.
	                	if (Conexion.hasInternet(FotosRuta.this))
	                	{
	                		Intent intent = new Intent(FotosRuta.this, MapaServiciosCercanos.class);
	                		startActivity(intent);
	                	}
	                	else
	                		mensajeSinConexion();
	                }
	            });
	        textoBorrar = (TextView) findViewById(R.id.textoMenuRutaBorrar);
	        textoBorrar.setTypeface(tf);
	        if (textoBorrar!=null)
	        	textoBorrar.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Highlights the delete entry before the confirmation dialog opens; the
	                	// dialog's dismiss listener restores the normal look.
	                	textoBorrar.setTextColor(Color.parseColor("#ffffff"));
	                  	ImageView imagenBorrar = (ImageView) findViewById(R.id.imagenBorrar);
	                  	imagenBorrar.setImageResource(R.drawable.submenu_eliminar_sel);
	                  	mensajeEliminarArchivos();
	                }
	            });
        }
        else
        {
        	// Same SlidingMenu settings as the downloaded branch; only the menu layout and its
        	// entries differ.
        	slidingMenu = new SlidingMenu(this);
        	slidingMenu.setMenu(R.layout.menu_opciones_ruta);
      		slidingMenu.setMode(SlidingMenu.LEFT);
      		slidingMenu.setShadowWidth(Anchopx/3);
      		slidingMenu.setShadowDrawable(R.drawable.shadow);
      		slidingMenu.setBehindOffset(Anchopx);
      		slidingMenu.setFadeDegree(0.35f);
      		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
      		slidingMenu.setSlidingEnabled(false);
      		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
      		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            public void onOpen() {
            	slidingMenu.setSlidingEnabled(true);
            }
        	});
        	slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            public void onClose() {
            	slidingMenu.setSlidingEnabled(false);
            }
        	});
	        TextView textoMenuFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
	        textoMenuFotos.setTypeface(tf);
	        textoMenuFotos.setTextColor(Color.parseColor("#ffffff"));
	        ImageView imagenMenuFotos = (ImageView) findViewById(R.id.imagenIzquierdaFotos);
	        imagenMenuFotos.setImageResource(R.drawable.submenu_punto_sel);
	        TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuRutaTitulo);
	        textoMenuTitulo.setTypeface(tf);
	        textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());
	        botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
	        botonAtras.setTypeface(tf);
	        if (botonAtras != null)
	            botonAtras.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    finish();
	                }
	            });
	        TextView textoMenu = (TextView) findViewById(R.id.menuText);
	        textoMenu.setTypeface(tf);
	        TextView textoDescripcion = (TextView) findViewById(R.id.textoMenuRutaDescripcion);
	        textoDescripcion.setTypeface(tf);
	        if (textoDescripcion!=null)
	        	textoDescripcion.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	Intent intent = new Intent(FotosRuta.this, InfoRuta.class);
	                	startActivity(intent);
	                }
	            });
	        TextView textoFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
	        textoFotos.setTypeface(tf);
	        if (textoFotos!=null)
	        	textoFotos.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    slidingMenu.toggle();
	                }
	            });	           
	        TextView textoMapa = (TextView) findViewById(R.id.textoMenuRutaMapa);
	        textoMapa.setTypeface(tf);
	        if (textoMapa!=null)
	        	textoMapa.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Map of a route not yet downloaded needs a connection; without one the
	                	// no-connection alert is shown instead.
	                	if (Conexion.hasInternet(FotosRuta.this))
	                	{
	                		Intent intent = new Intent(FotosRuta.this, MapaRuta.class);
	                		startActivity(intent);
	                	}
	                	else
	                		mensajeSinConexion();
	                }
	            });
	        TextView textoServiciosCercanos = (TextView) findViewById(R.id.textoMenuRutaServiciosCercanos);
	        textoServiciosCercanos.setTypeface(tf);
	        if (textoServiciosCercanos!=null)
	        	textoServiciosCercanos.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	if (Conexion.hasInternet(FotosRuta.this))
	                	{
	                		// For a route not yet downloaded, nearby services open as
	                		// ListaServiciosCercanos; the downloaded branch opens
	                		// MapaServiciosCercanos.
	                		Intent intent = new Intent(FotosRuta.this, ListaServiciosCercanos.class);
	                		startActivity(intent);
	                	}
	                	else
	                		mensajeSinConexion();
	                }
	            });
	        TextView textoDescargar = (TextView) findViewById(R.id.textoMenuRutaDescargar);
	        textoDescargar.setTypeface(tf);
	        if (textoDescargar!=null)
	        	textoDescargar.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Same entry point as the price tags: descargar picks the paid or free
	                	// dialog.
	                	descargar();
	                }
	            });
        }
        // Header image comes from the app's files directory when the route is downloaded (its
        // image name appended to getFilesDir()), and otherwise from Constantes.BASEURL2 joined
        // with the image name.
        final ImageView cabeceraRuta = (ImageView) findViewById(R.id.imagenCabeceraRutaCarrusel);
        if (PrirorixApplication.datosCompletosruta!=null)
        {
        	Context context = getApplicationContext();
        	String path = context.getFilesDir().getAbsolutePath()+"/"+PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta();
        	ImageLoader.getInstance().displayImage("file://" + path, cabeceraRuta);
        }
        else
        	ImageLoader.getInstance().displayImage(Constantes.BASEURL2 + "/" + PrirorixApplication.rutaSeleccionada.getImagenRuta(), cabeceraRuta);
        TextView textoTitulo = (TextView) findViewById(R.id.textoTituloRuta);
        textoTitulo.setTypeface(tf);
        textoTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());
        
        // Price block only appears for a route neither downloaded nor bought. A bought or
        // downloaded route shows the zone and time labels, as does a free one along with its free
        // tag.
        if (PrirorixApplication.datosCompletosruta==null && PrirorixApplication.rutaSeleccionada.isComprada()==false)
        {
        	if (PrirorixApplication.rutaSeleccionada.getPrecio() > 0)
            {
            	
            	float precio = PrirorixApplication.rutaSeleccionada.getPrecio();
            	// Splits the price into whole and cent parts. For example, 4.99 gives 4 and
            	// round(499 − 400) = 99, shown as "99". For 4.05 the cents come out as 5, and the
            	// branch below pads them to "05".
            	int precioentero = (int) precio;
            	TextView textoPrecioEntero = (TextView) findViewById(R.id.textoPrecioEntero);
            	textoPrecioEntero.setTypeface(tf);
            	textoPrecioEntero.setText(String.valueOf(precioentero)); 
            	int preciodecimal = Math.round((precio * 100) - (Float.valueOf(precioentero) * 100));
            	String precdeci;
            	// Single-digit cents get a leading zero so the decimal part always shows two
            	// digits.
            	if( preciodecimal < 10 )
            	{
            		precdeci = "0"+String.valueOf(preciodecimal);            	
            	}
            	else
            		precdeci = String.valueOf(preciodecimal);
            	TextView textoPrecioDecimal= (TextView) findViewById(R.id.textoPrecioDecimal); 
            	textoPrecioDecimal.setTypeface(tf);
            	textoPrecioDecimal.setText(precdeci);
            	// Whole part, cents and price image all start the download flow, so any tap on the
            	// price opens the payment choice.
            	if (textoPrecioEntero!=null)
                	textoPrecioEntero.setOnClickListener(new View.OnClickListener() {
        	            public void onClick(View v) {
        	            	descargar();
        	            }
        	        });
            	if (textoPrecioDecimal!=null)
                	textoPrecioDecimal.setOnClickListener(new View.OnClickListener() {
        	            public void onClick(View v) {
        	            	descargar();
        	            }
        	        });
            	ImageView imagenPrecio= (ImageView) findViewById(R.id.imagenPrecio); 
            	if (imagenPrecio!=null)
                	imagenPrecio.setOnClickListener(new View.OnClickListener() {
        	            public void onClick(View v) {
        	            	descargar();
        	            }
        	        });
            }
            else
            {            	
            	// Free route: the free tag is made visible, and the zone and time are shown padded
            	// with two spaces on each side.
            	LinearLayout imagenGratis= (LinearLayout) findViewById(R.id.etiquetaRutaGratis);
            	imagenGratis.setVisibility(View.VISIBLE);
            	
            	TextView textoComarca = (TextView) findViewById(R.id.textoZonaRuta);
    	        textoComarca.setTypeface(tf);
    	        textoComarca.setText("  "+PrirorixApplication.rutaSeleccionada.getComarca()+"  ");
    	        TextView textoTiempo = (TextView) findViewById(R.id.textoTiempoRuta);
    	        textoTiempo.setTypeface(tf);
    	        textoTiempo.setText("  "+PrirorixApplication.rutaSeleccionada.getTiempo()+"  ");

            }
        }
        else
        { 	
        	TextView textoComarca = (TextView) findViewById(R.id.textoZonaRuta);
	        textoComarca.setTypeface(tf);
	        textoComarca.setText("  "+PrirorixApplication.rutaSeleccionada.getComarca()+"  ");
	        TextView textoTiempo = (TextView) findViewById(R.id.textoTiempoRuta);
	        textoTiempo.setTypeface(tf);
	        textoTiempo.setText("  "+PrirorixApplication.rutaSeleccionada.getTiempo()+"  ");
        }
        
        
        
        // Downloaded route: the carousel is built at once from local data, and only if the photo
        // list is non-null. Otherwise the photos are requested from the server and the carousel is
        // built in onFotosRuta.
        if (PrirorixApplication.datosCompletosruta!=null)
        {
        	listaImagenes=PrirorixApplication.datosCompletosruta.getFotos();
        	if (listaImagenes!=null)
        		ConfigurarCarrusel2();
        }
        else
        {
        	mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dowloading_photos), true, false, null);
        	// Registers before posting so the FotosRutaEvent or FotosRutaRequestErrorEvent reply
        	// reaches this activity; both handlers unregister again.
        	PrirorixApplication.getBus().register(this);
        	PrirorixApplication.getBus().post(new FotosRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
        }
    }
    }
    /**
     * Paid path. It sets up billing; if the SKU is already owned, it goes straight to the
     * DescargarRuta request. Otherwise it launches the purchase flow, and a finished purchase is
     * consumed before the same request is posted.
     */
    private void startBuyProcess()
    {
    	// SKU captured into a final local so the anonymous setup listener can use it.
    	final String ITEM_SKU = id_ITEM_SKU;
    	String clave = "YOUR_BASE64_PUBLIC_KEY";
    	mHelper = new IabHelper(this, clave);
    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    	   public void onIabSetupFinished(IabResult result) {
    	     if (result.isSuccess())
    	     {
    	    	 try {
					// Inventory is queried right away inside the setup callback. An existing
					// purchase of this SKU skips buying and re-registers this activity for the
					// DescargarRuta reply.
					if (mHelper.queryInventory(true, null).hasPurchase(ITEM_SKU))
					{
						Toast.makeText(FotosRuta.this, "Ya tienes este elemento!", Toast.LENGTH_SHORT).show();
						mProgressHud = ProgressHUD.show(FotosRuta.this, "ACTUALIZANDO!!!", true,false, null);
				    	PrirorixApplication.getBus().register(FotosRuta.this);
				    	PrirorixApplication.getBus().post(new DescargarRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
					}
					else
						compraElemento();
				} catch (IabException e) {
					// A failed inventory query is only printed. No HUD has been shown yet on this
					// path, so nothing needs dismissing.
					e.printStackTrace();
				}
    	     }
    	     else
    	     {
    	    	 //Ocurrió un error al iniciar la compra
    	    	 errorAlIniciar();
			 }
    	   }
    	});
    }
    /**
     * Reached when billing setup does not succeed; only a short toast is shown and no request is
     * made.
     */
    protected void errorAlIniciar() {
		Toast.makeText(this, "Error al intentar iniciar la compra", Toast.LENGTH_SHORT).show();
	}

	protected void compraElemento() {
		final String ITEM_SKU = id_ITEM_SKU;
		// Request code 10001 comes back through onActivityResult, where the helper recognises it
		// and calls mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  // Billing result is offered to the helper first; only results it does not handle go on to
	  // the superclass.
	  if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {    
	    super.onActivityResult(requestCode, resultCode, data);
	  }
	}
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	   public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	   {
		   final String ITEM_SKU = id_ITEM_SKU;
	      // Only a successful purchase of this route's SKU goes on; the result is checked first so
	      // the purchase is read only when the flow did not fail.
	      if (!result.isFailure() && purchase.getSku().equals(ITEM_SKU)) {
	           consumeItem();
	      }
	   }
	};
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		   final String ITEM_SKU = id_ITEM_SKU;
	      if (!result.isFailure()) {
	          // Takes this SKU's purchase out of the fresh inventory and consumes it. Consumption
	          // success then triggers the route request in mConsumeFinishedListener.
	          mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU), mConsumeFinishedListener);
	          }
	   }
	};
	public void consumeItem() {
		// Runs asynchronously; mReceivedInventoryListener continues the chain when the inventory
		// arrives.
		mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	   public void onConsumeFinished(Purchase purchase, IabResult result) {

	      // After a successful consume, the same DescargarRuta request as the free path is sent,
	      // with the route id and the device's android_id. A failed consume ends silently.
	      if (result.isSuccess()) 
	      {
	    	  mProgressHud = ProgressHUD.show(FotosRuta.this, getResources().getString(R.string.progress_dowloading_cupon), true,false, null);
		    PrirorixApplication.getBus().register(FotosRuta.this);
		    PrirorixApplication.getBus().post(new DescargarRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
	      }
	   }
	};
	/**
	 * Server accepted the route for this device. The next step fetches the route's full data; the
	 * activity is unregistered and registered again so that the DatosCompletosRuta reply reaches
	 * it.
	 */
	@Subscribe
    public void onDescargarRuta(DescargarRutaEvent event) {
		Log.i("Ruta Comprada","ruta comprada");
		mProgressHud.dismiss();
        PrirorixApplication.getBus().unregister(this);
        PrirorixApplication.getBus().register(this);
        PrirorixApplication.getBus().post(new DatosCompletosRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
        mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dowloading_route_data), true, false, null);
    }
    @Subscribe
    public void onDescargaRutaError(DescargarRutaErrorEvent erro) {
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
      	AlertDialog.Builder builder = new AlertDialog.Builder(this);
      	builder.setMessage(getString(R.string.lost_conection_message))
      	       .setTitle(getString(R.string.lost_conection_title))
      	       .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   mProgressHud = ProgressHUD.show(FotosRuta.this, getResources().getString(R.string.progress_dowloading_cupon), true, false, null);
   				       PrirorixApplication.getBus().register(FotosRuta.this);
   				       PrirorixApplication.getBus().post(new DescargarRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
            	   }})
      	       .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   dialog.dismiss();
            }});
      AlertDialog alert = builder.create();
      alert.show();
    }
	public void onDestroy() {
	      super.onDestroy();
	      // Billing helper is disposed and cleared, and the application's dejarBus is always
	      // called with this activity on destroy, whether or not a request is still pending.
	      if (mHelper != null) mHelper.dispose();
	      mHelper = null;
	      PrirorixApplication.dejarBus(this);
	   }	
	  
	@Subscribe
	public void onCanjeCupon(CanjearCuponEvent event) 
	{
		Log.i("canjear cupon", "canje de cupon consultado");
		// event.canje tells whether the coupon was accepted; the activity is unregistered before
		// either outcome.
		Boolean canje = event.canje;
		PrirorixApplication.getBus().unregister(this);
		mProgressHud.dismiss();
		if (canje)
		{
			// Accepted coupon: the route's full data is fetched next, but only with a connection;
			// without one, the no-connection alert is shown and the flow stops.
			if(Conexion.hasInternet(this))
			{
		        PrirorixApplication.getBus().register(this);
		        PrirorixApplication.getBus().post(new DatosCompletosRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
		        mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dowloading_route_data), true, false, null);
			}
			else
				mensajeSinConexion();
		}
		else
		{
			// Rejected coupon: the error text in the coupon dialog kept by descargarCodigo is made
			// visible, so the user can type another code.
			TextView fallo = (TextView) dialog.findViewById(R.id.textCodigoPError);		
			fallo.setVisibility(View.VISIBLE);
		}
	} 
	@Subscribe
	public void onCanjeCuponError(CanjearCuponErrorEvent event) {
		Log.i("canjear cupon", "error");
	    PrirorixApplication.getBus().unregister(this);
	    mProgressHud.dismiss();
		// Request failure is shown the same way as a rejected coupon, by revealing the error text
		// in the coupon dialog.
		TextView fallo = (TextView) dialog.findViewById(R.id.textCodigoPError);		
		fallo.setVisibility(View.VISIBLE);
	}
	
	@Subscribe
	public void onDatosCompletosRuta(DatosCompletosRutaEvent event) 
	{
		Log.i("datos completos ruta", "obtenidos los datos completos de la ruta");
		// Storing the full data makes the route count as downloaded for the rest of the app; if
		// the file download is later cancelled, onCompleteError clears it again.
		PrirorixApplication.datosCompletosruta = event.datosCompletosRuta;
        PrirorixApplication.getBus().unregister(this);
		mProgressHud.dismiss();
		// HUD is dismissed before descargarArchivos shows its own progress dialog.
		descargarArchivos();
	} 
	@Subscribe
	public void onDatosCompletosRutaError(DatosCompletosRutaErrorEvent erro) {
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
      	AlertDialog.Builder builder = new AlertDialog.Builder(this);
      	builder.setMessage(getString(R.string.lost_conection_message))
      	       .setTitle(getString(R.string.lost_conection_title))
      	       .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   // Retry re-registers, because the handler above has just unregistered the
            		   // activity.
            		   PrirorixApplication.getBus().register(FotosRuta.this);
     			       PrirorixApplication.getBus().post(new DatosCompletosRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
			           mProgressHud = ProgressHUD.show(FotosRuta.this, getResources().getString(R.string.progress_dowloading_route_data), true, false, null);
            	   }})
      	       .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   dialog.dismiss();
            }});
      AlertDialog alert = builder.create();
      alert.show();
    }
	
	/**
	 * Builds the list of every file the route needs and hands it to a DownloadTask that reports
	 * back through onComplete or onCompleteError. It runs after the full data arrives, and again
	 * from the retry button in onCompleteError.
	 */
	public void descargarArchivos()
	{
		Context context = getApplicationContext();
		String path = context.getFilesDir().getAbsolutePath();
		File archivos = new File(path, "archivos");
		// Ensures the archivos directory exists under the app's files directory; mkdirs also
		// creates any missing parents.
		if(archivos.isDirectory()==false)
        {
				archivos.mkdirs();
        }
			ArrayList<String> lista = new ArrayList<String>();
	        // List order: route file, the map file for hiking routes only, header image,
	        // longitudinal profile, sponsor URL if there is a sponsor with a URL, every route
	        // photo, then every photo of every point. For example, a hiking route with no sponsor,
	        // 2 photos and one point with 3 photos gives 1+1+1+1+2+3 = 9 names.
	        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());
	        if (PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta()==Ruta.TipoRuta.SENDERISMO.ordinal())
	        	lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
	        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
	        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
	        if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador()!=null && PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl()!=null)
	        	lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
	        for (int i=0; i<PrirorixApplication.datosCompletosruta.getFotos().size(); i++)
	        {
	        	lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());
	        }
	        for (int i=0; i<PrirorixApplication.datosCompletosruta.getPuntos().size(); i++)
	        {
	        	for (int j=0; j<PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++)
	        	{
	        		lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getUrlImagen());
	        	}
	        }
	            // DownloadTask.execute takes varargs, so the list is turned into a String array.
	            String[] listaArchivos = new String[lista.size()];
	            listaArchivos = lista.toArray(listaArchivos);
		         
	    		
		        // Non-cancelable, so the user cannot leave the download half done; the task
		        // receives this dialog in its constructor.
		        mProgressDialog = new ProgressDialog(this);
			    mProgressDialog.setMessage(getString(R.string.progress_dowloading_route_data));
			    mProgressDialog.setIndeterminate(true);
			    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			    mProgressDialog.setCancelable(false);
			    mProgressDialog.show();
			        
			    final DownloadTask downloadTask = new DownloadTask(this, mProgressDialog);
			    downloadTask.setListener(this);	    
			    downloadTask.execute(listaArchivos);
	}
	
	/**
	 * Download failed. The dismiss is wrapped because the dialog may already be gone, and the
	 * retry button runs descargarArchivos, which rebuilds the whole list.
	 */
	public void onCompleteError() {
	    try {
	    	 mProgressDialog.dismiss();
		}catch(Exception e){}
		  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  	builder.setMessage(getString(R.string.lost_conection_download_message))
		  	       .setTitle(getString(R.string.lost_conection_title))
		  	       .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   descargarArchivos();
		        	   }})
		  	       .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
		        	   public void onClick(DialogInterface dialog, int id) {
		        		   // the route's files are not all here: it stays not downloaded
		        		   PrirorixApplication.datosCompletosruta = null;
		        		   dialog.dismiss();
		        }});
		  AlertDialog alert = builder.create();
		  alert.show();
		}
	
	public void onComplete() {	
		 // Order matters: the route is first written to the database by guardarDatos and then read
		 // back by obtenerDatos.obtenerDatosCompletosRuta for this route id.
		 guardarDatos();
		 obtenerDatos.obtenerDatosCompletosRuta(this, PrirorixApplication.rutaSeleccionada.getIdRuta());
		 if (mProgressDialog!=null) {
		    	if(mProgressDialog!=null && mProgressDialog.isShowing())
		    		try{mProgressDialog.dismiss();}catch(Exception e){}
		    }
		 // recargarMapa is set so the map reloads, and the RutaActualizada request is posted with
		 // the route id and android_id before InfoRuta opens.
		 PrirorixApplication.recargarMapa=true;
		 PrirorixApplication.getBus().post(new RutaActualizadaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
		 Intent intent = new Intent(this, InfoRuta.class);
			startActivity(intent);
	}
	
	/**
	 * Writes the downloaded route into the ORMLite database as insert-or-update by id. It goes in
	 * order: route, sponsor, route photos, then each point followed by that point's photos. An
	 * SQLException is only logged and skips the rows not yet written; the helper is released in
	 * both cases.
	 */
	private void guardarDatos()
	{
		DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
    	try {
    		Dao<Ruta,Integer> rutaDao = helper.getDao(Ruta.class);
    		// idExists decides between create and update, so downloading the same route again
    		// replaces its rows instead of failing on duplicate ids.
    		if (rutaDao.idExists(PrirorixApplication.datosCompletosruta.getRuta().getIdRuta())==false)
    		{
    			rutaDao.create(PrirorixApplication.datosCompletosruta.getRuta());
    			Log.i("base datos", "nueva ruta creada en base de datos");
    		}
    		else
    			rutaDao.update(PrirorixApplication.datosCompletosruta.getRuta());
    				// Sponsor is saved only when the route has one; a route without a sponsor
    				// skips this table.
    				if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador()!=null)
    				{
    					Dao<Patrocinador,Integer> patrocinadorDao = helper.getDao(Patrocinador.class);
    					if (patrocinadorDao.idExists(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getIdPatrocinador())==false)
    					{
    						patrocinadorDao.create(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador());
    						Log.i("base datos", "nuevo patrocinador guardado en base de datos");
    					}
    					else
    						patrocinadorDao.update(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador());
    				}    			
    					for (int i=0; i<PrirorixApplication.datosCompletosruta.getFotos().size(); i++)
    					{
    						Dao<ImagenRuta,Integer> fotoRutaDao = helper.getDao(ImagenRuta.class);
    						if (fotoRutaDao.idExists(PrirorixApplication.datosCompletosruta.getFotos().get(i).getIdFoto())==false)
    						{
    							fotoRutaDao.create(PrirorixApplication.datosCompletosruta.getFotos().get(i));
    							Log.i("base datos", "nueva foto de la ruta creada en base de datos");
    						}
    						else
    							fotoRutaDao.update(PrirorixApplication.datosCompletosruta.getFotos().get(i));
    					}
    					
    					// Each list entry wraps a Punto (reached with getPunto()) and its own
    					// photo list, which is saved right after that point.
    					for (int i=0; i<PrirorixApplication.datosCompletosruta.getPuntos().size(); i++)
    					{
    						Dao<Punto,Integer> puntoDao = helper.getDao(Punto.class);
    						if (puntoDao.idExists(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto().getId())==false)
    						{
    							puntoDao.create(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto());
    							Log.i("base datos", "nuevo punto creado en base de datos");
    						}
    						else
    							puntoDao.update(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto());
    						for (int j=0; j<PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++)
    						{
    	    					Dao<ImagenPunto,Integer> fotoPuntoDao = helper.getDao(ImagenPunto.class);
    	    					if (fotoPuntoDao.idExists(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getIdFoto())==false)
    	    					{
    	    						fotoPuntoDao.create(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j));
    	    						Log.i("base datos", "nueva foto de punto añadida a la base de datos");
    	    					}
    	    					else
    	    						fotoPuntoDao.update(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j));
    						}
    					}
    		Log.i("base datos", "ruta añadida correctamente a mis rutas");
    			
    		} catch (SQLException e) {
    			Log.i("base datos", "error al tratar de añadir ruta a mis rutas"+e.getMessage());
    		}
    		// Release comes after the try, so the helper obtained above is given back whether
    		// saving succeeded or not.
    		OpenHelperManager.releaseHelper();
	}
	
	/**
	 * Shared alert for every action that needs the internet; its OK button only cancels it.
	 */
	public void mensajeSinConexion()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.conection_message))
    	       .setTitle(getString(R.string.conection_title))
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
        alert.show();
    }  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home icon of the action bar toggles the side menu, like the menu button in the layout.
		if(item.getItemId()==android.R.id.home)
		{
            slidingMenu.toggle();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getSupportMenuInflater().inflate(R.menu.seleccion_ruta, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Subscribe
	public void onFotosRuta(FotosRutaEvent event) {
		Log.i("imagenes", "imagenes de la ruta");
		// Server list of photos becomes the carousel source; this handler unregisters before
		// building the carousel with remote images.
		listaImagenes = event.listaFotos;
		PrirorixApplication.getBus().unregister(this);
        mProgressHud.dismiss();
        
        ConfigurarCarrusel();
	}
	@Subscribe
	public void onFotosRutaError(FotosRutaRequestErrorEvent erro) {
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
      	AlertDialog.Builder builder = new AlertDialog.Builder(this);
      	builder.setMessage(getString(R.string.lost_conection_message))
      	       .setTitle(getString(R.string.lost_conection_title))
      	       .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   mProgressHud = ProgressHUD.show(FotosRuta.this, getResources().getString(R.string.progress_dowloading_photos), true, false, null);
			        	PrirorixApplication.getBus().register(FotosRuta.this);
			        	PrirorixApplication.getBus().post(new FotosRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
            	   }})
      	       .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   dialog.dismiss();
            }});
      AlertDialog alert = builder.create();
      alert.show();
    }
	
	
	/**
	 * Carousel of remote images. The pager sits inside a PagerContainer, and the circle indicator
	 * is tied to it so it shows one dot per photo.
	 */
	public void ConfigurarCarrusel()
	{    	 
	      mContainer = (PagerContainer) findViewById(R.id.pager_container);
	      pager = mContainer.getViewPager();
	      adapter = new MyPagerAdapter();
	      pager.setAdapter(adapter);
	      // Offscreen limit is set to the photo count, so every page is built once and kept.
	      // clipChildren false lets neighbouring photos show at the sides within the 15-pixel
	      // margin.
	      pager.setOffscreenPageLimit(adapter.getCount());
	      pager.setPageMargin(15);
	      pager.setClipChildren(false);
	      
	      CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.circlePagerIndicator);
	      circleIndicator.setViewPager(pager);	      
	}	
	
	/**
	 * Same carousel as ConfigurarCarrusel, but its adapter loads the photos from the local files
	 * directory.
	 */
	public void ConfigurarCarrusel2()
	{    	 
	      mContainer = (PagerContainer) findViewById(R.id.pager_container);
	      pager = mContainer.getViewPager();
	      adapter = new MyPagerAdapter2();
	      pager.setAdapter(adapter);
	      pager.setOffscreenPageLimit(adapter.getCount());
	      pager.setPageMargin(15);
	      pager.setClipChildren(false);
	      
	      CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.circlePagerIndicator);
	      circleIndicator.setViewPager(pager);	      
	}
	
	public void descargar() 
	{
		
		// Payment choice is offered only for a route not bought whose price is not zero. Free
		// routes and routes already bought get the free-download dialog.
		if (PrirorixApplication.rutaSeleccionada.isComprada()==false && PrirorixApplication.rutaSeleccionada.getPrecio()!=0) 
		{
			descargarPagando();
		}	
		else
		{
			descargarGratis();
		}
	}
	/**
	 * Confirmation dialog for a free or already-bought route. Its title depends on isComprada, and
	 * the download option posts the DescargarRuta request directly, without billing.
	 */
	public void descargarGratis()
	{
		final Dialog dialog = new Dialog(this, R.style.Detalles);
		dialog.setTitle("");
		dialog.setContentView(R.layout.ventana_opciones);
		TextView textoTitulo = (TextView) dialog.findViewById(R.id.textoVentanaOpciones);
		if (PrirorixApplication.rutaSeleccionada.isComprada())
    		textoTitulo.setText(getResources().getString(R.string.dialog_rutaYaComprada));
		else
			textoTitulo.setText(getResources().getString(R.string.dialog_rutaGratuita));
		TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
		textoOpcion1.setTypeface(tf);
		textoOpcion1.setText(getResources().getString(R.string.dialog_download));
		ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
		if (ImgOpcion1 != null)
            ImgOpcion1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// HUD shown and activity registered before the request is posted, so
                	// onDescargarRuta or onDescargaRutaError can dismiss the HUD and unregister.
                	mProgressHud = ProgressHUD.show(FotosRuta.this, getResources().getString(R.string.progress_dowloading_cupon), true, false, null);
			        PrirorixApplication.getBus().register(FotosRuta.this);
			    	PrirorixApplication.getBus().post(new DescargarRutaRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), PrirorixApplication.android_id));
			    	dialog.dismiss();                                  	
                }
            });
		TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
		textoOpcion2.setTypeface(tf);
		textoOpcion2.setText(getResources().getString(R.string.dialog_cancel));
		ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
		if (ImgOpcion2 != null)
            ImgOpcion2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	dialog.dismiss(); 
                }

            });
		// Dialog is centred, its dim is set to zero so the screen behind stays unshaded, and its
		// width is set to the full display width.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER ;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount=0.0f;
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    lp.width = display.getWidth();
	    dialog.getWindow().setAttributes(lp);
		// On dismiss, the download menu entry returns to its normal colour and icon, and the
		// photos entry gets its current-screen highlight back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		   
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
        		textoMenuDescarga.setTextColor(Color.parseColor("#a4c2c2"));
        		ImageView imagenMenuDescarga = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
        		imagenMenuDescarga.setImageResource(R.drawable.menu_top);
        		TextView textoMenuFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
    	        textoMenuFotos.setTextColor(Color.parseColor("#ffffff"));
    	        ImageView imagenMenuFotos = (ImageView) findViewById(R.id.imagenIzquierdaFotos);
    	        imagenMenuFotos.setImageResource(R.drawable.submenu_punto_sel);
	        }
	    });
		// While the dialog is up, the download entry is highlighted and the photos entry is
		// dimmed; the dismiss listener reverses both.
		TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
		textoMenuDescarga.setTextColor(Color.parseColor("#ffffff"));
		ImageView imagenMenuDescarga = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
		imagenMenuDescarga.setImageResource(R.drawable.menu_top_sel);
		TextView textoMenuFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
        textoMenuFotos.setTextColor(Color.parseColor("#a4c2c2"));
        ImageView imagenMenuFotos = (ImageView) findViewById(R.id.imagenIzquierdaFotos);
        imagenMenuFotos.setImageResource(R.drawable.submenu_punto);
		dialog.show();
		
	}
	/**
	 * Payment choice dialog: the first option buys through billing and the second asks for a
	 * promotional code in the same dialog.
	 */
	public void descargarPagando()
	{
		final Dialog dialog = new Dialog(this, R.style.Detalles);
		dialog.setTitle("");
		dialog.setContentView(R.layout.ventana_opciones);
		TextView textoTitulo = (TextView) dialog.findViewById(R.id.textoVentanaOpciones);
		textoTitulo.setText(getResources().getString(R.string.dialog_rutaMetodoPago));
		TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
		textoOpcion1.setTypeface(tf);
		textoOpcion1.setText(getResources().getString(R.string.dialog_rutaComprar));
		ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
		if (ImgOpcion1 != null)
            ImgOpcion1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	// Dialog is dismissed before billing starts, so the purchase screen does not
                	// open behind it.
                	dialog.dismiss();
                	startBuyProcess();
                }

            });
		TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
		textoOpcion2.setTypeface(tf);
		textoOpcion2.setText(getResources().getString(R.string.dialog_rutaCodigoPromocional));
		ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
		if (ImgOpcion2 != null)
            ImgOpcion2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	// Same dialog object is passed on, so the coupon form replaces the options
                	// inside it.
                	descargarCodigo(dialog);
                }

            });
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER ;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount=0.0f;
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    lp.width = display.getWidth();
	    dialog.getWindow().setAttributes(lp);
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		   
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
        		textoMenuDescarga.setTextColor(Color.parseColor("#a4c2c2"));
        		ImageView imagenMenuDescarga = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
        		imagenMenuDescarga.setImageResource(R.drawable.menu_top);
        		TextView textoMenuFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
    	        textoMenuFotos.setTextColor(Color.parseColor("#ffffff"));
    	        ImageView imagenMenuFotos = (ImageView) findViewById(R.id.imagenIzquierdaFotos);
    	        imagenMenuFotos.setImageResource(R.drawable.submenu_punto_sel);
	        }
	    });
	    TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
		textoMenuDescarga.setTextColor(Color.parseColor("#ffffff"));
		ImageView imagenMenuDescarga = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
		imagenMenuDescarga.setImageResource(R.drawable.menu_top_sel);
		TextView textoMenuFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
        textoMenuFotos.setTextColor(Color.parseColor("#a4c2c2"));
        ImageView imagenMenuFotos = (ImageView) findViewById(R.id.imagenIzquierdaFotos);
        imagenMenuFotos.setImageResource(R.drawable.submenu_punto);
		dialog.show();
		
	}	
	
	/**
	 * Turns the payment dialog into the coupon form. Its button checks for a connection and a
	 * non-empty code before posting the coupon request; onCanjeCupon and onCanjeCuponError handle
	 * the reply.
	 */
	public void descargarCodigo(final Dialog dialog)
	{
		// the coupon result handlers show their error text in this dialog
		this.dialog = dialog;
		// New content view replaces the option views, so only views of the compra layout are
		// reachable through dialog.findViewById from here on.
		dialog.setContentView(R.layout.compra);
		EditText codigo = (EditText) dialog.findViewById(R.id.textCodigoP);		
		codigo.setTypeface(tf);
		
		ImageView ImgCodigoP = (ImageView) dialog.findViewById(R.id.imagenRutaDescargar);
		if (ImgCodigoP != null)
            ImgCodigoP.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	// Error text is hidden on each attempt, so a previous rejection does not stay
                	// visible during a new request.
                	TextView fallo = (TextView) dialog.findViewById(R.id.textCodigoPError);		
            		fallo.setVisibility(View.GONE);
            		EditText codigo = (EditText) dialog.findViewById(R.id.textCodigoP);
            		if (codigo!=null)
            		{
            			if (Conexion.hasInternet(FotosRuta.this))
                        {
            			 // Empty code shows the error text at once and sends nothing.
            			 if (codigo.getText().toString().equals(""))
             			{
             				fallo.setVisibility(View.VISIBLE);		
             			}
             			else
             			{
             				PrirorixApplication.getBus().register(FotosRuta.this);
             				mProgressHud = ProgressHUD.show(FotosRuta.this, getResources().getString(R.string.progress_dowloading_cupon), true, false, null);
             				// Request carries the route id, the typed code and android_id; the HUD
             				// shown above is dismissed by whichever coupon handler replies.
             				PrirorixApplication.getBus().post(new CanjearCuponRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta()), codigo.getText().toString(), PrirorixApplication.android_id));
             			}
                        }
             			else
             				mensajeSinConexion();
            		}
                }

            });
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER ;
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.dimAmount=0.0f;
	        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	        lp.width = display.getWidth();
	        dialog.getWindow().setAttributes(lp);
	        // Replaces the listener set in descargarPagando; it restores the same menu highlight
	        // when the coupon dialog closes.
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	 		   
	 	        @Override
	 	        public void onDismiss(DialogInterface dialog) {
	 	        	TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
	            	textoMenuDescarga.setTextColor(Color.parseColor("#a4c2c2"));
	            	ImageView imagenMenuDescarga = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
	            	imagenMenuDescarga.setImageResource(R.drawable.menu_top);
	            	TextView textoMenuFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
		            textoMenuFotos.setTextColor(Color.parseColor("#ffffff"));
		            ImageView imagenMenuFotos = (ImageView) findViewById(R.id.imagenIzquierdaFotos);
		            imagenMenuFotos.setImageResource(R.drawable.submenu_punto_sel);
	 	        }
	 	    });
	        TextView textoMenuDescarga = (TextView) findViewById(R.id.textoMenuRutaDescargar);
			textoMenuDescarga.setTextColor(Color.parseColor("#ffffff"));
			ImageView imagenMenuDescarga = (ImageView) findViewById(R.id.imagenIzquierdaDescarga);
			imagenMenuDescarga.setImageResource(R.drawable.menu_top_sel);
			TextView textoMenuFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);
            textoMenuFotos.setTextColor(Color.parseColor("#a4c2c2"));
            ImageView imagenMenuFotos = (ImageView) findViewById(R.id.imagenIzquierdaFotos);
            imagenMenuFotos.setImageResource(R.drawable.submenu_punto);
	        dialog.show();
	}
	
	
	/**
	 * Asks before deleting a downloaded route. Confirming runs eliminarArchivos and then
	 * dismisses; the dismiss listener resets the delete entry's colour and icon.
	 */
	public void mensajeEliminarArchivos()
	{

    final Dialog dialog = new Dialog(this, R.style.Detalles);
    dialog.setTitle("");
    dialog.setContentView(R.layout.ventana_opciones);
    TextView textoTitulo = (TextView) dialog.findViewById(R.id.textoVentanaOpciones);
    textoTitulo.setText(getResources().getString(R.string.dialog_rutaEliminarTexto));
    TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
	textoOpcion1.setTypeface(tf);
	textoOpcion1.setText(getResources().getString(R.string.dialog_delete));
	ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
	if (ImgOpcion1 != null)
        ImgOpcion1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	// eliminarArchivos may start InfoRuta or finish this activity before the dialog is
            	// dismissed.
            	eliminarArchivos();
            	dialog.dismiss();
            	
            }

        });
	TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
	textoOpcion2.setTypeface(tf);
	textoOpcion2.setText(getResources().getString(R.string.dialog_cancel));
	ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
	if (ImgOpcion2 != null)
        ImgOpcion2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	dialog.dismiss();
            }

        });
	dialog.getWindow().getAttributes().gravity = Gravity.CENTER ;
	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.dimAmount=0.0f;
    Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    lp.width = display.getWidth();
    dialog.getWindow().setAttributes(lp);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	   
        @Override
        public void onDismiss(DialogInterface dialog) {
        	// Uses the static textoBorrar set when the downloaded-route menu was built.
        	textoBorrar.setTextColor(Color.parseColor("#a4c2c2"));
          	ImageView imagenBorrar = (ImageView) findViewById(R.id.imagenBorrar);
          	imagenBorrar.setImageResource(R.drawable.submenu_eliminar);

        }
    });
	
    dialog.show();
	}

	/**
	 * Removes a downloaded route: deletes its files, clears its database rows through
	 * obtenerDatos.BorrarDatosRuta and turns the statics back into a not-downloaded route. It then
	 * opens InfoRuta if online or closes this screen if not.
	 */
	public void eliminarArchivos()
	{
		if (PrirorixApplication.datosCompletosruta!=null)
		{
			Context context = getApplicationContext();
			String path = context.getFilesDir().getAbsolutePath();
			File archivos = new File(path, "archivos");
			// File deletion runs only when the archivos directory exists; the database and statics
			// are cleared either way.
			if(archivos.isDirectory())
	        {
				
				// Same list, in the same order, as descargarArchivos builds, so each downloaded
				// file maps to the same path under the files directory.
				ArrayList<String> lista = new ArrayList<String>();
		        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());
		        if (PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta()==Ruta.TipoRuta.SENDERISMO.ordinal())
		        	lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
		        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
		        lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
		        if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador()!=null && PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl()!=null)
		        	lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
		        for (int i=0; i<PrirorixApplication.datosCompletosruta.getFotos().size(); i++)
		        {
		        	lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());
		        }
		        for (int i=0; i<PrirorixApplication.datosCompletosruta.getPuntos().size(); i++)
		        {
		        	for (int j=0; j<PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++)
		        	{
		        		lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getUrlImagen());
		        	}
		        }
		        for (String url : lista) 
					{
					    File archivo = new File(path+"/"+url);
					    // Only existing regular files are deleted; missing names are skipped and
					    // the return value of delete is not checked.
					    if (archivo.isFile())
					    {
					    	archivo.delete();
				        }	        
				    }     
	        }
			obtenerDatos.BorrarDatosRuta(this, PrirorixApplication.datosCompletosruta.getRuta().getIdRuta());
			// Route object from the full data becomes the selected route before datosCompletosruta
			// is cleared, so later screens still have a route to show.
			PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
			PrirorixApplication.datosCompletosruta = null;
		}
		// recargarMapa is set in every case so the map reloads.
		PrirorixApplication.recargarMapa=true;
		if (Conexion.hasInternet(this))
        {
		Intent intent = new Intent(this, InfoRuta.class);
		startActivity(intent);
        }
		else
			finish();
	}
	/**
	 * Full-screen viewer for remote photos, opened at the tapped position. It uses a second
	 * MyPagerAdapter over the same listaImagenes; the caller sets pantallaCompleta to true before
	 * calling it.
	 */
	public void pantallaCompleta(int item)
	{
		final Dialog dialog = new Dialog(this, R.style.Detalles);
    dialog.setTitle("");
    dialog.setContentView(R.layout.fotos_pantalla_completa);
    
    mContainerPantallaCompleta = (PagerContainer) dialog.findViewById(R.id.pager_container_pantalla_completa);
    pagerPantallaCompleta = mContainerPantallaCompleta.getViewPager();
    adapterPantallaCompleta = new MyPagerAdapter();
    pagerPantallaCompleta.setAdapter(adapterPantallaCompleta);
    // All pages are kept, as in the carousel; because pantallaCompleta is already true, these
    // pages are built without the enlarge overlay and without a tap listener.
    pagerPantallaCompleta.setOffscreenPageLimit(adapterPantallaCompleta.getCount());
    pagerPantallaCompleta.setPageMargin(15);
    pagerPantallaCompleta.setClipChildren(false);
    pagerPantallaCompleta.setCurrentItem(item);
    // Each page chosen here is copied onto the carousel pager, so it shows the same photo once the
    // dialog closes.
    pagerPantallaCompleta.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        public void onPageSelected(int position) {
        	pager.setCurrentItem(position);
        }

    });
    
    
    dialog.getWindow().getAttributes().gravity = Gravity.CENTER ;
	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.dimAmount=0.0f;
    Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    lp.width = display.getWidth();
    dialog.getWindow().setAttributes(lp);
    // On close, the flag is cleared so photos can be tapped again, and the full-screen container,
    // pager and adapter references are dropped.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	   
        @Override
        public void onDismiss(DialogInterface dialog) {
        	pantallaCompleta = false;
        	mContainerPantallaCompleta.destroyDrawingCache();
        	mContainerPantallaCompleta=null;
        	pagerPantallaCompleta.destroyDrawingCache();
        	pagerPantallaCompleta = null;
        	adapterPantallaCompleta = null;
        }
    });
	
    dialog.show();
	}
	
	/**
	 * Same viewer as pantallaCompleta, but with MyPagerAdapter2, so the pages show the local files
	 * of a downloaded route.
	 */
	public void pantallaCompleta2(int item)
	{
		final Dialog dialog = new Dialog(this, R.style.Detalles);
		dialog.setTitle("");
	    dialog.setContentView(R.layout.fotos_pantalla_completa);
	    mContainerPantallaCompleta = (PagerContainer) dialog.findViewById(R.id.pager_container_pantalla_completa);
	    pagerPantallaCompleta = mContainerPantallaCompleta.getViewPager();
	    adapterPantallaCompleta = new MyPagerAdapter2();
	    pagerPantallaCompleta.setAdapter(adapterPantallaCompleta);
	    pagerPantallaCompleta.setOffscreenPageLimit(adapterPantallaCompleta.getCount());
	    pagerPantallaCompleta.setPageMargin(15);
	    pagerPantallaCompleta.setClipChildren(false);
	    pagerPantallaCompleta.setCurrentItem(item);
	    pagerPantallaCompleta.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
	        @Override
	        public void onPageScrollStateChanged(int state) {}
	
	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	        public void onPageSelected(int position) {
	        	pager.setCurrentItem(position);
	        }
	
	    });
	    
	    
	    dialog.getWindow().getAttributes().gravity = Gravity.CENTER ;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    lp.dimAmount=0.0f;
	    Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    lp.width = display.getWidth();
	    dialog.getWindow().setAttributes(lp);
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		   
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	pantallaCompleta = false;
	        	mContainerPantallaCompleta.destroyDrawingCache();
	        	mContainerPantallaCompleta=null;
	        	pagerPantallaCompleta.destroyDrawingCache();
	        	pagerPantallaCompleta = null;
	        	adapterPantallaCompleta = null;
	        }
	    });
		
	    dialog.show();
		}
	
	/**
	 * Back toggles the side menu instead of leaving; the menu's back button is what finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		slidingMenu.toggle();
	}
	
	  
	



	/**
	 * Carousel adapter for remote photos: one inflated info_foto_ruta page per entry of
	 * listaImagenes, and each page is its own key object.
	 */
	private class MyPagerAdapter extends PagerAdapter {


	    @Override
	    public int getCount() {
	        // Count is read from listaImagenes on each call, so this adapter must not be set
	        // before that list has been filled.
	        return listaImagenes.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // instantiateItem returns the page view itself, so a page belongs to an object only
	        // when they are the same instance.
	        return view == object;
	    }



	    @Override
	    public Object instantiateItem(ViewGroup collection, final int position) {            

	        LayoutInflater inflater = (LayoutInflater) FotosRuta.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.info_foto_ruta, null);
	        ImageView imagen = (ImageView) view.findViewById(R.id.imagenRuta);
	        	// Remote URL is Constantes.BASEURL2, a slash and the photo's getUrlImagen(); the
	        	// image loader fills the view asynchronously.
	        	ImageLoader.getInstance().displayImage(Constantes.BASEURL2 + "/" + listaImagenes.get(position).getUrlImagen(), imagen);
	        // Pages built while a full-screen dialog is open hide the enlarge overlay.
	        if (pantallaCompleta==true)
	        {
	        	RelativeLayout imagenAmpliar = (RelativeLayout) view.findViewById(R.id.layoutAmpliarImagen);
	        	if (imagenAmpliar!=null)
	        		imagenAmpliar.setVisibility(View.GONE);
	        }	        
	        collection.addView(view);
	        // Carousel pages get a tap listener that opens the full-screen viewer at this
	        // position. The flag is checked again at tap time and set before opening, so a second
	        // tap cannot open another dialog.
	        if (pantallaCompleta==false && view!=null)
	        {
	        view.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if (pantallaCompleta==false)
	            	{
	            		pantallaCompleta = true;
	            		pantallaCompleta(position);
	            	}
	            }
	        });
	        }
	        return view;
	        
	    }
	    
	    
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Removes the page view from the pager; pages are inflated anew whenever the pager
	        // asks for them again.
	        container.removeView((View) object);
	    }
	}
	
	
	
	
	
	
	
	/**
	 * Adapter for a downloaded route: same page layout and tap behaviour as MyPagerAdapter, but
	 * each image is read from the app's files directory.
	 */
	private class MyPagerAdapter2 extends PagerAdapter {


	    @Override
	    public int getCount() {
	        // Count comes from the full data's photo list when it is present. In onCreate that is
	        // the same list assigned to listaImagenes, which instantiateItem reads, so both agree.
	        if(PrirorixApplication.datosCompletosruta!=null)
	        {
	        	return PrirorixApplication.datosCompletosruta.getFotos().size();
	        }
	        else
	        	return listaImagenes.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }



	    @Override
	    public Object instantiateItem(ViewGroup collection, final int position) {            

	        LayoutInflater inflater = (LayoutInflater) FotosRuta.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.info_foto_ruta, null);
	        ImageView imagen = (ImageView) view.findViewById(R.id.imagenRuta);
	        
	        	Context context = getApplicationContext();
	        	String path = context.getFilesDir().getAbsolutePath()+"/"+listaImagenes.get(position).getUrlImagen();
	        	ImageLoader.getInstance().displayImage("file://" + path, imagen);
	        
	        if (pantallaCompleta==true)
	        {
	        	RelativeLayout imagenAmpliar = (RelativeLayout) view.findViewById(R.id.layoutAmpliarImagen);
	        	if (imagenAmpliar!=null)
	        		imagenAmpliar.setVisibility(View.GONE);
	        }	        
	        collection.addView(view);
	        // Tapping a carousel page opens pantallaCompleta2, so the full-screen viewer also
	        // reads local files.
	        if (pantallaCompleta==false && view!=null)
	        {
	        view.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if (pantallaCompleta==false)
	            	{
	            		pantallaCompleta = true;
	            		pantallaCompleta2(position);
	            	}           		
	                
	            }
	        });
	        }
	        return view;
	        
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView((View) object);
	    }
	}
	
	
}
