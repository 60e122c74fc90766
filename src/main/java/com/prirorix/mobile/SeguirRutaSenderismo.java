/*
 * Runs the screen that follows a stored route offline: an osmdroid MapView fed by an MBTiles file,
 * the route line, numbered point markers, a compass-rotated position marker, and alarms for
 * nearing an unvisited point or straying from the line. onCreate checks that PrirorixApplication
 * holds the route data, builds the sliding menu and the map, then starts abrirPath. Its onComplete
 * callback calls drawPath and then addMarkersToMap, and the latter starts a 330 ms timer whose
 * ticks run ActualizarOrientacion on the UI thread. Current position, alarm settings and visited
 * points live in static PrirorixApplication fields that this class reads and updates. The first
 * proximity alarm also starts a ten-second off-route check, and the menu exits and onDestroy
 * cancel the three timers.
 */
package com.prirorix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.map.MBTileProvider;
import com.prirorix.mobile.map.abrirPath;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta.TipoRuta;
import com.prirorix.mobile.navegacion.DatosNavegacion;
import com.prirorix.mobile.orientacion.Orientacion;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Receives abrirPath's result through onComplete. The anonymous listeners and inner classes below
 * read and write the package-visible fields directly, and the TimerTask bodies move their work
 * onto the UI thread with runOnUiThread.
 */
public class SeguirRutaSenderismo extends SherlockFragmentActivity implements IRegisterReceiver,abrirPath.Callback{
	SlidingMenu slidingMenu;
	Typeface tf;
	//Mapa
	LinearLayout layoutMapaSenderismo;
    /**
     * Extra view scale applied to layoutMapaSenderismo once the tile zoom has reached the
     * provider's maximum. A value of 1 means unscaled, and every zoom-out path shrinks it back to
     * 1 before it lowers the tile zoom.
     */
    private BigDecimal escala = new BigDecimal("1");  
    /**
     * Step added or removed per zoom action. Starting at the maximum tile zoom, two zoom-ins give
     * 1.5 and then 2.0, and two zoom-outs return to 1.0 before any tile zoom-out happens.
     */
    private BigDecimal incremento = new BigDecimal("0.50");  
    MapView mMapView;
    /**
     * Route points in getPuntos order, filled by addMarkersToMap. Lookups by id or by orden below
     * scan this list linearly.
     */
    List<Punto> listaPuntosRuta;
    HashMap<String, Integer> listaIDs;
    /**
     * Maps a point id to the uid of its marker, which is that id written as text. Used to find a
     * point's marker in overlayItemArray.
     */
    HashMap<Integer, String> listaMarkerIDs;
    MapTileProviderBasic tileProvider;
    TilesOverlay tilesOverlay;  
    GestureDetector gestureDetector;
    /**
     * Supplies the tiles, the minimum and maximum zoom levels and the bounds string that onCreate
     * parses.
     */
    MBTileProvider provider;
    Button botonAtras;
	/**
	 * Shown in onCreate while the route file is read, and dismissed once addMarkersToMap has
	 * created the markers.
	 */
	ProgressHUD  mProgressHud;
	LatLng mapCenter;
	/**
	 * Sample id returned by SoundPool.load in ActivarAlarma; both alarm tasks play it.
	 */
	int sonido;
	/**
	 * Point whose detail dialog is open. The next and previous arrows replace it, and the dismiss
	 * and outside-touch handlers read it to restore its icon.
	 */
	Punto puntoSeleccionado;
	/**
	 * Point shown before the last arrow step, kept so its highlighted icon can be reset.
	 */
	Punto puntoPrevioSeleccionado;
	/**
	 * Last unvisited route point that a repaint tick found inside the proximity threshold.
	 * ActivarAlarma marks it visited and shows it.
	 */
	private Punto puntoCercano;
    private ResourceProxy rp;
    /**
     * Resource proxy passed to the ten PathOverlay instances; the MapView gets its own proxy.
     */
    private DefaultResourceProxyImpl mResourceProxy;
    private MapController mMapController;
    /**
     * The route line split into ten consecutive pieces, each sharing up to three points with the
     * next one. drawPath fills them, and each repaint re-adds all ten.
     */
    private PathOverlay lineaOverlay1,lineaOverlay2,lineaOverlay3, lineaOverlay4,lineaOverlay5, lineaOverlay6,lineaOverlay7, 
    					lineaOverlay8,lineaOverlay9, lineaOverlay10;
    /**
     * Tile file bounds in degrees, used for the scroll limit and by centrarEnMiPosicion.
     */
    private double west, south, east, north;
    LatLngBounds.Builder bld;
    DatosNavegacion datosNav;
    /**
     * Points of the last coordinates element in the route document. They are drawn as the route
     * line and scanned by the off-route check.
     */
    private ArrayList<GeoPoint> CoordenadasCamino;
    /**
     * Route markers, last point first. Marker icons are swapped in place in this list.
     */
    ArrayList<OverlayItem> overlayItemArray;
    /**
     * Single-item list holding the current position marker, replaced on each repaint.
     */
    ArrayList<OverlayItem> overlayMiPosicion;
    /**
     * Sensor listener whose accelerometer and magnetic readings feed the azimuth. Registered in
     * onCreate and unregistered in onDestroy.
     */
    private Orientacion orientacion;
    private SensorManager sensorManager;
    Vibrator vibrador;
    /**
     * Kept as a field because the delete dialog's dismiss listener restores its colour.
     */
    private TextView textoBorrar;
    //Elementos generales
    Location savedGpsLocation;
	/**
	 * Last known x and y of the first and second finger in view pixels; -1 marks a finger that is
	 * not down.
	 */
	private int[] coordenadasDedo1 = { -1, -1 };
	private int[] coordenadasDedo2 = { -1, -1 };
	/**
	 * Change in finger spacing since the second finger went down. A positive value zooms in and a
	 * negative one zooms out; it is reset when a finger lifts.
	 */
	private double gesto = 0;
	/**
	 * Finger spacing in pixels at the moment the second finger went down; the pinch is measured
	 * against this value.
	 */
	private double distancia = 0;
    /**
     * 4x4 matrices in the form accepted by SensorManager.getRotationMatrix and
     * remapCoordinateSystem.
     */
    private float[] rotationMatrix = new float[16];	
    private float[] remappedRotationMatrixAzimuth = new float[16];
    /**
     * Azimuth, pitch and roll in radians from SensorManager.getOrientation; only index 0 is read.
     */
    private float[] orientation = new float[3];
    /**
     * Azimuth in degrees within 0 to 360, used to rotate the position marker.
     */
    private double AnguloAzimuth = 0;
    /**
     * Every exit path (back button, menu entries, delete) cancels all three timers before
     * leaving; onDestroy does it for any other way out.
     */
    private Timer repaintTimer;
    /**
     * Repeats vibration and sound every period while a proximity alarm dialog is open.
     */
    private Timer alarmaTimer;
    /**
     * Off-route check every ten seconds, started with the first proximity alarm.
     */
    private Timer seguirRutaTimer;
    /** Reads the route file; onDestroy cancels it, so onComplete never runs on a closed screen. */
    private abrirPath abrirPathTask;
    /**
     * Recreated for each alarm. The off-route task plays through it as well, which works because
     * that timer only starts inside ActivarAlarma after the pool exists.
     */
    SoundPool sp;
    /**
     * alarmaActivada is true while a proximity dialog is open, and it holds back further proximity
     * alarms and off-route checks. activadaLongitud makes the off-route timer start only once.
     */
    private boolean alarmaActivada=false, activadaLongitud=false;
    
	/**
	 * Marker overlay for all route points. It is re-added on every repaint after the route lines,
	 * so the markers draw above them.
	 */
	MyOwnItemizedOverlay overlayPuntos; //Lista de todos los puntos
	
	/**
	 * Smaller screen side in dp, used as the basis for the sliding menu width.
	 */
	private float smallestWidth=0;

	
	
