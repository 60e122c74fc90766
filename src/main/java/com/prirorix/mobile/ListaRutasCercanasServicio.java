/*
 * Shows the routes near the service held in PrirorixApplication.servicioSeleccionado and lets the
 * user navigate to one or open its information. Every network step follows one pattern: show a
 * ProgressHUD, register this activity on the Otto bus, post a request event, then a @Subscribe
 * handler unregisters, dismisses the HUD and either moves on or offers a retry dialog. Opening a
 * route's information reads any stored full data first; if it is stored and the device is online,
 * the server is asked whether an update is needed. The update path downloads the full data,
 * downloads the files with DownloadTask, rewrites the database rows, reports the update and opens
 * InfoRuta. State is shared through static fields of PrirorixApplication and through
 * idRutaseleccionada, datosGuardados and mProgressHud, which later handlers read.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirorix.mobile.adapter.ListaRutasAdapter;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.dao.DatabaseHelper;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.descarga.DownloadTask;
import com.prirorix.mobile.events.DatosCompletosRutaErrorEvent;
import com.prirorix.mobile.events.DatosCompletosRutaEvent;
import com.prirorix.mobile.events.DatosCompletosRutaRequestEvent;
import com.prirorix.mobile.events.DetalleRutaEvent;
import com.prirorix.mobile.events.ListRutasCercanasServicioEvent;
import com.prirorix.mobile.events.NecesitaActualizarErrorEvent;
import com.prirorix.mobile.events.NecesitaActualizarEvent;
import com.prirorix.mobile.events.NecesitaActualizarRequestEvent;
import com.prirorix.mobile.events.RutaActualizadaErrorEvent;
import com.prirorix.mobile.events.RutaActualizadaEvent;
import com.prirorix.mobile.events.RutaActualizadaRequestEvent;
import com.prirorix.mobile.events.RutaDetailRequestErrorEvent;
import com.prirorix.mobile.events.RutaDetailRequestEvent;
import com.prirorix.mobile.events.RutasCercanasServicioRequestEvent;
import com.prirorix.mobile.events.RutasCercanasServicioRequestErrorEvent;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Servicio;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementing DownloadTask.Callback lets descargarArchivos register this activity as the
 * listener, so the download result comes back through onComplete or onCompleteError.
 */
public class ListaRutasCercanasServicio extends Activity implements DownloadTask.Callback{

	Button botonAtras;
	/**
	 * Ubuntu-M typeface loaded once in onCreate and applied to the menu, the list header and both
	 * dialogs built later.
	 */
	Typeface  tf;
	SlidingMenu slidingMenu;
	/**
	 * Last list received from the server, or an empty list after a cancel; abrirOComoLlegarRuta
	 * searches this field rather than the adapter.
	 */
	List<Ruta> listaRutasCercanas;
	/**
	 * Current progress overlay. Each request replaces it with a new one, and the matching success
	 * or error handler dismisses it.
	 */
	ProgressHUD mProgressHud;
	/**
	 * Id of the route whose information was last requested; -1 until a route is tapped. The retry
	 * dialogs and onComplete repost their requests with this id.
	 */
	int idRutaseleccionada=-1;
	/**
	 * Horizontal progress dialog for the file download, handed to DownloadTask and dismissed in
	 * onComplete or onCompleteError.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Full route data found in local storage at the last information tap, or null; reused when no
	 * update is needed or the user chooses to continue with it.
	 */
	DatosCompletosRuta datosGuardados;
	AlertDialog.Builder mStopProgressHud;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		
		// Both statics are read without further checks in the rest of onCreate and in the click
		// handlers, so the activity finishes before any view or bus setup when either is missing.
		if ((PrirorixApplication.idiomaSeleccionado== null)||(PrirorixApplication.servicioSeleccionado== null))
		{
			finish();
		}
		else
		{
		
			// The stored service type is an int and is compared to the enum ordinal. The
			// restaurant layout must provide textoTipoComida and textoPrecioComida, which are
			// filled further down under the same test.
			if (PrirorixApplication.servicioSeleccionado.getTipoServicio()==Servicio.TipoServicio.RESTAURANTE.ordinal())
			{
				setContentView(R.layout.lista_rutas_cercanas_servicio_restaurante);
			}
			else
			{
				setContentView(R.layout.lista_rutas_cercanas_servicio);
			}

			String fontPath = "fonts/Ubuntu-M.ttf";
			tf = Typeface.createFromAsset(getAssets(),fontPath);

			// Any activity already stored as the level-2 parent is passed to
			// MatarActividadPadreNivel2Servicios before this activity stores itself in its place.
			if (PrirorixApplication.ActividadPadreNivel2Servicios!=null)
			{
				PrirorixApplication.MatarActividadPadreNivel2Servicios();
			}
			PrirorixApplication.setActividadPadreNivel2Servicios(this);

			// Cambiar el idioma según el seleccionado por el usuario
			Resources res = getResources(); 
			DisplayMetrics dm = res.getDisplayMetrics(); 
			Configuration conf = res.getConfiguration();
			// The language code is lowercased before building the Locale, so "ES" becomes "es".
			// The updated configuration applies to the getString calls made after this point.
			conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase()); 
			res.updateConfiguration(conf, dm);
			
