/*
 * Shows a Google map with markers for the services near the chosen route, plus a marker at the
 * route's start, and a sliding side menu that links to the route's other screens. On creation it
 * posts a request for the service list on the event bus. The reply handler or error handler
 * unregisters, and setupMapIfNeeded then builds the map while addMarkersToMap places one icon per
 * service type and records which service each marker belongs to. Tapping a service marker opens a
 * bottom dialog; from there a second dialog offers directions through a maps URI or a details
 * request, sent with the same register, post and unregister steps. The start marker offers
 * directions only, and the menu's delete entry removes the route's downloaded files and leaves the
 * screen.
 */
package com.prirorix.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.events.DetalleServicioEvent;
import com.prirorix.mobile.events.ListServiciosCercanosEvent;
import com.prirorix.mobile.events.ServicioDetailRequestErrorEvent;
import com.prirorix.mobile.events.ServicioDetailRequestEvent;
import com.prirorix.mobile.events.ServiciosCercanosRequestErrorEvent;
import com.prirorix.mobile.events.ServiciosCercanosRequestEvent;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Servicio;
import com.prirorix.mobile.navegacion.DatosNavegacion;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Map screen listing the services near the selected route. It reads the route, its downloaded data
 * and the language from PrirorixApplication statics. It fetches the service list over the event bus,
 * and it stays registered on the bus only while a request is pending.
 */
public class MapaServiciosCercanos extends SherlockFragmentActivity implements GoogleMap.OnMarkerClickListener{
	SlidingMenu slidingMenu;
	Typeface tf;
	ProgressDialog mProgressDialog;
    LatLngBounds.Builder bld;
    GoogleMap mMap;
    Button botonAtras;
    private TextView textoBorrar;
    private ImageView tipoMapa;
    ProgressHUD mProgressHud;
    AlertDialog.Builder mStopProgressHud; 
    DatosNavegacion datosNav;
    /**
     * Created empty and never read or filled in the code shown; markers are tracked through
     * listaIDs instead.
     */
    ArrayList<Marker> listaMarcas=new ArrayList<Marker>();
    /**
     * Marker placed at the route's start by addMarkersToMap, only for hiking or car routes;
     * onMarkerClick compares marker IDs against it to choose directions instead of service
     * details.
     */
    Marker marcaRutaInicio;
    