	/** onCreate **/
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState){
		  // The layout must be set before any findViewById call below.
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.seguir_ruta_senderismo);
		  
		  // Both globals are needed for the map file, the route file, the points and the locale.
		  // Without them the screen finishes at once.
		  if (PrirorixApplication.datosCompletosruta != null && PrirorixApplication.idiomaSeleccionado != null){

			  //Cargar el tipo de letra que se va a usar en los textos
			  String fontPath = "fonts/Ubuntu-M.ttf";
			  tf=Typeface.createFromAsset(this.getAssets(), fontPath);
			  
			  //Marco la referencia a esta actividad
			  if (PrirorixApplication.ActividadPadreNivel3!=null)
				  PrirorixApplication.MatarActividadPadreNivel3();
			  if (PrirorixApplication.ActividadPadreNivel2!=null)
				  PrirorixApplication.MatarActividadPadreNivel2();
			  PrirorixApplication.setActividadPadreNivel2(this);
			  
		      //Selección de Idioma
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase());
				res.updateConfiguration(conf, dm);
         
				//Botón para abrir el menú
				ImageView abrirMenu = (ImageView) findViewById(R.id.abrir_menu);
				// The map menu icon toggles the sliding menu.
				if(abrirMenu!=null){
					abrirMenu.setOnClickListener(new OnClickListener(){
					  
						public void onClick(View v){
							  slidingMenu.toggle();
						}
					});  
				}

				//Defino la anchura del menu
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				int wPix = displayMetrics.widthPixels;
				int hPix = displayMetrics.heightPixels;
				float scaleFactor = displayMetrics.density;
				float widthDp = wPix / scaleFactor;
				float heightDp = hPix / scaleFactor;
				smallestWidth = Math.min(widthDp, heightDp);
				float AnchoDP= (float)(smallestWidth/6.5);
				int Anchopx = Math.round(AnchoDP * (displayMetrics.density));
				
				//configuro el menu
				slidingMenu = new SlidingMenu(this);
				slidingMenu.setMenu(R.layout.menu_opciones_ruta_comprada);
				slidingMenu.setMode(SlidingMenu.LEFT);
				slidingMenu.setShadowWidth(Anchopx/3);
				slidingMenu.setShadowDrawable(R.drawable.shadow);
				slidingMenu.setBehindOffset(Anchopx);
				slidingMenu.setFadeDegree(0.35f);
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				// Swiping starts off, so touches on the map cannot drag the menu open. The open
				// and close listeners enable swiping while the menu is showing and disable it
				// again when it closes.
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
				
				//Texto principal del Menu
				TextView textoMenuPuntos = (TextView) findViewById(R.id.textoMenuRuta);  
				textoMenuPuntos.setTypeface(tf);
				textoMenuPuntos.setTextColor(Color.parseColor("#ffffff"));
	            
				//Cambio icono del menu no actual a seleccionado
	            ImageView imagenMenu = (ImageView) findViewById(R.id.imagenIzquierdaRuta); 
	            imagenMenu.setImageResource(R.drawable.submenu_rutas_sel);
	            
				//Titulo Ruta del Menu
	            TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuRutaTitulo);  
	            textoMenuTitulo.setTypeface(tf);
	            textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());
	            
		        //Botón Atrás
	            botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);  
	            botonAtras.setTypeface(tf);
	            if(botonAtras!=null){
	            	// The back entry stops the three timers, then closes the screen.
	            	botonAtras.setOnClickListener(new OnClickListener(){
	
					    public void onClick(View v){
					    	if (repaintTimer != null){
								repaintTimer.cancel();
								repaintTimer=null;
							}
							if(alarmaTimer!=null){
								alarmaTimer.cancel();
								alarmaTimer=null;
							}
							if(seguirRutaTimer!=null){
								seguirRutaTimer.cancel();
								seguirRutaTimer=null;
							}
							finish();
					    }
	            	});  
	            }
	            
	            //Texto principal del Menu
				TextView textoMenu = (TextView) findViewById(R.id.menuText);  
				textoMenu.setTypeface(tf);
				
				//Boton Info Ruta
				TextView textoInfo = (TextView) findViewById(R.id.textoMenuRutaDescripcion);  
				textoInfo.setTypeface(tf);
				if(textoInfo!=null){
					// Each menu entry that opens another screen stops the three timers first, so
					// none of them keep firing while this screen is in the background.
					textoInfo.setOnClickListener(new OnClickListener(){
					   public void onClick(View v){
					    Intent intent = new Intent(SeguirRutaSenderismo.this, InfoRuta.class);
						if (repaintTimer != null){
							repaintTimer.cancel();
							repaintTimer=null;
						}
						if(alarmaTimer!=null){
							alarmaTimer.cancel();
							alarmaTimer=null;
						}
						if(seguirRutaTimer!=null){
							seguirRutaTimer.cancel();
							seguirRutaTimer=null;
						}
					    startActivity(intent);

					   }
					});  
				}
				
				//Texto Fotos Ruta
				TextView textoFotos = (TextView) findViewById(R.id.textoMenuRutaFotos);  
				textoFotos.setTypeface(tf);
				if(textoFotos!=null){
					textoFotos.setOnClickListener(new OnClickListener(){
					   public void onClick(View v){
					    Intent intent = new Intent(SeguirRutaSenderismo.this, FotosRuta.class);
						if (repaintTimer != null){
							repaintTimer.cancel();
							repaintTimer=null;
						}
						if(alarmaTimer!=null){
							alarmaTimer.cancel();
							alarmaTimer=null;
						}
						if(seguirRutaTimer!=null){
							seguirRutaTimer.cancel();
							seguirRutaTimer=null;
						}
					    startActivity(intent);
					   }
					});  
				}
				
				
				//Texto Ruta
				TextView textoRuta = (TextView) findViewById(R.id.textoMenuRuta);  
				textoRuta.setTypeface(tf);
				// The route entry is the current screen, so it only closes the menu.
				if(textoRuta!=null){
					textoRuta.setOnClickListener(new OnClickListener(){
					   public void onClick(View v){
						   slidingMenu.toggle();
					   }
					});  
				}
	            
				//Texto Puntos del Menu
				TextView textoListaPuntos = (TextView) findViewById(R.id.textoMenuRutaPuntos);  
				textoListaPuntos.setTypeface(tf);
				if(textoListaPuntos!=null){
					// Point list entry, with the same timer handling as the other screens opened
					// from the menu.
					textoListaPuntos.setOnClickListener(new OnClickListener(){
					   public void onClick(View v){
						    Intent intent = new Intent(SeguirRutaSenderismo.this, ListaPuntos.class);
							if (repaintTimer != null){
								repaintTimer.cancel();
								repaintTimer=null;
							}
							if(alarmaTimer!=null){
								alarmaTimer.cancel();
								alarmaTimer=null;
							}
							if(seguirRutaTimer!=null){
								seguirRutaTimer.cancel();
								seguirRutaTimer=null;
							}
						    startActivity(intent);
					   }
					});  
				}
				
				//Texto Servicios Cercanos
				TextView textoServiciosCercanos =(TextView) findViewById(R.id.textoMenuRutaServiciosCercanos);  
				textoServiciosCercanos.setTypeface(tf);
				if(textoServiciosCercanos!=null){
					textoServiciosCercanos.setOnClickListener(new OnClickListener(){
					   public void onClick(View v){
						   // Nearby services need a connection. Without one, only the warning
						   // dialog is shown and the timers keep running.
						   if (Conexion.hasInternet(SeguirRutaSenderismo.this)){
							    Intent intent = new Intent(SeguirRutaSenderismo.this, MapaServiciosCercanos.class);
								if (repaintTimer != null){
									repaintTimer.cancel();
									repaintTimer=null;
								}
								if(alarmaTimer!=null){
									alarmaTimer.cancel();
									alarmaTimer=null;
								}
								if(seguirRutaTimer!=null){
									seguirRutaTimer.cancel();
									seguirRutaTimer=null;
								}
							    startActivity(intent);
						   }
						   else mensajeSinConexion();
					   }
					});  
				}
				
				
				//Texto Borrar
				textoBorrar = (TextView) findViewById(R.id.textoMenuRutaBorrar);  
				textoBorrar.setTypeface(tf);
				if(textoBorrar!=null){
					// Highlights the delete entry while the confirmation dialog is open. That
					// dialog's dismiss listener restores the normal colour and icon.
					textoBorrar.setOnClickListener(new OnClickListener(){
					   public void onClick(View v){
						    textoBorrar.setTextColor(Color.parseColor("#ffffff"));
				            ImageView imagenBorrar = (ImageView) findViewById(R.id.imagenBorrar); 
				            imagenBorrar.setImageResource(R.drawable.submenu_eliminar_sel);
				            mensajeEliminarArchivos();
					   }
					});  
				}
				
				//El evento sobre el botón para centrar mi posicion actual
				ImageView miPosicion = (ImageView) findViewById(R.id.imagenMiPosicion);
				if(miPosicion!=null){
					miPosicion.setOnClickListener(new OnClickListener(){
					
					// Centres on the current position only when it lies inside the tile bounds.
					public void onClick(View v){
						centrarEnMiPosicion();
					}
					});  
				}
				
				//ImagenMasZoom
				ImageView aumentarZoom = (ImageView) findViewById(R.id.imagenMasZoom);
				if(aumentarZoom!=null){
					aumentarZoom.setOnClickListener(new OnClickListener(){
					
					// Zooms the tiles up to the provider's maximum, then scales the map layout by
					// another half step. At the maximum, one press takes the scale from 1 to 1.5.
					public void onClick(View v){
						if (mMapView.getZoomLevel() < provider.getMaximumZoomLevel()) mMapController.zoomIn();
						else {
							escala=escala.add(incremento);
							layoutMapaSenderismo.setScaleX(escala.floatValue());
							layoutMapaSenderismo.setScaleY(escala.floatValue());
						}
					}
					});  
				}
				
				//imagenMenosZoom
				ImageView reduzirZoom = (ImageView) findViewById(R.id.imagenMenosZoom);
				if(reduzirZoom!=null){
					reduzirZoom.setOnClickListener(new OnClickListener(){
					
					// Reverses zoom-in: the layout scale comes down in half steps first, and the
					// tile zoom is lowered only once the scale is back at 1.
					public void onClick(View v){
						if (escala.floatValue()>1.0f){
							escala=escala.subtract(incremento);
							layoutMapaSenderismo.setScaleX(escala.floatValue());
							layoutMapaSenderismo.setScaleY(escala.floatValue());
						}
						else mMapController.zoomOut();
					}
					});  
				}
				
				//imagenAlarma
				ImageView estadoAlarma = (ImageView) findViewById(R.id.imagenAlarma);	
				
				if (PrirorixApplication.rutaSeleccionada.isRutaCiudad()){
					// City routes hide the alarm button and switch the alarm off.
					estadoAlarma.setVisibility(View.GONE);
					PrirorixApplication.DesactivarAlarma();
					
				}
				else{
					// The button image follows the current global alarm state.
					if(PrirorixApplication.getEstadoAlarma())
						estadoAlarma.setImageResource(R.drawable.bot_mapa_quitar_sonido);
					else estadoAlarma.setImageResource(R.drawable.bot_mapa_poner_sonido);
					if(estadoAlarma!=null){
						estadoAlarma.setOnClickListener(new OnClickListener(){
							public void onClick(View v){
								// Flips the global alarm state, and the image and toast reflect
								// the new state. The repaint and off-route checks read that state
								// on their next run.
								PrirorixApplication.CambiarEstadoAlarma();
								if(PrirorixApplication.getEstadoAlarma()){
									ImageView estadoAlarma = (ImageView) findViewById(R.id.imagenAlarma);	
									estadoAlarma.setImageResource(R.drawable.bot_mapa_quitar_sonido);
									String text =getResources().getString(R.string.alarma_activada);
									Toast toast = Toast.makeText(SeguirRutaSenderismo.this, text, Toast.LENGTH_SHORT);
									toast.show();
								}
								else {
									ImageView estadoAlarma = (ImageView) findViewById(R.id.imagenAlarma);	
									estadoAlarma.setImageResource(R.drawable.bot_mapa_poner_sonido);
									String text =getResources().getString(R.string.alarma_desactivada);
									Toast toast = Toast.makeText(SeguirRutaSenderismo.this, text, Toast.LENGTH_SHORT);
									toast.show();
								}
							}
						});  
					}
				}
			
			
			    //Creamos el mapa
				mResourceProxy = new DefaultResourceProxyImpl(this.getApplicationContext());
				DefaultResourceProxyImpl resProxy = new DefaultResourceProxyImpl(this.getApplicationContext());
				// The tile file is the route's map file, stored directly under the app's files
				// directory.
				File file = new File(this.getApplicationContext().getFilesDir().getAbsolutePath()+ "/" + PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
				provider = new MBTileProvider(SeguirRutaSenderismo.this, file);
				layoutMapaSenderismo=(LinearLayout) findViewById(R.id.layoutMapaSenderismo);

				mMapView = new MapView(this,provider.getTileSource().getTileSizePixels(),resProxy,provider);
			    // The bounds come as a comma-separated west,south,east,north string, for example
			    // -1.5,42.0,-1.0,42.5. Fewer than four parts, or a part that is not a number,
			    // throws here.
			    String bounds=provider.getBounds();
			    String [] parts = bounds.split(","); 
	            west = Double.valueOf(parts[0]);
	            south = Double.valueOf(parts[1]);
	            east = Double.valueOf(parts[2]);
	            north = Double.valueOf(parts[3]);

				// BoundingBoxE6 takes north, east, south and west in that order, and the map
				// cannot scroll beyond it.
				BoundingBoxE6 bBox = new BoundingBoxE6(north, east,south, west);
				mMapView.setScrollableAreaLimit(bBox);
				
				//Añadimos el mapa a la página
				FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mapview);
			    mainLayout.addView(mMapView);
			  	
				//quitamos los botones de zoom
				mMapView.setBuiltInZoomControls(false);
				mMapView.setMultiTouchControls(false);
				
				//Se añade el controlador del Mapa
				mMapController = (MapController) mMapView.getController();
				// Starts at the tile file's minimum zoom, centred on the first route point, so the
				// route data must hold at least one point.
				mMapController.setZoom(provider.getMinimumZoomLevel());
				mMapController.setCenter(new GeoPoint(PrirorixApplication.datosCompletosruta.getPuntos().get(0).getPunto().getLatitud(),PrirorixApplication.datosCompletosruta.getPuntos().get(0).getPunto().getLongitud()));
	
	
				//Prepãramos la orientación del teléfono
				orientacion = new Orientacion();
				//Empiezo a recibir los datos de los sensores
				sensorManager = (SensorManager) this.getSystemService(Activity.SENSOR_SERVICE);
				orientacion.ActivarSensores(sensorManager, orientacion);
				
				//Mostrar el icono Cargando
		        mProgressHud=ProgressHUD.show(this, getResources().getString(R.string.progress_dialog_route_calculation), true, false, null);
	
		      	gestureDetector = new GestureDetector(this, new DoubleTapDetector());
	
				//ESCUCHA DE EVENTOS PULSAR SOBRE ELEMENTOS DEL MAPA
				mMapView.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						
						// Pointer index packed into the action value. It is 0 for the first finger
						// and for plain down, move and up events.
						int pointerID = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		
						// The switch uses the raw action with the index bits included. So
						// ACTION_POINTER_DOWN matches only pointer index 0 and
						// ACTION_POINTER_2_DOWN only index 1, and a third finger's down or up
						// matches no case.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
						case MotionEvent.ACTION_POINTER_2_DOWN:
						case MotionEvent.ACTION_MOVE:
							// A move event carries index 0, so it refreshes only the first
							// finger's position.
							if (pointerID == 0) {
								coordenadasDedo1[0] = (int) event.getX(pointerID);
								coordenadasDedo1[1] = (int) event.getY(pointerID);
							}
							else {
								coordenadasDedo2[0] = (int) event.getX(pointerID);
								coordenadasDedo2[1] = (int) event.getY(pointerID);
							}
							break;
		
						// When the last finger goes up, both positions are cleared.
						case MotionEvent.ACTION_UP:
							coordenadasDedo1[0] = -1;
							coordenadasDedo1[1] = -1;
							coordenadasDedo2[0] = -1;
							coordenadasDedo2[1] = -1;
							break;
		
						// One of the fingers lifted: that finger is cleared and the pinch ends.
						case MotionEvent.ACTION_POINTER_UP:
						case MotionEvent.ACTION_POINTER_2_UP:
							if (pointerID == 0) {
								coordenadasDedo1[0] = -1;
								coordenadasDedo1[1] = -1;
							}
							else {
								coordenadasDedo2[0] = -1;
								coordenadasDedo2[1] = -1;
							}
							gesto = 0;
							break;
						}
		
						// With exactly two fingers, the spacing at second-finger down is the
						// reference, and each later move compares the current spacing with it.
						if (event.getPointerCount() == 2) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_POINTER_DOWN:
							case MotionEvent.ACTION_POINTER_2_DOWN:
								
								
								// For fingers at (100,100) and (400,500), x is 300 and y is 400,
								// so the spacing is 500.
								int x = coordenadasDedo2[0] - coordenadasDedo1[0];
								int y = coordenadasDedo2[1] - coordenadasDedo1[1];
		
								distancia = Math.sqrt((x * x) + (y * y));
								break;
									
							case MotionEvent.ACTION_MOVE:
								//Calculo gesto
								int x2 = coordenadasDedo2[0] - coordenadasDedo1[0];
								int y2 = coordenadasDedo2[1] - coordenadasDedo1[1];
		
								// Continuing the example, a spacing of 600 gives gesto 100 and one
								// zoom-in step. The reference stays fixed, so every further move
								// while the fingers are wider than at the start steps again.
								gesto = Math.sqrt((x2 * x2) + (y2 * y2)) - distancia;
		
								//Gesto ampliar
								if (gesto > 0) {
									// Same order as the zoom buttons: tile zoom first, then layout
									// scale beyond the maximum.
									if (mMapView.getZoomLevel() < provider.getMaximumZoomLevel()) mMapController.zoomIn();
									else {
										escala=escala.add(incremento);
										layoutMapaSenderismo.setScaleX(escala.floatValue());
										layoutMapaSenderismo.setScaleY(escala.floatValue());
									}
									
								}
								//Gesto reducir
								else if (gesto < 0) {
									// Zooming out undoes the layout scale before it lowers the
									// tile zoom.
									if (escala.floatValue()>1.0f){
										escala=escala.subtract(incremento);
										layoutMapaSenderismo.setScaleX(escala.floatValue());
										layoutMapaSenderismo.setScaleY(escala.floatValue());
									}
									else mMapController.zoomOut();
								}
								break;
							}
						}
						
						// Returning false lets the MapView handle the event too, so panning and
						// marker taps still work.
						return false;
					}
				});
	
				//Pintar la ruta
				abrirPathTask = new abrirPath();
				abrirPathTask.setListener(this);
				abrirPathTask.execute(this.getApplicationContext().getFilesDir().getAbsolutePath()+ "/" +  PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());
				
		  }
		  else this.finish();
	}
	 
	/**
	 * Doble pulsación: centra el mapa en el punto pulsado y amplía.
	 */
	public class DoubleTapDetector extends SimpleOnGestureListener {
		/**
		 * Animates the map to the tapped spot, converted from pixels through the current
		 * projection, then applies one zoom step in the same order as the zoom buttons. Returning
		 * true consumes the double tap.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
		    int currentx = (int) e.getX();
		    int currenty = (int) e.getY();
	
		    MapView.Projection p=mMapView.getProjection();
		    mMapView.getController().animateTo(
		    p.fromPixels(currentx, currenty));
		    if (mMapView.getZoomLevel() < provider.getMaximumZoomLevel()) mMapController.zoomIn();
			else {
				escala=escala.add(incremento);
				layoutMapaSenderismo.setScaleX(escala.floatValue());
				layoutMapaSenderismo.setScaleY(escala.floatValue());
			}
		    return true;
		}
	}
	
	 /**
	  * The action bar home item toggles the sliding menu; every item is then passed on to the
	  * superclass.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	     case android.R.id.home:
	    	 slidingMenu.toggle();
	    	 break;
	     }
	     return super.onOptionsItemSelected(item);
	 }

	 /**
	  * Inflates the action bar menu from the seleccion_ruta resource.
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
		 
		 this.getSupportMenuInflater().inflate(R.menu.seleccion_ruta, menu);
        
		 	
 	    return super.onCreateOptionsMenu(menu);
	 }
	 
	 /**
	  * Turns the route document into ten red path overlays. Each coordinates element holds
	  * longitude,latitude tuples separated by spaces: the text -1.50,42.10,0 -1.51,42.11,0 yields
	  * the points (42.10,-1.50) and (42.11,-1.51). The split uses a single space, so tuples must
	  * be separated by exactly one, and each element needs a text first child. A null document
	  * yields ten empty overlays, which are still added to the map.
	  */
	 public void drawPath(Document d){
		 Vector<Vector<LatLng>> path_fragment = new Vector<Vector<LatLng>>();
	     Vector<PolylineOptions> path=new Vector<PolylineOptions>();
	     if(d!=null){
	    	 NodeList listCoordinateTag=d.getElementsByTagName("coordinates");
	    	 bld  = new LatLngBounds.Builder();

	    	 for(int a=0;a<listCoordinateTag.getLength();a++){
	    		 String coordText=listCoordinateTag.item(a).getFirstChild().getNodeValue().trim();
	    		 String[] vett=coordText.split("\\ ");
	    		 Vector<LatLng> temp=new Vector<LatLng>();
	    		 for(int b=0;b<vett.length;b++){
	    			 // Tuples list longitude first, so index 1 is the latitude and index 0 the
	    			 // longitude.
	    			 temp.add(new LatLng(Double.parseDouble(vett[b].split("\\,")[1]),Double.parseDouble(vett[b].split("\\,")[0])));
	    			 LatLng ll = new LatLng(Double.parseDouble(vett[b].split("\\,")[1]),Double.parseDouble(vett[b].split("\\,")[0]));
	    			 
	    			 bld.include(ll);

	    			 
	    		 }
	    		 path_fragment.add(temp);
	    	 }
	     }
	     
         CoordenadasCamino = new ArrayList<GeoPoint>();
         
	     lineaOverlay1 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay2 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay3 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay4 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay5 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay6 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay7 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay8 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay9 = new PathOverlay(Color.RED, this.mResourceProxy);
	     lineaOverlay10= new PathOverlay(Color.RED, this.mResourceProxy);
         
         for(int j=0;j<path_fragment.size();j++){
        	 PolylineOptions temp=new PolylineOptions();
        	 for(int k=0;k<path_fragment.get(j).size();k++){
        		 temp.add(path_fragment.get(j).get(k));
        		 // Only the last coordinates element reaches CoordenadasCamino. Earlier elements
        		 // are parsed into path but are neither drawn here nor used by the off-route
        		 // check.
        		 if (j==path_fragment.size()-1) CoordenadasCamino.add(new GeoPoint(path_fragment.get(j).get(k).latitude, path_fragment.get(j).get(k).longitude));
        	 }
        	 path.add(temp);
         }
         
		 // Splits CoordenadasCamino into tenths by integer division of its size. Each piece after
		 // the first also adds its first points to the previous overlay, so neighbouring overlays
		 // share points and the line has no gaps. For 100 points, indices 0 to 10 go to overlay 1
		 // and 11 to 20 to overlay 2, with 11, 12 and 13 also added to overlay 1.
		 for (int k=0; k<CoordenadasCamino.size();k++){
			if (k<=CoordenadasCamino.size()/10){
				lineaOverlay1.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else if (k<=CoordenadasCamino.size()*2/10){
				if (k<=(CoordenadasCamino.size()/10)+3)  lineaOverlay1.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay2.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else if (k<=CoordenadasCamino.size()*3/10){
				if (k<=(CoordenadasCamino.size()*2/10)+3)  lineaOverlay2.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay3.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else if (k<=CoordenadasCamino.size()*4/10){
				if (k<=(CoordenadasCamino.size()*3/10)+3)  lineaOverlay3.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay4.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else if (k<=CoordenadasCamino.size()*5/10){
				if (k<=(CoordenadasCamino.size()*4/10)+3)  lineaOverlay4.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay5.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else if (k<=CoordenadasCamino.size()*6/10){
				if (k<=(CoordenadasCamino.size()*5/10)+3)  lineaOverlay5.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay6.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else if (k<=CoordenadasCamino.size()*7/10){
				if (k<=(CoordenadasCamino.size()*6/10)+3)  lineaOverlay6.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay7.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else if (k<=CoordenadasCamino.size()*8/10){
				if (k<=(CoordenadasCamino.size()*7/10)+3)  lineaOverlay7.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay8.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else if (k<=CoordenadasCamino.size()*9/10){
				if (k<=(CoordenadasCamino.size()*8/10)+3)  lineaOverlay8.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay9.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
			else {
				if (k<=(CoordenadasCamino.size()*9/10)+3)  lineaOverlay9.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
				lineaOverlay10.addPoint(CoordenadasCamino.get(k).getLatitudeE6(), CoordenadasCamino.get(k).getLongitudeE6());
			}
         }
         
         // The line width is read as a raw float from the lineaMapaSenderismo_5 value, without
         // density scaling. It is then applied to the paint of each of the ten overlays.
         TypedValue outValue = new TypedValue();
         this.getResources().getValue(R.dimen.lineaMapaSenderismo_5, outValue, true);
         float grosor_linea = outValue.getFloat();
         Paint pPaint1 = lineaOverlay1.getPaint();
         pPaint1.setStrokeWidth(grosor_linea);
         lineaOverlay1.setPaint(pPaint1);
         Paint pPaint2 = lineaOverlay2.getPaint();
         pPaint2.setStrokeWidth(grosor_linea);
         lineaOverlay2.setPaint(pPaint2);
         Paint pPaint3 = lineaOverlay3.getPaint();
         pPaint3.setStrokeWidth(grosor_linea);
         lineaOverlay3.setPaint(pPaint3);
         Paint pPaint4 = lineaOverlay4.getPaint();
         pPaint4.setStrokeWidth(grosor_linea);
         lineaOverlay4.setPaint(pPaint4);
         Paint pPaint5 = lineaOverlay5.getPaint();
         pPaint5.setStrokeWidth(grosor_linea);
         lineaOverlay5.setPaint(pPaint5);
         Paint pPaint6 = lineaOverlay6.getPaint();
         pPaint6.setStrokeWidth(grosor_linea);
         lineaOverlay6.setPaint(pPaint6);
         Paint pPaint7 = lineaOverlay7.getPaint();
         pPaint7.setStrokeWidth(grosor_linea);
         lineaOverlay7.setPaint(pPaint7);
         Paint pPaint8 = lineaOverlay8.getPaint();
         pPaint8.setStrokeWidth(grosor_linea);
         lineaOverlay8.setPaint(pPaint8);
         Paint pPaint9 = lineaOverlay9.getPaint();
         pPaint9.setStrokeWidth(grosor_linea);
         lineaOverlay9.setPaint(pPaint9);
         Paint pPaint10 = lineaOverlay10.getPaint();
         pPaint10.setStrokeWidth(grosor_linea);
         lineaOverlay10.setPaint(pPaint10);
         
		 // Adding the lines now puts them under the markers that addMarkersToMap adds next.
		 // ActualizarOrientacion later rebuilds the overlay list in the same order.
		 mMapView.getOverlays().add(lineaOverlay1);
		 mMapView.getOverlays().add(lineaOverlay2);
		 mMapView.getOverlays().add(lineaOverlay3);
		 mMapView.getOverlays().add(lineaOverlay4);
		 mMapView.getOverlays().add(lineaOverlay5);
		 mMapView.getOverlays().add(lineaOverlay6);
		 mMapView.getOverlays().add(lineaOverlay7);
		 mMapView.getOverlays().add(lineaOverlay8);
		 mMapView.getOverlays().add(lineaOverlay9);
		 mMapView.getOverlays().add(lineaOverlay10);
	}
	
	
	/**
	 * Creates one marker per route point, shows the GPS warning if needed and starts the repaint
	 * timer. It copies the points from the global route data into listaPuntosRuta, which later
	 * methods search by id and by orden. It also fills listaMarkerIDs so a point's marker can be
	 * found again.
	 */
	private void addMarkersToMap() {
		//Lista de puntos de la ruta
		ArrayList<Punto> lpunt= new ArrayList<Punto>();
		for (int i=0;i<PrirorixApplication.datosCompletosruta.getPuntos().size(); i++){
			lpunt.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto());
		}
		listaPuntosRuta=lpunt;
		listaIDs=new HashMap<String, Integer>();
		listaMarkerIDs=new HashMap<Integer, String>();
		
		if (listaPuntosRuta !=null && listaPuntosRuta.size()>0){
			overlayItemArray = new ArrayList<OverlayItem>();
			
			// Walks the points backwards, so overlayItemArray holds the last point first.
			for (int pos=listaPuntosRuta.size()-1; pos>-1;pos--) {
		        // The marker uid is the point id as text; onSingleTapUpHelper parses it back with
		        // Integer.valueOf.
		        OverlayItem olItem = new OverlayItem(String.valueOf(listaPuntosRuta.get(pos).getId()), "", "",new GeoPoint(listaPuntosRuta.get(pos).getLatitud(),listaPuntosRuta.get(pos).getLongitud()));

	        	// The icon depends on orden, not on list position. Order 0 gets the start icon.
	        	// The last order (size - 1) gets the finish flag on a linear route or a numbered
	        	// pin on a circular one. Any other order gets the pin named pincho_ followed by
	        	// orden + 1, so order 4 uses pincho_5. The pin is looked up by name, so a drawable
	        	// must exist for each such number.
	        	int pos2=listaPuntosRuta.get(pos).getOrden();
		        
		        if (pos2==0) olItem.setMarker(new BitmapDrawable(resizeImage(this, R.drawable.bot_inicio_senderismo, Constantes.PROPORCION_ICONOS_RUTA)));
		        else if (pos2==listaPuntosRuta.size()-1){
		        	if (PrirorixApplication.datosCompletosruta.getRuta().isCircular()){
			        	int nuevoPos=pos2+1;
			        	int idIcono = getResources().getIdentifier("pincho_"+nuevoPos, "drawable",getPackageName());
			        	olItem.setMarker(new BitmapDrawable(resizeImage(this, idIcono, Constantes.PROPORCION_ICONOS_PINCHO)));
		        	}
		        	else olItem.setMarker(new BitmapDrawable(resizeImage(this, R.drawable.bot_fin_bandera, Constantes.PROPORCION_ICONOS_RUTA_FIN)));
		        }
		        else {
		        	int nuevoPos=pos2+1;
		        	int idIcono = getResources().getIdentifier("pincho_"+nuevoPos, "drawable",getPackageName());
		        	olItem.setMarker(new BitmapDrawable(resizeImage(this, idIcono, Constantes.PROPORCION_ICONOS_PINCHO)));
		        }
 
		        overlayItemArray.add(olItem);
		        listaMarkerIDs.put(listaPuntosRuta.get(pos).getId(), olItem.getUid());
		        
			}
		
				
			// One overlay carries every route marker, so taps on any of them reach
			// onSingleTapUpHelper.
			overlayPuntos = new MyOwnItemizedOverlay(this, overlayItemArray);
			mMapView.getOverlays().add(overlayPuntos);
		}
		// The markers are in place, so the loading HUD closes here.
		mProgressHud.dismiss();
				
		//Comprobar si el GPS está activo
		  if(!Conexion.hasGPS(this)){
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	    builder.setMessage(getString(R.string.aviso_conectarGPS))
	    	           .setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
	    	               public void onClick(DialogInterface dialog, int id) {
	    	                   // User cancelled the dialog
	    	                   dialog.cancel();
	    	               }
	    	           })
	    	           .setNegativeButton("Ajustes", new DialogInterface.OnClickListener() {
	    	               public void onClick(DialogInterface dialog, int id) {
	    	            	   Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    	            	   startActivity(i);
	    	               }
	    	           });
	    	     			
	    	     AlertDialog dialog = builder.create();
	    	     dialog.show();
	    	} 
		  
		  //Refresco periódico de la flecha de navegación
		  repaintTimer = new Timer();
		  repaintTimer.schedule(new RepaintTask(), 0, 330);
	}
	
	/**
	 * Handles touches that reach the activity itself. The ACTION_OUTSIDE branch needs a selected
	 * point and the marker list, and both are set only once a marker has been tapped.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		switch(event.getAction()){
		// A touch outside the window restores the selected point's normal icon.
		case MotionEvent.ACTION_OUTSIDE: //Pulsación fuera de la ventana
			for (int pos=0;pos<overlayItemArray.size();pos++){
				if (overlayItemArray.get(pos).getUid().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){
					cambiarIconoMapa(overlayItemArray.get(pos), puntoSeleccionado.getOrden(), false);
				}
			}
		break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Icon overlay used both for the route markers and for the single MiPos position marker. The
	 * gesture listener passed to the superclass declines both callbacks, while the overridden
	 * onSingleTapUpHelper does the tap handling.
	 */
	public class MyOwnItemizedOverlay extends ItemizedIconOverlay<OverlayItem> {
		 protected Context mContext;
		 
		 public MyOwnItemizedOverlay(Context context,List<OverlayItem> aList) {
		  super(context, aList, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
				public boolean onItemLongPress(int index, OverlayItem item) {
	                
					return false;
				}
	        	public boolean onItemSingleTapUp(int index, OverlayItem item) {
					return false;
				}
	  }
	  );
	  mContext = context;
	 }
	
		 /**
		  * Al pulsar un punto de la ruta se centra el mapa en él y se muestran sus datos.
		  */

	 @Override
	 protected boolean onSingleTapUpHelper(int index, OverlayItem item, MapView mapView) {
		 // The position marker has the uid MiPos and is ignored; any other uid is a point id.
		 if (!item.getUid().equals("MiPos")){//Si se ha pulsado esto
			 puntoSeleccionado=null;
			 // Finds the point with that id; setting pos2 to the size ends the loop at the first
			 // match.
			 int idPunto=Integer.valueOf(item.getUid());
			 for (int pos2=0;pos2<listaPuntosRuta.size();pos2++){
				 if (listaPuntosRuta.get(pos2).getId()==idPunto){
					 puntoSeleccionado=listaPuntosRuta.get(pos2);
					 pos2=listaPuntosRuta.size();
				 }
			 }
			 // Bottom dialog showing the point's order badge, name, stars and distance, with
			 // arrows to step through the route.
			 if(puntoSeleccionado!=null){
				mMapController.setCenter(new GeoPoint(puntoSeleccionado.getLatitud(),puntoSeleccionado.getLongitud()));
		        Dialog dialog = new Dialog(SeguirRutaSenderismo.this, R.style.Detalles);
		        dialog.setTitle("");

		        dialog.setContentView(R.layout.datos_punto);
		        TextView tipoOrden = (TextView) dialog.findViewById(R.id.textoOrdenPunto);
		        tipoOrden.setTypeface(tf);
		        ImageView imgOrden = (ImageView) dialog.findViewById(R.id.imagenOrdenPunto);
		        // Order 0 shows a start icon that depends on the route type, hiking or car; other
		        // route types keep the layout's own image. The last order shows a flag on linear
		        // routes and a numbered pin on circular ones, as the markers do. Any other point
		        // shows its number, orden + 1, so order 2 reads 3.
		        if (puntoSeleccionado.getOrden()==0){
		        	tipoOrden.setVisibility(View.GONE);
		        	if (PrirorixApplication.rutaSeleccionada.getTipoRuta()==TipoRuta.SENDERISMO.ordinal()) imgOrden.setImageResource(R.drawable.ico_inicio_senderismo);
		        	else if (PrirorixApplication.rutaSeleccionada.getTipoRuta()==TipoRuta.COCHE.ordinal()) imgOrden.setImageResource(R.drawable.ico_inicio_coche);
		        }
		        else if(puntoSeleccionado.getOrden()==listaPuntosRuta.size()-1){
		        	if (PrirorixApplication.rutaSeleccionada.isCircular()){
		        		imgOrden.setImageResource(R.drawable.pincho_detalle);
		        		tipoOrden.setVisibility(View.VISIBLE);
		        		tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));
		        		tipoOrden.setTypeface(tf);
		        	}
		        	else {
		        		tipoOrden.setVisibility(View.GONE);    	
		        		imgOrden.setImageResource(R.drawable.ico_fin_bandera);
		        	}
		        }
		        else {
		        	imgOrden.setImageResource(R.drawable.pincho_detalle);
    				tipoOrden.setVisibility(View.VISIBLE);
    				tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));
    				tipoOrden.setTypeface(tf);
		        }
		        
		        // Tapping the icon, the title or the stars opens one of two dialogs. The route
		        // start and the end of a linear route get the go-or-info choice; other points get
		        // the info-only dialog.
		        imgOrden.setOnClickListener(new OnClickListener(){
	
					public void onClick(View v){
						if (puntoSeleccionado.getOrden()==0 || (puntoSeleccionado.getOrden()==listaPuntosRuta.size()-1 && !PrirorixApplication.rutaSeleccionada.isCircular()))
							abrirPuntoIrInfo();
						else abrirPuntoInfo();
					}
		        });  
				// Swaps the selected marker to its highlighted icon.
				for (int pos=0;pos<overlayItemArray.size();pos++){
					if (overlayItemArray.get(pos).getUid().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){
						cambiarIconoMapa(overlayItemArray.get(pos), puntoSeleccionado.getOrden(), true);
					}
				}
		        TextView txtTituloPunto = (TextView) dialog.findViewById(R.id.textoTituloPunto);
		        txtTituloPunto.setTypeface(tf);
		        txtTituloPunto.setText(puntoSeleccionado.getNombre());
		        txtTituloPunto.setOnClickListener(new OnClickListener(){
	
					public void onClick(View v){
						if (puntoSeleccionado.getOrden()==0 || (puntoSeleccionado.getOrden()==listaPuntosRuta.size()-1 && !PrirorixApplication.rutaSeleccionada.isCircular()))
							abrirPuntoIrInfo();
						else abrirPuntoInfo();
					}
		        });
		        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layoutEstrellasPunto);
		        layout.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							if (puntoSeleccionado.getOrden()==0 || (puntoSeleccionado.getOrden()==listaPuntosRuta.size()-1 && !PrirorixApplication.rutaSeleccionada.isCircular()))
								abrirPuntoIrInfo();
							else abrirPuntoInfo();
		            	}
		        });
		        ImageView estrellasPunto= (ImageView) dialog.findViewById(R.id.estrellasPunto);
		        // Ratings 1 to 5 pick a star image; any other value keeps the layout's default.
		        if(puntoSeleccionado.getEstrellas()==1) estrellasPunto.setImageResource(R.drawable.estrellas_1);
		        else if(puntoSeleccionado.getEstrellas()==2) estrellasPunto.setImageResource(R.drawable.estrellas_2);
		        else if(puntoSeleccionado.getEstrellas()==3) estrellasPunto.setImageResource(R.drawable.estrellas_3);
		        else if(puntoSeleccionado.getEstrellas()==4) estrellasPunto.setImageResource(R.drawable.estrellas_4);
		        else if(puntoSeleccionado.getEstrellas()==5) estrellasPunto.setImageResource(R.drawable.estrellas_5);
		        
		    	// Haversine distance from the current position, where 12756.000274 is the Earth's
		    	// diameter in km. The factor 1000 and the division on the next line cancel, so the
		    	// value stays in km. A latitude difference of 0.01 degree at the same longitude
		    	// gives about 1.11 km, shown with two decimals and the default locale's separator.
		    	Double distancia = 12756.000274 * Math.asin (     Math.sqrt ( Math.pow (                    Math.sin (  (PrirorixApplication.latitudActual - puntoSeleccionado.getLatitud()) *                    Math.PI / 180  /2)    , 2) +                                     Math.cos (PrirorixApplication.latitudActual * Math.PI/180) * Math.cos (puntoSeleccionado.getLatitud() * Math.PI/180) *    Math.pow (Math.sin (   (PrirorixApplication.longitudActual - puntoSeleccionado.getLongitud()) *   Math.PI/180 /2) , 2 )         )) * 1000;
		    	distancia=distancia/1000;
		        DecimalFormat df = new DecimalFormat("0.00");  
		        String d = df.format(distancia);
		        TextView textProximidad = (TextView) dialog.findViewById(R.id.distanciaPunto);
		        textProximidad.setTypeface(tf);
		        textProximidad.setText("a " + d+" KM.");
		        
		        ImageView avanzarPunto= (ImageView) dialog.findViewById(R.id.imagenAvancePunto);
		        avanzarPunto.setOnClickListener(new OnClickListener(){
	
					public void onClick(View v){
						//Cojo la posición del siguiente punto a mostrar
						int posicion=0;
						// Next point by order, wrapping from the last order to order 0. The scan
						// keeps the last match, and if no point has the wanted order the index
						// stays 0, the first point in the list.
						if (puntoSeleccionado.getOrden() == listaPuntosRuta.size()-1){
							for (int pos2=0;pos2<listaPuntosRuta.size();pos2++){
								 if (listaPuntosRuta.get(pos2).getOrden()==0){
									 posicion=pos2;
									 
								 }
							}
						}
						else {
							for (int pos2=0;pos2<listaPuntosRuta.size();pos2++){
								 if (listaPuntosRuta.get(pos2).getOrden()==puntoSeleccionado.getOrden()+1){
									 posicion=pos2; 
								 }
							}
						}
						// The previous point is kept so the icon loop below can reset its marker.
						puntoPrevioSeleccionado=puntoSeleccionado;
						puntoSeleccionado=listaPuntosRuta.get(posicion);

						mMapController.setCenter(new GeoPoint(puntoSeleccionado.getLatitud(),puntoSeleccionado.getLongitud()));
						
						// Refills the same dialog views for the new point, with the rules used
						// when the dialog was opened.
						TextView tipoOrden = (TextView) dialog.findViewById(R.id.textoOrdenPunto);
						tipoOrden.setTypeface(tf);
				        ImageView imgOrden = (ImageView) dialog.findViewById(R.id.imagenOrdenPunto);
				        if (puntoSeleccionado.getOrden()==0){
				        	tipoOrden.setVisibility(View.GONE);
				        	if (PrirorixApplication.rutaSeleccionada.getTipoRuta()==TipoRuta.SENDERISMO.ordinal()) imgOrden.setImageResource(R.drawable.ico_inicio_senderismo);
				        	else if (PrirorixApplication.rutaSeleccionada.getTipoRuta()==TipoRuta.COCHE.ordinal()) imgOrden.setImageResource(R.drawable.ico_inicio_coche);
				        }
				        else if(puntoSeleccionado.getOrden()==listaPuntosRuta.size()-1){
				        	if (PrirorixApplication.rutaSeleccionada.isCircular()){
				        		imgOrden.setImageResource(R.drawable.pincho_detalle);
				        		tipoOrden.setVisibility(View.VISIBLE);
				        		tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));
				        	}
				        	else {
				        		tipoOrden.setVisibility(View.GONE);    	
				        		imgOrden.setImageResource(R.drawable.ico_fin_bandera);
				        	}
				        }
				        else {
				        	imgOrden.setImageResource(R.drawable.pincho_detalle);
		    				tipoOrden.setVisibility(View.VISIBLE);
    						tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));
				        }
				        TextView txtTituloPunto = (TextView) dialog.findViewById(R.id.textoTituloPunto);
				        txtTituloPunto.setTypeface(tf);
				        txtTituloPunto.setText(puntoSeleccionado.getNombre());
				        
				        ImageView estrellasPunto= (ImageView) dialog.findViewById(R.id.estrellasPunto);
				        if(puntoSeleccionado.getEstrellas()==1) estrellasPunto.setImageResource(R.drawable.estrellas_1);
				        else if(puntoSeleccionado.getEstrellas()==2) estrellasPunto.setImageResource(R.drawable.estrellas_2);
				        else if(puntoSeleccionado.getEstrellas()==3) estrellasPunto.setImageResource(R.drawable.estrellas_3);
				        else if(puntoSeleccionado.getEstrellas()==4) estrellasPunto.setImageResource(R.drawable.estrellas_4);
				        else if(puntoSeleccionado.getEstrellas()==5) estrellasPunto.setImageResource(R.drawable.estrellas_5);
				        
				    	// Same km distance as when the dialog opened, now for the new point.
				    	Double distancia = 12756.000274 * Math.asin (     Math.sqrt ( Math.pow (                    Math.sin (  (PrirorixApplication.latitudActual - puntoSeleccionado.getLatitud()) *                    Math.PI / 180  /2)    , 2) +                                     Math.cos (PrirorixApplication.latitudActual * Math.PI/180) * Math.cos (puntoSeleccionado.getLatitud() * Math.PI/180) *    Math.pow (Math.sin (   (PrirorixApplication.longitudActual - puntoSeleccionado.getLongitud()) *   Math.PI/180 /2) , 2 )         )) * 1000;
				    	distancia=distancia/1000;
				        DecimalFormat df = new DecimalFormat("0.00");  
				        String d = df.format(distancia);
				        TextView textProximidad = (TextView) dialog.findViewById(R.id.distanciaPunto);
				        textProximidad.setTypeface(tf);
				        textProximidad.setText("a " + d+" KM.");
				        
				        //Cambio los iconos en el mapa
				        for (int pos=0;pos<overlayItemArray.size();pos++){
							if (overlayItemArray.get(pos).getUid().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){
								cambiarIconoMapa(overlayItemArray.get(pos), puntoSeleccionado.getOrden(), true);
							}
							else if(overlayItemArray.get(pos).getUid().equals(listaMarkerIDs.get(puntoPrevioSeleccionado.getId()))){
								cambiarIconoMapa(overlayItemArray.get(pos), puntoPrevioSeleccionado.getOrden(), false);
							}
						}
					}
		        });
		        
		        ImageView retrocederPunto= (ImageView) dialog.findViewById(R.id.imagenRetrocesoPunto);
		        retrocederPunto.setOnClickListener(new OnClickListener(){

							public void onClick(View v){
								//Cojo la posición del punto anterior a mostrar
								int posicion=0;
								// Previous point by order, wrapping from order 0 to the last
								// order, size - 1. For five points, stepping back from order 0
								// lands on order 4.
								if (puntoSeleccionado.getOrden() == 0){
									for (int pos2=0;pos2<listaPuntosRuta.size();pos2++){
										 if (listaPuntosRuta.get(pos2).getOrden()==listaPuntosRuta.size()-1){
											 posicion=pos2;
											 
										 }
									}
								}
								else {
									for (int pos2=0;pos2<listaPuntosRuta.size();pos2++){
										 if (listaPuntosRuta.get(pos2).getOrden()==puntoSeleccionado.getOrden()-1){
											 posicion=pos2; 
										 }
									}
								}
							
				
								puntoPrevioSeleccionado=puntoSeleccionado;
								puntoSeleccionado=listaPuntosRuta.get(posicion);
								
								
								mMapController.setCenter(new GeoPoint(puntoSeleccionado.getLatitud(),puntoSeleccionado.getLongitud()));
								
								TextView tipoOrden = (TextView) dialog.findViewById(R.id.textoOrdenPunto);
								tipoOrden.setTypeface(tf);
						        ImageView imgOrden = (ImageView) dialog.findViewById(R.id.imagenOrdenPunto);
								
						        if (puntoSeleccionado.getOrden()==0){
						        	tipoOrden.setVisibility(View.GONE);
						        	if (PrirorixApplication.rutaSeleccionada.getTipoRuta()==TipoRuta.SENDERISMO.ordinal()) imgOrden.setImageResource(R.drawable.ico_inicio_senderismo);
						        	else if (PrirorixApplication.rutaSeleccionada.getTipoRuta()==TipoRuta.COCHE.ordinal()) imgOrden.setImageResource(R.drawable.ico_inicio_coche);
						        }
						        else if(puntoSeleccionado.getOrden()==listaPuntosRuta.size()-1){
						        	if (PrirorixApplication.rutaSeleccionada.isCircular()){
						        		imgOrden.setImageResource(R.drawable.pincho_detalle);
						        		tipoOrden.setVisibility(View.VISIBLE);
						        		tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));
						        	}
						        	else {
						        		tipoOrden.setVisibility(View.GONE);    	
						        		imgOrden.setImageResource(R.drawable.ico_fin_bandera);
						        	}
						        }
						        else {
						        	imgOrden.setImageResource(R.drawable.pincho_detalle);
				    				tipoOrden.setVisibility(View.VISIBLE);
		    						tipoOrden.setText(String.valueOf(puntoSeleccionado.getOrden()+1));
						        }
						        TextView txtTituloPunto = (TextView) dialog.findViewById(R.id.textoTituloPunto);
						        txtTituloPunto.setTypeface(tf);
						        txtTituloPunto.setText(puntoSeleccionado.getNombre());
						                     
						        
						        ImageView estrellasPunto= (ImageView) dialog.findViewById(R.id.estrellasPunto);
						        if(puntoSeleccionado.getEstrellas()==1) estrellasPunto.setImageResource(R.drawable.estrellas_1);
						        else if(puntoSeleccionado.getEstrellas()==2) estrellasPunto.setImageResource(R.drawable.estrellas_2);
						        else if(puntoSeleccionado.getEstrellas()==3) estrellasPunto.setImageResource(R.drawable.estrellas_3);
						        else if(puntoSeleccionado.getEstrellas()==4) estrellasPunto.setImageResource(R.drawable.estrellas_4);
						        else if(puntoSeleccionado.getEstrellas()==5) estrellasPunto.setImageResource(R.drawable.estrellas_5);
						        
						    	Double distancia = 12756.000274 * Math.asin (     Math.sqrt ( Math.pow (                    Math.sin (  (PrirorixApplication.latitudActual - puntoSeleccionado.getLatitud()) *                    Math.PI / 180  /2)    , 2) +                                     Math.cos (PrirorixApplication.latitudActual * Math.PI/180) * Math.cos (puntoSeleccionado.getLatitud() * Math.PI/180) *    Math.pow (Math.sin (   (PrirorixApplication.longitudActual - puntoSeleccionado.getLongitud()) *   Math.PI/180 /2) , 2 )         )) * 1000;
						    	distancia=distancia/1000;
						        DecimalFormat df = new DecimalFormat("0.00");  
						        String d = df.format(distancia);
						        TextView textProximidad = (TextView) dialog.findViewById(R.id.distanciaPunto);
						        textProximidad.setTypeface(tf);
						        textProximidad.setText("a " + d+" KM.");
						        
						        //Cambio los iconos en el mapa
						        for (int pos=0;pos<overlayItemArray.size();pos++){
									if (overlayItemArray.get(pos).getUid().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){
										cambiarIconoMapa(overlayItemArray.get(pos), puntoSeleccionado.getOrden(), true);
									}
									else if(overlayItemArray.get(pos).getUid().equals(listaMarkerIDs.get(puntoPrevioSeleccionado.getId()))){
										cambiarIconoMapa(overlayItemArray.get(pos), puntoPrevioSeleccionado.getOrden(), false);
									}
								}
							}
		        });
		        // Anchored at the bottom, as wide as the display and without dimming, so the map
		        // stays visible above it, centred on the point.
		        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		        lp.dimAmount=0.0f;
		        lp.width = getWindowManager().getDefaultDisplay().getWidth();
		        dialog.getWindow().setAttributes(lp);
		        // Closing the dialog restores the normal icon of whichever point the arrows left
		        // selected.
		        dialog.setOnDismissListener(new OnDismissListener(){
		            @Override
		            public void onDismiss(DialogInterface dialog) {
		            	for (int pos=0;pos<overlayItemArray.size();pos++){
							if (overlayItemArray.get(pos).getUid().equals(listaMarkerIDs.get(puntoSeleccionado.getId()))){
								 cambiarIconoMapa(overlayItemArray.get(pos), puntoSeleccionado.getOrden(), false);
							}
						}
		            }
		        }); 
		        dialog.show();
			}	
		 }
	 // Returns true for every tap, including taps on the position marker, so the tap counts as
	 // handled.
	 return true;
	}
	 
	 
	 
}

	/**
	 * Sets a point's marker icon from its order, highlighted or normal, using the same order rules
	 * as addMarkersToMap. The item is located again in overlayItemArray by uid, keeping the last
	 * match and defaulting to index 0. Highlighted pins use the name pincho_over followed by the
	 * number with no separator: order 2 becomes pincho_over3, against pincho_3 when normal. The
	 * final invalidate makes the map redraw with the new icon.
	 */
	public void cambiarIconoMapa(OverlayItem olItem, int numeroActual, boolean seleccionar){
		int pos=0;
		for (int i=0;i<overlayItemArray.size();i++){
			if (overlayItemArray.get(i).getUid().equals(olItem.getUid())) pos=i;
		}
		if (seleccionar){
			if(numeroActual==0) overlayItemArray.get(pos).setMarker(new BitmapDrawable(resizeImage(this, R.drawable.bot_inicio_senderismo_over, Constantes.PROPORCION_ICONOS_RUTA)));
			else if(numeroActual==listaPuntosRuta.size()-1){
				if (PrirorixApplication.datosCompletosruta.getRuta().isCircular()){
					int nuevoPos=numeroActual+1;
		            int idIcono = getResources().getIdentifier("pincho_over"+nuevoPos, "drawable",getPackageName()); 
		            overlayItemArray.get(pos).setMarker(new BitmapDrawable(resizeImage(this, idIcono, Constantes.PROPORCION_ICONOS_PINCHO)));
				}
				else overlayItemArray.get(pos).setMarker(new BitmapDrawable(resizeImage(this, R.drawable.bot_fin_bandera_over, Constantes.PROPORCION_ICONOS_RUTA_FIN)));
			}
			else {
	            int nuevoPos=numeroActual+1;
	            int idIcono = getResources().getIdentifier("pincho_over"+nuevoPos, "drawable",getPackageName()); 
	            overlayItemArray.get(pos).setMarker(new BitmapDrawable(resizeImage(this,idIcono, Constantes.PROPORCION_ICONOS_PINCHO)));
			}
		}
		else {//No mostrar el destacado
			if(numeroActual==0) overlayItemArray.get(pos).setMarker(new BitmapDrawable(resizeImage(this, R.drawable.bot_inicio_senderismo, Constantes.PROPORCION_ICONOS_RUTA)));
			else if(numeroActual==listaPuntosRuta.size()-1){
		
				if (PrirorixApplication.datosCompletosruta.getRuta().isCircular()){
					int nuevoPos=numeroActual+1;
		            int idIcono = getResources().getIdentifier("pincho_"+nuevoPos, "drawable",getPackageName());
		            overlayItemArray.get(pos).setMarker(new BitmapDrawable(resizeImage(this, idIcono, Constantes.PROPORCION_ICONOS_PINCHO)));
				}
				else overlayItemArray.get(pos).setMarker(new BitmapDrawable(resizeImage(this, R.drawable.bot_fin_bandera, Constantes.PROPORCION_ICONOS_RUTA_FIN)));
			}
			else {
				int nuevoPos=numeroActual+1;
	            int idIcono = getResources().getIdentifier("pincho_"+nuevoPos, "drawable",getPackageName());
	            overlayItemArray.get(pos).setMarker(new BitmapDrawable(resizeImage(this, idIcono, Constantes.PROPORCION_ICONOS_PINCHO)));
			}
		}
 	mMapView.invalidate();
	}

	/**
	 * Centred dialog with two actions for the selected point: hand its coordinates to an external
	 * maps app for directions, or open its photo screen.
	 */
	public void abrirPuntoIrInfo(){
        Dialog dialog = new Dialog(SeguirRutaSenderismo.this, R.style.Detalles);
        dialog.setTitle("");
        
        dialog.setContentView(R.layout.ir_info);
        TextView txtIr = (TextView) dialog.findViewById(R.id.textoPuntoIr);
        txtIr.setTypeface(tf);
        ImageView ImgIr = (ImageView) dialog.findViewById(R.id.imagenPuntoIr);
        if(ImgIr!=null){
        	ImgIr.setOnClickListener(new OnClickListener(){

				public void onClick(View v){
					try{
						// Locale.ENGLISH keeps a dot as the decimal separator in the query. %f
						// prints six decimals, so latitude 42.1 becomes 42.100000, and the start
						// address is left empty.
						String uri = String.format(Locale.ENGLISH,"http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)", puntoSeleccionado.getLatitud(),puntoSeleccionado.getLongitud(),puntoSeleccionado.getNombre());
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						// Closes the dialog before leaving. If no app can show the URI,
						// startActivity throws and the alert below gives the coordinates instead.
						dialog.dismiss();
						startActivity(intent);   
					}
					catch(Exception e){
						AlertDialog.Builder builder = new AlertDialog.Builder(SeguirRutaSenderismo.this);
						builder.setMessage(getString(R.string.google_maps_error_message)+ "\n lat="+puntoSeleccionado.getLatitud()+",long="  +puntoSeleccionado.getLongitud())
	    	           .setTitle(getString(R.string.google_maps_error_title))
	    	           .setPositiveButton(getString(R.string.google_maps_error_bottom), new DialogInterface.OnClickListener() {
	    	               public void onClick(DialogInterface dialog, int id) {}
	    	           }).
	    	           create()
	    	           .show();
					}
				}
        });  
        }
        TextView txtInfo = (TextView) dialog.findViewById(R.id.textoPuntoInfo);
        txtInfo.setTypeface(tf);
        ImageView ImgInfo = (ImageView) dialog.findViewById(R.id.imagenPuntoInfo);
        if(ImgInfo!=null){
        	ImgInfo.setOnClickListener(new OnClickListener(){

				public void onClick(View v){
					// The photo screen receives the point id as a String extra named idPunto.
					Intent i = new Intent(SeguirRutaSenderismo.this, FotosPunto.class);
					i.putExtra("idPunto",String.valueOf(puntoSeleccionado.getId()));
					dialog.dismiss();
					startActivity(i);
				}
        });  
        }
        // Same centred, full-width, undimmed window as the other point dialogs.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.dimAmount=0.0f;
	        Display display = getWindowManager().getDefaultDisplay(); 
	        lp.width = display.getWidth();		        
	        dialog.getWindow().setAttributes(lp);
	        dialog.show();
	}
	
	/**
	 * Single-action dialog used for intermediate points. It offers only the photo screen, takes
	 * its label from resources and passes the id as idPunto.
	 */
	public void abrirPuntoInfo(){
        Dialog dialog = new Dialog(SeguirRutaSenderismo.this, R.style.Detalles);
        dialog.setTitle("");
        
        dialog.setContentView(R.layout.ir_o_info);

        TextView TextInfo = (TextView) dialog.findViewById(R.id.textoBoton);
        TextInfo.setTypeface(tf);
        TextInfo.setText(getResources().getString(R.string.dialog_point_info));
        ImageView ImgInfo = (ImageView) dialog.findViewById(R.id.imagenBoton);
        if(ImgInfo!=null){
        	ImgInfo.setOnClickListener(new OnClickListener(){

				public void onClick(View v){
					Intent i = new Intent(SeguirRutaSenderismo.this, FotosPunto.class);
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
        lp.width = display.getWidth();		        
        dialog.getWindow().setAttributes(lp);
        dialog.show();
	}
	
    /**
     * The back key toggles the sliding menu instead of closing the screen. The superclass is not
     * called, so leaving goes through the menu's back entry.
     */
    @Override
	public void onBackPressed() {
        slidingMenu.toggle();
       
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the sensor listener registered in onCreate.
		if (sensorManager!=null) sensorManager.unregisterListener(orientacion);
		// Passing false lets a read that is already running finish without interruption.
		if (abrirPathTask!=null) abrirPathTask.cancel(false);
		if (repaintTimer != null){
			repaintTimer.cancel();
			repaintTimer=null;
		}
		if(alarmaTimer!=null){
			alarmaTimer.cancel();
			alarmaTimer=null;
		}
		if(seguirRutaTimer!=null){
			seguirRutaTimer.cancel();
			seguirRutaTimer=null;
		}
	}
   
    /**
     * Runs as a repaint tick on the UI thread. It derives the compass azimuth, rebuilds the
     * overlay list with a fresh position marker, then looks for an unvisited point within the
     * proximity distance.
     */
    public void ActualizarOrientacion() {
		//Actualizo el azimut
		SensorManager.getRotationMatrix(rotationMatrix, null,orientacion.getValoresAcelerometro(), orientacion.getValoresMagneticos());
		SensorManager.remapCoordinateSystem(rotationMatrix,SensorManager.AXIS_X, SensorManager.AXIS_Z,remappedRotationMatrixAzimuth);
		SensorManager.getOrientation(remappedRotationMatrixAzimuth, orientation);

		// orientation[0] is in radians, from -π to π, which is -180 to 180 in degrees. The next
		// step shifts negative values up, so -90 becomes 270.
		AnguloAzimuth = Math.toDegrees(orientation[0]); // orientation

		if(AnguloAzimuth<0){ //Si no está centrado al norte
			AnguloAzimuth=360+AnguloAzimuth;
		}			
		
		// The list is rebuilt on every tick, so the previous position overlay is dropped. The
		// order puts the route lines first, the point markers next and the position marker on top.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(lineaOverlay1);
		mMapView.getOverlays().add(lineaOverlay2);
		mMapView.getOverlays().add(lineaOverlay3);
		mMapView.getOverlays().add(lineaOverlay4);
		mMapView.getOverlays().add(lineaOverlay5);
		mMapView.getOverlays().add(lineaOverlay6);
		mMapView.getOverlays().add(lineaOverlay7);
		mMapView.getOverlays().add(lineaOverlay8);
		mMapView.getOverlays().add(lineaOverlay9);
		mMapView.getOverlays().add(lineaOverlay10);
		mMapView.getOverlays().add(overlayPuntos);

		
		// A coordinate of exactly 0.0 is taken as no fix yet, and then no position marker is
		// drawn.
		if (PrirorixApplication.latitudActual!=0.0 && PrirorixApplication.longitudActual!=0.0){
			OverlayItem miPosicion = new OverlayItem("MiPos", "", "",new GeoPoint(PrirorixApplication.latitudActual, PrirorixApplication.longitudActual));
	        
			// All-zero magnetic readings mean no compass data has arrived, so the unrotated
			// centring icon is used. Otherwise the position icon is rotated by the azimuth,
			// converted from double to float through its string form.
			if (orientacion.getValoresMagneticos()[0]==0 && orientacion.getValoresMagneticos()[1]==0&& orientacion.getValoresMagneticos()[2]==0)
	        	miPosicion.setMarker(new BitmapDrawable(rotateDrawable(resizeImage(this, R.drawable.bot_mapa_centrar, Constantes.PROPORCION_ICONOS_MI_POSICION_OR), 0)));
	        else
	        	miPosicion.setMarker(new BitmapDrawable(rotateDrawable(resizeImage(this, R.drawable.bot_mapa_posicion, Constantes.PROPORCION_ICONOS_MI_POSICION_OR), Float.valueOf(String.valueOf(AnguloAzimuth)).floatValue())));
	
	        if (overlayMiPosicion !=null) overlayMiPosicion.clear(); //Si ya pinté una posicion borro la anterior
	        
	        overlayMiPosicion = new ArrayList<OverlayItem>();
	        overlayMiPosicion.add(miPosicion);
	
	        // A fresh overlay is built on each tick; its MiPos uid makes taps on it do nothing.
	        MyOwnItemizedOverlay overlayMP = new MyOwnItemizedOverlay(this, overlayMiPosicion);
	        
	        mMapView.getOverlays().add(overlayMP);
		}
        
		mMapView.invalidate();
		
		//Por último Compruebo si hay un punto cercano sin visitar y dentro del umbral
		
		if(alarmaActivada==false && PrirorixApplication.getEstadoAlarma()){
			puntoCercano=null;
			//Calcular distancia 
			for (int i=0;i<listaPuntosRuta.size();i++){
				if (PrirorixApplication.puntosVisitados.size()!=0){
					boolean repe=false;
					for (int j=0;j<PrirorixApplication.puntosVisitados.size();j++){
						if(listaPuntosRuta.get(i).getId()==PrirorixApplication.puntosVisitados.get(j)) repe=true;
					}
					if (repe==false){
						//Si está dentro del umbral
						Double dist=100000000000000000000.0;
						double dLat = (PrirorixApplication.latitudActual-listaPuntosRuta.get(i).getLatitud())*Math.PI/180;
					    double a = Math.pow(Math.sin(dLat/2),2);
					    double b = Math.cos(PrirorixApplication.latitudActual*Math.PI/180) * Math.cos(listaPuntosRuta.get(i).getLatitud()*Math.PI/180) * Math.pow(Math.sin((PrirorixApplication.longitudActual-listaPuntosRuta.get(i).getLongitud())*Math.PI/180/2),2);
					    //devuelve en metros
					    dist=12756000.274 * Math.asin(Math.sqrt(a+b));
					    
					    if(dist < PrirorixApplication.distanciaAlarmaProximidad){
					    	puntoCercano=listaPuntosRuta.get(i);
					    }
					}
				}
				else{
					//Si está dentro del umbral
					Double dist=100000000000000000000.0;
					double dLat = (PrirorixApplication.latitudActual-listaPuntosRuta.get(i).getLatitud())*Math.PI/180;
				    double a = Math.pow(Math.sin(dLat/2),2);
				    double b = Math.cos(PrirorixApplication.latitudActual*Math.PI/180) * Math.cos(listaPuntosRuta.get(i).getLatitud()*Math.PI/180) * Math.pow(Math.sin((PrirorixApplication.longitudActual-listaPuntosRuta.get(i).getLongitud())*Math.PI/180/2),2);
				    //devuelve en metros
				    dist=12756000.274 * Math.asin(Math.sqrt(a+b));
				    
				    if(dist < PrirorixApplication.distanciaAlarmaProximidad){
				    	puntoCercano=listaPuntosRuta.get(i);
				    }
				}
			}
			
			if (puntoCercano!=null){
				// Five seconds between the repeated vibration and sound while the dialog is open.
				ActivarAlarma(5000);
			}
			
		}
    }
    /**
     * Scales a drawable to a width that follows the screen width: screen pixels divided by anchoN
     * in integer division, times density, with the height keeping the aspect ratio. With 1080
     * pixels, anchoN 12 and density 3, the width is 90 × 3 = 270, and a 200x300 image becomes
     * 270x405. anchoN must not be zero.
     */
    public static Bitmap resizeImage(Context ctx, int resId, int anchoN) {
		
		Bitmap BitmapOrg = BitmapFactory.decodeResource(ctx.getResources(),resId);

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();

		//Calcular ancho de imagen basado en el ancho de pantalla
		int anchoPantallaPixels=ctx.getResources().getDisplayMetrics().widthPixels;
		int newWidth = (int)((anchoPantallaPixels/anchoN) * ctx.getResources().getDisplayMetrics().density);

		int newHeight = (newWidth*height)/width;

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapOrg, newWidth, newHeight, true);

		return resizedBitmap;
	} 
    /**
     * Returns a new bitmap rotated by angle degrees, with filtering. The result is sized to the
     * rotated bounds, so 90 degrees swaps width and height, and 45 degrees makes it larger than
     * the source.
     */
    public static Bitmap rotateDrawable(Bitmap image, float angle){
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
		return rotatedBitmap;
	}
   
	/**
	 * Runs on the timer thread and hands the repaint to the UI thread, because
	 * ActualizarOrientacion changes views and overlays.
	 */
	private class RepaintTask extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {

				public void run() {
					ActualizarOrientacion();
				}
			});
		}
	}
	
	/**
	 * Starts a proximity alarm for puntoCercano. It marks the point visited so it cannot trigger
	 * again, repeats vibration and sound every period, shows the point's dialog and, on the first
	 * call, starts the off-route timer. Setting the flag first keeps repaint ticks from raising a
	 * second alarm until the dialog closes.
	 */
	public void ActivarAlarma(long period){
		alarmaActivada=true;
		if (this != null && !isFinishing()) { 
			PrirorixApplication.AñadirPuntoVisitado(puntoCercano.getId());
			
			//Crear sonido------------------------------------------
			if (sp!=null) sp.release();
			sp = new SoundPool(1, AudioManager.STREAM_NOTIFICATION,0); 
			sonido=sp.load(this,R.raw.hangout_dingtone, 1);
			
			// The first run is immediate, then one every period milliseconds until the dialog's
			// open action or its dismissal cancels the timer.
			alarmaTimer = new Timer();
			alarmaTimer.schedule(new AlarmaTask(), 0,  period);
			//LANZO MENSAJE DIALOGO ----------------------------------------------------------
			
			
	        final Dialog dialog = new Dialog(SeguirRutaSenderismo.this, R.style.Detalles);

	        dialog.setTitle("");
	        
	        dialog.setContentView(R.layout.punto_cercano);

	        // The dialog shows the point's number (orden + 1), name, stars and distance in km,
	        // computed as in the detail dialog.
	        TextView tipoOrden = (TextView) dialog.findViewById(R.id.textoOrdenPunto);
			tipoOrden.setText(String.valueOf(puntoCercano.getOrden()+1));
	        TextView txtTituloPunto = (TextView) dialog.findViewById(R.id.textoTituloPunto);
	        txtTituloPunto.setText(puntoCercano.getNombre());
	        ImageView estrellasPunto= (ImageView) dialog.findViewById(R.id.estrellasPunto);
	        if(puntoCercano.getEstrellas()==1) estrellasPunto.setImageResource(R.drawable.estrellas_1);
	        else if(puntoCercano.getEstrellas()==2) estrellasPunto.setImageResource(R.drawable.estrellas_2);
	        else if(puntoCercano.getEstrellas()==3) estrellasPunto.setImageResource(R.drawable.estrellas_3);
	        else if(puntoCercano.getEstrellas()==4) estrellasPunto.setImageResource(R.drawable.estrellas_4);
	        else if(puntoCercano.getEstrellas()==5) estrellasPunto.setImageResource(R.drawable.estrellas_5);
	        
	    	Double distancia = 12756.000274 * Math.asin (     Math.sqrt ( Math.pow (                    Math.sin (  (PrirorixApplication.latitudActual - puntoCercano.getLatitud()) *                    Math.PI / 180  /2)    , 2) +                                     Math.cos (PrirorixApplication.latitudActual * Math.PI/180) * Math.cos (puntoCercano.getLatitud() * Math.PI/180) *    Math.pow (Math.sin (   (PrirorixApplication.longitudActual - puntoCercano.getLongitud()) *   Math.PI/180 /2) , 2 )         )) * 1000;
	    	distancia=distancia/1000;
	        DecimalFormat df = new DecimalFormat("0.00");  
	        String d = df.format(distancia);
	        TextView textProximidad = (TextView) dialog.findViewById(R.id.distanciaPunto);
	        textProximidad.setText("a " + d+" KM.");
	        TextView textoAbrir = (TextView) dialog.findViewById(R.id.textoPuntoCercanoAbrir);
	        // Opening the point stops the alarm, closes the dialog and opens the point's photo
	        // screen.
	        textoAbrir.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					if (alarmaActivada){
						alarmaActivada=false;
						if (alarmaTimer != null){
							alarmaTimer.cancel();
							alarmaTimer = null;
						}
					}
					dialog.dismiss();
					Intent i = new Intent(SeguirRutaSenderismo.this, FotosPunto.class);
					i.putExtra("idPunto", String.valueOf(puntoCercano.getId()));
					startActivity(i);
				}
	        });
	        
	        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.dimAmount=0.0f;
	        Display display = getWindowManager().getDefaultDisplay(); 
	        lp.width = display.getWidth();
	        
	        dialog.getWindow().setAttributes(lp);
	        // Any dismissal stops the repeating alarm and clears the flag, so a later repaint tick
	        // may raise an alarm for another unvisited point.
	        dialog.setOnDismissListener(new OnDismissListener(){
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	        	   	if (alarmaActivada){
						alarmaActivada=false;
						if (alarmaTimer != null){
							alarmaTimer.cancel();
							alarmaTimer=null;
						}
					}
	            }
	        }); 
	        dialog.show();
	        
	        //PARA COMPROBAR SI EL USUARIO ESTÁ FUERA DE RUTA
	        if (!activadaLongitud){
	        	activadaLongitud=true;
	        	seguirRutaTimer = new Timer();
	        	seguirRutaTimer.schedule(new SeguirRutaTask(), 0,  10 * 1000);
	        }
	        
		}
	}
	/**
	 * Each run vibrates and plays the loaded tone once, at full volume on both channels and
	 * without looping; the work runs on the UI thread.
	 */
	private class AlarmaTask extends TimerTask {

		public void run() {
			runOnUiThread(new Runnable() {

				public void run() {
					vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			         // Vibrate for 1000 milliseconds
			         vibrador.vibrate(1000);
					sp.play(sonido, 1, 1, 0, 0, 1);
				}
			});
		}
		
	}
	/**
	 * Every ten seconds, while no proximity dialog is open and the alarm is on, checks whether any
	 * route line point lies within distanciaAlarmaAlejamiento metres of the current position. If
	 * none does, it vibrates, plays the tone and shows a short toast.
	 */
	private class SeguirRutaTask extends TimerTask{

		@Override
		public void run() {
			//Cada 10 segundos
			runOnUiThread(new Runnable() {

				public void run() {
					if (alarmaActivada==false && PrirorixApplication.getEstadoAlarma()){
						//Calcular distancia 
						boolean dentroRuta=false;
						// Uses the same metre formula as the proximity check; one point inside the
						// threshold is enough to count as on the route.
						for (int i=0; i<CoordenadasCamino.size();i++){
							Double dist=100000000000000000000.0;
							double dLat = (PrirorixApplication.latitudActual-CoordenadasCamino.get(i).getLatitude())*Math.PI/180;
						    double a = Math.pow(Math.sin(dLat/2),2);
						    double b = Math.cos(PrirorixApplication.latitudActual*Math.PI/180) * Math.cos(CoordenadasCamino.get(i).getLatitude()*Math.PI/180) * Math.pow(Math.sin((PrirorixApplication.longitudActual-CoordenadasCamino.get(i).getLongitude())*Math.PI/180/2),2);
						    //devuelve en metros
						    dist=12756000.274 * Math.asin(Math.sqrt(a+b));
						    if(dist < PrirorixApplication.distanciaAlarmaAlejamiento){
						    	dentroRuta=true;
						    }
						    
						}
						if(dentroRuta==false) {
							vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					         // Vibrate for 1000 milliseconds
							 vibrador.vibrate(1000);
							 sp.play(sonido, 1, 1, 0, 0, 1);
							 Context context = getApplicationContext();
							 CharSequence text = "Fuera de la Ruta!!";
							 int duration = Toast.LENGTH_SHORT;

							 Toast toast = Toast.makeText(context, text, duration);
							 toast.show();
						}
						
					}
				}
			});
		}
	}
	
    /**
     * Confirmation dialog for deleting the route's stored files. The first option stops the timers
     * and calls eliminarArchivos; the second only closes the dialog.
     */
    public void mensajeEliminarArchivos(){
    	final Dialog dialog = new Dialog(SeguirRutaSenderismo.this, R.style.Detalles);

        dialog.setTitle("");
        
    	dialog.setContentView(R.layout.ventana_opciones);

        TextView textoTitulo = (TextView) dialog.findViewById(R.id.textoVentanaOpciones);
        textoTitulo.setText(getResources().getString(R.string.dialog_rutaEliminarTexto));
        TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
        textoOpcion1.setTypeface(tf);
        textoOpcion1.setText(getResources().getString(R.string.dialog_delete));
        ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
        if(ImgOpcion1!=null){
        	ImgOpcion1.setOnClickListener(new OnClickListener(){
        		
				public void onClick(View v){
					if (repaintTimer != null){
						repaintTimer.cancel();
						repaintTimer=null;
					}
					if(alarmaTimer!=null){
						alarmaTimer.cancel();
						alarmaTimer=null;
					}
					if(seguirRutaTimer!=null){
						seguirRutaTimer.cancel();
						seguirRutaTimer=null;
					}
					eliminarArchivos();
					dialog.dismiss();
				}	
        	});
        }

        TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
        textoOpcion2.setTypeface(tf);
        textoOpcion2.setText(getResources().getString(R.string.dialog_cancel));
    	ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
    	if(ImgOpcion2!=null){
    		ImgOpcion2.setOnClickListener(new OnClickListener(){

				public void onClick(View v){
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
        
        // Whichever option closes the dialog, the delete menu entry returns to its normal colour
        // and icon.
        dialog.setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
        		textoBorrar.setTextColor(Color.parseColor("#a4c2c2"));
	            ImageView imagenBorrar = (ImageView) findViewById(R.id.imagenBorrar); 
	            imagenBorrar.setImageResource(R.drawable.submenu_eliminar);
	           
            }
        });        

        dialog.show();
    
    }
    
    /**
     * Deletes the route's local files and stored data, then leaves the screen. The file list holds
     * the route file, the map file for hiking routes only, the route image, the longitudinal
     * profile, the sponsor entry when present, and every route and point photo.
     */
    public void eliminarArchivos(){

    	if (PrirorixApplication.datosCompletosruta != null){
    		
    		//BORRAR ARCHIVOS
    		String path = this.getApplicationContext().getFilesDir().getAbsolutePath();
    		ArrayList<String> lista= new ArrayList<String>();
    		
    		// Files are deleted only when a directory named archivos exists in the files
    		// directory. The listed names are resolved directly under the files directory, and
    		// names that are not existing files are skipped.
    		File archivos = new File(path, "archivos");
    		if (archivos.isDirectory()){
    			lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());
	    		if (PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta()==TipoRuta.SENDERISMO.ordinal())
	    			lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
	    		lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
	    		lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
	    		
	    		if(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador()!=null && PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl()!=null)
	    			lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
	    		
	    		for (int i=0; i<PrirorixApplication.datosCompletosruta.getFotos().size();i++){
	    			lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());					
				}
	    		
				for (int j=0;j<PrirorixApplication.datosCompletosruta.getPuntos().size();j++){
					for (int i=0; i<PrirorixApplication.datosCompletosruta.getPuntos().get(j).getListaFotosPuntos().size();i++){
		    			lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(j).getListaFotosPuntos().get(i).getUrlImagen());
					}
				}
				
	    		for(String url : lista){
	        		File archivo = new File(path + "/" + url);
	        		if (archivo.isFile()) archivo.delete();
	        	}
    		}
    		// The stored route data goes next. rutaSeleccionada keeps the route itself while
    		// datosCompletosruta is cleared, so opening this screen again would make it finish at
    		// once.
    		obtenerDatos.BorrarDatosRuta(this, PrirorixApplication.datosCompletosruta.getRuta().getIdRuta());
    		PrirorixApplication.rutaSeleccionada=PrirorixApplication.datosCompletosruta.getRuta();
    		PrirorixApplication.datosCompletosruta=null;
    	}
    	if (repaintTimer != null){
			repaintTimer.cancel();
			repaintTimer=null;
		}
		if(alarmaTimer!=null){
			alarmaTimer.cancel();
			alarmaTimer=null;
		}
		if(seguirRutaTimer!=null){
			seguirRutaTimer.cancel();
			seguirRutaTimer=null;
		}
		
		// Sets the global recargarMapa flag for other screens to read.
		PrirorixApplication.recargarMapa=true;

		
    	//Volver a cargar Pantalla InfoRuta
		if (Conexion.hasInternet(this)){
			Intent intent = new Intent(this, InfoRuta.class);
	    	this.startActivity(intent);
		}
		else{
			this.finish();
		}
    }

    /**
     * Alert for a missing connection, with a single OK button that closes it.
     */
    public void mensajeSinConexion(){
    	//Aviso de No Internet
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
    
	/**
	 * Centres only on a position inside the tile bounds; outside them, an alert explains why. With
	 * bounds from west -1.5 to east -1.0, a longitude of -0.9 is outside. A position still at 0,0
	 * is also outside any bounds that do not contain that point.
	 */
	public void centrarEnMiPosicion(){
    	//Centro el mapa en mi posición
    	if (PrirorixApplication.latitudActual > north || PrirorixApplication.latitudActual < south || PrirorixApplication.longitudActual < west || PrirorixApplication.longitudActual > east ){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setMessage(getString(R.string.aviso_miPosicionFueraMapa))
    	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	               public void onClick(DialogInterface dialog, int id) {
    	            	   dialog.cancel();
    	               }
    	           })
    	     			
    	     .create()
    	     .show();
    	}
    	else mMapController.setCenter(new GeoPoint(PrirorixApplication.latitudActual, PrirorixApplication.longitudActual));
	}

	/**
	 * Callback from abrirPath with the route document; drawPath also accepts null. drawPath runs
	 * first so the lines sit under the markers, and addMarkersToMap then starts the repaint timer
	 * once both exist.
	 */
	@Override
	public void onComplete(Document document) {
		drawPath(document);
		addMarkersToMap();
		
	}
	
}