			ImageView abrirMenu = (ImageView) findViewById(R.id.abrir_menu);
			if (abrirMenu != null) {
				abrirMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						slidingMenu.toggle();

					}
				});
			} 

			//////// Sliding menu general
			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			// The density is divided by 160 again, so the factor cancels out in the next line.
			// With widthPixels 1080 and density 2.0: 1080 / 0.0125 = 86400, and 86400 / 6.5 ≈
			// 13292.3; then 0.0125 × 13292.3 rounds to 166 px. The result is about one sixth and a
			// half of the screen width, whatever the density.
			float AnchoDP = (float) (Math.round(displayMetrics.widthPixels/(displayMetrics.density/160))/6.5);
			int Anchopx = Math.round(((displayMetrics.density/160)*AnchoDP));

			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMenu(R.layout.menu_opciones_servicio);
			slidingMenu.setMode(SlidingMenu.LEFT);
			// With the example width of 166 px, integer division gives a 55 px shadow, and 166 px
			// of the content stays visible while the menu is open.
			slidingMenu.setShadowWidth(Anchopx/3);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindOffset(Anchopx);

			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			slidingMenu.setSlidingEnabled(true);
			// The menu layout set above becomes part of the window here, so the menu entries are
			// looked up after this call with the activity's findViewById.
			slidingMenu.attachToActivity(this,SlidingMenu.SLIDING_WINDOW);

			// This screen's own entry is highlighted with white text and the selected icon;
			// tapping it (below) only closes the menu.
			TextView textoMenuRutasCercanas = (TextView) findViewById(R.id.textoMenuServicioRutasCercanas);
			textoMenuRutasCercanas.setTypeface(tf);
			textoMenuRutasCercanas.setTextColor(Color.parseColor("#ffffff"));
			ImageView imagenMenuRutasCercanas=(ImageView) findViewById(R.id.imagenIzquierdaRutasCercanas);
			imagenMenuRutasCercanas.setImageResource(R.drawable.submenu_punto_sel);
			//////// Fin Sliding menu general

			TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuServicioTitulo); 
			textoMenuTitulo.setTypeface(tf);
			textoMenuTitulo.setText(PrirorixApplication.servicioSeleccionado.getNombre().toUpperCase());

			// botón atrás ventana
			botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
			botonAtras.setTypeface(tf);
			// The on-screen back button is the way to leave this activity, because onBackPressed
			// only toggles the menu.
			if (botonAtras != null) {
				botonAtras.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			}

			TextView textoMenu = (TextView) findViewById(R.id.menuText); 
			textoMenu.setTypeface(tf);
			
			TextView textoInfoRuta = (TextView) findViewById(R.id.textoMenuServicioDescripcion); 
			textoInfoRuta.setTypeface(tf);

			if (textoInfoRuta != null) {
				textoInfoRuta.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The info, photos and map entries start their activity only when
						// Conexion.hasInternet reports a connection; otherwise they show
						// mensajeSinConexion.
						if (Conexion.hasInternet(ListaRutasCercanasServicio.this))
						{
							Intent intent = new Intent(ListaRutasCercanasServicio.this, InfoServicio.class);
							startActivity(intent);
						}
						else
						{
							mensajeSinConexion();
						}
					}
				});
			}

			TextView textoFotos = (TextView) findViewById(R.id.textoMenuServicioFotos); 
			textoFotos.setTypeface(tf);

			if (textoFotos != null) {
				textoFotos.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (Conexion.hasInternet(ListaRutasCercanasServicio.this))
						{
							Intent intent = new Intent(ListaRutasCercanasServicio.this, FotosServicio.class);
							startActivity(intent);
						}
						else
						{
							mensajeSinConexion();
						}

					}
				}); 
			}

			TextView textoRutasCercanas = (TextView) findViewById(R.id.textoMenuServicioRutasCercanas); 
			textoRutasCercanas.setTypeface(tf);

			if (textoRutasCercanas != null) {
				textoRutasCercanas.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						slidingMenu.toggle();

					}
				});
			}

			TextView textoMapa = (TextView) findViewById(R.id.textoMenuServicioMapa); 
			textoMapa.setTypeface(tf);

			if (textoMapa != null) {
				textoMapa.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (Conexion.hasInternet(ListaRutasCercanasServicio.this))
						{
							Intent intent = new Intent(ListaRutasCercanasServicio.this, MapaRutasCercanas.class);
							startActivity(intent);
						}
						else
						{
							mensajeSinConexion();
						}
					}
				}); 
			}

			TextView textoWeb = (TextView) findViewById(R.id.textoMenuServicioWeb); 
			textoWeb.setTypeface(tf);

			if (textoWeb != null) {
				textoWeb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A null or empty web address shows the no_web toast instead of starting a
						// browser intent.
						if((PrirorixApplication.servicioSeleccionado.getWebInfo()!=null)&&(!PrirorixApplication.servicioSeleccionado.getWebInfo().equals("")))
						{
							boolean contiene = PrirorixApplication.servicioSeleccionado.getWebInfo().contains("http://") || PrirorixApplication.servicioSeleccionado.getWebInfo().contains("https://");
							if (contiene)
							{
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(PrirorixApplication.servicioSeleccionado.getWebInfo()));
								startActivity(i);
							}
							else
							{ 
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("http://"+PrirorixApplication.servicioSeleccionado.getWebInfo()));
								startActivity(i);
							}
						}
						else
						{
							Toast toast=Toast.makeText(ListaRutasCercanasServicio.this, getResources().getString(R.string.no_web), Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});
			}

			// --------- LISTA RUTAS

			if ((PrirorixApplication.servicioSeleccionado.getImagenServicio() != null)
					&& (!PrirorixApplication.servicioSeleccionado.getImagenServicio().equals(""))) {

				ImageView cabeceraRuta = (ImageView) findViewById(R.id.imagenCabeceraServicio);
				// The header image URL is BASEURL2, a slash and the service's image file name. It
				// is loaded only when that name is non-null and non-empty.
				ImageLoader.getInstance().displayImage(Constantes.BASEURL2
						+ "/" + PrirorixApplication.servicioSeleccionado.getImagenServicio(),
						cabeceraRuta);
			}

			TextView textoTitulo = (TextView) findViewById(R.id.textoTituloServicio);
			textoTitulo.setTypeface(tf);
			textoTitulo.setText(PrirorixApplication.servicioSeleccionado.getNombre().toUpperCase());

			if (PrirorixApplication.servicioSeleccionado.getTipoServicio()==Servicio.TipoServicio.RESTAURANTE.ordinal())
			{
				TextView textoTipoComida = (TextView) findViewById(R.id.textoTipoComida);
				textoTipoComida.setTypeface(tf);
				// The food type and average price are shown with two spaces of padding on each
				// side.
				textoTipoComida.setText(("  "+PrirorixApplication.servicioSeleccionado.getTipoComida()+"  "));

				TextView textoPrecioComida = (TextView) findViewById(R.id.textoPrecioComida);
				textoPrecioComida.setTypeface(tf);
				textoPrecioComida.setText(("  "+PrirorixApplication.servicioSeleccionado.getPrecioMedio()+"  "));
			}
			
			// The HUD has to exist before stopObtenerRutasCercanasServicio, which attaches a
			// listener to one of its views. Registration comes before the post so that the list
			// event or its error event reaches this activity.
			mProgressHud=ProgressHUD.show(this,getResources().getString(R.string.progress_dialog_routes_list_downloading),true,false,null);
			stopObtenerRutasCercanasServicio();
			PrirorixApplication.getBus().register(this);
			PrirorixApplication.getBus().post(new RutasCercanasServicioRequestEvent(String.valueOf(PrirorixApplication.servicioSeleccionado.getIdServicio())));
		}
	}
	
	/**
	 * Stores the list for later id lookups and unregisters, which stops every subscription until
	 * the next register call. It then builds the list view and dismisses the HUD from onCreate.
	 */
	@Subscribe public void onListRutasCercanasServicio(ListRutasCercanasServicioEvent event){
        Log.i("lista rutas", "lista de rutas cercanas al servicio descargada");
        listaRutasCercanas = event.listaRutas;
         	
        PrirorixApplication.getBus().unregister(this);
    	rellenarLista(listaRutasCercanas);
        mProgressHud.dismiss();
    }
    
    @Subscribe public void onListRutasCercanasServicioRequestError(RutasCercanasServicioRequestErrorEvent erro){
        // Si hay error en la descarga de la lista, aparecerá un mensaje para indicar
    	// la posibilidad de reintentarlo o dejarlo para más adelante
        mProgressHud.dismiss();
    	// On retry, a new HUD is shown, the activity registers again and the same service id is
    	// reposted. On cancel, the list is emptied so that nothing can be tapped.
    	PrirorixApplication.getBus().unregister(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						mProgressHud=ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dialog_routes_list_downloading),true,false,null);
						PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
						PrirorixApplication.getBus().post(new RutasCercanasServicioRequestEvent(String.valueOf(PrirorixApplication.servicioSeleccionado.getIdServicio())));
					}
				})
				.setNegativeButton(getString(R.string.lost_conection_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						listaRutasCercanas = new ArrayList<Ruta>();
				    	rellenarLista(listaRutasCercanas);
					}
				}).create().show();
        
    }
	
    /**
     * Must be called while mProgressHud is showing, since it reads that HUD's layout. Tapping the
     * HUD asks for confirmation. The positive button only closes the question and the wait goes
     * on. The negative button unregisters, so a late response is not delivered, closes the HUD and
     * shows an empty list. Any exception in that branch is swallowed.
     */
    public void stopObtenerRutasCercanasServicio()
    {
    	LinearLayout layout=(LinearLayout) mProgressHud.findViewById(R.id.layoutProgressHud);
    	layout.setOnClickListener(new View.OnClickListener(){ 
    		
        	public void onClick(View v) {
        		mStopProgressHud= new AlertDialog.Builder(ListaRutasCercanasServicio.this);
        		mStopProgressHud.setMessage(getString(R.string.stop_conection_services_map_message))
        		.setTitle(getString(R.string.stop_conection_title))
        		.setPositiveButton(getString(R.string.stop_conection_intent),
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int id) {
        						dialog.dismiss();
        					}
        				})
        				.setNegativeButton(getString(R.string.stop_conection_cancel),new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog,int id) {
        						try{
        							PrirorixApplication.getBus().unregister(ListaRutasCercanasServicio.this);
        							mProgressHud.dismiss();
        							listaRutasCercanas = new ArrayList<Ruta>();
        							rellenarLista(listaRutasCercanas);
        						}
        						catch (Exception e)
        						{

        						}
        					}
        				}).create().show();
        	}
        });
    }
	
    /**
     * The adapter gets its own copy of the list. A tapped row is resolved to a Ruta through the
     * adapter and then to its id, and abrirOComoLlegarRuta looks that id up in listaRutasCercanas.
     * Every caller shown assigns that field before calling this method.
     */
    public void rellenarLista(List<Ruta> list)
	{
		final ListView listview = (ListView) findViewById(R.id.listaRutas);		
		final ListaRutasAdapter adapter= new ListaRutasAdapter(this, new ArrayList<Ruta>(list));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) {
		    	
		    	Ruta ruta = adapter.getItem(position);
		    	if (ruta != null)
		    	{
		    		abrirOComoLlegarRuta(ruta.getIdRuta());
		    	} 
		    } 
		});
	}
    
    /**
     * Shared no-connection notice; its OK button only cancels the dialog.
     */
    public void mensajeSinConexion()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.conection_message))
				.setTitle(getString(R.string.conection_title))
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				}).create().show();
    }
    
    /**
     * The hardware back key opens or closes the sliding menu instead of finishing the activity.
     */
    public void onBackPressed() {
    	slidingMenu.toggle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the early finish() in onCreate, and passes this
        // activity to dejarBus.
        PrirorixApplication.dejarBus(this);
    }
    
    /**
     * Every route in the list whose id matches gets its own ir_info dialog; with no match nothing
     * is shown. The dialog has two actions: directions in a maps URL, and route information.
     */
    public void abrirOComoLlegarRuta(int idRuta)
	{
		for (final Ruta r: listaRutasCercanas)
		{
			if(r.getIdRuta() == idRuta)
			{
				final Dialog dialog = new Dialog(this,R.style.Detalles);
				dialog.setTitle("");
				dialog.setContentView(R.layout.ir_info);

				TextView txtIr = (TextView) dialog.findViewById(R.id.textoPuntoIr);
				txtIr.setTypeface(tf);
				ImageView ImgIr = (ImageView) dialog.findViewById(R.id.imagenPuntoIr);
				if (ImgIr != null) {
					ImgIr.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								// Locale.ENGLISH keeps a decimal point in the coordinates whatever
								// the device language: a latitude of 40.4168 is written
								// "40.416800" rather than "40,416800", which would break the
								// comma-separated pair. The %f format always gives six decimals.
								String uri = String.format(Locale.ENGLISH,
										"http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)",
										r.getLatitud(), r.getLongitud(), r.getTitulo()); 		
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
								startActivity(intent);
								dialog.dismiss();
							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ListaRutasCercanasServicio.this);
								builder.setMessage(getString(R.string.google_maps_error_message)+"\n lat="+r.getLatitud()+",long="+r.getLongitud())
								.setTitle(getString(R.string.google_maps_error_title))
								.setPositiveButton(getString(R.string.google_maps_error_bottom),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
											}
										}).create().show();
							}
						}
					});
				}


				TextView txtInfo = (TextView) dialog.findViewById(R.id.textoPuntoInfo);
				txtInfo.setTypeface(tf);
				ImageView ImgInfo = (ImageView) dialog.findViewById(R.id.imagenPuntoInfo);
				if (ImgInfo != null) {
					ImgInfo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// al pulsar el botón se muestra información de la ruta

							 mProgressHud =ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dialog_route_details),true,false,null);

							// The stored data is read synchronously while the HUD is showing.
							// Stored data is marked comprada before being kept in datosGuardados,
							// which the later handlers read.
							datosGuardados = obtenerDatos.obtenerDatosCompletosRuta(ListaRutasCercanasServicio.this, r.getIdRuta());
							
							if (datosGuardados!=null)
							{
								// si se ha obtenido los datos completos de la ruta le asignamos a la propiedad
								// "comprada" el valor "true" ya que se están obteniendo los datos desde la base de datos
								// y deben de haber sido comprados para estar almacenados en el dispositivo
								datosGuardados.getRuta().setComprada(true);
							}
							
							mProgressHud.dismiss();

							// There are four outcomes. Nothing stored and online posts a detail
							// request, answered in onDetalleRuta. Nothing stored and offline shows
							// only the connection notice. Stored and online asks the server
							// whether an update is needed. Stored and offline opens InfoRuta with
							// the stored copy straight away.
							if (datosGuardados == null) {
								
								// al no encontrar datos completos comprobaremos si hay conexión para descargarlos; si no hay conexión a Internet no podrá mostrar información de la ruta.
								// por este motivo si no encuentra los datos completos avisaremos únicamente de que no hay conexión a internet.
								if (Conexion.hasInternet(ListaRutasCercanasServicio.this)) {
									idRutaseleccionada= r.getIdRuta();
									// Clears the shared full data so that nothing from an earlier
									// route stays set while only the detailed route is fetched.
									PrirorixApplication.datosCompletosruta = null;
									mProgressHud = ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dialog_route_details),true,false,null);
									PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
									PrirorixApplication.getBus().post(new RutaDetailRequestEvent(String.valueOf(idRutaseleccionada)));
								}
								else
								{
									mensajeSinConexion();
								}
							} else {
								if (Conexion.hasInternet(ListaRutasCercanasServicio.this)) {
									mProgressHud =ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dialog_route_details),true,false,null);
									idRutaseleccionada= r.getIdRuta();
									PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
									// The request carries the route id and the device's
									// android_id; the reply arrives in onNecesitaActualizar or
									// onNecesitaActualizarError.
									PrirorixApplication.getBus().post(new NecesitaActualizarRequestEvent(String.valueOf(idRutaseleccionada),PrirorixApplication.android_id));
								} else {
									PrirorixApplication.datosCompletosruta = datosGuardados;
									PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
									// borramos la lista de puntos visitados
									// simplemente por si procede de otra ruta
									PrirorixApplication.puntosVisitados = new ArrayList<>();
									PrirorixApplication.activarPatrocinador = true;
									Intent i = new Intent(ListaRutasCercanasServicio.this,InfoRuta.class);
									i.putExtra("rutaCercana", true);
									startActivity(i);
								}
							}
							 // The choice dialog closes after any of the four outcomes, including
							 // the offline notice.
							 dialog.dismiss();
						}
					});
				}

				// mostrar la ventana en mitad de
				// la pantalla
				dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

				// establecer que no oscurezca el fondo al
				// aparecer
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				// A dim amount of zero leaves the list behind the dialog undimmed. Setting
				// lp.width to the display width makes the dialog span the whole screen, and
				// setAttributes applies both changes together with the centered gravity.
				lp.dimAmount = 0.0f;
				// ---definir el ancho del dialogo igual al de
				// la pantalla---
				Display display = getWindowManager().getDefaultDisplay();
				lp.width = display.getWidth();
				dialog.getWindow().setAttributes(lp);
				dialog.show();
			
			}
			
			
		}
	}
    
  //-----------OBTENER DETALLES DE RUTAS DE INTERNET ------------------------------------------------
	
	@Subscribe public void onDetalleRuta(DetalleRutaEvent event){
        // Only the detailed Ruta is stored; datosCompletosruta stays null from the tap that posted
        // the request. Visited points and the sponsor flag are reset before InfoRuta starts.
        Log.i("rutas", "detalles de ruta descargados");
        PrirorixApplication.rutaSeleccionada = event.rutaDetallada;
        PrirorixApplication.getBus().unregister(this);
        // borramos la lista de puntos visitados
		// simplemente por si procede de otra ruta
		PrirorixApplication.puntosVisitados=new ArrayList<>();
		PrirorixApplication.activarPatrocinador= true;
	    Intent i = new Intent(this, InfoRuta.class);
	    i.putExtra("rutaCercana", true);
	    startActivity(i);
        mProgressHud.dismiss();
    }
    
    @Subscribe public void onDetalleRutaError(RutaDetailRequestErrorEvent erro){
        // Si hay error en la descarga de detalle de una ruta, aparecerá un mensaje para indicar
    	// la posibilidad de reintentarlo o dejarlo para más adelante
        mProgressHud.dismiss();
    	// The retry button clears the shared full data again and reposts the detail request for
    	// idRutaseleccionada. The cancel button only closes the alert.
    	PrirorixApplication.getBus().unregister(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						PrirorixApplication.datosCompletosruta = null;
						mProgressHud = ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dialog_route_details),true,false,null);
						PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
						PrirorixApplication.getBus().post(new RutaDetailRequestEvent(String.valueOf(idRutaseleccionada)));
					}
				})
				.setNegativeButton(getString(R.string.lost_conection_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				}).create().show();
    }
	
	
	//--------------------NECESITA ACTUALIZAR RUTA ---------------------------
    
    @Subscribe public void onNecesitaActualizar(NecesitaActualizarEvent event){
        // Si la ruta seleccionada ha sido comprada recibiremos la respuesta de si está o no actualizada
    	// si está actualizada seguiremos con los detalles pero si no está actualizada nos avisará de que 
    	// hay una versión actualizada y nos da la opción de cargar esa nueva versión o seguir con los datos que tenemos
        Log.i("rutas", "datos de ruta comprada");
        // On false, the datosGuardados read at the tap that sent this request is made the shared
        // full data; on true, the update-or-continue dialog is shown.
        Boolean necesitaActualizar= event.actualizar;
        
        PrirorixApplication.getBus().unregister(this);
        mProgressHud.dismiss();
        
        if (necesitaActualizar)
        {
        	// pedir actualizar o continuar con el antiguo
        	abrirVentanaActualizarContinuar();
        }
        else
        {
        	PrirorixApplication.datosCompletosruta = datosGuardados;
        	PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
        	// borramos la lista de puntos visitados
    		// simplemente por si procede de otra ruta
    		PrirorixApplication.puntosVisitados=new ArrayList<>();
    		PrirorixApplication.activarPatrocinador= true;
    	    Intent i = new Intent(this, InfoRuta.class);
    	    i.putExtra("rutaCercana", true);
            startActivity(i);
        }
    }
    
    @Subscribe public void onNecesitaActualizarError(NecesitaActualizarErrorEvent erro){
        // Si hay error en la consulta de actualización de una ruta, aparecerá un mensaje para indicar
    	// la posibilidad de reintentarlo o dejarlo para más adelante
        mProgressHud.dismiss();
    	// The retry button reposts the update check with the same route id and android_id.
    	PrirorixApplication.getBus().unregister(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						mProgressHud =ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dialog_route_details),true,false,null);
						PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
						PrirorixApplication.getBus().post(new NecesitaActualizarRequestEvent(String.valueOf(idRutaseleccionada),PrirorixApplication.android_id));
					}
				})
				.setNegativeButton(getString(R.string.lost_conection_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				}).create().show();
    }
    
    //------------------------DATOSCOMPLETOS RUTA---------------------------------
    
    @Subscribe public void onDatosCompletosRuta(DatosCompletosRutaEvent event){
        // The downloaded data replaces the shared full data. The HUD closes before
        // descargarArchivos opens its own progress dialog, which reads that shared object.
        Log.i("datos completos ruta", "obtenidos los datos completos de la ruta");
        PrirorixApplication.datosCompletosruta = event.datosCompletosRuta;
        PrirorixApplication.getBus().unregister(this);
        mProgressHud.dismiss();
        descargarArchivos();
    }
    
    @Subscribe public void onDatosCompletosRutaError(DatosCompletosRutaErrorEvent erro){
        // Si hay error en la descarga de los datos completos de una ruta, aparecerá un mensaje para indicar
    	// la posibilidad de reintentarlo o dejarlo para más adelante
        mProgressHud.dismiss();
    	// The retry button registers and posts before showing the new HUD, then waits for the
    	// full-data event again.
    	PrirorixApplication.getBus().unregister(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
						PrirorixApplication.getBus().post(new DatosCompletosRutaRequestEvent(String.valueOf(idRutaseleccionada)));
						mProgressHud =ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dowloading_route_data),true,false,null);
					}
				})
				.setNegativeButton(getString(R.string.lost_conection_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				}).create().show();
    }
    
    //---------------------RUTA ACTUALIZADA-------------------------------------
    
    @Subscribe
	public void onRutaActualizada(RutaActualizadaEvent event){
    	Log.i("rutas", "datos de ruta actualizados");
    	mProgressHud.dismiss();
    	PrirorixApplication.getBus().unregister(this);
    	
    	// Reads the full data stored by onDatosCompletosRuta, so this event is only meaningful
    	// after the download path in onComplete.
    	PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
		// borramos la lista de puntos visitados
		// simplemente por si procede de otra ruta
		PrirorixApplication.puntosVisitados=new ArrayList<>();
		PrirorixApplication.activarPatrocinador= true;
		Intent intent = new Intent(this, InfoRuta.class);
		intent.putExtra("rutaCercana", true);
		startActivity(intent);  
    }
    
    @Subscribe public void onRutaActualizadaError(RutaActualizadaErrorEvent erro){
        // Si hay error al marcar la ruta como actualizada, aparecerá un mensaje para indicar
    	// la posibilidad de reintentarlo o dejarlo para más adelante
        mProgressHud.dismiss();
    	// The retry button reposts the update confirmation with idRutaseleccionada and android_id.
    	PrirorixApplication.getBus().unregister(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						mProgressHud =ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dialog_route_details),true,false,null);
						PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
						PrirorixApplication.getBus().post(new RutaActualizadaRequestEvent(String.valueOf(idRutaseleccionada),PrirorixApplication.android_id));
					}
				})
				.setNegativeButton(getString(R.string.lost_conection_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				}).create().show();
    }

    /**
     * Each entity is upserted: idExists decides between create and update. The order is route,
     * then sponsor if there is one, then route photos, then each point followed by that point's
     * photos. A route with 2 points of 3 photos each makes 1 + 2 + 6 point-related writes, plus
     * one per route photo.
     */
    private void guardarDatos() {

        // guardar en la base de datos la ruta y todo lo relacionado a ella
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            Dao<Ruta, Integer> rutaDao = helper.getDao(Ruta.class);
            // The id checked is the route's own id from the shared full data; the same object is
            // then created or updated.
            if (!rutaDao.idExists(PrirorixApplication.datosCompletosruta.getRuta().getIdRuta())) {
                rutaDao.create(PrirorixApplication.datosCompletosruta.getRuta());
                Log.i("base datos", "nueva ruta creada en base de datos");
            } else {
                rutaDao.update(PrirorixApplication.datosCompletosruta.getRuta());
            }

            if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador() != null) {
                Dao<Patrocinador, Integer> patrocinadorDao = helper.getDao(Patrocinador.class);
                if (!patrocinadorDao.idExists(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getIdPatrocinador())) {
                    patrocinadorDao.create(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador());
                    Log.i("base datos", "nuevo patrocinador guardado en base de datos");
                } else {
                    patrocinadorDao.update(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador());
                }
            }


            for (int i = 0; i < PrirorixApplication.datosCompletosruta.getFotos().size(); i++) {
                Dao<ImagenRuta,Integer> fotoRutaDao = helper.getDao(ImagenRuta.class);
                if (!fotoRutaDao.idExists((PrirorixApplication.datosCompletosruta.getFotos().get(i).getIdFoto()))) {
                    fotoRutaDao.create(PrirorixApplication.datosCompletosruta.getFotos().get(i));
                    Log.i("base datos", "nueva foto de la ruta creada en base de datos");
                } else {
                    fotoRutaDao.update(PrirorixApplication.datosCompletosruta.getFotos().get(i));
                }
            }
            for (int i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos().size(); i++) {
                Dao<Punto,Integer> puntoDao = helper.getDao(Punto.class);
                if (!puntoDao.idExists((PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto().getId()))) {
                    puntoDao.create(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto());
                    Log.i("base datos", "nuevo punto creado en base de datos");
                } else {
                    puntoDao.update(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto());
                }
                for (int j = 0; j < PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++) {
                    Dao<ImagenPunto, Integer> fotoPuntoDao = helper.getDao(ImagenPunto.class);
                    if (!fotoPuntoDao.idExists((PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getIdFoto()))) {
                        fotoPuntoDao.create(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j));
                        Log.i("base datos", "nueva foto de punto a\u00f1adida a la base de datos");
                    } else {
                        fotoPuntoDao.update(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j));
                    }
                }
            }

            Log.i("base datos", "ruta a\u00f1adida correctamente a mis rutas");
        }
        catch (SQLException e) {
            Log.i("base datos", "error al tratar de a\u00f1adir ruta a mis rutas" + e.getMessage());
        }
        // Balances the getHelper call at the top.
        OpenHelperManager.releaseHelper();
    }
    
	/**
	 * Dialog shown when the stored route is outdated. Option 1 downloads the full data again.
	 * Option 2 opens InfoRuta with the stored copy in datosGuardados.
	 */
	public void abrirVentanaActualizarContinuar()
	{
		final Dialog dialog = new Dialog(this,R.style.Detalles);
		dialog.setTitle("");
		dialog.setContentView(R.layout.ventana_opciones);

		TextView textoTitulo = (TextView) dialog.findViewById(R.id.textoVentanaOpciones);
		textoTitulo.setText(getResources().getString(R.string.dialog_nuevasActualizaciones));

		TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
		textoOpcion1.setTypeface(tf);
		textoOpcion1.setText(getResources().getString(R.string.dialog_update));

		ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
		if (ImgOpcion1 != null) {
			ImgOpcion1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Registration comes before the post, so onDatosCompletosRuta or its error
					// handler receives the full-data reply for idRutaseleccionada.
					PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
					PrirorixApplication.getBus().post(new DatosCompletosRutaRequestEvent(String.valueOf(idRutaseleccionada)));
					mProgressHud =ProgressHUD.show(ListaRutasCercanasServicio.this,getResources().getString(R.string.progress_dowloading_route_data),true,false,null);
					 dialog.dismiss();
				}
			});
		}

		TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
		textoOpcion2.setTypeface(tf);
		textoOpcion2.setText(getResources().getString(R.string.dialog_continue));

		ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
		if (ImgOpcion2 != null) {
			ImgOpcion2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Continuing with the outdated copy follows the same steps as the no-update
					// case in onNecesitaActualizar.
					PrirorixApplication.datosCompletosruta = datosGuardados;
					PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
					// borramos la lista de puntos visitados
					// simplemente por si procede de otra ruta
					PrirorixApplication.puntosVisitados=new ArrayList<>();
					PrirorixApplication.activarPatrocinador= true;
				    Intent i = new Intent(ListaRutasCercanasServicio.this, InfoRuta.class);
				    i.putExtra("rutaCercana", true);
				    startActivity(i);
					dialog.dismiss();
				}
			});
		}

		// mostrar la ventana en mitad de
		// la pantalla
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		// establecer que no oscurezca el fondo al
		// aparecer
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		// ---definir el ancho del dialogo igual al de
		// la pantalla---
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	/**
	 * Collects every file the route needs from the shared full data into one array for
	 * DownloadTask. For a route that is not SENDERISMO, with no sponsor, 2 route photos and one
	 * point with 3 photos, the list has route file, image and profile (3), plus 2 route photos and
	 * 3 point photos, for 8 entries.
	 */
	public void descargarArchivos()
	{
		// obtenemos la ruta a la carpeta de la aplicación
		String path = getApplicationContext().getFilesDir().getAbsolutePath();

		// crear la carpeta "archivos" si no existe
		File archivos = new File(path, "archivos");
		// mkdirs also creates any missing parent folders inside the app's files directory.
		if (!archivos.isDirectory()) {
			archivos.mkdirs();
		}

		ArrayList<String> lista = new ArrayList<String>();

		lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());

		// The map file is added only for SENDERISMO routes, comparing the stored int to that
		// ordinal.
		if (PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta()==Ruta.TipoRuta.SENDERISMO.ordinal())
		{
			lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
		}

		lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
		lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());

		// The sponsor entry needs both a sponsor and a non-null URL.
		if ((PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador()!=null)
				&&(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl()!=null))
		{
			lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
		}

		for (int i=0; i<PrirorixApplication.datosCompletosruta.getFotos().size();i++)
		{
			lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());
		}

		for (int i=0; i<PrirorixApplication.datosCompletosruta.getPuntos().size();i++)
		{
			for (int j=0;j<PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size();j++)
			{
				lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getUrlImagen());
			}
		}

		String[] listaArchivos=new String[lista.size()];
		// toArray fills the presized array and returns it.
		listaArchivos=lista.toArray(listaArchivos);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.progress_dowloading_route_data));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled by the user, so it stays until a callback dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		
		// This activity is registered as the listener, so the task reports back through onComplete
		// or onCompleteError.
		DownloadTask downloadTask = new DownloadTask(this,mProgressDialog);
		downloadTask.setListener(this);
		downloadTask.execute(listaArchivos);	
	}

	@Override
	public void onCompleteError() {
		// Dismissal is wrapped because any exception from it is ignored; the retry dialog is shown
		// in either case.
		try{
		mProgressDialog.dismiss();
		}
		catch (Exception e)
		{
			
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_download_message))
					.setTitle(getString(R.string.lost_conection_title))
					.setPositiveButton(getString(R.string.lost_conection_intent),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// A retry rebuilds the file list from the shared full data and starts
							// a new task with a new progress dialog.
							descargarArchivos();
						}
					})
					.setNegativeButton(getString(R.string.lost_conection_cancel),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
						}
					}).create().show();
	}

	@Override
	public void onComplete() {
		// BorrarDatosRuta is called with the route's id before guardarDatos writes the new rows,
		// so the new data is saved after that call.
		obtenerDatos.BorrarDatosRuta(this,PrirorixApplication.datosCompletosruta.getRuta().getIdRuta());
		guardarDatos();
		
		try{
			mProgressDialog.dismiss();
		}
		catch (Exception e)
		{
			
		}
		
		// Sets the shared flag recargarMapa after the new data is saved.
		PrirorixApplication.recargarMapa=true;
		
		// the screen waits for the answer, which onRutaActualizada and its error handler close
		mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dialog_route_details), true, false, null);
		// Registration before the post lets onRutaActualizada or its error handler receive the
		// reply for idRutaseleccionada.
		PrirorixApplication.getBus().register(ListaRutasCercanasServicio.this);
		PrirorixApplication.getBus().post(new RutaActualizadaRequestEvent(String.valueOf(idRutaseleccionada),PrirorixApplication.android_id));
	}

}