    /**
     * Stays null until the service list arrives, and is set to an empty list when the user cancels
     * or gives up on the download; setUpMap and addMarkersToMap treat null and empty alike as "no
     * services".
     */
    List<Servicio> listaServiciosWeb;
    /**
     * Set to the centre of the fitted bounds inside the global-layout callback in setUpMap, so it
     * is still null on the first pass through that method.
     */
    LatLng mapCenter;
    /**
     * Keys are map marker IDs and values are service IDs; it is rebuilt on every addMarkersToMap
     * call and read by detallesServicio to go from a tapped marker back to its service.
     */
    HashMap<String, Integer> listaIDs;
    /**
     * Service whose bottom dialog was opened last; abrirServicioInfo and the details retry read
     * it, so it must be set before either of them runs.
     */
    Servicio servicioSeleccionada;
    
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a language or a route nothing on this screen can be filled in, so the activity
		// finishes; finish does not return early, and that is why the whole setup sits in the else
		// branch.
		if(PrirorixApplication.idiomaSeleccionado==null || PrirorixApplication.rutaSeleccionada==null){
			finish();
		}else{
		setContentView(R.layout.mapa_servicios_cercanos);
		String fontPath = "fonts/Ubuntu-M.ttf";
		tf= Typeface.createFromAsset(getAssets(), fontPath);
		
		// At most one level-2 screen is kept alive: any earlier one is killed first, and then this
		// activity takes its place.
		if(PrirorixApplication.ActividadPadreNivel2!=null){
			PrirorixApplication.MatarActividadPadreNivel2();
		}
		PrirorixApplication.setActividadPadreNivel2(this);
		Resources res=getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Forces the app resources to the chosen language for every getString call made after
		// this, whatever the device locale is.
		conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase());
		res.updateConfiguration(conf, dm);	

		
		ImageView abrirMenu=(ImageView) findViewById(R.id.abrir_menu);
		if(abrirMenu!=null){
			abrirMenu.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	slidingMenu.toggle();
		        }
		    });
		}
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The density factor cancels out, so the menu offset comes to about a 6.5th of the screen
		// width: 1080 px at density 2.0 gives 1080/0.0125 = 86400, then /6.5 ≈ 13292.3, then
		// ×0.0125 ≈ 166 px.
		float AnchoDP=(float) (Math.round(getResources().getDisplayMetrics().widthPixels/(displayMetrics.density/160f))/6.5);
		int Anchopx= Math.round(AnchoDP*(displayMetrics.density/160f));
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(R.layout.menu_opciones_ruta_comprada);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setShadowWidth(Anchopx/3);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffset(Anchopx);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);		    
		// Sliding starts disabled, so a swipe cannot open the menu; it opens only through
		// toggle(), from the menu icon or the back key. The open and close listeners below enable
		// swiping while it is open, so a swipe can close it, and disable it again afterwards.
		slidingMenu.setSlidingEnabled(false);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
	        @Override
	        public void onOpen() {
	        	slidingMenu.setSlidingEnabled(true);
	        }
	    });
		
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
	        @Override
	        public void onClose() {
	        	slidingMenu.setSlidingEnabled(false);
	        }
	    });
		
		TextView textoMenuServicios=(TextView) findViewById(R.id.textoMenuRutaServiciosCercanos);
	    textoMenuServicios.setTypeface(tf);
	    textoMenuServicios.setTextColor(Color.parseColor("#ffffff"));
	    
	    ImageView imagenMenuServicios=(ImageView) findViewById(R.id.imagenIzquierdaServiciosCercanos);
	    // Marks the nearby-services entry as the current screen in the menu.
	    imagenMenuServicios.setImageResource(R.drawable.submenu_punto_sel);
		
		TextView textoMenuTitulo=(TextView) findViewById(R.id.textoMenuRutaTitulo);
	    textoMenuTitulo.setTypeface(tf);
	    textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());

		botonAtras=(Button) findViewById(R.id.buttonMenuGeneralAtras);
		botonAtras.setTypeface(tf);
		// Back button leaves the screen, while the hardware back key only toggles the menu (see
		// onBackPressed).
		if(botonAtras!=null){
			botonAtras.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	finish();
		        }
		    });
		}
    	
		TextView textoMenu=(TextView) findViewById(R.id.menuText);
	    textoMenu.setTypeface(tf);
	    
	    TextView textoDescripcion=(TextView) findViewById(R.id.textoMenuRutaDescripcion);
	    textoDescripcion.setTypeface(tf);
		if(textoDescripcion!=null){
			textoDescripcion.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	Intent intent = new Intent(MapaServiciosCercanos.this, InfoRuta.class);
					startActivity(intent);
		        }
		    });
		}
	    
	    TextView textoFotos=(TextView) findViewById(R.id.textoMenuRutaFotos);
	    textoFotos.setTypeface(tf);
		if(textoFotos!=null){
			textoFotos.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Photos are loaded remotely, so the photos screen opens only when Conexion
		        	// reports a connection; otherwise a warning dialog is shown.
		        	if (Conexion.hasInternet(MapaServiciosCercanos.this)){
			        	Intent intent = new Intent(MapaServiciosCercanos.this, FotosRuta.class);
						startActivity(intent);
		        	}else{
		        		mensajeSinConexion();	
		        	}  
		        }
		    });
		}
	    
	    TextView textoRuta=(TextView) findViewById(R.id.textoMenuRuta);
	    textoRuta.setTypeface(tf);
		if(textoRuta!=null){
			textoRuta.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Picks the follow-route screen from the route type's ordinal; a route of any
		        	// other type makes this tap do nothing.
		        	if (PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal()) {
		        		Intent intent = new Intent(MapaServiciosCercanos.this, SeguirRutaSenderismo.class);
						startActivity(intent);
		        	}else if(PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()) {
		        		Intent intent = new Intent(MapaServiciosCercanos.this, SeguirRuta.class);
						startActivity(intent);
		        	}
		        }
		    });
		}
	    
	    TextView textoPuntos=(TextView) findViewById(R.id.textoMenuRutaPuntos);
	    textoPuntos.setTypeface(tf);
		if(textoPuntos!=null){
			textoPuntos.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	Intent intent = new Intent(MapaServiciosCercanos.this, ListaPuntos.class);
					startActivity(intent);
		        }
		    });
		}
	    
	    TextView textoServiciosCercanos=(TextView) findViewById(R.id.textoMenuRutaServiciosCercanos);
	    textoServiciosCercanos.setTypeface(tf);
		if(textoServiciosCercanos!=null){
			textoServiciosCercanos.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	slidingMenu.toggle();
		        }
		    });
		}
		
		textoBorrar=(TextView) findViewById(R.id.textoMenuRutaBorrar);
	    textoBorrar.setTypeface(tf);
		if(textoBorrar!=null){
			textoBorrar.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Gives the delete entry its selected look while the confirmation dialog is
		        	// open; the dialog's dismiss listener in mensajeEliminarArchivos puts the
		        	// normal look back.
		        	textoBorrar.setTextColor(Color.parseColor("#ffffff"));
		        	ImageView imagenBorrar=(ImageView) findViewById(R.id.imagenBorrar);
		        	imagenBorrar.setImageResource(R.drawable.submenu_eliminar_sel);
		        	mensajeEliminarArchivos();
		        }
		    });
		}
		
		
		ImageView lupa=(ImageView) findViewById(R.id.imagenLupa);
		if(lupa!=null){
			lupa.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	Intent i= new Intent(MapaServiciosCercanos.this, ListaServiciosCercanos.class);
		    		startActivity(i);
		        }
		    });
		}
		
		ImageView cabeceraRuta=(ImageView) findViewById(R.id.imagenCabeceraRuta);
		// The header image is read from the app's private files directory, under the image name
		// stored in the fully downloaded route data, so datosCompletosruta must not be null here.
		String path =getApplicationContext().getFilesDir().getAbsolutePath()+"/"+PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta();		
		ImageLoader.getInstance().displayImage("file://"+path, cabeceraRuta);

		TextView textoTitulo=(TextView) findViewById(R.id.textoTituloRuta);
	    textoTitulo.setTypeface(tf);
	    textoTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());   
	    
	    TextView textoComarca=(TextView) findViewById(R.id.textoZonaRuta);
	    textoComarca.setTypeface(tf);
	    textoComarca.setText("  " + PrirorixApplication.rutaSeleccionada.getComarca() + "  ");	    

	    TextView textoTiempo=(TextView) findViewById(R.id.textoTiempoRuta);
	    textoTiempo.setTypeface(tf);
	    textoTiempo.setText("  " + PrirorixApplication.rutaSeleccionada.getTiempo() + "  ");


		ImageView aumentarZoom=(ImageView) findViewById(R.id.imagenMasZoom);
		if(aumentarZoom!=null){
			aumentarZoom.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// mMap is only assigned once the service request ends, so the zoom and
		        	// map-type buttons rely on the map having been set up before they are pressed.
		        	mMap.animateCamera(CameraUpdateFactory.zoomIn());
		        }
		    });
		}
		
		ImageView reduzirZoom=(ImageView) findViewById(R.id.imagenMenosZoom);
		if(reduzirZoom!=null){
			reduzirZoom.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	mMap.animateCamera(CameraUpdateFactory.zoomOut());
		        }
		    });
		}
		
		tipoMapa=(ImageView) findViewById(R.id.tipoMapa);
		if(tipoMapa!=null){
			tipoMapa.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Cycles normal → hybrid → terrain → normal and swaps the button icon each
		        	// time; any other map type leaves the map unchanged.
		        	if(mMap.getMapType()==GoogleMap.MAP_TYPE_NORMAL){
		        		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		        		tipoMapa.setImageResource(R.drawable.bot_mapa_hibrido);
		        	}else if(mMap.getMapType()==GoogleMap.MAP_TYPE_HYBRID){
		        		mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		        		tipoMapa.setImageResource(R.drawable.bot_mapa_normal);
		        	}else if(mMap.getMapType()==GoogleMap.MAP_TYPE_TERRAIN){
		        		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		        		tipoMapa.setImageResource(R.drawable.bot_mapa_satelite);
		        	}
		        	
		        	
		        }
		    });
		}
		
		// The HUD blocks the screen while the service list downloads; stopObtenerServicios then
		// makes a tap on it offer to stop waiting.
		mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dialog_services_downloading), true, false,null);
		stopObtenerServicios();
		
		// Registering before posting means the reply event finds this subscriber even if it is
		// delivered right away; every reply or error handler unregisters again.
		PrirorixApplication.getBus().register(this);
		PrirorixApplication.getBus().post(new ServiciosCercanosRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
						
		}		
	}
	
	@Subscribe
    public void onListServiciosCercanos(ListServiciosCercanosEvent event) {
        Log.i("lista servicios", "lista de servicios descargada");
        // Keeps the list first, because setupMapIfNeeded reads it to place markers and fit the
        // camera; unregistering stops later bus events from reaching this screen until the next
        // request.
        listaServiciosWeb = event.listaServicios;
        PrirorixApplication.getBus().unregister(this);
        setupMapIfNeeded();
        mProgressHud.dismiss();
    }

	@SuppressWarnings("deprecation")
	@Subscribe
    public void onListServiciosCercanosRequestError(ServiciosCercanosRequestErrorEvent erro){
		// The failure dialog cannot be cancelled, so the user must either retry, which re-shows
		// the HUD, registers again and posts the same request, or go on and get a map with only
		// the route start.
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
		.setTitle(getString(R.string.lost_conection_title))
		.setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Unlike the first HUD, this one gets no tap-to-stop handler from
			// stopObtenerServicios.
			mProgressHud = ProgressHUD.show(MapaServiciosCercanos.this, getResources().getString(R.string.progress_dialog_services_downloading), true, false,null);
			PrirorixApplication.getBus().register(MapaServiciosCercanos.this);
			PrirorixApplication.getBus().post(new ServiciosCercanosRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
	    }		
		}).setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// An empty list, not null, so the map is built with only the start marker and centred
			// on the route at zoom 12.
			listaServiciosWeb= new ArrayList<Servicio>();
			setupMapIfNeeded();		
		}}).setCancelable(false).create().show();
    }

    @SuppressWarnings("deprecation")
	public void stopObtenerServicios(){
    	 // Needs mProgressHud to be showing already, as it reads the HUD's own layout to hook the
    	 // tap.
    	 LinearLayout layout = (LinearLayout) mProgressHud.findViewById(R.id.layoutProgressHud);
    	 
    	 layout.setOnClickListener(new View.OnClickListener() {
 	        @Override
 	        public void onClick(View v) {
 	        	mStopProgressHud = new AlertDialog.Builder(MapaServiciosCercanos.this);
		    	mStopProgressHud.setMessage(getString(R.string.stop_conection_services_map_message))
		    	.setTitle(getString(R.string.stop_conection_title))
		    	.setPositiveButton(getString(R.string.stop_conection_intent), new DialogInterface.OnClickListener() {
		    	// Positive choice only closes the question and keeps waiting for the download.
		    	public void onClick(DialogInterface dialog, int id) {
		    		dialog.dismiss();
		    		}		
		    	}).setNegativeButton(getString(R.string.stop_conection_cancel), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		try{
		    			// Giving up unregisters so a late reply is ignored, then builds the map
		    			// without services; any exception, such as unregistering twice, is
		    			// swallowed.
		    			PrirorixApplication.getBus().unregister(MapaServiciosCercanos.this);
		    			mProgressHud.dismiss();
		    			listaServiciosWeb= new ArrayList<Servicio>();
				    	setupMapIfNeeded();		    			
		    		    }catch(Exception e){}
		    		}}).create().show();
 		    	      	            
 	        }});
    }
	
	
	
	
	/*******************************************************************************************************************************************
	 ********************************************FUNCIONES****RELACIONADAS*****CON****GOOGLE*****MAPS*******************************************
	 *******************************************************************************************************************************************/
	private void setupMapIfNeeded() {
        // Runs at most once: after mMap is set, later calls do nothing. If getMap yields null,
        // setUpMap is skipped and mMap stays null, so the next call tries again.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaDetalleRuta)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }
	
	private void setUpMap() {
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		// Set again after the markers are added further down, with the same effect; marker taps go
		// to onMarkerClick.
		mMap.setOnMarkerClickListener(this);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {		
			public void onMapClick(LatLng point) {
				// A tap on empty map re-shows the start marker's info window, which the adapter
				// below draws as a 1×1 view.
				if(marcaRutaInicio!=null){
					marcaRutaInicio.showInfoWindow();
				}				
	        }
		});
		// Markers go on before the camera is moved; addMarkersToMap also closes the progress HUD.
		addMarkersToMap();
	    
	    mMap.setOnMarkerClickListener(this);
	    mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			// 1x1 empty view so no visible info window is drawn
			public View getInfoWindow(Marker marker) {
				View vista= new View(MapaServiciosCercanos.this);
				LinearLayout ll= new LinearLayout(MapaServiciosCercanos.this);		
				vista.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
				ll.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
				ll.addView(vista);
				return ll;
			}
			
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
	    
	    if(listaServiciosWeb!=null && listaServiciosWeb.size()>0){
	    	// newLatLngBounds needs the map view laid out, so the fit waits for a global layout
	    	// pass and then removes its listener so it runs only once.
	    	final View mapView = getSupportFragmentManager().findFragmentById(R.id.mapaDetalleRuta).getView();		    
			if (mapView.getViewTreeObserver().isAlive()) {
			    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			        @SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
			        public void onGlobalLayout() {
			        	if(listaServiciosWeb.size()>0){
			        		LatLngBounds.Builder bld = new LatLngBounds.Builder();
			        		for (int i = 0; i < listaServiciosWeb.size(); i++) {
								LatLng ll = new LatLng(listaServiciosWeb.get(i).getLatitud(), listaServiciosWeb.get(i).getLongitud());
								bld.include(ll);
							}
			        		// The route start is added to the bounds so it stays on screen.
			        		// Example: services at (42.0,-8.0) and (42.2,-7.8) with the start at
			        		// (42.1,-8.1) give bounds from (42.0,-8.1) to (42.2,-7.8), centred at
			        		// (42.1,-7.95), with 70 px of padding.
			        		LatLng ll = new LatLng(PrirorixApplication.rutaSeleccionada.getLatitud(),PrirorixApplication.rutaSeleccionada.getLongitud());
							bld.include(ll);
							LatLngBounds bounds = bld.build();
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
							
							mapCenter = bounds.getCenter();
			            	mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            }
			        }
			    });
			}
			
			MarkerOptions options = new MarkerOptions();
			options.position(mapCenter);
			if(mapCenter!=null){
				mMap.addMarker(options);
			}

		} else {
			// With no services there is nothing to fit, so the camera goes straight to the route
			// start at zoom 12.
			CameraUpdate camUpd1 = CameraUpdateFactory.newLatLngZoom(new LatLng(PrirorixApplication.rutaSeleccionada.getLatitud(), PrirorixApplication.rutaSeleccionada.getLongitud()), 12);
			mMap.moveCamera(camUpd1);
		}
    	
    	// Selects the start marker through its info window, which the adapter above draws as a 1×1
    	// view.
    	if(marcaRutaInicio!=null){
    		marcaRutaInicio.showInfoWindow();
    	}
    	
	}
	
	/**
	 * Informs the user there is no connection; its only button closes the dialog.
	 */
	public void mensajeSinConexion(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.conection_message))
		.setTitle(getString(R.string.conection_title))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
	        }		
		}).create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void addMarkersToMap() {
		// Clearing first removes markers left from any earlier call, so listaIDs is rebuilt to
		// match only the markers added here.
		mMap.clear();
		listaIDs = new HashMap<String, Integer>();
		if(listaServiciosWeb != null){
			for (int i = 0; i < listaServiciosWeb.size(); i++) {
				LatLng ll = new LatLng(listaServiciosWeb.get(i).getLatitud(), listaServiciosWeb.get(i).getLongitud());
				// Each of the six service types gets its own pin icon scaled with
				// PROPORCION_ICONOS_SERVICIO; a service of any other type is left off the map and
				// has no listaIDs entry.
				if(listaServiciosWeb.get(i).getTipoServicio() == Servicio.TipoServicio.ALOJAMIENTO.ordinal()){
					Marker marcaRuta = mMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this, R.drawable.pincho_servicios_alojamiento,Constantes.PROPORCION_ICONOS_SERVICIO))));
					listaIDs.put(marcaRuta.getId(),listaServiciosWeb.get(i).getIdServicio());
				}else if(listaServiciosWeb.get(i).getTipoServicio() == Servicio.TipoServicio.CAFETERIA.ordinal()){
					Marker marcaRuta = mMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this, R.drawable.pincho_servicios_cafeteria,Constantes.PROPORCION_ICONOS_SERVICIO))));
					listaIDs.put(marcaRuta.getId(),listaServiciosWeb.get(i).getIdServicio());
				}else if(listaServiciosWeb.get(i).getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()){
					Marker marcaRuta = mMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this, R.drawable.pincho_servicios_restaurante,Constantes.PROPORCION_ICONOS_SERVICIO))));
					listaIDs.put(marcaRuta.getId(),listaServiciosWeb.get(i).getIdServicio());
				}else if(listaServiciosWeb.get(i).getTipoServicio() == Servicio.TipoServicio.TURISMO.ordinal()){
					Marker marcaRuta = mMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this, R.drawable.pincho_servicios_turismo,Constantes.PROPORCION_ICONOS_SERVICIO))));
					listaIDs.put(marcaRuta.getId(),listaServiciosWeb.get(i).getIdServicio());
				}else if(listaServiciosWeb.get(i).getTipoServicio() == Servicio.TipoServicio.PARKING.ordinal()){
					Marker marcaRuta = mMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this, R.drawable.pincho_servicios_parking,Constantes.PROPORCION_ICONOS_SERVICIO))));
					listaIDs.put(marcaRuta.getId(),listaServiciosWeb.get(i).getIdServicio());
				}else if(listaServiciosWeb.get(i).getTipoServicio() == Servicio.TipoServicio.AREA_RECREATIVA.ordinal()){
					Marker marcaRuta = mMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this, R.drawable.pincho_servicios_merendero,Constantes.PROPORCION_ICONOS_SERVICIO))));
					listaIDs.put(marcaRuta.getId(),listaServiciosWeb.get(i).getIdServicio());
				}
			}
		}
		// The start marker uses the route icon ratio and exists only for hiking or car routes; for
		// other types marcaRutaInicio is not reassigned.
		LatLng llInicio = new LatLng(PrirorixApplication.rutaSeleccionada.getLatitud(), PrirorixApplication.rutaSeleccionada.getLongitud()); 
		if (PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal()) {
        	marcaRutaInicio=mMap.addMarker(new MarkerOptions().position(llInicio).icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this, R.drawable.bot_inicio_senderismo,Constantes.PROPORCION_ICONOS_RUTA))));
		}else if(PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()) {
			marcaRutaInicio=mMap.addMarker(new MarkerOptions().position(llInicio).icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this, R.drawable.bot_inicio_coche,Constantes.PROPORCION_ICONOS_RUTA))));
		}
		mProgressHud.dismiss();
	}
	
	/**
	 * Scales a drawable so its width is the screen width divided by anchoN, keeping the aspect
	 * ratio with integer maths. Example: on a 1080 px screen with anchoN 10, a 60×90 image becomes
	 * 108×162. An anchoN of 0 throws ArithmeticException.
	 */
	public static Bitmap resizeImage(Context ctx, int resId, int anchoN)
	{
	    Bitmap BitmapOrg = BitmapFactory.decodeResource(ctx.getResources(), resId);

	    int width = BitmapOrg.getWidth();
	    int height = BitmapOrg.getHeight();
	    int anchoPantallaPixels = ctx.getResources().getDisplayMetrics().widthPixels;
	    int newWidth = anchoPantallaPixels / anchoN;
	    int newHeight = height * newWidth / width;

	    Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapOrg, newWidth, newHeight, true);

	    return resizedBitmap;
	}
	
	
	@Override
	public void onBackPressed() {
		// The back key opens or closes the side menu instead of leaving; leaving goes through the
		// back button or the menu entries.
		slidingMenu.toggle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PrirorixApplication.dejarBus(this);
	}
	
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Centres on the tapped marker without animation.
		CameraUpdate camUpd1 = CameraUpdateFactory.newLatLng(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
		mMap.moveCamera(camUpd1);
		if(marcaRutaInicio!=null && marcaRutaInicio.getId().equals(marker.getId())){
			comoLlegarRuta();
		}else{
			detallesServicio(marker);
		}
		// Returning true consumes the tap, so the map does not run its own default marker
		// handling.
		return true;
	}	
	
	public void detallesServicio(final Marker marcaServicio){
		try{
		Servicio servicio = null;
        // A marker with no listaIDs entry makes this unboxing throw, and the outer catch absorbs
        // it, so no dialog appears.
        int idServicio = listaIDs.get(marcaServicio.getId());
        
        for (int i = 0; i < listaServiciosWeb.size(); i++) {
			if (listaServiciosWeb.get(i).getIdServicio() == idServicio){
				servicio = listaServiciosWeb.get(i);
				// Setting the index to the size ends the loop at the first service whose ID
				// matches.
				i = listaServiciosWeb.size();				
			}
		}
        
        if(servicio!=null){
		 servicioSeleccionada=servicio;

		 Dialog dialog = new Dialog(this, R.style.ProgressHUD);
		    dialog.setTitle("");
		    
		    // Restaurants get a layout with food type and average price fields, which are filled
		    // further down.
		    if(servicio.getTipoServicio()==Servicio.TipoServicio.RESTAURANTE.ordinal()){
		    	dialog.setContentView(R.layout.datos_servicio_res);
		    }else{
		    	dialog.setContentView(R.layout.datos_servicio);
		    }	    
		    
		    
		    final ImageView tipoServicio=(ImageView) dialog.findViewById(R.id.imagenTipoServicio);
		    
	
		    // Swaps the tapped pin for its selected variant while the dialog is open; the dismiss
		    // listener below sets the normal pin back for the same type.
		    if(servicio.getTipoServicio() == Servicio.TipoServicio.ALOJAMIENTO.ordinal()){
		    	tipoServicio.setImageResource(R.drawable.ico_servicios_alojamiento);
		    	marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_alojamiento_sel,Constantes.PROPORCION_ICONOS_SERVICIO)));
		    	
		    	}else if(servicio.getTipoServicio() == Servicio.TipoServicio.CAFETERIA.ordinal()){
		    		tipoServicio.setImageResource(R.drawable.ico_servicios_cafeteria);
		    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_cafeteria_sel,Constantes.PROPORCION_ICONOS_SERVICIO)));
		    		
		    	}else if(servicio.getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()){
		    		tipoServicio.setImageResource(R.drawable.ico_servicios_restaurante);
		    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_restaurante_sel,Constantes.PROPORCION_ICONOS_SERVICIO)));
		    		
		    	}else if(servicio.getTipoServicio() == Servicio.TipoServicio.TURISMO.ordinal()){
		    		tipoServicio.setImageResource(R.drawable.ico_servicios_turismo);
		    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_turismo_sel,Constantes.PROPORCION_ICONOS_SERVICIO)));
		    		
		    	}else if(servicio.getTipoServicio() == Servicio.TipoServicio.PARKING.ordinal()){
		    		tipoServicio.setImageResource(R.drawable.ico_servicios_parking);
		    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_parking_sel,Constantes.PROPORCION_ICONOS_SERVICIO)));
		    		
		    	}else if(servicio.getTipoServicio() == Servicio.TipoServicio.AREA_RECREATIVA.ordinal()){
		    		tipoServicio.setImageResource(R.drawable.ico_servicios_merendero);
		    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_merendero_sel,Constantes.PROPORCION_ICONOS_SERVICIO)));
		    		
		    	}
		    
		    tipoServicio.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	abrirServicioInfo();
		        }
		    });
		    
		    final TextView txtTituloServicio=(TextView) dialog.findViewById(R.id.textoTituloServicio);
		    txtTituloServicio.setTypeface(tf);
		    txtTituloServicio.setText(servicio.getNombre());
		    txtTituloServicio.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	abrirServicioInfo();
		        }
		    });
		    
		    if(servicio.getTipoServicio()==Servicio.TipoServicio.RESTAURANTE.ordinal()){		    	
			    TextView textComida=(TextView) dialog.findViewById(R.id.textComida);
			    textComida.setTypeface(tf);
			    textComida.setText(servicio.getTipoComida());
			    
			    TextView textPrecio=(TextView) dialog.findViewById(R.id.textPrecio);
			    textPrecio.setTypeface(tf);
			    textPrecio.setText(servicio.getPrecioMedio());			    
		    }

		    
		    // Docks the dialog at the bottom at full screen width with no dimming, so the map
		    // stays visible behind it.
		    dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.dimAmount=0.0f;
    		Display display = getWindowManager().getDefaultDisplay(); 
    		lp.width = display.getWidth();
	        dialog.getWindow().setAttributes(lp);
	        // Final copy so the dismiss listener can read the type of the service shown in this
	        // dialog.
	        final Servicio servicioMostrado= servicio;
	        
	        
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface arg0) {
					// Closing the dialog selects the start marker again, as the map-click listener
					// does.
					if(marcaRutaInicio!=null){
						marcaRutaInicio.showInfoWindow();
					}
					if(servicioMostrado.getTipoServicio() == Servicio.TipoServicio.ALOJAMIENTO.ordinal()){
				    	marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_alojamiento, Constantes.PROPORCION_ICONOS_SERVICIO)));				    	
				    	}else if(servicioMostrado.getTipoServicio() == Servicio.TipoServicio.CAFETERIA.ordinal()){
				    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_cafeteria,Constantes.PROPORCION_ICONOS_SERVICIO)));
				    		
				    	}else if(servicioMostrado.getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()){
				    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_restaurante,Constantes.PROPORCION_ICONOS_SERVICIO)));
				    		
				    	}else if(servicioMostrado.getTipoServicio() == Servicio.TipoServicio.TURISMO.ordinal()){
				    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_turismo,Constantes.PROPORCION_ICONOS_SERVICIO)));
				    		
				    	}else if(servicioMostrado.getTipoServicio() == Servicio.TipoServicio.PARKING.ordinal()){
				    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_parking,Constantes.PROPORCION_ICONOS_SERVICIO)));
				    		
				    	}else if(servicioMostrado.getTipoServicio() == Servicio.TipoServicio.AREA_RECREATIVA.ordinal()){
				    		marcaServicio.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(MapaServiciosCercanos.this, R.drawable.pincho_servicios_merendero,Constantes.PROPORCION_ICONOS_SERVICIO)));		    		
				    	}
				}
			});
	        
	        dialog.show();
        }
		}catch(Exception e){}
	}
	
	/**
	 * Reads servicioSeleccionada, so it only works after detallesServicio has set it.
	 */
	public void abrirServicioInfo(){
		final Dialog dialog = new Dialog(this, R.style.Detalles);
		dialog.setTitle("");
		
			// Services with more information get a two-action layout (directions and details); the
			// others get a single directions button.
			if( servicioSeleccionada.isMasInfo() ){
				dialog.setContentView(R.layout.ir_info);
			    TextView txtIr=(TextView) dialog.findViewById(R.id.textoPuntoIr);
			    txtIr.setTypeface(tf);
			    
			    
			    final ImageView ImgIr = (ImageView) dialog.findViewById(R.id.imagenPuntoIr);
				if(ImgIr!=null){
					ImgIr.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	try{
						        // Locale.ENGLISH keeps a dot as decimal separator, so 42.5 is
						        // written as 42.500000 and not 42,500000 as in a Spanish locale,
						        // which would break the lat,lng pair; saddr is left empty and the
						        // service name follows in brackets.
						        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)", servicioSeleccionada.getLatitud(), servicioSeleccionada.getLongitud(),servicioSeleccionada.getNombre());
						        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						        startActivity(intent);	
						        dialog.dismiss();
				        	}catch(Exception e ){
				        		AlertDialog.Builder builder = new AlertDialog.Builder(MapaServiciosCercanos.this);
				        		builder.setMessage(getString(R.string.google_maps_error_message)+"\n lat="+servicioSeleccionada.getLatitud()+",long="+servicioSeleccionada.getLongitud())
				        		.setTitle(getString(R.string.google_maps_error_title))
				        		.setPositiveButton(getString(R.string.google_maps_error_bottom), new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int id) {
				        			}		
				        		})
				        		.create().show();
				        	}	
				        }
				    });
				}


			    TextView txtInfo=(TextView) dialog.findViewById(R.id.textoPuntoInfo);
			    txtInfo.setTypeface(tf);
			    
			    
			    final ImageView ImgInfo = (ImageView) dialog.findViewById(R.id.imagenPuntoInfo);
				if(ImgInfo!=null){
					ImgInfo.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	
				        	if(Conexion.hasInternet(MapaServiciosCercanos.this)){
				        		// Same request pattern as the service list: show the HUD,
				        		// register, post the request; onDetallesServicio or
				        		// onDetalleServicioError unregisters.
				        		mProgressHud = ProgressHUD.show(MapaServiciosCercanos.this, getResources().getString(R.string.progress_dialog_services_details), true, false,null);
				    			PrirorixApplication.getBus().register(MapaServiciosCercanos.this);
				    		    PrirorixApplication.getBus().post(new ServicioDetailRequestEvent(String.valueOf(servicioSeleccionada.getIdServicio())));
					        	dialog.dismiss();
				        	}else{
				        		mensajeSinConexion();	
				        	}	
				        }
				    });
				}
			}else{
				dialog.setContentView(R.layout.ir_o_info);
				TextView TextIr=(TextView) dialog.findViewById(R.id.textoBoton);
				TextIr.setTypeface(tf);
				TextIr.setText(getResources().getString(R.string.dialog_point_go));
				
				final ImageView ImgIr = (ImageView) dialog.findViewById(R.id.imagenBoton);
				if(ImgIr!=null){
					ImgIr.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	try{
						        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)", servicioSeleccionada.getLatitud(), servicioSeleccionada.getLongitud(),servicioSeleccionada.getNombre());
						        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						        startActivity(intent);
						        dialog.dismiss();
				        	}catch(Exception e ){
				        		AlertDialog.Builder builder = new AlertDialog.Builder(MapaServiciosCercanos.this);
				        		builder.setMessage(getString(R.string.google_maps_error_message)+"\n lat="+servicioSeleccionada.getLatitud()+",long="+servicioSeleccionada.getLongitud())
				        		.setTitle(getString(R.string.google_maps_error_title))
				        		.setPositiveButton(getString(R.string.google_maps_error_bottom), new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int id) {
				        			}		
				        		})
				        		.create().show();
				        	}	
				        }
				    });
				}
			}	

		
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    lp.dimAmount=0.0f;
		Display display = getWindowManager().getDefaultDisplay(); 
		lp.width = display.getWidth();
	    dialog.getWindow().setAttributes(lp);
        
		dialog.show();
	}
	
	
	/**
	 * Offers directions to the route's start point; unlike the service dialogs, this one stays
	 * open after the maps intent starts.
	 */
	private void comoLlegarRuta(){
		Dialog dialog = new Dialog(this, R.style.Detalles);
		dialog.setTitle("");
			dialog.setContentView(R.layout.ir_o_info);
			TextView TextIr=(TextView) dialog.findViewById(R.id.textoBoton);
			TextIr.setTypeface(tf);
			TextIr.setText(getResources().getString(R.string.dialog_point_go));
			
			final ImageView ImgIr = (ImageView) dialog.findViewById(R.id.imagenBoton);
			if(ImgIr!=null){
				ImgIr.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	try{
					        // Same URI format as for services, with the route's title as the
					        // label.
					        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)", PrirorixApplication.rutaSeleccionada.getLatitud(), PrirorixApplication.rutaSeleccionada.getLongitud(),PrirorixApplication.rutaSeleccionada.getTitulo());
					        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					        startActivity(intent);	
					        
			        	}catch(Exception e ){
			        		AlertDialog.Builder builder = new AlertDialog.Builder(MapaServiciosCercanos.this);
			        		builder.setMessage(getString(R.string.google_maps_error_message)+"\n lat="+PrirorixApplication.rutaSeleccionada.getLatitud()+",long="+PrirorixApplication.rutaSeleccionada.getLongitud())
			        		.setTitle(getString(R.string.google_maps_error_title))
			        		.setPositiveButton(getString(R.string.google_maps_error_bottom), new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface dialog, int id) {
			        			}		
			        		})
			        		.create().show();
			        	}	
			        }
			    });
			}			
		
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    lp.dimAmount=0.0f;
		Display display = getWindowManager().getDefaultDisplay(); 
		lp.width = display.getWidth();
	    dialog.getWindow().setAttributes(lp);        
		dialog.show();
	}
	
	@Subscribe
    public void onDetallesServicio(DetalleServicioEvent event) {
        Log.i("servicios", "detalles de servicio descargados");
        // The detailed service is handed over through a static field and not through the intent;
        // the boolean extra tells InfoServicio that it was opened from nearby services.
        PrirorixApplication.servicioSeleccionado = event.servicioDetallado;
        PrirorixApplication.getBus().unregister(this);
        mProgressHud.dismiss();
        Intent intent = new Intent(MapaServiciosCercanos.this, InfoServicio.class);
        intent.putExtra("servicioCercano", true);
        startActivity(intent);
    }
	
	@SuppressWarnings("deprecation")
	@Subscribe
    public void onDetalleServicioError(ServicioDetailRequestErrorEvent erro){
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
		.setTitle(getString(R.string.lost_conection_title))
		.setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Retries with the last selected service; cancelling only closes this alert.
			mProgressHud = ProgressHUD.show(MapaServiciosCercanos.this, getResources().getString(R.string.progress_dialog_services_details), true, false,null);
			PrirorixApplication.getBus().register(MapaServiciosCercanos.this);
		    PrirorixApplication.getBus().post(new ServicioDetailRequestEvent(String.valueOf(servicioSeleccionada.getIdServicio())));
	    		}		
		}).setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}}).create().show();
    }
	
	/*******************************************************************************************************************************************
	 ********************************************BORRAR****ARCHIVOS*****DE*****LA*****RUTA*******************************************
	 *******************************************************************************************************************************************/
	public void mensajeEliminarArchivos(){
		// Asks for confirmation before deleting the route files; option 1 deletes and closes,
		// option 2 only closes.
		final Dialog dialog = new Dialog(this, R.style.Detalles);
		dialog.setTitle("");
		dialog.setContentView(R.layout.ventana_opciones);
		TextView textoTitulo=(TextView) dialog.findViewById(R.id.textoVentanaOpciones);
		textoTitulo.setText(getResources().getString(R.string.dialog_rutaEliminarTexto));
		TextView textoOpcion1=(TextView) dialog.findViewById(R.id.textoOpcion1);
		textoOpcion1.setTypeface(tf);
		textoOpcion1.setText(getResources().getString(R.string.dialog_delete));
		
		final ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
		if(ImgOpcion1!=null){
			ImgOpcion1.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {	      	
					eliminarArchivos();
					dialog.dismiss();
		        }
		    });
		}
		
		TextView textoOpcion2=(TextView) dialog.findViewById(R.id.textoOpcion2);
		textoOpcion2.setTypeface(tf);
		textoOpcion2.setText(getResources().getString(R.string.dialog_cancel));
		
		final ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
		if(ImgOpcion2!=null){
			ImgOpcion2.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {	      	
		        	dialog.dismiss();
		        }
		    });
		}
		
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    lp.dimAmount=0.0f;
		Display display = getWindowManager().getDefaultDisplay(); 
		lp.width = display.getWidth();
	    dialog.getWindow().setAttributes(lp);        

	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			
			public void onDismiss(DialogInterface arg0) {
				// Restores the delete entry's unselected look, which the menu click set to
				// selected before opening this dialog.
				textoBorrar.setTextColor(Color.parseColor("#a4c2c2"));
	        	ImageView imagenBorrar=(ImageView) findViewById(R.id.imagenBorrar);
	        	imagenBorrar.setImageResource(R.drawable.submenu_eliminar);
				
			}
		});
		dialog.show();
	}
	
	public void eliminarArchivos(){
		// With no downloaded route data there is nothing to delete, but the flag and navigation
		// below still run.
		if(PrirorixApplication.datosCompletosruta!=null){
			String path=getApplicationContext().getFilesDir().getAbsolutePath();
			File archivos = new File(path,"archivos");
			// File deletion happens only when files/archivos is a directory, yet each stored name
			// below is resolved against the files directory itself.
			if(archivos.isDirectory()) {
				ArrayList<String> lista = new ArrayList<String>();
				// The route file, the map file (for hiking routes only), the header image, the
				// profile, the sponsor URL when present and every route and point photo name are
				// collected as relative file names.
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());
				if(PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta()==Ruta.TipoRuta.SENDERISMO.ordinal()){
					lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
				}			
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
				if(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador()!=null && PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl()!=null){
					lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
				}			
				
				for(int i=0;i<PrirorixApplication.datosCompletosruta.getFotos().size();i++){
					lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());
				}		
				
				for(int i=0;i<PrirorixApplication.datosCompletosruta.getPuntos().size();i++){
					for(int j=0;j<PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size();j++){
						lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getUrlImagen());
					}			
				}
				for(String url : lista){
					File archivo = new File(path+"/"+url);
					// Only existing regular files are deleted; missing names are skipped, and the
					// result of delete is not checked.
					if(archivo.isFile()){	
						archivo.delete();
					}	
				}
			}
			obtenerDatos.BorrarDatosRuta(this, PrirorixApplication.datosCompletosruta.getRuta().getIdRuta());
			
			// Keeps the route as the selected one after its downloaded data is dropped, so the
			// next screen still knows which route to show.
			PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta.getRuta();
			PrirorixApplication.datosCompletosruta = null;
		}
        PrirorixApplication.recargarMapa=true;
        // With a connection the route info screen opens; without one this screen simply finishes.
        if(Conexion.hasInternet(MapaServiciosCercanos.this)){
        	Intent intent = new Intent(this, InfoRuta.class);
        	startActivity(intent);
        }else{
        	finish();
        }    
	}
	
}
