/*
 * Shows a downloaded route on a Google map and follows the user along it. onCreate checks the
 * application's route data, builds the sliding side menu and the map buttons, then starts an
 * abrirPath task on the route file. That task's onComplete draws the path lines first and then
 * adds one numbered marker per point. A 500 ms repaint timer then moves a compass-rotated position
 * marker and its accuracy circle, and looks for unvisited points within the proximity distance;
 * when it finds one it opens a dialog and starts a 5-second vibrate-and-sound alarm timer. Tapping
 * a marker opens a bottom dialog that can step through the points in order, while position,
 * selection and route data live in static PrirorixApplication fields shared with other screens.
 */
package com.prirorix.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.map.abrirPath;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.navegacion.DatosNavegacion;
import com.prirorix.mobile.orientacion.Orientacion;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Acts both as the map's marker-click listener and as the callback that abrirPath calls with the
 * parsed route document.
 */
public class SeguirRuta extends SherlockFragmentActivity implements GoogleMap.OnMarkerClickListener,
abrirPath.Callback
{	

	/**
	 * Taken from the map fragment in onCreate; every line, marker and camera change on this screen
	 * goes through it.
	 */
	GoogleMap mMap;
	/**
	 * Maps each point marker's map id to its Punto id, so onMarkerClick can find the point behind
	 * a tapped marker.
	 */
	HashMap<String,Integer> listaIDs;
	/**
	 * Reverse of listaIDs, from Punto id to marker id, used when stepping forward or back to find
	 * the two markers whose icons must swap.
	 */
	HashMap<Integer,String> listaMarkerIDs;
	/**
	 * Point shown in the detail dialog, or null when none; the dialog's dismiss listener and
	 * outside touches reset it.
	 */
	Punto puntoSeleccionado;
	/**
	 * Point selected before the last step forward or back; its marker goes back to the normal
	 * icon.
	 */
	Punto puntoPrevioSeleccionado;

	SlidingMenu slidingMenu;
	/**
	 * Collects every path coordinate in drawPath; it stays null when no document arrived, and then
	 * the camera is not fitted to the route.
	 */
	LatLngBounds.Builder bld;
	LatLng mapCenter;


	private ImageView tipoMapa;
	/**
	 * Route points copied in addMarkersToMap from the application's complete route data; the
	 * click, stepping and alarm code all search this list.
	 */
	List<Punto> listaPuntosRuta;

	/**
	 * Created by RepaintTask once there is a position fix; null until then, which makes
	 * ActualizarOrientacion skip its work.
	 */
	Marker mPositionMarker;
	/**
	 * Circle created together with mPositionMarker; ActualizarOrientacion keeps it centred on the
	 * fix, with a radius equal to the reported accuracy.
	 */
	Circle mCirclePositionMarker;

	Vibrator vibrador;
	/**
	 * The pool is released and rebuilt on each alarm; sonido holds the sample id returned by load
	 * and later passed to play.
	 */
	SoundPool sp;
	int sonido;
	Button botonAtras;
	DatosNavegacion datosNav;

	/**
	 * Every path that leaves the screen cancels and nulls both timers, so they don't keep firing
	 * on the UI thread behind another activity; onDestroy does it for any other way out.
	 */
	private Timer repaintTimer;

	private Timer alarmaTimer;

	/** Reads the route file; onDestroy cancels it, so onComplete never runs on a closed screen. */
	private abrirPath abrirPathTask;

	/**
	 * Point markers in the order they were added, last route point first; they are searched by id
	 * whenever an icon changes.
	 */
	ArrayList<Marker> listaMarcas=new ArrayList<Marker>();
	ProgressHUD mProgressHud;
	Typeface tf;

	private Orientacion orientacion;
	private SensorManager sensorManager; 
	/**
	 * The 16-float arrays are the 4x4 form that getRotationMatrix accepts; orientation receives
	 * azimuth, pitch and roll in radians.
	 */
	private float[] rotationMatrix = new float[16];
	private float[] remappedRotationMatrixAzimuth = new float[16];
	private float[] orientation = new float[3];
	/**
	 * Azimuth in degrees, kept in 0..360 by ActualizarOrientacion and applied as the rotation of
	 * the position marker.
	 */
	private double AnguloAzimuth=0.0;
	/**
	 * True while a proximity alarm is running, which blocks new proximity checks so only one alarm
	 * dialog and timer exist at a time.
	 */
	private boolean alarmaActivada=false;
	/**
	 * Unvisited point found within the alarm distance on the last check; ActivarAlarma reads it to
	 * fill its dialog.
	 */
	private Punto puntoCercano;
	private float smallestWidth=0.0f;
	/**
	 * This flag and the next one track which position icon is showing, so icons are swapped only
	 * when the magnetic readings switch between zero and non-zero.
	 */
	private boolean hasAccelerometer=true;
	private boolean seleccionadoHasAccelerometer=false;
	private TextView textoBorrar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seguir_ruta);


		// Without complete route data or a chosen language the screen closes at once and nothing
		// below runs; the null checks in onDestroy then cover the fields left unset.
		if (PrirorixApplication.datosCompletosruta==null||PrirorixApplication.idiomaSeleccionado==null){

			finish();

		}

		else{

			String fontPath = "fonts/Ubuntu-M.ttf";

			tf = Typeface.createFromAsset(getAssets(), fontPath);

			// Clears any screens held in the application's level-3 and level-2 slots through its
			// Matar methods, then registers this screen in the level-2 slot.
			if (PrirorixApplication.ActividadPadreNivel3!=null){

				PrirorixApplication.MatarActividadPadreNivel3();

			}

			if (PrirorixApplication.ActividadPadreNivel2!=null){

				PrirorixApplication.MatarActividadPadreNivel2();

			}


			PrirorixApplication.setActividadPadreNivel2(this);



			//Cambiamos idioma
			Resources res = getResources(); 
			DisplayMetrics dm = res.getDisplayMetrics(); 
			android.content.res.Configuration conf = res.getConfiguration(); 
			// Strings looked up through getResources() after this point come in the chosen
			// language; the layout set above was inflated before the change.
			conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase());
			res.updateConfiguration(conf, dm); 

			//Listener para el botón de abrir el Menú Lateral.
			ImageView abrirMenu=(ImageView)findViewById(R.id.abrir_menu);

			if(abrirMenu!=null){
				abrirMenu.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {

						slidingMenu.toggle();
					}
				});
			}



			// Obtenemos los datos de resolución de la pantalla
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int wPix = displayMetrics.widthPixels;
			int hPix = displayMetrics.heightPixels;
			float scaleFactor = displayMetrics.density;
			float widthDp = wPix / scaleFactor;
			float heightDp = hPix / scaleFactor;
			smallestWidth = Math.min(widthDp, heightDp);

			// The menu offset is one 6.5th of the smaller screen side in dp, converted back to
			// pixels. For 1080x1920 px at density 3: 360x640 dp, smallestWidth 360, AnchoDP about
			// 55.38, Anchopx = round(166.15) = 166, shadow 166/3 = 55 px.
			float AnchoDP=(float) (smallestWidth/6.5);

			int Anchopx=Math.round(AnchoDP * displayMetrics.density);

			//Creación del SliddingMenu
			slidingMenu = new SlidingMenu(this); 
			slidingMenu.setMenu(R.layout.menu_opciones_ruta_comprada);
			slidingMenu.setMode(SlidingMenu.LEFT); 
			slidingMenu.setShadowWidth(Anchopx/3); 
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			// Anchopx is the strip of the map that stays visible beside the open menu.
			slidingMenu.setBehindOffset(Anchopx);
			slidingMenu.setFadeDegree(0.35f); 
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// Sliding starts disabled, so dragging on the map can't pull the menu out; the open
			// and close listeners enable it only while the menu is open, so it can be swiped shut
			// but opened only by toggle.
			slidingMenu.setSlidingEnabled(false);
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
			slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener(){

				@Override
				public void onOpen() {
					slidingMenu.setSlidingEnabled(true);
				}
			});
			slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener(){

				@Override
				public void onClose() {
					slidingMenu.setSlidingEnabled(false);

				}});

			TextView textoMenuPuntos=(TextView)findViewById(R.id.textoMenuRuta);
			textoMenuPuntos.setTypeface(tf);
			textoMenuPuntos.setTextColor(Color.parseColor("#ffffff"));
			ImageView imagenMenu=(ImageView)findViewById(R.id.imagenIzquierdaRuta);
			imagenMenu.setImageResource(R.drawable.submenu_rutas_sel);

			TextView textoMenuTitulo=(TextView)findViewById(R.id.textoMenuRutaTitulo);
			textoMenuTitulo.setTypeface(tf);
			// Relies on PrirorixApplication.rutaSeleccionada being set; only the complete route
			// data and the language are checked above.
			textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());


			botonAtras=(Button)findViewById(R.id.buttonMenuGeneralAtras);
			botonAtras.setTypeface(tf);
			//Listener del botón de atrás
			if(botonAtras!=null){
				botonAtras.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						if (repaintTimer!=null){

							repaintTimer.cancel();
							repaintTimer=null;		
						}

						if (alarmaTimer!=null){

							alarmaTimer.cancel();
							alarmaTimer=null;		
						}

						// The back key is bound to the menu toggle, so this button is the screen's
						// direct way out.
						finish();
					}
				});
			}


			TextView textoMenu=(TextView)findViewById(R.id.menuText);
			textoMenu.setTypeface(tf);



			TextView textoInfo=(TextView)findViewById(R.id.textoMenuRutaDescripcion);
			textoInfo.setTypeface(tf);	
			//Listener del Botón de Información de la Ruta
			if (textoInfo!=null){
				textoInfo.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {

						Intent intent = new Intent(SeguirRuta.this,InfoRuta.class);

						if (repaintTimer!=null){

							repaintTimer.cancel();
							repaintTimer=null;		
						}
						if (alarmaTimer!=null){

							alarmaTimer.cancel();
							alarmaTimer=null;		
						}

						startActivity(intent);

					}
				});
			}
			//Listener del botón de la lista de fotos de la ruta

			TextView textoFotos=(TextView)findViewById(R.id.textoMenuRutaFotos);
			textoFotos.setTypeface(tf);	


			if (textoFotos!=null){
				textoFotos.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {

						Intent intent = new Intent(SeguirRuta.this,FotosRuta.class);

						if (repaintTimer!=null){

							repaintTimer.cancel();
							repaintTimer=null;		
						}
						if (alarmaTimer!=null){

							alarmaTimer.cancel();
							alarmaTimer=null;		
						}

						startActivity(intent);

					}
				});
			}


			//Listener del botón de la Ruta

			TextView textoRuta=(TextView)findViewById(R.id.textoMenuRuta);
			textoRuta.setTypeface(tf);

			if (textoRuta!=null){
				textoRuta.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{	
						slidingMenu.toggle();

					}
				});}
			//Listene del botón de la lista de puntos.

			TextView textoListaPuntos=(TextView)findViewById(R.id.textoMenuRutaPuntos);
			textoListaPuntos.setTypeface(tf);	

			if (textoListaPuntos!=null){
				textoListaPuntos.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {

						Intent intent = new Intent(SeguirRuta.this,ListaPuntos.class);					
						if (repaintTimer!=null){

							repaintTimer.cancel();
							repaintTimer=null;		
						}

						if (alarmaTimer!=null){

							alarmaTimer.cancel();
							alarmaTimer=null;		
						}

						startActivity(intent);

					}
				});}

			//Listener del botón de Servicios Cercanos
			TextView textoServiciosCercanos=(TextView)findViewById(R.id.textoMenuRutaServiciosCercanos);
			textoServiciosCercanos.setTypeface(tf);	

			if (textoServiciosCercanos!=null){
				textoServiciosCercanos.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {

						// The nearby-services map opens only with an internet connection;
						// otherwise mensajeSinConexion shows an alert and the timers keep running.
						if (Conexion.hasInternet(SeguirRuta.this)){

							Intent intent = new Intent(SeguirRuta.this,MapaServiciosCercanos.class);					
							if (repaintTimer!=null){

								repaintTimer.cancel();
								repaintTimer=null;		
							}

							if (alarmaTimer!=null){

								alarmaTimer.cancel();
								alarmaTimer=null;		
							}

							startActivity(intent);

						}
						else{

							mensajeSinConexion();

						}

					}
				});}
			//Listener del botón de Borrar

			textoBorrar=(TextView)findViewById(R.id.textoMenuRutaBorrar);
			textoBorrar.setTypeface(tf);

			if (textoBorrar!=null){
				textoBorrar.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{	
						// Highlights the delete entry in white with its selected icon; the dismiss
						// listener in mensajeEliminarArchivos restores both.
						textoBorrar.setTextColor(Color.parseColor("#ffffff"));
						ImageView imagenBorrar=(ImageView)findViewById(R.id.imagenBorrar);
						imagenBorrar.setImageResource(R.drawable.submenu_eliminar_sel);
						mensajeEliminarArchivos();

					}
				});}


			tipoMapa=(ImageView)findViewById(R.id.tipoMapa);

			if (tipoMapa!=null){
				tipoMapa.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {


						// Cycles the map type NORMAL, HYBRID, TERRAIN and back to NORMAL; since
						// the map starts as NORMAL, the first tap gives HYBRID. Any other type
						// would leave the tap without effect.
						if (mMap.getMapType()==GoogleMap.MAP_TYPE_NORMAL){
							mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
							tipoMapa.setImageResource(R.drawable.bot_mapa_hibrido);
						}

						else  if (mMap.getMapType()==GoogleMap.MAP_TYPE_HYBRID){
							mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
							tipoMapa.setImageResource(R.drawable.bot_mapa_normal);
						}

						else  if (mMap.getMapType()==GoogleMap.MAP_TYPE_TERRAIN){
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
							tipoMapa.setImageResource(R.drawable.bot_mapa_satelite);
						}

					}
				});}

			ImageView miPosicion=(ImageView)findViewById(R.id.imagenMiPosicion);

			//Listener del boron de Mi posicin.
			if (miPosicion!=null){
				miPosicion.setOnClickListener(new View.OnClickListener(){


					@Override
					public void onClick(View v) {		

						// A latitude and longitude of 0.0 are taken as no fix yet; in that case
						// the camera stays on its target and zoom and only tilt and bearing are
						// reset to 0.
						if (PrirorixApplication.latitudActual!=0.0&&PrirorixApplication.longitudActual!=0.0){

							CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(PrirorixApplication.latitudActual, PrirorixApplication.longitudActual)).tilt(0).zoom(mMap.getCameraPosition().zoom).bearing(0).build();

							mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}					
						else{

							CameraPosition cameraPosition = new CameraPosition.Builder().target(mMap.getCameraPosition().target).tilt(0).zoom(mMap.getCameraPosition().zoom).bearing(0).build();

							mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
					}
				});}
			//Listener del boron de aumentar el zoom
			ImageView aumentarZoom=(ImageView)findViewById(R.id.imagenMasZoom);
			if (aumentarZoom!=null){
				aumentarZoom.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{	

						// These two buttons replace the built-in zoom controls, which are turned
						// off further down.
						mMap.animateCamera(CameraUpdateFactory.zoomIn());

					}
				});}
			//Listener del boron de disminuir el zoom

			ImageView reduzirZoom=(ImageView)findViewById(R.id.imagenMenosZoom);
			if (reduzirZoom!=null){
				reduzirZoom.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{


						mMap.animateCamera(CameraUpdateFactory.zoomOut());

					}
				});}

			//Listener del boron de la Alarma.

			ImageView estadoAlarma=(ImageView)findViewById(R.id.imagenAlarma);
			// City routes hide the alarm button and switch the alarm off, so ActualizarOrientacion
			// never starts a proximity alarm for them.
			if (PrirorixApplication.rutaSeleccionada.isRutaCiudad()){
				estadoAlarma.setVisibility(View.GONE);
				PrirorixApplication.DesactivarAlarma();
			}
			else{
				// The button shows the quitar_sonido image while the alarm is on and poner_sonido
				// while it is off.
				if (PrirorixApplication.getEstadoAlarma()){

					estadoAlarma.setImageResource(R.drawable.bot_mapa_quitar_sonido);
				}

				else{
					estadoAlarma.setImageResource(R.drawable.bot_mapa_poner_sonido);
				}

				if (estadoAlarma!=null){
					estadoAlarma.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) 
						{

							// Flips the application-wide alarm flag, which ActualizarOrientacion
							// reads on its next tick.
							PrirorixApplication.CambiarEstadoAlarma();

							if (PrirorixApplication.getEstadoAlarma()){
								ImageView alarma=(ImageView)findViewById(R.id.imagenAlarma);
								alarma.setImageResource(R.drawable.bot_mapa_quitar_sonido);


								Toast toast= Toast.makeText(SeguirRuta.this, getResources().getString(R.string.alarma_activada), Toast.LENGTH_SHORT);

								toast.show();
							}

							else{
								ImageView alarma=(ImageView)findViewById(R.id.imagenAlarma);
								alarma.setImageResource(R.drawable.bot_mapa_poner_sonido);


								Toast toast= Toast.makeText(SeguirRuta.this, getResources().getString(R.string.alarma_desactivada), Toast.LENGTH_SHORT);

								toast.show();
							}

						}
					});}
			}

			// define a new Object for receiving sensor readings
			orientacion = new Orientacion();
			// Get an instance of the SensorManager
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// Orientacion registers itself as the sensor listener; onDestroy unregisters it from
			// sensorManager.
			orientacion.ActivarSensores(sensorManager, orientacion);

			// The progress HUD stays up until addMarkersToMap dismisses it after the route file
			// has loaded.
			mProgressHud=ProgressHUD.show(this,getResources().getString(R.string.progress_dialog_route_calculation), true, false, null);
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaDetalleRuta)).getMap();
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setCompassEnabled(false);

			mMap.setOnMarkerClickListener(this);
			// Every info window is a 1x1 empty layout, so showInfoWindow never shows a visible
			// popup; getInfoContents is only consulted when getInfoWindow returns null, so its
			// null here goes unused.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				// Empty 1x1 InfoWindow
				@Override
				public View getInfoWindow(Marker marker) {
					View vista=new View(SeguirRuta.this);
					LinearLayout ll=new LinearLayout(SeguirRuta.this);
					vista.setLayoutParams(new ViewGroup.LayoutParams(1,1));
					ll.setLayoutParams(new ViewGroup.LayoutParams(1,1));
					ll.addView(vista);
					return ll;
				}

				@Override
				public View getInfoContents(Marker marker) {

					return null;
				}
			});

			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){

				@Override
				public void onMapClick(LatLng arg0) {
					// A map tap re-shows the position marker's empty info window, because the Maps
					// API keeps at most one info window open at a time.
					if (mPositionMarker!=null){
						mPositionMarker.showInfoWindow();
					}

				}
			});


			// Reads the route file from the app's files directory; its result arrives in
			// onComplete, which depends on mMap having been set above.
			abrirPathTask = new abrirPath();
			abrirPathTask.setListener(this);
			abrirPathTask.execute(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());

		}
	}

	/**
	 * Each "coordinates" element becomes one polyline, and every point also goes into bld. The
	 * element text is read as space-separated longitude,latitude tokens, so "-3.70,40.41,0"
	 * becomes LatLng(40.41, -3.70) and any third value is ignored. With a null document nothing is
	 * drawn and bld stays null.
	 */
	public void drawPath(Document d)
	{
		Vector<Vector<LatLng>> xml_Data = new Vector<Vector<LatLng>>();
		Vector<PolylineOptions> lineOptions = new Vector<PolylineOptions>();
		Vector<Polyline> lines = new Vector<Polyline>();

		if (d != null){

			NodeList listCoordinateTag = d.getElementsByTagName("coordinates");

			bld=new LatLngBounds.Builder();

			for (int i = 0; i < listCoordinateTag.getLength(); i++) 
			{
				// Trimming removes leading and trailing whitespace, so the split on single spaces
				// doesn't produce an empty first or last token.
				String coordText = listCoordinateTag.item(i).getFirstChild().getNodeValue().trim();
				String[] vett = coordText.split("\\ ");
				Vector<LatLng> temp = new Vector<LatLng>();

				for (int index = 0; index < vett.length; index++)
				{
					// Field 1 of each token is the latitude and field 0 the longitude; the same
					// point is built twice, once for the line and once for the bounds.
					temp.add(new LatLng(Double.parseDouble(vett[index].split("\\,")[1]), 
							Double.parseDouble(vett[index].split("\\,")[0])));

					LatLng ll=new LatLng(Double.parseDouble(vett[index].split("\\,")[1]), 
							Double.parseDouble(vett[index].split("\\,")[0]));

					bld.include(ll);
				}
				xml_Data.add(temp);
			}

		}

		// Clears the map before the lines go on; markers are added afterwards in addMarkersToMap,
		// and the repaint timer only starts there, so this clear can't remove the position marker.
		mMap.clear();

		// Translate all data to PolylineOptions
		for (int i = 0; i < xml_Data.size(); i++)
		{
			PolylineOptions pOptions = new PolylineOptions();

			for (int ii = 0; ii < xml_Data.get(i).size(); ii++) {

				pOptions.add(xml_Data.get(i).get(ii));
			}

			lineOptions.add(pOptions);
		}

		// Put lines on map
		for (int i = 0; i < lineOptions.size(); i++)
		{

			Polyline displayPath = mMap.addPolyline(lineOptions.get(i));
			lines.add(displayPath);

		}

		TypedValue outValue = new TypedValue();  
		getResources().getValue(R.dimen.lineaMapaGoogle_3, outValue, true);    
		// getFloat reads the raw value as a float, so lineaMapaGoogle_3 has to be a plain float
		// item rather than a dp dimension.
		float grosor_linea = outValue.getFloat();

		// Customize lines
		for (int i = 0; i < lines.size(); i++) {

			lines.get(i).setWidth(grosor_linea);
			lines.get(i).setColor(Color.RED); 
			lines.get(i).setGeodesic(true);
			lines.get(i).setVisible(true);
		}

		if (bld!=null){



			LatLngBounds bounds=bld.build();

			// Fits every route coordinate on screen with 70 px of padding and records the bounds'
			// centre in mapCenter.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));

			mapCenter=bounds.getCenter();

		}
	}

	/**
	 * Runs after drawPath from onComplete; it copies the route points, starts the repaint timer,
	 * adds a marker for each point with an icon named after its 1-based order, dismisses the
	 * progress HUD and prompts for location settings when GPS is off.
	 */
	private void addMarkersToMap() {

		ArrayList<Punto> lpunt=new ArrayList<Punto>();

		for (int i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos().size(); i++) {

			lpunt.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto());
		}

		listaPuntosRuta=lpunt;

		// The first run is immediate and later runs follow every 500 ms; each run posts its work
		// to the UI thread.
		repaintTimer = new Timer();
		repaintTimer.schedule(new RepaintTask(), 0, 500);

		// Both id maps and the marker list are rebuilt from scratch, so only markers created here
		// are searched later.
		listaIDs=new HashMap<String,Integer>();
		listaMarkerIDs=new HashMap<Integer,String>();

		listaMarcas=new ArrayList<Marker>();



		// Walks the list from its last point to its first; an empty list adds no markers, but the
		// HUD is still dismissed and the GPS check still runs.
		if (listaPuntosRuta != null&&listaPuntosRuta.size()>0)
		{

			for (int i = (listaPuntosRuta.size()-1); i > -1; i--)

			{	

				LatLng llInicio = new LatLng(listaPuntosRuta.get(i).getLatitud(), listaPuntosRuta.get(i).getLongitud());


				int pos=listaPuntosRuta.get(i).getOrden()+1;
				// The drawable is looked up by name at runtime: a point with orden 0 gets
				// "pincho_1", orden 4 gets "pincho_5".
				int idIcono=getResources().getIdentifier("pincho_"+pos,"drawable", getPackageName());

				Marker marcaPunto=mMap.addMarker(new MarkerOptions()
				.position(llInicio)				
				.icon(BitmapDescriptorFactory.fromBitmap(resizeImage(this,idIcono,Constantes.PROPORCION_ICONOS_PINCHO))));		


				// Storing the ids in both directions lets a tap find its point and a step find the
				// next point's marker.
				listaIDs.put(marcaPunto.getId(), listaPuntosRuta.get(i).getId());

				listaMarkerIDs.put(listaPuntosRuta.get(i).getId(), marcaPunto.getId());

				listaMarcas.add(marcaPunto);
			}
		}

		mProgressHud.dismiss();


		// When GPS is off, "Cancelar" just closes the dialog and "Ajustes" opens the system
		// location settings; the screen stays open either way.
		if (!Conexion.hasGPS(this)){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.aviso_conectarGPS))
			.setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.setNegativeButton("Ajustes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					Intent i=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

					SeguirRuta.this.startActivity(i);
				}
			})
			.create()
			.show();

		}


	}


	//Listener de los Markers de los puntos.

	@Override
	public boolean onMarkerClick(final Marker marker) {

		// Centres on the tapped marker at once; the method always returns true, which tells the
		// Maps API the tap is handled, so its own centring and info window don't run.
		CameraUpdate camUpd1 =
				CameraUpdateFactory.newLatLng(new LatLng(marker.getPosition().latitude,
						marker.getPosition().longitude));

		mMap.moveCamera(camUpd1);

		if (mPositionMarker!=null){
			mPositionMarker.showInfoWindow();
		}

		try {
			puntoSeleccionado=null;
			// The position marker has no entry, so get returns null and unboxing throws; the catch
			// at the end absorbs it and the tap ends without a dialog.
			int idPunto= listaIDs.get(marker.getId());
			for (int i = 0; i < listaPuntosRuta.size(); i++) {
				if (listaPuntosRuta.get(i).getId()==idPunto){
					puntoSeleccionado=listaPuntosRuta.get(i);
					// Setting i to the size ends the loop at the first point with a matching id.
					i=listaPuntosRuta.size();
				}
			}
			if (puntoSeleccionado!=null){
				//custom dialog
				final Dialog dialog = new Dialog(this,R.style.Detalles);
				dialog.setTitle("");
				dialog.setContentView(R.layout.datos_punto);

				TextView tipoOrden=(TextView)dialog.findViewById(R.id.textoOrdenPunto);
				tipoOrden.setTypeface(tf);
				tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));

				ImageView imgOrden=(ImageView)dialog.findViewById(R.id.imagenOrdenPunto);

				imgOrden.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						abrirPunto();

					}});

				// Swaps the tapped marker to its selected icon; the dialog's dismiss listener
				// swaps it back.
				cambiarIconoMapa(marker,puntoSeleccionado.getOrden(),true);    

				TextView txtTituloPunto=(TextView)dialog.findViewById(R.id.textoTituloPunto);
				txtTituloPunto.setTypeface(tf);
				txtTituloPunto.setText(puntoSeleccionado.getNombre());

				txtTituloPunto.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						abrirPunto();

					}
				});

				LinearLayout layout=(LinearLayout)dialog.findViewById(R.id.layoutEstrellasPunto);

				layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						abrirPunto();

					}
				});


				ImageView estrellasPunto=(ImageView)dialog.findViewById(R.id.estrellasPunto);

				// Star counts 1 to 5 pick a drawable; any other value leaves the layout's default
				// image.
				if (puntoSeleccionado.getEstrellas()==1){

					estrellasPunto.setImageResource(R.drawable.estrellas_1);
				}
				else if (puntoSeleccionado.getEstrellas()==2){

					estrellasPunto.setImageResource(R.drawable.estrellas_2);
				}
				else if (puntoSeleccionado.getEstrellas()==3){

					estrellasPunto.setImageResource(R.drawable.estrellas_3);
				}
				else if (puntoSeleccionado.getEstrellas()==4){

					estrellasPunto.setImageResource(R.drawable.estrellas_4);
				}
				else if (puntoSeleccionado.getEstrellas()==5){

					estrellasPunto.setImageResource(R.drawable.estrellas_5);
				}

				// Haversine formula on degrees converted to radians, multiplied by
				// 1.2756000274E07. Example: 0.01 degrees of latitude apart gives sin(8.7266e-5)
				// about 8.7266e-5, times 1.2756e7 about 1113.2.
				Double distancia=1.2756000274E07*Math.asin(Math.sqrt(Math.pow(Math.sin((PrirorixApplication.latitudActual-puntoSeleccionado.getLatitud())*Math.PI/180/2),2)+Math.cos(PrirorixApplication.latitudActual*Math.PI/180)*Math.cos(puntoSeleccionado.getLatitud()*Math.PI/180)*Math.pow(Math.sin((PrirorixApplication.longitudActual-puntoSeleccionado.getLongitud())*Math.PI/180/2),2)));
				// Dividing by 1000 gives the km figure, shown with two decimals: 1113.2 becomes
				// 1.11 in the text "a 1.11 KM.".
				distancia=distancia/1000;

				DecimalFormat df = new DecimalFormat("0.00");
				String d = df.format(distancia);
				TextView textProximidad=(TextView)dialog.findViewById(R.id.distanciaPunto);
				textProximidad.setTypeface(tf);
				textProximidad.setText("a "+d + " KM.");

				//Listener del imagenAvancePunto.

				ImageView avanzarPunto=(ImageView)dialog.findViewById(R.id.imagenAvancePunto);

				avanzarPunto.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						// Steps forward by orden and wraps from the last orden, size-1, back to 0.
						// With 4 points, orden 1 goes to 2 and orden 3 goes to 0. With a single
						// point nothing happens, and if no orden matches, posicion stays 0, the
						// first list entry.
						if (listaPuntosRuta.size()>1){


							int posicion=0;

							if (puntoSeleccionado.getOrden()==listaPuntosRuta.size()-1){

								for (int j = 0; j < listaPuntosRuta.size(); j++) {
									if (listaPuntosRuta.get(j).getOrden()==0){
										posicion=j;
									}
								}
							}
							else{
								for (int j = 0; j < listaPuntosRuta.size(); j++) {
									if (listaPuntosRuta.get(j).getOrden()==puntoSeleccionado.getOrden()+1){
										posicion=j;
									}
								}

							}

							// The previous point is kept so that its marker can go back to the
							// normal icon.
							puntoPrevioSeleccionado=puntoSeleccionado;
							puntoSeleccionado=listaPuntosRuta.get(posicion);

							CameraUpdate camUpd1 =
									CameraUpdateFactory.newLatLng(new LatLng(puntoSeleccionado.getLatitud(),
											puntoSeleccionado.getLongitud()));

							mMap.moveCamera(camUpd1);

							TextView tipoOrden=(TextView)dialog.findViewById(R.id.textoOrdenPunto);
							tipoOrden.setTypeface(tf);
							tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));

							TextView txtTituloPunto=(TextView)dialog.findViewById(R.id.textoTituloPunto);
							txtTituloPunto.setTypeface(tf);
							txtTituloPunto.setText(puntoSeleccionado.getNombre());


							ImageView estrellasPunto=(ImageView)dialog.findViewById(R.id.estrellasPunto);

							if (puntoSeleccionado.getEstrellas()==1){

								estrellasPunto.setImageResource(R.drawable.estrellas_1);
							}
							else if (puntoSeleccionado.getEstrellas()==2){

								estrellasPunto.setImageResource(R.drawable.estrellas_2);
							}
							else if (puntoSeleccionado.getEstrellas()==3){

								estrellasPunto.setImageResource(R.drawable.estrellas_3);
							}
							else if (puntoSeleccionado.getEstrellas()==4){

								estrellasPunto.setImageResource(R.drawable.estrellas_4);
							}
							else if (puntoSeleccionado.getEstrellas()==5){

								estrellasPunto.setImageResource(R.drawable.estrellas_5);
							}

							Double distancia=1.2756000274E07*Math.asin(Math.sqrt(Math.pow(Math.sin((PrirorixApplication.latitudActual-puntoSeleccionado.getLatitud())*Math.PI/180/2),2)+Math.cos(PrirorixApplication.latitudActual*Math.PI/180)*Math.cos(puntoSeleccionado.getLatitud()*Math.PI/180)*Math.pow(Math.sin((PrirorixApplication.longitudActual-puntoSeleccionado.getLongitud())*Math.PI/180/2),2)));
							distancia=distancia/1000;

							DecimalFormat df = new DecimalFormat("0.00");
							String d = df.format(distancia);
							TextView textProximidad=(TextView)dialog.findViewById(R.id.distanciaPunto);
							textProximidad.setTypeface(tf);
							textProximidad.setText("a "+d + " KM.");

							Marker marcaActual=null;
							Marker marcaPrevia=null;

							// Finds both markers by comparing each marker's id string with the ids
							// stored for the new and the previous point.
							for (int i = 0; i < listaMarcas.size(); i++) {

								if (listaMarcas.get(i).getId().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){


									marcaActual=listaMarcas.get(i);

								}
								else if (listaMarcas.get(i).getId().equals(listaMarkerIDs.get(puntoPrevioSeleccionado.getId()))){


									marcaPrevia=listaMarcas.get(i);

								}
							}



							cambiarIconoMapa(marcaPrevia,puntoPrevioSeleccionado.getOrden(),false);

							cambiarIconoMapa(marcaActual,puntoSeleccionado.getOrden(),true);







						}

					}});


				//Listener del imagenRetrocesoPunto.

				ImageView retrocederPunto=(ImageView)dialog.findViewById(R.id.imagenRetrocesoPunto);

				retrocederPunto.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						// Mirror of the forward step: it moves to orden-1 and wraps from orden 0
						// to the point whose orden is size-1.
						if (listaPuntosRuta.size()>1){


							int posicion=0;

							if (puntoSeleccionado.getOrden()==0){

								for (int j = 0; j < listaPuntosRuta.size(); j++) {
									if (listaPuntosRuta.get(j).getOrden()==listaPuntosRuta.size()-1){
										posicion=j;
									}
								}
							}
							else{
								for (int j = 0; j < listaPuntosRuta.size(); j++) {
									if (listaPuntosRuta.get(j).getOrden()==puntoSeleccionado.getOrden()-1){
										posicion=j;
									}
								}

							}

							puntoPrevioSeleccionado=puntoSeleccionado;
							puntoSeleccionado=listaPuntosRuta.get(posicion);

							CameraUpdate camUpd1 =
									CameraUpdateFactory.newLatLng(new LatLng(puntoSeleccionado.getLatitud(),
											puntoSeleccionado.getLongitud()));

							mMap.moveCamera(camUpd1);

							TextView tipoOrden=(TextView)dialog.findViewById(R.id.textoOrdenPunto);
							tipoOrden.setTypeface(tf);
							tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));

							TextView txtTituloPunto=(TextView)dialog.findViewById(R.id.textoTituloPunto);
							txtTituloPunto.setTypeface(tf);
							txtTituloPunto.setText(puntoSeleccionado.getNombre());


							ImageView estrellasPunto=(ImageView)dialog.findViewById(R.id.estrellasPunto);

							if (puntoSeleccionado.getEstrellas()==1){

								estrellasPunto.setImageResource(R.drawable.estrellas_1);
							}
							else if (puntoSeleccionado.getEstrellas()==2){

								estrellasPunto.setImageResource(R.drawable.estrellas_2);
							}
							else if (puntoSeleccionado.getEstrellas()==3){

								estrellasPunto.setImageResource(R.drawable.estrellas_3);
							}
							else if (puntoSeleccionado.getEstrellas()==4){

								estrellasPunto.setImageResource(R.drawable.estrellas_4);
							}
							else if (puntoSeleccionado.getEstrellas()==5){

								estrellasPunto.setImageResource(R.drawable.estrellas_5);
							}

							Double distancia=1.2756000274E07*Math.asin(Math.sqrt(Math.pow(Math.sin((PrirorixApplication.latitudActual-puntoSeleccionado.getLatitud())*Math.PI/180/2),2)+Math.cos(PrirorixApplication.latitudActual*Math.PI/180)*Math.cos(puntoSeleccionado.getLatitud()*Math.PI/180)*Math.pow(Math.sin((PrirorixApplication.longitudActual-puntoSeleccionado.getLongitud())*Math.PI/180/2),2)));
							distancia=distancia/1000;

							DecimalFormat df = new DecimalFormat("0.00");
							String d = df.format(distancia);
							TextView textProximidad=(TextView)dialog.findViewById(R.id.distanciaPunto);
							textProximidad.setTypeface(tf);
							textProximidad.setText("a "+d + " KM.");

							Marker marcaActual=null;
							Marker marcaPrevia=null;

							for (int i = 0; i < listaMarcas.size(); i++) {

								if (listaMarcas.get(i).getId().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){

									marcaActual=listaMarcas.get(i);

								}
								else if (listaMarcas.get(i).getId().equals(listaMarkerIDs.get(puntoPrevioSeleccionado.getId()))){


									marcaPrevia=listaMarcas.get(i);

								}
							}



							cambiarIconoMapa(marcaPrevia,puntoPrevioSeleccionado.getOrden(),false);

							cambiarIconoMapa(marcaActual,puntoSeleccionado.getOrden(),true);
						}

					}});


				// The dialog sits at the bottom of the screen at full display width, with no
				// dimming, so the map stays fully visible above it.
				dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.dimAmount=0.0f;
				Display display = getWindowManager().getDefaultDisplay();
				lp.width = display.getWidth();
				dialog.getWindow().setAttributes(lp);

				// Resets the icon of whichever point is selected when the dialog closes, which may
				// differ from the tapped one after stepping, then clears the selection and
				// re-shows the position info window.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface dialog) {

						for (int i = 0; i < listaMarcas.size(); i++) {

							if (listaMarcas.get(i).getId().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){

								cambiarIconoMapa(listaMarcas.get(i),puntoSeleccionado.getOrden(),false);
							}
						}

						puntoSeleccionado=null;	

						if (mPositionMarker!=null){
							mPositionMarker.showInfoWindow();
						}

					}});
				// Display the dialog custom 
				dialog.show(); 	
			}
		}	
		catch(Exception e){
		}

		return true;
	}

	//Listener del layout que abre los datos de un punto.

	public void abrirPunto(){

		//Create the dialog
		final Dialog dialog = new Dialog(this,R.style.Detalles);
		// Opens over the point dialog and acts on puntoSeleccionado as it stands when an option is
		// tapped.
		dialog.setTitle("");
		dialog.setContentView(R.layout.ir_info);

		//LayOut para ir al punto


		TextView txtIr = (TextView)dialog.findViewById(R.id.textoPuntoIr);
		txtIr.setTypeface(tf);

		ImageView ImgIr = (ImageView) dialog.findViewById(R.id.imagenPuntoIr);
		if (ImgIr != null){
			ImgIr.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {



					try{
						// Locale.ENGLISH keeps '.' as the decimal separator whatever language is
						// selected; %f writes six decimals, for example 40.410000, and the name
						// follows in parentheses.
						String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)", puntoSeleccionado.getLatitud(), puntoSeleccionado.getLongitud(), puntoSeleccionado.getNombre());
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						// The dialog is dismissed before starting the viewer; if startActivity
						// throws, for example when nothing handles the view intent, an alert shows
						// the raw coordinates.
						dialog.dismiss();
						startActivity(intent);
					}
					catch (Exception e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SeguirRuta.this);
						builder.setMessage(SeguirRuta.this.getString(R.string.google_maps_error_message)+"\n lat="+ puntoSeleccionado.getLatitud()+",long="+puntoSeleccionado.getLongitud())
						.setTitle(SeguirRuta.this.getString(R.string.google_maps_error_title))
						.setPositiveButton(SeguirRuta.this.getString(R.string.google_maps_error_bottom), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.create().show();
					}

				}
			});
		}

		// Layout para ir a información del punto
		TextView txtInfo = (TextView)dialog.findViewById(R.id.textoPuntoInfo);
		txtInfo.setTypeface(tf);

		//Listener para información punto

		ImageView ImgInfo = (ImageView) dialog.findViewById(R.id.imagenPuntoInfo);
		if (ImgInfo != null){
			ImgInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i=new Intent(SeguirRuta.this,FotosPunto.class);
					// The point id travels as a String extra named "idPunto", the same key the
					// proximity dialog uses.
					i.putExtra("idPunto",String.valueOf(puntoSeleccionado.getId()));

					dialog.dismiss();
					startActivity(i);

				}
			});
		}

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount=0.0f;
		Display display = getWindowManager().getDefaultDisplay();
		lp.width =display.getWidth();
		dialog.getWindow().setAttributes(lp);

		//Display the dialog custom 
		dialog.show(); 	

	}

	//Vuelve el icono a su estado original al tocar fuera de la ventana
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// A touch outside the window restores the selected marker's normal icon and clears the
		// selection; false is returned in every case, so the event is never consumed.
		if (event.getAction()==MotionEvent.ACTION_OUTSIDE){

			for (int i = 0; i < listaMarcas.size(); i++) {

				if (puntoSeleccionado!=null&&listaMarcas.get(i).getId().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){

					cambiarIconoMapa(listaMarcas.get(i),puntoSeleccionado.getOrden(),false);

					puntoSeleccionado=null;

				}
			}

			return false;
		}


		return false;
	}


	/**
	 * A selected marker uses "pincho_sel" plus the 1-based order, with no underscore before the
	 * number, and a normal marker uses "pincho_" plus it: orden 2 gives pincho_sel3 or pincho_3.
	 * markerActual has to be non-null.
	 */
	public void cambiarIconoMapa(Marker markerActual,int numeroActual,boolean seleccionar){

		if (seleccionar){

			int pos=numeroActual+1;
			int idIcono= getResources().getIdentifier("pincho_sel"+pos,"drawable", getPackageName());


			markerActual.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(this,idIcono,Constantes.PROPORCION_ICONOS_PINCHO)));


		}
		else{

			int pos=numeroActual+1;
			int idIcono= getResources().getIdentifier("pincho_"+pos,"drawable", getPackageName());

			markerActual.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(this,idIcono,Constantes.PROPORCION_ICONOS_PINCHO)));

		}

	}


	/**
	 * Scales a drawable to a fixed share of the screen width, keeping its aspect ratio with
	 * integer division. On a 1080 px wide screen with anchoN 10, a 60x90 bitmap becomes 108x162.
	 * An anchoN of 0 throws ArithmeticException.
	 */
	public static Bitmap resizeImage(Context ctx, int resId, int anchoN) {
		Bitmap BitmapOrg = BitmapFactory.decodeResource(ctx.getResources(), resId);

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();


		int anchoPantallaPixels = ctx.getResources().getDisplayMetrics().widthPixels;
		int newWidth = anchoPantallaPixels/anchoN;
		int newHeight = (height * newWidth) / width;

		// recreate the new Bitmap

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapOrg, newWidth, newHeight, true);


		return resizedBitmap;
	}


	/**
	 * Called on each repaint tick; a null marker, meaning no fix yet, skips the rotation, the
	 * circle update and the proximity check.
	 */
	public void ActualizarOrientacion(Marker marker){


		if (marker!=null){

			// Builds the rotation from the latest accelerometer and magnetic arrays held by
			// Orientacion; no inclination matrix is requested.
			SensorManager.getRotationMatrix(rotationMatrix, null, orientacion.getValoresAcelerometro(), orientacion.getValoresMagneticos());

			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedRotationMatrixAzimuth);

			// The device X axis is kept and its Y axis is remapped onto Z before the azimuth is
			// read from orientation[0].
			SensorManager.getOrientation(remappedRotationMatrixAzimuth, orientation);

			AnguloAzimuth = Math.toDegrees(orientation[0]);
			// Moves the azimuth into 0..360: -45 degrees becomes 315.
			if (AnguloAzimuth<0){
				AnguloAzimuth=AnguloAzimuth+360.0;
			}
			marker.setPosition(new LatLng(PrirorixApplication.latitudActual, PrirorixApplication.longitudActual));

			//Si no tiene acelerómetro restablecemos la imagen del Marker de la posición.
			if (orientacion.getValoresMagneticos()[0]==0.0f&&orientacion.getValoresMagneticos()[1]==0.0f&&orientacion.getValoresMagneticos()[2]==0.0f){

				// All-zero magnetic readings count as no sensor data. The icon switches once to
				// the centring image with rotation 0, and seleccionadoHasAccelerometer stops that
				// from repeating on every tick; hasAccelerometer=false makes the other branch
				// restore the rotating icon once readings appear.
				if(seleccionadoHasAccelerometer==false){
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(this,R.drawable.bot_mapa_centrar,Constantes.PROPORCION_ICONOS_MI_POSICION_OR)));

					marker.setRotation(0);

					marker.showInfoWindow();

					hasAccelerometer=false;
					seleccionadoHasAccelerometer=true;
				}

			}
			else{

				if(hasAccelerometer==false){

					marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizeImage(this,R.drawable.bot_mapa_posicion,Constantes.PROPORCION_ICONOS_MI_POSICION_OR)));

					// The double azimuth is turned into a float by way of its string form.
					marker.setRotation(Float.valueOf(String.valueOf(AnguloAzimuth)));

					marker.showInfoWindow();

					seleccionadoHasAccelerometer=false;
				}			
				else{

					marker.setRotation(Float.valueOf(String.valueOf(AnguloAzimuth)));
				}
			}			

			// The circle follows the fix, and its radius is set to the current accuracy value.
			mCirclePositionMarker.setCenter(new LatLng(PrirorixApplication.latitudActual, PrirorixApplication.longitudActual));
			mCirclePositionMarker.setRadius(PrirorixApplication.accuracy);


			//Aquí añadimos el código para la alarma de proximidad.

			if (alarmaActivada==false&&PrirorixApplication.getEstadoAlarma()){

				//Miramos si hay algún punto no visitado cercano.

				puntoCercano=null;

				// Checks every point that isn't in puntosVisitados; if several are in range, the
				// last one in list order wins. The raw distance, not divided by 1000, is compared,
				// so distanciaAlarmaProximidad is in the same unit as that raw value.
				for (int i = 0; i < listaPuntosRuta.size(); i++) {
					if (PrirorixApplication.puntosVisitados.size()!=0){

						boolean repe=false;

						for (int j = 0; j < PrirorixApplication.puntosVisitados.size(); j++) {

							if (listaPuntosRuta.get(i).getId()==PrirorixApplication.puntosVisitados.get(j)){

								repe=true;

							}
						}

						if (!repe){

							Double distancia=1.2756000274E07*Math.asin(Math.sqrt((Math.pow(Math.sin((PrirorixApplication.latitudActual-listaPuntosRuta.get(i).getLatitud())*Math.PI/180/2),2)+
									Math.cos(PrirorixApplication.latitudActual*Math.PI/180)*Math.cos(listaPuntosRuta.get(i).getLatitud()*Math.PI/180)*
									Math.pow(Math.sin((PrirorixApplication.longitudActual-listaPuntosRuta.get(i).getLongitud())*
											Math.PI/180/2),2))));

							if (distancia<PrirorixApplication.distanciaAlarmaProximidad){

								puntoCercano=listaPuntosRuta.get(i);


							}

						}

					}
					else{

						Double distancia=1.2756000274E07*Math.asin(Math.sqrt((Math.pow(Math.sin((PrirorixApplication.latitudActual-listaPuntosRuta.get(i).getLatitud())*Math.PI/180/2),2)+
								Math.cos(PrirorixApplication.latitudActual*Math.PI/180)*Math.cos(listaPuntosRuta.get(i).getLatitud()*Math.PI/180)*
								Math.pow(Math.sin((PrirorixApplication.longitudActual-listaPuntosRuta.get(i).getLongitud())*
										Math.PI/180/2),2))));

						if (distancia<PrirorixApplication.distanciaAlarmaProximidad){

							puntoCercano=listaPuntosRuta.get(i);
						}
					}
				}
				if (puntoCercano!=null){

					// The point is marked as visited before the alarm starts, so it can't trigger
					// again while puntosVisitados keeps its id.
					PrirorixApplication.AñadirPuntoVisitado(puntoCercano.getId());
					ActivarAlarma(5*1000);
				}
			}
		}
	}




	/**
	 * Called only after puntoCercano has been set. It sets alarmaActivada so no new check runs,
	 * starts the repeating AlarmaTask and shows a centred dialog for the point; tapping open or
	 * dismissing the dialog stops the timer.
	 */
	public void ActivarAlarma(final long period){

		alarmaActivada=true;

		if (sp!=null) sp.release();
		// A fresh pool with one stream on the notification stream; the previous pool is released
		// first so that alarms don't accumulate pools.
		sp = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);

		sonido = sp.load(this, R.raw.hangout_dingtone, 1);

		alarmaTimer = new Timer();
		// The first ring is immediate and it then repeats every period, 5000 ms as called from
		// ActualizarOrientacion, until alarmaActivada is cleared and the timer is cancelled.
		alarmaTimer.schedule(new AlarmaTask(), 0, period);

		final Dialog dialog = new Dialog(this,R.style.Detalles);
		dialog.setTitle("");
		dialog.setContentView(R.layout.punto_cercano);

		TextView tipoOrden=(TextView)dialog.findViewById(R.id.textoOrdenPunto);
		tipoOrden.setText(String.valueOf(puntoCercano.getOrden()+1));


		TextView txtTituloPunto=(TextView)dialog.findViewById(R.id.textoTituloPunto);

		txtTituloPunto.setText(puntoCercano.getNombre());

		ImageView estrellasPunto=(ImageView)dialog.findViewById(R.id.estrellasPunto);

		if (puntoCercano.getEstrellas()==1){

			estrellasPunto.setImageResource(R.drawable.estrellas_1);
		}
		else if (puntoCercano.getEstrellas()==2){

			estrellasPunto.setImageResource(R.drawable.estrellas_2);
		}
		else if (puntoCercano.getEstrellas()==3){

			estrellasPunto.setImageResource(R.drawable.estrellas_3);
		}
		else if (puntoCercano.getEstrellas()==4){

			estrellasPunto.setImageResource(R.drawable.estrellas_4);
		}
		else if (puntoCercano.getEstrellas()==5){

			estrellasPunto.setImageResource(R.drawable.estrellas_5);
		}

		Double distancia=1.2756000274E07*Math.asin(Math.sqrt(Math.pow(Math.sin((PrirorixApplication.latitudActual-puntoCercano.getLatitud())*Math.PI/180/2),2)+Math.cos(PrirorixApplication.latitudActual*Math.PI/180)*Math.cos(puntoCercano.getLatitud()*Math.PI/180)*Math.pow(Math.sin((PrirorixApplication.longitudActual-puntoCercano.getLongitud())*Math.PI/180/2),2)));
		distancia=distancia/1000;

		DecimalFormat df = new DecimalFormat("0.00");
		String d = df.format(distancia);
		TextView textProximidad=(TextView)dialog.findViewById(R.id.distanciaPunto);
		textProximidad.setText("a "+d + " KM.");

		TextView textoAbrir=(TextView)dialog.findViewById(R.id.textoPuntoCercanoAbrir);

		textoAbrir.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Stops the alarm before opening the photos of the nearby point, passing its id as
				// the "idPunto" extra.
				if (alarmaActivada){

					alarmaActivada=false;

					if (alarmaTimer!=null){

						alarmaTimer.cancel();
						alarmaTimer=null;

					}


				}

				dialog.dismiss();

				Intent i=new Intent(SeguirRuta.this,FotosPunto.class);
				i.putExtra("idPunto",String.valueOf(puntoCercano.getId()));

				startActivity(i);

			}});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount=0.0f;
		Display display = getWindowManager().getDefaultDisplay();
		lp.width =display.getWidth();
		dialog.getWindow().setAttributes(lp);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal stops the alarm and clears the flag, so the next repaint tick can
				// look for another unvisited point.
				if (alarmaActivada){

					alarmaActivada=false;

					if (alarmaTimer!=null){

						alarmaTimer.cancel();
						alarmaTimer=null;

					}


				}

			}});

		//Display the dialog custom 
		dialog.show(); 	
	}




	@Override
	public void onBackPressed(){
		// The back key opens or closes the side menu instead of leaving the screen.
		slidingMenu.toggle();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sensorManager!=null) sensorManager.unregisterListener(orientacion);
		// cancel(false) doesn't interrupt a read already in progress.
		if (abrirPathTask!=null) abrirPathTask.cancel(false);
		if (repaintTimer!=null){
			repaintTimer.cancel();
			repaintTimer=null;
		}
		if (alarmaTimer!=null){
			alarmaTimer.cancel();
			alarmaTimer=null;
		}
	}

	@Override
	public void onComplete(Document d) {

		// drawPath clears the map, so it has to run before the markers are added.
		drawPath(d);		
		addMarkersToMap();
	}

	//Diálogo para confirmar el borrado de los archivos de la ruta
	public void mensajeEliminarArchivos(){

		//custom dialog
		final Dialog dialog = new Dialog(this,R.style.Detalles);
		// Shows the delete confirmation: option 1 stops both timers and deletes, and option 2 only
		// closes the dialog.
		dialog.setTitle("");
		dialog.setContentView(R.layout.ventana_opciones);

		TextView textoTitulo=(TextView)dialog.findViewById(R.id.textoVentanaOpciones);
		textoTitulo.setText(getResources().getString(R.string.dialog_rutaEliminarTexto));

		TextView textoOpcion1=(TextView)dialog.findViewById(R.id.textoOpcion1);
		textoOpcion1.setTypeface(tf);
		textoOpcion1.setText(getResources().getString(R.string.dialog_delete));
		ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
		if (ImgOpcion1 != null){
			ImgOpcion1.setOnClickListener(new View.OnClickListener() {
				@Override
				
				public void onClick(View v) {
					
					if (repaintTimer!=null){

						repaintTimer.cancel();
						repaintTimer=null;		
					}
					if (alarmaTimer!=null){

						alarmaTimer.cancel();
						alarmaTimer=null;		
					}
					// eliminarArchivos may start InfoRuta or finish this screen, and the dialog is
					// dismissed after it returns.
					eliminarArchivos();
					dialog.dismiss();

				}
			});
		}

		TextView textoOpcion2=(TextView)dialog.findViewById(R.id.textoOpcion2);
		textoOpcion2.setTypeface(tf);
		textoOpcion2.setText(getResources().getString(R.string.dialog_cancel));
		ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
		if (ImgOpcion2 != null){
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
		lp.width =display.getWidth();
		dialog.getWindow().setAttributes(lp);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {				
				// Whichever option closes the dialog, the delete entry goes back to the #a4c2c2
				// text colour and its normal icon.
				textoBorrar.setTextColor(Color.parseColor("#a4c2c2"));
				ImageView imagenBorrar=(ImageView)findViewById(R.id.imagenBorrar);
				imagenBorrar.setImageResource(R.drawable.submenu_eliminar);

			}});

		dialog.show(); 	
	}

	//Borra los archivos descargados y los datos de la ruta
	public void eliminarArchivos(){

		// With no complete route data nothing is deleted, but the timers are still stopped and the
		// screen still navigates away below.
		if (PrirorixApplication.datosCompletosruta!=null){

			String path =getApplicationContext().getFilesDir().getAbsolutePath();
			File archivos=new File(path,"archivos");

			// The "archivos" directory only gates the deletion; each listed name is resolved
			// against the files directory itself.
			if (archivos.isDirectory()){

				ArrayList<String> lista = new ArrayList<String>();

				// ArchivoRuta
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());

				// Only hiking routes, where the type equals the SENDERISMO ordinal, have a map
				// file to delete.
				if (PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta()== Ruta.TipoRuta.SENDERISMO.ordinal()){
					// ArchivoMapa
					lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
				}
				// imagenRuta
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
				// perfilLongitudinal
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
				// patrocinador
				if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador()!=null){				
					if (PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl()!=null){				
						lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
					}
				}
				// Imagenes ruta
				for (int i = 0; i < PrirorixApplication.datosCompletosruta.getFotos().size(); i++) {
					lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());
				}

				// Imagenes puntos
				for (int i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos().size(); i++) {
					for (int j = 0; j < PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++) {
						lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getUrlImagen());
					}
				}


				// Each entry is joined to the files directory path with "/"; names that aren't
				// existing regular files are skipped.
				for (String url: lista){
					File archivo = new File(path + "/" + url);

					if(archivo.isFile()){ 
						archivo.delete();
					}
				}


			}

			// Removes the stored route data, keeps rutaSeleccionada pointing at the same route so
			// InfoRuta can still show it, and drops the complete data.
			obtenerDatos.BorrarDatosRuta(SeguirRuta.this,PrirorixApplication.datosCompletosruta.getRuta().getIdRuta());

			PrirorixApplication.rutaSeleccionada=PrirorixApplication.datosCompletosruta.getRuta();

			PrirorixApplication.datosCompletosruta=null;

		}



		if (repaintTimer!=null){
			repaintTimer.cancel();
			repaintTimer=null;
		}

		if (alarmaTimer!=null){
			alarmaTimer.cancel();
			alarmaTimer=null;
		}

		// Tells other screens to reload their map, since this route's data is gone.
		PrirorixApplication.recargarMapa=true;

		// With internet the route's info screen opens; otherwise this screen just closes.
		if (Conexion.hasInternet(this)){

			Intent intent = new Intent(this,InfoRuta.class);

			startActivity(intent);

		}

		else
		{
			finish();
		}



	}

	//Actualiza periódicamente el marcador de la posición actual
	private class RepaintTask extends TimerTask {

		@Override
		public void run() {

			// Timer tasks run on a background thread, while Maps objects must be changed on the UI
			// thread, so the work is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {


					// Created once, at the first non-zero fix: the marker is flat and anchored at
					// its centre, so the azimuth rotation pivots around the position.
					if (mPositionMarker==null&&PrirorixApplication.latitudActual!=0.0&&PrirorixApplication.longitudActual!=0.0){
						mPositionMarker = mMap.addMarker(new MarkerOptions()
						.flat(true)
						.icon(BitmapDescriptorFactory.fromBitmap(resizeImage(SeguirRuta.this,R.drawable.bot_mapa_posicion,Constantes.PROPORCION_ICONOS_MI_POSICION_OR)))
						.anchor(0.5f, 0.5f)
						.position(new LatLng(PrirorixApplication.latitudActual, PrirorixApplication.longitudActual)));						

						mPositionMarker.setRotation(Float.valueOf(String.valueOf(AnguloAzimuth)));

						// The circle uses a semi-transparent stroke and a fainter fill of the same
						// colour, and starts at the current accuracy radius.
						mCirclePositionMarker=mMap.addCircle(new CircleOptions()
						.center(new LatLng(PrirorixApplication.latitudActual, PrirorixApplication.longitudActual))
						.radius(PrirorixApplication.accuracy)
						.strokeColor(Color.parseColor("#73008c8c"))
						.strokeWidth((float) 2.0)
						.fillColor(Color.parseColor("#26008c8c")));

						mPositionMarker.showInfoWindow();

					}
					// Runs on every tick, even while the marker is still null, in which case
					// ActualizarOrientacion does nothing.
					ActualizarOrientacion(mPositionMarker);
				}
			});
		}
	}
	//Vibración y sonido de la alarma de proximidad
	private class AlarmaTask extends TimerTask {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each tick vibrates for 1000 ms and plays the loaded sound once at full
					// volume on both channels, with no loop and at normal rate.
					vibrador = (Vibrator) SeguirRuta.this.getSystemService(Context.VIBRATOR_SERVICE);

					// Vibrate for 1000 milliseconds
					vibrador.vibrate(1000);
					sp.play(sonido, 1, 1, 0, 0, 1);
				}
			});
		}
	}



	/**
	 * Plain alert telling the user there is no connection; OK only closes it.
	 */
	public void mensajeSinConexion(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.conection_message)).setTitle(getString(R.string.conection_title))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		})
		.create().show();

	}

}
