/*
 * Shows one selected service on a Google map together with the routes returned as near it, and
 * lets the user open any of those routes from its marker. onCreate builds the sliding side menu
 * and the map buttons, then registers on the application bus and posts a request for nearby
 * routes. The list reply starts map setup, which places one icon per route plus one for the
 * service; cancelling the wait or giving up on a failed request starts the same setup with an
 * empty list. Tapping a route marker opens a details sheet and then a go/info dialog. The info
 * button either opens the stored copy, fetches the route, or checks for an update, which leads to
 * download, save to the database and a final update confirmation before InfoRuta starts. Each bus
 * request registers this activity first and each reply or error handler unregisters it; the
 * handlers share idRutaseleccionada, datosGuardados, mProgressHud and the static fields of
 * PrirorixApplication.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.prirorix.mobile.events.RutasCercanasServicioRequestErrorEvent;
import com.prirorix.mobile.events.RutasCercanasServicioRequestEvent;
import com.prirorix.mobile.events.ServicioDetailRequestEvent;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Ruta.TipoRuta;
import com.prirorix.mobile.model.Servicio;
import com.prirorix.mobile.model.Servicio.TipoServicio;
import com.prirorix.mobile.navegacion.DatosNavegacion;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the marker-click listener for its own map and as the DownloadTask callback, so
 * onComplete and onCompleteError here finish the file download started in descargarArchivos.
 */
public class MapaRutasCercanas extends SherlockFragmentActivity implements
		GoogleMap.OnMarkerClickListener, DownloadTask.Callback {

	/**
	 * Stays null until setupMapIfNeeded obtains it from the fragment; the zoom and map-type
	 * buttons call it directly, so they depend on map setup having run.
	 */
	GoogleMap mMap;
	/**
	 * Set only inside the global-layout callback in setUpMap, to the centre of the bounds covering
	 * every nearby route and the service.
	 */
	LatLng mapCenter;
	LatLngBounds.Builder bld;
	private ImageView tipoMapa;

	/**
	 * Filled by the nearby-routes reply, or replaced by an empty list when the user cancels or
	 * gives up on that request; markers, the details sheet and the go/info dialog all look routes
	 * up here.
	 */
	List<Ruta> listaRutasCercanas;
	
	Servicio servicioSeleccionada;
	ArrayList<Marker> listaMarcas = new ArrayList<Marker>();
	/**
	 * The service's own marker; onMarkerClick compares marker ids against it to tell the service
	 * apart from route markers.
	 */
	Marker marcaServicio;
	/**
	 * Maps a Google Maps marker id to the route id it was drawn for; rebuilt from scratch on every
	 * addMarkersToMap call, so ids from an earlier marker set do not survive.
	 */
	HashMap<String, Integer> listaIDs;

	Button botonAtras;
	SlidingMenu slidingMenu;
	Typeface tf;

	ProgressDialog mProgressDialog;
	/**
	 * Shared by every request in the class: each request shows a new HUD here, and its reply or
	 * error handler dismisses whatever this field holds at that moment.
	 */
	ProgressHUD mProgressHud;
	AlertDialog.Builder mStopProgressHud;

	/**
	 * Route id of the last route request; the retries in the error handlers and the update flow
	 * reuse it, and -1 means no route has been requested yet.
	 */
	int idRutaseleccionada = -1;

	DatosNavegacion datosNav;
	DatosCompletosRuta datosGuardados;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Both the language and the service are read throughout setup, so without either the
		// activity closes at once and does nothing more.
		if (PrirorixApplication.idiomaSeleccionado == null
				|| PrirorixApplication.servicioSeleccionado == null) {
			finish();
		} else {

			
			// The restaurant layout carries extra food-type and average-price views, which are
			// filled further down only for this same service type.
			if(PrirorixApplication.servicioSeleccionado.getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()){
				setContentView(R.layout.mapa_rutas_cercanas_servicio_restaurante);
			}
			else{
				setContentView(R.layout.mapa_rutas_cercanas_servicio);
			}

			String fontPath = "fonts/Ubuntu-M.ttf";
			tf = Typeface.createFromAsset(getAssets(), fontPath);

			// ############## CERRAMOS ACTIVIDAD PADRE ####################

			if (PrirorixApplication.ActividadPadreNivel2Servicios != null) {
				PrirorixApplication.MatarActividadPadreNivel2Servicios();
			}

			// The previously registered level-2 activity is closed first and this activity is
			// registered in its place.
			PrirorixApplication.setActividadPadreNivel2Servicios(this);

			// recargamos el idioma

			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();

			// The stored language code is lower-cased before building the Locale, so "ES" becomes
			// "es", and updateConfiguration makes the later getString calls use it.
			conf.locale = new Locale(
					PrirorixApplication.idiomaSeleccionado.toLowerCase());
			res.updateConfiguration(conf, dm);

			// ***BOTON ABRIR MENU****

			final ImageView abrirMenu = (ImageView) findViewById(R.id.abrir_menu);
			if (abrirMenu != null) {
				abrirMenu.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// The menu button toggles the sliding menu, which is created further down
						// in onCreate before any tap can reach this listener.
						slidingMenu.toggle();
					}
				});
			}

			// menu desplegable

			DisplayMetrics displayMetrics = this.getResources()
					.getDisplayMetrics();

			// Calculate the margin dynamically
			int numberOfColumns = 7;
			int escala_pixeles_pulgada = 160;

			// Worked example: widthPixels 1080 and density 3.0 give a factor of 0.01875; 1080 /
			// 0.01875 = 57600, and dividing by 6.5 gives 8861.5. Multiplying back gives Anchopx =
			// round(166.15) = 166. The density factor cancels, so Anchopx is about widthPixels /
			// 6.5.
			float Anchodp = (float) (Math
					.round(this.getResources().getDisplayMetrics().widthPixels
							/ (displayMetrics.density / escala_pixeles_pulgada)) / (numberOfColumns - 0.5));
			int Anchopx = Math.round(Anchodp
					* (displayMetrics.density / escala_pixeles_pulgada));

			slidingMenu = new SlidingMenu(this);

			slidingMenu.setMenu(R.layout.menu_opciones_servicio);
			slidingMenu.setMode(SlidingMenu.LEFT);
			// The shadow is a third of the offset, and the behind offset leaves Anchopx of the
			// content visible while the menu is open.
			slidingMenu.setShadowWidth(Anchopx / 3);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindOffset(Anchopx);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// Swiping starts disabled, so only the menu button or the back key opens the menu; the
			// open and close listeners below switch swiping on while it is open and off again once
			// it closes.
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

			// Menu Opciones laterales

			// ##########OPCION MAPA SELECCIONADA###################

			TextView textoMenuMapa = (TextView) findViewById(R.id.textoMenuServicioMapa);
			// The map entry is the current screen, so it is drawn in white with the selected icon,
			// and tapping it only closes the menu.
			textoMenuMapa.setTypeface(tf);
			textoMenuMapa.setTextColor(Color.parseColor("#ffffff"));
			ImageView imagenMenuMapa = (ImageView) findViewById(R.id.imagenIzquierdaMapa);
			imagenMenuMapa.setImageResource(R.drawable.submenu_punto_sel);

			// ##########TITULO###################

			TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuServicioTitulo);
			textoMenuTitulo.setTypeface(tf);
			textoMenuTitulo.setText(PrirorixApplication.servicioSeleccionado
					.getNombre().toUpperCase());

			// ##########BOTONATRAS###################

			botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
			// The menu's back button is how the activity is closed, since the hardware back key
			// only toggles the menu.
			botonAtras.setTypeface(tf);
			if (botonAtras != null) {
				botonAtras.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						finish();

					}
				});
			}

			// ##########TEXTO MENU###################

			TextView textoMenu = (TextView) findViewById(R.id.menuText);
			textoMenu.setTypeface(tf);

			// ##########OPCION DESCRIPCION###################

			TextView textoInfoRuta = (TextView) findViewById(R.id.textoMenuServicioDescripcion);
			textoInfoRuta.setTypeface(tf);
			if (textoInfoRuta != null) {
				textoInfoRuta.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// The description, photos and nearby-routes entries all check connectivity
						// first; offline they show the no-connection alert instead of starting the
						// activity.
						if (Conexion.hasInternet(MapaRutasCercanas.this)) {
							Intent intent = new Intent(MapaRutasCercanas.this,
									InfoServicio.class);
							startActivity(intent);
						} else {

							mensajeSinConexion();
						}

					}

				});
			}

			// ##########OPCION FOTOS###################

			TextView textoFotos = (TextView) findViewById(R.id.textoMenuServicioFotos);
			textoFotos.setTypeface(tf);
			if (textoFotos != null) {
				textoFotos.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (Conexion.hasInternet(MapaRutasCercanas.this)) {
							Intent intent = new Intent(MapaRutasCercanas.this,
									FotosServicio.class);
							startActivity(intent);
						} else {

							mensajeSinConexion();
						}

					}

				});
			}

			// ##########OPCION RUTAS CERCANAS###################

			TextView textoRutasCercanas = (TextView) findViewById(R.id.textoMenuServicioRutasCercanas);
			textoRutasCercanas.setTypeface(tf);
			if (textoRutasCercanas != null) {
				textoRutasCercanas.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (Conexion.hasInternet(MapaRutasCercanas.this)) {
							Intent intent = new Intent(MapaRutasCercanas.this,
									ListaRutasCercanasServicio.class);
							startActivity(intent);
						} else {

							mensajeSinConexion();
						}

					}

				});
			}

			// ##########OPCION MAPA###################

			TextView textoMapa = (TextView) findViewById(R.id.textoMenuServicioMapa);
			textoMapa.setTypeface(tf);
			if (textoMapa != null) {
				textoMapa.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						slidingMenu.toggle();
					}

				});
			}

			// ##########OPCION WEB###################

			TextView textoWeb = (TextView) findViewById(R.id.textoMenuServicioWeb);
			textoWeb.setTypeface(tf);
			if (textoWeb != null) {
				textoWeb.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						// A null or empty web address only shows a short toast.
						if (PrirorixApplication.servicioSeleccionado.getWebInfo() == null
								|| PrirorixApplication.servicioSeleccionado
										.getWebInfo().equals("")) {
							Toast toast = Toast.makeText(
									MapaRutasCercanas.this, MapaRutasCercanas.this.getResources()
											.getString(R.string.no_web), Toast.LENGTH_SHORT);
							toast.show();

						} else {
							if (PrirorixApplication.servicioSeleccionado
									.getWebInfo().contains("http://") || PrirorixApplication.servicioSeleccionado.getWebInfo().contains("https://")) {

								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri
										.parse(PrirorixApplication.servicioSeleccionado
												.getWebInfo()));
								startActivity(i);

							} else {

								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("http://"
										+ PrirorixApplication.servicioSeleccionado
												.getWebInfo()));
								startActivity(i);

							}

						}

					}

				});
			}

			// ##########IMAGEN CABECERA######################

			if (PrirorixApplication.servicioSeleccionado.getImagenServicio() != null
					&& !PrirorixApplication.servicioSeleccionado
							.getImagenServicio().equals("")) {
				// The header image is loaded from Constantes.BASEURL2 joined to the service image
				// name by a slash, and only when that name is non-empty.
				ImageView cabeceraRuta = (ImageView) findViewById(R.id.imagenCabeceraServicio);
				ImageLoader.getInstance().displayImage(
						Constantes.BASEURL2
								+ "/"
								+ PrirorixApplication.servicioSeleccionado
										.getImagenServicio(), cabeceraRuta);
			}

			// ##########NOMBRE SERVICIO######################

			TextView textoTitulo = (TextView) findViewById(R.id.textoTituloServicio);
			textoTitulo.setTypeface(tf);
			textoTitulo.setText(PrirorixApplication.servicioSeleccionado
					.getNombre().toUpperCase());

			if(PrirorixApplication.servicioSeleccionado.getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()){
				TextView textoTipoComida = (TextView) findViewById(R.id.textoTipoComida);
				textoTipoComida.setTypeface(tf);
				// The food type and average price are padded with two spaces on each side before
				// being shown.
				textoTipoComida.setText("  " + PrirorixApplication.servicioSeleccionado.getTipoComida() + "  ");
				
				TextView textoPrecioComida = (TextView) findViewById(R.id.textoPrecioComida);
				textoPrecioComida.setTypeface(tf);
				textoPrecioComida.setText("  " + PrirorixApplication.servicioSeleccionado.getPrecioMedio() + "  ");
			}			

			// #################BOTONES MAPA##############################

			// Zoom

			ImageView aumentarZoom = (ImageView) findViewById(R.id.imagenMasZoom);
			if (aumentarZoom != null) {
				aumentarZoom.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mMap.animateCamera(CameraUpdateFactory.zoomIn());

					}

				});
			}
			ImageView reduzirZoom = (ImageView) findViewById(R.id.imagenMenosZoom);
			if (reduzirZoom != null) {
				reduzirZoom.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mMap.animateCamera(CameraUpdateFactory.zoomOut());

					}

				});
			}

			// tipos de mapa

			tipoMapa = (ImageView) findViewById(R.id.tipoMapa);
			if (tipoMapa != null) {
				tipoMapa.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Each tap moves the map one step around the cycle normal, hybrid, terrain
						// and back to normal, and sets the button image for the new state; a map
						// in any other type is left unchanged.
						if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
							mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
							tipoMapa.setImageResource(R.drawable.bot_mapa_hibrido);
						} else {
							if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
								mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
								tipoMapa.setImageResource(R.drawable.bot_mapa_normal);
							} else {
								if (mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
									mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
									tipoMapa.setImageResource(R.drawable.bot_mapa_satelite);
								}
							}
						}

					}

				});
			}

			// Descargar Rutas cercanas al servicio
			mProgressHud = ProgressHUD.show(MapaRutasCercanas.this, getResources().getString(R.string.progress_dialog_routes_downloading), true, false,
					null);
			//permitir parar progress_hud
			stopObtenerRutasCercanasServicio();

			// The HUD must already be showing before stopObtenerRutasCercanasServicio runs,
			// because that method finds its layout inside the HUD. Registering comes before the
			// post so the reply or error event has a subscriber; the service id is sent as a
			// String.
			PrirorixApplication.getBus().register(this);

			PrirorixApplication.getBus()
					.post(new RutasCercanasServicioRequestEvent(
							String.valueOf(PrirorixApplication.servicioSeleccionado
									.getIdServicio())));
		}

	}

	/**
	 * Reply to the request posted in onCreate or in the retry dialog. The list is stored before
	 * setupMapIfNeeded because the marker and bounds code read listaRutasCercanas; the bus is
	 * released first so each later request registers afresh.
	 */
	@Subscribe
	public void onListRutasCercanasServicio(ListRutasCercanasServicioEvent event) {

		Log.i("lista rutas", "lista de rutas cercanas al servicio");

		// Al recibir el listado de rutas cercanas al servicio cargamos el mapa
		// e iniciamos los marcadores

		listaRutasCercanas = event.listaRutas;

		// desnregistramos el bus
		PrirorixApplication.getBus().unregister(this);

		// Cargamos el mapa
		setupMapIfNeeded();

		// ocultamos el progress_hud
		mProgressHud.dismiss();

	}

	// Error motivado por no ser posible conectarse al servicio para obtener las
	// rutas cercanas
	@Subscribe
	public void onListRutasCercanasServicioRequestError(
			RutasCercanasServicioRequestErrorEvent erro) {
		// Closes the HUD and releases the bus before asking the user, because the retry path
		// registers again and shows a new HUD.
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);

		// muestra mensaje para volver a intentar la conexion o cargar sin las
		// rutas cercanas
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must choose. Retry reposts the same request;
		// cancel draws the map with an empty route list, which shows only the service marker.
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// se vuelve a lanzar el evento con el bus
								mProgressHud = ProgressHUD.show(
										MapaRutasCercanas.this, getResources().getString(R.string.progress_dialog_services_downloading),
										true, false, null);
								PrirorixApplication.getBus().register(
										MapaRutasCercanas.this);

								PrirorixApplication.getBus()
										.post(new RutasCercanasServicioRequestEvent(
												String.valueOf(PrirorixApplication.servicioSeleccionado
														.getIdServicio())));

							}
						})
				.setNegativeButton(getString(R.string.lost_conection_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// cargamos el mapa sin las rutas cercanas
								listaRutasCercanas = new ArrayList<Ruta>();
								setupMapIfNeeded();
							}
						}).setCancelable(false).create().show();

	}

	/**
	 * Attaches a tap handler to the HUD's layoutProgressHud view so the user can abandon the wait.
	 * mProgressHud must already be shown, otherwise findViewById has no HUD to search.
	 */
	public void stopObtenerRutasCercanasServicio() {
		LinearLayout layout = (LinearLayout) mProgressHud
				.findViewById(R.id.layoutProgressHud);
		layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				mStopProgressHud = new AlertDialog.Builder(
						MapaRutasCercanas.this);
				mStopProgressHud
						.setMessage(
								getString(R.string.stop_conection_services_map_message))
						.setTitle(getString(R.string.stop_conection_title))
						.setPositiveButton(
								getString(R.string.stop_conection_intent),
								new DialogInterface.OnClickListener() {
									// Choosing to keep waiting only closes this question; the HUD
									// and the pending request stay as they are.
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								getString(R.string.stop_conection_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Giving up unregisters first, so a reply that arrives
										// later is not delivered here, and then draws the map with
										// an empty list; any exception in these steps is
										// swallowed.
										try {

											PrirorixApplication.getBus()
													.unregister(
															MapaRutasCercanas.this);
											mProgressHud.dismiss();
											// Cargamos el mapa
											listaRutasCercanas = new ArrayList<Ruta>();
											setupMapIfNeeded();

										} catch (Exception e) {

										}

									}
								}).create().show();

			}

		});
	}

	/**
	 * Runs setup only the first time a map is obtained, so later calls leave the existing markers
	 * alone. getMap can return null; then nothing is drawn and a later call tries again.
	 */
	private void setupMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapaDetalleRuta)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {

		// The built-in zoom buttons and compass are off because the layout supplies its own zoom
		// buttons; rotation is off and pinch zoom stays on.
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		
		mMap.setOnMarkerClickListener(this);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);

		// Tapping empty map opens the service marker's info window again.
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				if (marcaServicio != null) {
					marcaServicio.showInfoWindow();
				}

			}
		});

		// addMarkersToMap clears the map before drawing, so calling it a second time redraws
		// everything rather than adding duplicates.
		addMarkersToMap();
		mMap.setOnMarkerClickListener(this);

		// getInfoWindow returns a 1x1 layout for every marker, so showInfoWindow on the service
		// marker displays only that tiny view instead of the default bubble.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marcador) {

				View vista = new View(MapaRutasCercanas.this);
				LinearLayout ll = new LinearLayout(MapaRutasCercanas.this);

				vista.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
				ll.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
				ll.addView(vista);

				return ll;
			}

			@Override
			public View getInfoContents(Marker marcador) {
				return null;
			}
		});

		// cargar bound en builder para añadir los puntos
		if (listaRutasCercanas != null && listaRutasCercanas.size() > 0) {

			

				// generar vista editable del mapa, y crear el Bound en el
				// callback de la disponibilidad de la vista
				View mapView = getSupportFragmentManager().findFragmentById(
						R.id.mapaDetalleRuta).getView();
				// newLatLngBounds with padding needs the map view to know its size, so the bounds
				// move waits for a global layout pass; the listener removes itself after the first
				// pass that finds routes.
				if (mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@SuppressLint("NewApi")
								@Override
								public void onGlobalLayout() {

									if (listaRutasCercanas.size() > 0) {

										// Example: routes at latitudes 40.1 and 40.3 and a service
										// at 40.6 give bounds from 40.1 to 40.6, shown with 70 px
										// padding, and mapCenter gets latitude 40.35.
										LatLngBounds.Builder bld = new LatLngBounds.Builder();
										// metemos las rutas cercanas (si
										// hubieran)
										for (int i = 0; i < listaRutasCercanas
												.size(); i++) {
											LatLng ll = new LatLng(
													listaRutasCercanas.get(i)
															.getLatitud(),
													listaRutasCercanas.get(i)
															.getLongitud());
											bld.include(ll);
										}
										LatLng ll = new LatLng(
												PrirorixApplication.servicioSeleccionado
														.getLatitud(),
												PrirorixApplication.servicioSeleccionado
														.getLongitud());
										// incluir inicio
										bld.include(ll);

										LatLngBounds bounds = bld.build();

										mMap.moveCamera(CameraUpdateFactory
												.newLatLngBounds(bounds, 70));
										mapCenter = bounds.getCenter();

										// Layout is ready, do what you need now

										mapView.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}

								}
							});

				}

				// A plain marker is added at mapCenter only if the layout callback has already
				// stored a centre by this point.
				MarkerOptions options = new MarkerOptions();

				options.position(mapCenter);

				if (mapCenter != null) {
					mMap.addMarker(options);
				}
			

		}

		else {

			// With no nearby routes, the camera centres on the service at zoom level 12.
			CameraUpdate camUpd1 = CameraUpdateFactory.newLatLngZoom(
					new LatLng(PrirorixApplication.servicioSeleccionado
							.getLatitud(),
							PrirorixApplication.servicioSeleccionado.getLongitud()),
					12);
			mMap.moveCamera(camUpd1);

		}

		// The service marker's info window is opened at the end of setup, just as it is after map
		// taps and when the route sheet closes.
		if (marcaServicio != null) {
			marcaServicio.showInfoWindow();
		}

	}

	/**
	 * Shared no-connection alert for the menu entries and the info buttons; its OK button only
	 * cancels the alert.
	 */
	public void mensajeSinConexion() {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands this activity to PrirorixApplication.dejarBus when it is destroyed, whatever
		// request may still be pending.
		PrirorixApplication.dejarBus(this);
	}

	/**
	 * Route markers use the hiking or car icon according to the route's type; routes of any other
	 * type get no marker. The _desc icon variant is used when obtenerDatos.isDescargada returns
	 * true for the route id, and the drawable is looked up by name at run time.
	 */
	private void addMarkersToMap() {

		// Clearing also removes the markers of any earlier pass, which is why listaIDs is
		// recreated right after.
		mMap.clear();

		listaIDs = new HashMap<String, Integer>();

		if (listaRutasCercanas != null) {
			for (int i = 0; i < listaRutasCercanas.size(); i++) {
				LatLng ll = new LatLng(listaRutasCercanas.get(i).getLatitud(),
						listaRutasCercanas.get(i).getLongitud());
				if (listaRutasCercanas.get(i).getTipoRuta() == TipoRuta.SENDERISMO
						.ordinal()) {
					String nombreIcoSenderismo;
					if (obtenerDatos.isDescargada(MapaRutasCercanas.this,
							listaRutasCercanas.get(i).getIdRuta())) {
						nombreIcoSenderismo = "bot_inicio_senderismo_desc";
					} else {
						nombreIcoSenderismo = "bot_inicio_senderismo";
					}
					int idIconoSenderismo = getResources().getIdentifier(
							nombreIcoSenderismo, "drawable", getPackageName());
					Marker marcaRuta = mMap.addMarker(new MarkerOptions()
							.position(ll)
							.icon(BitmapDescriptorFactory
									.fromBitmap(resizeImage(
											MapaRutasCercanas.this,
											idIconoSenderismo,
											Constantes.PROPORCION_ICONOS_RUTA))));

					// Records the marker id against the route id so detallesRuta can find the
					// route behind a tapped marker.
					listaIDs.put(marcaRuta.getId(), listaRutasCercanas.get(i)
							.getIdRuta());

				} else if (listaRutasCercanas.get(i).getTipoRuta() == TipoRuta.COCHE
						.ordinal()) {

					String nombreIcoCoche;
					if (obtenerDatos.isDescargada(MapaRutasCercanas.this,
							listaRutasCercanas.get(i).getIdRuta())) {
						nombreIcoCoche = "bot_inicio_coche_desc";
					} else {
						nombreIcoCoche = "bot_inicio_coche";
					}
					int idIconoCoche = getResources().getIdentifier(
							nombreIcoCoche, "drawable", getPackageName());
					Marker marcaRuta = mMap.addMarker(new MarkerOptions()
							.position(ll)
							.icon(BitmapDescriptorFactory
									.fromBitmap(resizeImage(
											MapaRutasCercanas.this,
											idIconoCoche,
											Constantes.PROPORCION_ICONOS_RUTA))));

					listaIDs.put(marcaRuta.getId(), listaRutasCercanas.get(i)
							.getIdRuta());

				}
			}
		}

		LatLng llInicio = new LatLng(
				PrirorixApplication.servicioSeleccionado.getLatitud(),
				PrirorixApplication.servicioSeleccionado.getLongitud());

		// The service icon follows the six service types handled here; for any other type
		// marcaServicio keeps its previous value, which is null on a first setup.
		if (PrirorixApplication.servicioSeleccionado.getTipoServicio() == TipoServicio.ALOJAMIENTO
				.ordinal()) {
			marcaServicio = mMap.addMarker(new MarkerOptions()
					.position(llInicio)
					.icon(BitmapDescriptorFactory.fromBitmap(resizeImage(
							MapaRutasCercanas.this,
							R.drawable.pincho_servicios_alojamiento,
							Constantes.PROPORCION_ICONOS_SERVICIO))));

		} else if (PrirorixApplication.servicioSeleccionado.getTipoServicio() == TipoServicio.CAFETERIA
				.ordinal()) {
			marcaServicio = mMap.addMarker(new MarkerOptions()
					.position(llInicio)
					.icon(BitmapDescriptorFactory.fromBitmap(resizeImage(
							MapaRutasCercanas.this,
							R.drawable.pincho_servicios_cafeteria,
							Constantes.PROPORCION_ICONOS_SERVICIO))));

		} else if (PrirorixApplication.servicioSeleccionado.getTipoServicio() == TipoServicio.RESTAURANTE
				.ordinal()) {

			marcaServicio = mMap.addMarker(new MarkerOptions()
					.position(llInicio)
					.icon(BitmapDescriptorFactory.fromBitmap(resizeImage(
							MapaRutasCercanas.this,
							R.drawable.pincho_servicios_restaurante,
							Constantes.PROPORCION_ICONOS_SERVICIO))));

		} else if (PrirorixApplication.servicioSeleccionado.getTipoServicio() == TipoServicio.TURISMO
				.ordinal()) {

			marcaServicio = mMap.addMarker(new MarkerOptions()
					.position(llInicio)
					.icon(BitmapDescriptorFactory.fromBitmap(resizeImage(
							MapaRutasCercanas.this,
							R.drawable.pincho_servicios_turismo,
							Constantes.PROPORCION_ICONOS_SERVICIO))));

		} else if (PrirorixApplication.servicioSeleccionado.getTipoServicio() == TipoServicio.AREA_RECREATIVA
				.ordinal()) {

			marcaServicio = mMap.addMarker(new MarkerOptions()
					.position(llInicio)
					.icon(BitmapDescriptorFactory.fromBitmap(resizeImage(
							MapaRutasCercanas.this,
							R.drawable.pincho_servicios_merendero,
							Constantes.PROPORCION_ICONOS_SERVICIO))));

		} else if (PrirorixApplication.servicioSeleccionado.getTipoServicio() == TipoServicio.PARKING
				.ordinal()) {

			marcaServicio = mMap.addMarker(new MarkerOptions()
					.position(llInicio)
					.icon(BitmapDescriptorFactory.fromBitmap(resizeImage(
							MapaRutasCercanas.this,
							R.drawable.pincho_servicios_parking,
							Constantes.PROPORCION_ICONOS_SERVICIO))));

		}

		// The HUD is dismissed here as well as in the list handler, so every path that reaches map
		// setup closes it.
		mProgressHud.dismiss();

	}

	// Escalar imagen en funcion del tamaño de la pantalla
	public static Bitmap resizeImage(Context ctx, int resId, int anchoN) {
		// The icon's width becomes the screen width divided by anchoN, and its height keeps the
		// aspect ratio using integer division. Example: a 1080-pixel screen, anchoN 8 and a 64x96
		// source give 135 wide and 135*96/64 = 202 high. An anchoN larger than the screen width
		// gives width 0, which createScaledBitmap rejects with an exception.
		Bitmap BitmapOrg = BitmapFactory.decodeResource(ctx.getResources(),
				resId);

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();

		int anchoPantallaPixels = ctx.getResources().getDisplayMetrics().widthPixels;

		int newWidth = anchoPantallaPixels / anchoN;

		int newHeight = newWidth * height / width;

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapOrg, newWidth,
				newHeight, true);

		return resizedBitmap;
	}

	// boton atras
	public void onBackPressed() {

		// Back toggles the side menu instead of leaving; the activity is closed through the menu's
		// back button.
		slidingMenu.toggle();
	}

	@Override
	public boolean onMarkerClick(Marker marcador) {
		// The camera recentres on the tapped marker, without animation, before either dialog
		// opens.
		CameraUpdate camUpd1 = CameraUpdateFactory.newLatLng(new LatLng(
				marcador.getPosition().latitude, marcador.getPosition().longitude));
		mMap.moveCamera(camUpd1);

		// The service marker opens the how-to-get-there dialog; any other marker is treated as a
		// route marker.
		if (marcaServicio.getId().equals(marcador.getId())) {
			//mostrar como llegar info
			comoLlegarServicio();
		} else {
			// mostrar detalles de la ruta
			detallesRuta(marcador);
		}

		// Returning true consumes the click, so the map's default behaviour of opening an info
		// window and moving the camera does not run on top of this.
		return true;
	}

	/**
	 * Bottom sheet for the route behind a tapped marker. The marker id is turned into a route id
	 * through listaIDs. A marker with no entry makes the Integer unboxing throw; the catch around
	 * the whole body only prints the trace, so no sheet appears.
	 */
	public void detallesRuta(final Marker marcaSeleccionada) {
		
		try {
			Ruta r = null;

			int idRuta = listaIDs.get(marcaSeleccionada.getId());

			// obtener objeto Ruta con idRuta

			for (int i = 0; i < listaRutasCercanas.size(); i++) {
				if (listaRutasCercanas.get(i).getIdRuta() == idRuta) {
					r = listaRutasCercanas.get(i);
					i = listaRutasCercanas.size();
				}
			}

			if (r != null) {

				// crear el dialogo a mostrar
				final Dialog dialog = new Dialog(MapaRutasCercanas.this,
						R.style.ProgressHUD);
				dialog.setTitle("");

				dialog.setContentView(R.layout.datos_ruta);

				ImageView tipoRuta = (ImageView) dialog
						.findViewById(R.id.imagenTipoRuta);
				// While the sheet is open, the marker shows the _over variant of its icon, chosen
				// with the same isDescargada test used when it was drawn; the dismiss listener
				// puts the normal icon back.
				if (r.getTipoRuta() == TipoRuta.SENDERISMO.ordinal()) {
					tipoRuta.setImageResource(R.drawable.ico_inicio_senderismo);
					
					if (obtenerDatos.isDescargada(MapaRutasCercanas.this, r.getIdRuta())) {
						marcaSeleccionada.setIcon(BitmapDescriptorFactory
								.fromBitmap(resizeImage(
										MapaRutasCercanas.this,
										R.drawable.bot_inicio_senderismo_desc_over,
										Constantes.PROPORCION_ICONOS_RUTA)));
					}
					else{
						marcaSeleccionada.setIcon(BitmapDescriptorFactory
								.fromBitmap(resizeImage(
										MapaRutasCercanas.this,
										R.drawable.bot_inicio_senderismo_over,
										Constantes.PROPORCION_ICONOS_RUTA)));
					}
					
				} else if (r.getTipoRuta() == TipoRuta.COCHE.ordinal()) {
					tipoRuta.setImageResource(R.drawable.ico_inicio_coche);
					
					if (obtenerDatos.isDescargada(MapaRutasCercanas.this, r.getIdRuta())) {
						marcaSeleccionada.setIcon(BitmapDescriptorFactory
								.fromBitmap(resizeImage(
										MapaRutasCercanas.this,
										R.drawable.bot_inicio_coche_desc_over,
										Constantes.PROPORCION_ICONOS_RUTA)));
					}
					else{
						marcaSeleccionada.setIcon(BitmapDescriptorFactory
								.fromBitmap(resizeImage(
										MapaRutasCercanas.this,
										R.drawable.bot_inicio_coche_over,
										Constantes.PROPORCION_ICONOS_RUTA)));
					}
				
				}
				

				ImageView imageViewEtiqueta = (ImageView) dialog
						.findViewById(R.id.imagenEtiquetaRutaDatosRuta);

				// The extra label is shown only for routes where isExtra is true and otherwise
				// takes no space.
				if (r.isExtra()) {

					imageViewEtiqueta
							.setImageResource(R.drawable.etiqueta_extra);
				} else {
					imageViewEtiqueta.setVisibility(View.GONE);
				}

				// The type icon, the title and the whole data layout all do the same thing: close
				// the sheet and open the go/info dialog for this route id.
				tipoRuta.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						abrirOComoLlegarRuta(idRuta);

					}

				});


				TextView txtTituloRuta = (TextView) dialog
						.findViewById(R.id.textoTituloRuta);
				txtTituloRuta.setTypeface(tf);
				txtTituloRuta.setText(r.getTitulo());

				txtTituloRuta
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								abrirOComoLlegarRuta(idRuta);
							}

						});

				// abrir ventana infoRuta
				LinearLayout layout = (LinearLayout) dialog
						.findViewById(R.id.layoutDatosRuta);
				layout.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						abrirOComoLlegarRuta(idRuta);

					}
				});
				// datos ruta

				if (r.getTipoRuta() == TipoRuta.SENDERISMO.ordinal()) {

					// Hiking routes show a difficulty from 1 to 5 with a matching icon and text,
					// and the distance with " KM." appended; a difficulty outside 1 to 5 leaves
					// the layout's defaults.
					ImageView dificultadMedia = (ImageView) dialog
							.findViewById(R.id.imagenDificultadRuta);
					TextView textDificultad = (TextView) dialog
							.findViewById(R.id.textDificultadRuta);
					textDificultad.setTypeface(tf);

					if (r.getDificultadMedia() == 1) {
						dificultadMedia
								.setImageResource(R.drawable.ico_ruta_dificultad1);
						textDificultad.setText(R.string.route_difficulty_1);
					} else if (r.getDificultadMedia() == 2) {
						dificultadMedia
								.setImageResource(R.drawable.ico_ruta_dificultad2);
						textDificultad.setText(R.string.route_difficulty_2);
					} else if (r.getDificultadMedia() == 3) {
						dificultadMedia
								.setImageResource(R.drawable.ico_ruta_dificultad3);
						textDificultad.setText(R.string.route_difficulty_3);
					} else if (r.getDificultadMedia() == 4) {
						dificultadMedia
								.setImageResource(R.drawable.ico_ruta_dificultad4);
						textDificultad.setText(R.string.route_difficulty_4);
					} else if (r.getDificultadMedia() == 5) {
						dificultadMedia
								.setImageResource(R.drawable.ico_ruta_dificultad5);
						textDificultad.setText(R.string.route_difficulty_5);
					}

					TextView textDistancia = (TextView) dialog
							.findViewById(R.id.textDistanciaRuta);
					textDistancia.setTypeface(tf);
					textDistancia.setText(r.getDistancia() + " KM.");

				} else if (r.getTipoRuta() == TipoRuta.COCHE.ordinal()) {

					// Car routes reuse the same two slots: the difficulty slot shows the duration
					// and the distance slot shows whether the route is circular.
					ImageView tiempo = (ImageView) dialog
							.findViewById(R.id.imagenDificultadRuta);
					tiempo.setImageResource(R.drawable.ico_ruta_duracion);
					TextView textTiempo = (TextView) dialog
							.findViewById(R.id.textDificultadRuta);
					textTiempo.setTypeface(tf);
					textTiempo.setText(r.getTiempo());

					ImageView circular = (ImageView) dialog
							.findViewById(R.id.imagenDistanciaRuta);
					circular.setImageResource(R.drawable.ico_ruta_circular);
					TextView textCircular = (TextView) dialog
							.findViewById(R.id.textDistanciaRuta);
					textCircular.setTypeface(tf);

					if (r.isCircular()) {
						textCircular.setText(R.string.yes);
					} else {
						textCircular.setText(R.string.no);
					}
				}

				// params
				dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
				// The sheet sits at the bottom of the screen, spans the display width and does not
				// dim the map behind it.
				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();
				lp.dimAmount = 0f;

				Display display = getWindowManager().getDefaultDisplay();
				lp.width = display.getWidth();
				dialog.getWindow().setAttributes(lp);

				// A final copy of the route lets the dismiss listener read its type and id.
				final Ruta rutaDismiss = r ;
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// On dismiss, the service info window is reopened and the marker icon
						// returns to its normal or _desc form, so the _over highlight lasts only
						// while the sheet is open.
						if (marcaServicio != null) {
							marcaServicio.showInfoWindow();
						}
						
						if (rutaDismiss.getTipoRuta() == TipoRuta.SENDERISMO
								.ordinal()) {
							if (obtenerDatos.isDescargada(MapaRutasCercanas.this, rutaDismiss.getIdRuta())) {
								marcaSeleccionada
										.setIcon(BitmapDescriptorFactory
												.fromBitmap(MapaRutasCercanas
														.resizeImage(
																MapaRutasCercanas.this,
																R.drawable.bot_inicio_senderismo_desc,
																Constantes.PROPORCION_ICONOS_RUTA)));
							}
							else{
								marcaSeleccionada
								.setIcon(BitmapDescriptorFactory
										.fromBitmap(MapaRutasCercanas
												.resizeImage(
														MapaRutasCercanas.this,
														R.drawable.bot_inicio_senderismo,
														Constantes.PROPORCION_ICONOS_RUTA)));
							}
							
						}
						else if (rutaDismiss.getTipoRuta() == TipoRuta.COCHE
								.ordinal()) {
							if (obtenerDatos.isDescargada(MapaRutasCercanas.this, rutaDismiss.getIdRuta())) {
								marcaSeleccionada
								.setIcon(BitmapDescriptorFactory
										.fromBitmap(MapaRutasCercanas
												.resizeImage(
														MapaRutasCercanas.this,
														R.drawable.bot_inicio_coche_desc,
														Constantes.PROPORCION_ICONOS_RUTA)));
							}
							else{
								marcaSeleccionada
								.setIcon(BitmapDescriptorFactory
										.fromBitmap(MapaRutasCercanas
												.resizeImage(
														MapaRutasCercanas.this,
														R.drawable.bot_inicio_coche,
														Constantes.PROPORCION_ICONOS_RUTA)));
							}
							
						}
						
					}

					
				});

				dialog.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Go/info dialog for servicioSeleccionada. When isMasInfo is true it uses the two-button
	 * ir_info layout, where info requests the service detail; otherwise the ir_o_info layout
	 * offers only the go button.
	 */
	public void abrirServicioInfo() {
		final Dialog dialog = new Dialog(MapaRutasCercanas.this,
				R.style.Detalles);
		dialog.setTitle("");

		if (servicioSeleccionada.isMasInfo()) {

			dialog.setContentView(R.layout.ir_info);

			TextView txtIr = (TextView) dialog.findViewById(R.id.textoPuntoIr);
			txtIr.setTypeface(tf);

			ImageView ImgIr = (ImageView) dialog
					.findViewById(R.id.imagenPuntoIr);
			if (ImgIr != null) {

				ImgIr.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						try {

							// Locale.ENGLISH keeps a dot as the decimal separator, so 40.5 and
							// -3.7 format as "40.500000,-3.700000" instead of using commas that
							// would break the coordinate pair. saddr is left empty so the start
							// point stays open, and the name follows in parentheses.
							String uri = String.format(Locale.ENGLISH,
									"http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)",
									
									servicioSeleccionada.getLatitud(),
									servicioSeleccionada.getLongitud(),
									servicioSeleccionada.getNombre());
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(uri));

							startActivity(intent);

						} catch (Exception e) {
							// If no installed app can handle the intent, startActivity throws and
							// this alert shows the raw coordinates instead; its button does
							// nothing beyond closing.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MapaRutasCercanas.this);
							builder.setMessage(
									getString(R.string.google_maps_error_message)
											+ "\n lat="+servicioSeleccionada.getLatitud() +
											",long=" + servicioSeleccionada.getLongitud())
									.setTitle(
											getString(R.string.google_maps_error_title))
									.setPositiveButton(
											getString(R.string.google_maps_error_bottom),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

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

				ImgInfo.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						// Online, shows a HUD, registers, posts the service detail request and
						// then closes the dialog; offline, only the no-connection alert appears.
						if (Conexion.hasInternet(MapaRutasCercanas.this)) {
							// Descargar datos del servicio
							mProgressHud = ProgressHUD.show(MapaRutasCercanas.this, 
									getResources().getString(R.string.progress_dialog_services_details),
									true, false, null);
							PrirorixApplication.getBus().register(
									MapaRutasCercanas.this);
							PrirorixApplication.getBus()
									.post(new ServicioDetailRequestEvent(
											String.valueOf(servicioSeleccionada
													.getIdServicio())));
							dialog.dismiss();
						} else {

							mensajeSinConexion();
						}

					}

				});
			}

		} else {

			dialog.setContentView(R.layout.ir_o_info);

			TextView TextIr = (TextView) dialog.findViewById(R.id.textoBoton);
			TextIr.setTypeface(tf);
			TextIr.setText(getResources().getString(
					R.string.dialog_point_go));

			ImageView ImgIr = (ImageView) dialog.findViewById(R.id.imagenBoton);
			if (ImgIr != null) {
				ImgIr.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						try {

							String uri = String.format(Locale.ENGLISH,
									"http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)",
									
									servicioSeleccionada.getLatitud(),
									servicioSeleccionada.getLongitud(),
									servicioSeleccionada.getNombre());
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(uri));

							startActivity(intent);

						} catch (Exception e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MapaRutasCercanas.this);
							builder.setMessage(
									getString(R.string.google_maps_error_message)
											+ "\n lat="+servicioSeleccionada.getLatitud() +
											",long=" + servicioSeleccionada.getLongitud())
									.setTitle(
											getString(R.string.google_maps_error_title))
									.setPositiveButton(
											getString(R.string.google_maps_error_bottom),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											}).create().show();
						}
					}
				});
			}
		}

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.dimAmount = 0f;

		Display display = getWindowManager().getDefaultDisplay();
		lp.width = display.getWidth();

		dialog.getWindow().setAttributes(lp);

		dialog.show();
	}

	/**
	 * Opens the go/info dialog for the route with this id. The loop does not stop at a match, so
	 * every route in the list sharing the id gets its own dialog.
	 */
	public void abrirOComoLlegarRuta(final int idRuta) {

		for (final Ruta r : listaRutasCercanas) {
			if (r.getIdRuta() == idRuta) {
				final Dialog dialog = new Dialog(MapaRutasCercanas.this,
						R.style.Detalles);
				dialog.setTitle("");

				dialog.setContentView(R.layout.ir_info);

				TextView txtIr = (TextView) dialog
						.findViewById(R.id.textoPuntoIr);
				txtIr.setTypeface(tf);

				ImageView ImgIr = (ImageView) dialog
						.findViewById(R.id.imagenPuntoIr);
				if (ImgIr != null) {

					ImgIr.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {

							try {

								// Same go intent as for the service, built from the route's start
								// coordinates and title; the dialog closes only after
								// startActivity succeeds.
								String uri = String
										.format(Locale.ENGLISH,
												"http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)",

												r.getLatitud(), r.getLongitud(),
												r.getTitulo());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(uri));

								startActivity(intent);

								dialog.dismiss();

							} catch (Exception e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MapaRutasCercanas.this);
								builder.setMessage(
										getString(R.string.google_maps_error_message)
												+ "\n lat="
												+ r.getLatitud()
												+ ",long="
												+ r.getLongitud())
										.setTitle(
												getString(R.string.google_maps_error_title))
										.setPositiveButton(
												getString(R.string.google_maps_error_bottom),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
													}
												}).create().show();

							}

						}

					});
				}

				TextView txtInfo = (TextView) dialog
						.findViewById(R.id.textoPuntoInfo);
				txtInfo.setTypeface(tf);

				ImageView ImgInfo = (ImageView) dialog
						.findViewById(R.id.imagenPuntoInfo);
				if (ImgInfo != null) {

					ImgInfo.setOnClickListener(new OnClickListener() {

						// Info path: the stored copy is read first. With no stored copy, an online
						// tap requests the route detail, answered by onDetalleRuta. With a stored
						// copy, an online tap asks whether it needs updating, answered by
						// onNecesitaActualizar, while an offline tap opens the stored copy at
						// once.
						public void onClick(View v) {

							// Obtener los datos de la ruta guardados
							mProgressHud = ProgressHUD.show(
									MapaRutasCercanas.this, getResources().getString(R.string.progress_dialog_route_details), true,
									false, null);

							// The locally stored data is kept in datosGuardados because onNecesitaActualizar
							// and abrirVentanaActualizarContinuar read it after the server
							// replies.
							datosGuardados = obtenerDatos.obtenerDatosCompletosRuta(
									MapaRutasCercanas.this, r.getIdRuta());

							// The stored copy is marked with setComprada(true) before it can be
							// opened or compared.
							if (datosGuardados != null) {
								datosGuardados.getRuta().setComprada(
										true);
							}

							// This HUD covers only the local read and is closed before any network
							// request shows its own.
							mProgressHud.dismiss();

							// si no existe
							if (datosGuardados == null) {

								if (Conexion
										.hasInternet(MapaRutasCercanas.this)) {
									// descargar datos de ruta
									idRutaseleccionada = r.getIdRuta();
									// datosCompletosruta is cleared because this path fills only
									// rutaSeleccionada, so data from an earlier route does not
									// remain alongside it.
									PrirorixApplication.datosCompletosruta = null;
									mProgressHud = ProgressHUD.show(
											MapaRutasCercanas.this, getResources().getString(R.string.progress_dialog_route_details),
											true, false, null);
									PrirorixApplication.getBus().register(
											MapaRutasCercanas.this);
									PrirorixApplication.getBus().post(
											new RutaDetailRequestEvent(String
													.valueOf(idRutaseleccionada)));
								} else {
									mensajeSinConexion();
								}
							} else {
								// si tiene internet, comprobar version de la
								// ruta guardada

								if (Conexion
										.hasInternet(MapaRutasCercanas.this)) {
									// comprobar version de la ruta guardada
									// conectandose al servidor
									mProgressHud = ProgressHUD.show(
											MapaRutasCercanas.this, getResources().getString(R.string.progress_dialog_route_details),
											true, false, null);
									idRutaseleccionada = r.getIdRuta();
									PrirorixApplication.getBus().register(
											MapaRutasCercanas.this);
									// The update check sends both the route id and
									// PrirorixApplication.android_id.
									PrirorixApplication.getBus()
											.post(new NecesitaActualizarRequestEvent(
													String.valueOf(idRutaseleccionada),
													PrirorixApplication.android_id));

								} else {
									// si no tiene internet abrir directamente
									// la ruta
									PrirorixApplication.datosCompletosruta = datosGuardados;
									// Offline open: the stored copy becomes the current route
									// data, visited points restart empty and activarPatrocinador
									// is set, the same as the other paths that start InfoRuta with
									// the rutaCercana extra.
									PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta
											.getRuta();
									PrirorixApplication.puntosVisitados = new ArrayList<>();
									PrirorixApplication.activarPatrocinador = true;

									Intent i = new Intent(
											MapaRutasCercanas.this,
											InfoRuta.class);
									i.putExtra("rutaCercana", true);
									startActivity(i);
								}

							}

							// The dialog closes in every branch once the chosen action has been
							// started.
							dialog.dismiss();
						}

					});
				}

				dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();

				lp.dimAmount = 0f;

				Display display = getWindowManager().getDefaultDisplay();
				lp.width = display.getWidth();

				dialog.getWindow().setAttributes(lp);

				dialog.show();
			}
		}
	}

	/**
	 * Service go dialog used for taps on the service marker. It always uses ir_o_info with a
	 * single go button built from PrirorixApplication.servicioSeleccionado.
	 */
	private void comoLlegarServicio() {
		final Dialog dialog = new Dialog(MapaRutasCercanas.this,
				R.style.Detalles);
		dialog.setTitle("");

		dialog.setContentView(R.layout.ir_o_info);

		TextView TextIr = (TextView) dialog.findViewById(R.id.textoBoton);
		TextIr.setTypeface(tf);
		TextIr.setText(getResources().getString(
				R.string.dialog_point_go));

		ImageView ImgIr = (ImageView) dialog.findViewById(R.id.imagenBoton);
		if (ImgIr != null) {
			ImgIr.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					try {

						String uri = String.format(Locale.ENGLISH,
								"http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)",
								
								PrirorixApplication.servicioSeleccionado.getLatitud(),
								PrirorixApplication.servicioSeleccionado.getLongitud(),
								PrirorixApplication.servicioSeleccionado.getNombre());
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(uri));

						startActivity(intent);
						
						
						
						dialog.dismiss();

					} catch (Exception e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MapaRutasCercanas.this);
						builder.setMessage(
								getString(R.string.google_maps_error_message)
										+ "\n lat=" + PrirorixApplication.servicioSeleccionado.getLatitud() +
										",long=" + PrirorixApplication.servicioSeleccionado.getLongitud())
								.setTitle(
										getString(R.string.google_maps_error_title))
								.setPositiveButton(
										getString(R.string.google_maps_error_bottom),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										}).create().show();
					}
				}
			});
		}
		

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		lp.dimAmount = 0f;
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	/**
	 * Reply to RutaDetailRequestEvent. Only rutaSeleccionada is set from the event;
	 * datosCompletosruta stays as it was cleared before the request. The HUD is dismissed after
	 * startActivity, which only queues the new activity.
	 */
	@Subscribe
	public void onDetalleRuta(DetalleRutaEvent event) {

		Log.i("rutas", "detalles de ruta descargados");

		// cargamos los datos de la ruta seleccionada para el detalle de la ruta
		PrirorixApplication.rutaSeleccionada = event.rutaDetallada;

		// desnregistramos el bus
		PrirorixApplication.getBus().unregister(this);

		// lanzar nueva actividad con el detalle de la ruta
		PrirorixApplication.puntosVisitados = new ArrayList<>();
		PrirorixApplication.activarPatrocinador = true;

		Intent i = new Intent(this, InfoRuta.class);
		i.putExtra("rutaCercana", true);
		startActivity(i);
		mProgressHud.dismiss();
	}

	// Error motivado por no ser posible conectarse al servicio para obtener los
	// datos de la ruta
	@Subscribe
	public void onDetalleRutaError(RutaDetailRequestErrorEvent erro) {
		// Retry clears datosCompletosruta again and reposts the detail request for
		// idRutaseleccionada; cancel just closes the alert and leaves the map as it was.
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);

		// muestra mensaje para volver a intentar la conexion
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// se vuelve a lanzar el evento con el bus
								PrirorixApplication.datosCompletosruta = null;
								mProgressHud = ProgressHUD.show(
										MapaRutasCercanas.this, getResources().getString(R.string.progress_dialog_route_details), true,
										false, null);
								PrirorixApplication.getBus().register(
										MapaRutasCercanas.this);
								PrirorixApplication.getBus().post(
										new RutaDetailRequestEvent(String
												.valueOf(idRutaseleccionada)));

							}
						})
				.setNegativeButton(getString(R.string.lost_conection_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * Reply to the update check. The bus is released and the HUD closed before either branch,
	 * because the update branch registers again when the user chooses to download.
	 */
	@Subscribe
	public void onNecesitaActualizar(NecesitaActualizarEvent event) {

		Log.i("rutas", "datos de ruta comprada");

		// If true, the user chooses between downloading the new data and continuing with the
		// stored copy. If false, the stored copy in datosGuardados opens at once.
		Boolean necesitaActualizar = event.actualizar;

		// desnregistramos el bus
		PrirorixApplication.getBus().unregister(this);

		// ocultamos el progress_hud
		mProgressHud.dismiss();

		if (necesitaActualizar) {

			abrirVentanaActualizarContinuar();

		} else {
			PrirorixApplication.datosCompletosruta = datosGuardados;
			PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta
					.getRuta();
			PrirorixApplication.puntosVisitados = new ArrayList<>();
			PrirorixApplication.activarPatrocinador = true;

			Intent i = new Intent(MapaRutasCercanas.this,
					InfoRuta.class);
			i.putExtra("rutaCercana", true);
			startActivity(i);
		}

	}

	// Error motivado por no ser posible conectarse al servicio para obtener los
	// datos de la ruta
	@Subscribe
	public void onNecesitaActualizarError(NecesitaActualizarErrorEvent erro) {
		// Retry repeats the update check for the same idRutaseleccionada and device id.
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);

		// muestra mensaje para volver a intentar la conexion
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// se vuelve a lanzar el evento con el bus
								mProgressHud = ProgressHUD.show(
										MapaRutasCercanas.this, getResources().getString(R.string.progress_dialog_route_details), true,
										false, null);
								PrirorixApplication.getBus().register(
										MapaRutasCercanas.this);
								PrirorixApplication.getBus()
										.post(new NecesitaActualizarRequestEvent(
												String.valueOf(idRutaseleccionada),
												PrirorixApplication.android_id));
							}
						})
				.setNegativeButton(getString(R.string.lost_conection_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * Reply to the full-data request from the update dialog. The data is stored in
	 * PrirorixApplication before descargarArchivos runs, because that method builds its file list
	 * from it.
	 */
	@Subscribe
	public void onDatosCompletosRuta(DatosCompletosRutaEvent event) {

		Log.i("datos completos ruta", "obtenidos los datos completos de la ruta");
		// asignar datos completos de la ruta
		PrirorixApplication.datosCompletosruta = event.datosCompletosRuta;

		// desnregistramos el bus
		PrirorixApplication.getBus().unregister(this);

		// ocultamos el mProgressHud
		mProgressHud.dismiss();

		// descargar archivos del objeto datos completos ruta
		descargarArchivos();

	}

	// Error motivado por no ser posible conectarse al servicio para obtener los
	// datos de la ruta
	@Subscribe
	public void onDatosCompletosRutaError(DatosCompletosRutaErrorEvent erro) {
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
		// muestra mensaje para volver a intentar la conexion
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),
						new DialogInterface.OnClickListener() {
							// Retry re-registers and reposts the full-data request for
							// idRutaseleccionada, then shows the download HUD.
							public void onClick(DialogInterface dialog, int id) {

								// se vuelve a lanzar el evento con el bus
								PrirorixApplication.getBus().register(
										MapaRutasCercanas.this);
								PrirorixApplication.getBus()
										.post(new DatosCompletosRutaRequestEvent(
												String.valueOf(idRutaseleccionada)));
								mProgressHud = ProgressHUD.show(
										MapaRutasCercanas.this, getResources().getString(R.string.progress_dowloading_route_data), true,
										false, null);

							}
						})
				.setNegativeButton(getString(R.string.lost_conection_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * Final step of the update path, posted from onComplete. By now datosCompletosruta holds the
	 * downloaded data, and its route becomes rutaSeleccionada before InfoRuta starts.
	 */
	@Subscribe
	public void onRutaActualizada(RutaActualizadaEvent event) {

		Log.i("rutas", "datos de ruta actualizados");

		// Al tener todos los datos cargados abrimos una nueva actividad con el
		// detalle de la ruta
		mProgressHud.dismiss();

		// desnregistramos el bus
		PrirorixApplication.getBus().unregister(this);

		PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta
				.getRuta();
		PrirorixApplication.puntosVisitados = new ArrayList<>();
		PrirorixApplication.activarPatrocinador = true;

		Intent intent = new Intent(MapaRutasCercanas.this,
				InfoRuta.class);
		intent.putExtra("rutaCercana", true);
		startActivity(intent);
	}

	// Error motivado por no ser posible conectarse al servicio para obtener los
	// datos de la ruta
	@Subscribe
	public void onRutaActualizadaError(RutaActualizadaErrorEvent erro) {
		// Retry reposts the update confirmation with the same route id and device id; the files
		// are not downloaded again.
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);

		// muestra mensaje para volver a intentar la conexion
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// se vuelve a lanzar el evento con el bus
								mProgressHud = ProgressHUD.show(
										MapaRutasCercanas.this, getResources().getString(R.string.progress_dialog_route_details), true,
										false, null);
								PrirorixApplication.getBus().register(
										MapaRutasCercanas.this);
								PrirorixApplication.getBus()
										.post(new RutaActualizadaRequestEvent(
												String.valueOf(idRutaseleccionada),
												PrirorixApplication.android_id));
							}
						})
				.setNegativeButton(getString(R.string.lost_conection_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

							}
						}).create().show();

	}

	/**
	 * Writes PrirorixApplication.datosCompletosruta to the local database. Each entity is created
	 * when its id is absent and updated when it exists, so saving the same route twice changes
	 * rows instead of duplicating them. The order is route, sponsor if present, route photos, then
	 * each point followed by its photos.
	 */
	private void guardarDatos() {
		DatabaseHelper helper = OpenHelperManager.getHelper(this,
				DatabaseHelper.class);
		int i, j;
		try {

			// guardar en base de datos los datos completos de la ruta con todos
			// los datos del cliente teniendo en cuenta que puede existir ya la
			// ruta con datos anteriores del cliente completos o con un id
			// distinto a 0 al haberse insertado desde la lista de rutas

			// utilizar el dao del elemento principal del cual dependen los de
			// las listas (en este caso ruta)

			Dao<Ruta, Integer> rutaDao = helper.getDao(Ruta.class);

			// si no existe añadir nuevo elemento
			if (!rutaDao
					.idExists(PrirorixApplication.datosCompletosruta.getRuta()
							.getIdRuta())) {
				rutaDao.create(PrirorixApplication.datosCompletosruta.getRuta());
				Log.i("base datos", "nueva ruta creada en base de datos");
				// si existe modificar datos con los nuevos
			} else {
				rutaDao.update(PrirorixApplication.datosCompletosruta.getRuta());
			}

			// guardar datos del patrocinador
			if (PrirorixApplication.datosCompletosruta.getRuta()
					.getPatrocinador() != null) {

				Dao<Patrocinador, Integer> patrocinadorDao = helper
						.getDao(Patrocinador.class);

				// si no existe añadir nuevo elemento
				if (!patrocinadorDao.idExists(PrirorixApplication.datosCompletosruta
						.getRuta().getPatrocinador().getIdPatrocinador())) {
					patrocinadorDao.create(PrirorixApplication.datosCompletosruta
							.getRuta().getPatrocinador());
					Log.i("base datos",
							"nuevo patrocinador guardado en base de datos");
					// si existe modificar datos con los nuevos
				} else {
					patrocinadorDao.update(PrirorixApplication.datosCompletosruta
							.getRuta().getPatrocinador());
				}

			}

			// guardar Fotos ruta en base de datos datos
			for (i = 0; i < PrirorixApplication.datosCompletosruta.getFotos()
					.size(); i++) {

				Dao<ImagenRuta, Integer> fotoRutaDao = helper
						.getDao(ImagenRuta.class);

				// si no existe añadir nuevo elemento
				if (!fotoRutaDao
						.idExists(PrirorixApplication.datosCompletosruta.getFotos()
								.get(i).getIdFoto())) {
					fotoRutaDao.create(PrirorixApplication.datosCompletosruta
							.getFotos().get(i));
					Log.i("base datos",
							"nueva foto de la ruta creada en base de datos");
					// si existe modificar datos con los nuevos
				} else {
					fotoRutaDao.update(PrirorixApplication.datosCompletosruta
							.getFotos().get(i));
				}
			}

			// Guardar datos cada punto con sus imagenes en base de datos

			for (i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos()
					.size(); i++) {

				// Each point row is saved before its own photos.
				Dao<Punto, Integer> puntoDao = helper.getDao(Punto.class);

				// si no existe añadir nuevo elemento
				if (!puntoDao
						.idExists(PrirorixApplication.datosCompletosruta.getPuntos()
								.get(i).getPunto().getId())) {
					puntoDao.create(PrirorixApplication.datosCompletosruta
							.getPuntos().get(i).getPunto());
					Log.i("base datos", "nuevo punto creado en base de datos");
					// si existe modificar datos con los nuevos
				} else {
					puntoDao.update(PrirorixApplication.datosCompletosruta
							.getPuntos().get(i).getPunto());
				}

				// guardar las imagenes del punto en base de datos
				for (j = 0; j < PrirorixApplication.datosCompletosruta.getPuntos()
						.get(i).getListaFotosPuntos().size(); j++) {

					Dao<ImagenPunto, Integer> fotoPuntoDao = helper
							.getDao(ImagenPunto.class);

					// si no existe añadir nuevo elemento
					if (!fotoPuntoDao.idExists(PrirorixApplication.datosCompletosruta
							.getPuntos().get(i).getListaFotosPuntos().get(j)
							.getIdFoto())) {
						fotoPuntoDao.create(PrirorixApplication.datosCompletosruta
								.getPuntos().get(i).getListaFotosPuntos().get(j));
						Log.i("base datos",
								"nueva foto de punto añadida a la base de datos");
						// si existe modificar datos con los nuevos
					} else {
						fotoPuntoDao.update(PrirorixApplication.datosCompletosruta
								.getPuntos().get(i).getListaFotosPuntos().get(j));

					}

				}

			}

			Log.i("base datos", "ruta añadida correctamente a mis rutas");

		} catch (SQLException e) {
			// A SQLException is only logged, and the entities after the failing one are not saved;
			// the helper is still released below.
			Log.i("base datos", "error al tratar de añadir ruta a mis rutas"
					+ e.getMessage());
		}
		// Pairs with getHelper at the start of the method, so OrmLite's helper usage count stays
		// balanced.
		OpenHelperManager.releaseHelper();

	}

	/**
	 * Asks whether to download the newer route data or continue with the stored copy. Download
	 * registers before posting the full-data request for idRutaseleccionada, and the flow
	 * continues in onDatosCompletosRuta.
	 */
	public void abrirVentanaActualizarContinuar() {

		final Dialog dialog = new Dialog(MapaRutasCercanas.this,
				R.style.Detalles);
		dialog.setTitle("");

		dialog.setContentView(R.layout.ventana_opciones);

		TextView textoTitulo = (TextView) dialog
				.findViewById(R.id.textoVentanaOpciones);
		textoTitulo.setText(getResources().getString(
				R.string.dialog_nuevasActualizaciones));

		// Opcion 1

		TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
		textoOpcion1.setTypeface(tf);
		textoOpcion1.setText(getResources().getString(
				R.string.dialog_update));

		ImageView ImgOpcion1 = (ImageView) dialog.findViewById(R.id.imagenOpcion1);
		if (ImgOpcion1 != null) {
			ImgOpcion1.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					PrirorixApplication.getBus().register(
							MapaRutasCercanas.this);
					PrirorixApplication.getBus()
							.post(new DatosCompletosRutaRequestEvent(
									String.valueOf(idRutaseleccionada)));
					mProgressHud = ProgressHUD.show(MapaRutasCercanas.this,
							getResources().getString(R.string.progress_dowloading_route_data), true, false, null);

					dialog.dismiss();
				}

			});
		}

		// Opcion 2

		TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
		textoOpcion2.setTypeface(tf);
		textoOpcion2.setText(getResources().getString(
				R.string.dialog_continue));

		ImageView ImgOpcion2 = (ImageView) dialog.findViewById(R.id.imagenOpcion2);
		if (ImgOpcion2 != null) {
			ImgOpcion2.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Continues with the stored copy in datosGuardados and skips the update.
					PrirorixApplication.datosCompletosruta = datosGuardados;
					PrirorixApplication.rutaSeleccionada = PrirorixApplication.datosCompletosruta
							.getRuta();
					PrirorixApplication.puntosVisitados = new ArrayList<>();
					PrirorixApplication.activarPatrocinador = true;

					Intent i = new Intent(MapaRutasCercanas.this,
							InfoRuta.class);
					i.putExtra("rutaCercana", true);
					startActivity(i);

					dialog.dismiss();
				}

			});
		}

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.dimAmount = 0f;

		Display display = getWindowManager().getDefaultDisplay();
		lp.width = display.getWidth();

		dialog.getWindow().setAttributes(lp);

		dialog.show();

	}

	/**
	 * Builds the list of file URLs for the current route and starts a DownloadTask with a
	 * non-cancellable horizontal progress dialog; the task reports back through onComplete or
	 * onCompleteError.
	 */
	public void descargarArchivos() {

		// descargar carpetas en una ruta concreta accessible por la aplicacion
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		// The archivos folder under the app's private files directory is created if it is missing
		// before the download starts.
		File archivos = new File(path, "archivos");
		if (!archivos.isDirectory()) {
			archivos.mkdirs();
		}

		// Añadir la url de todos lo archivos , Archivo ruta y la imagen
		// Añadir imagenes de fotos de ruta y fotos de punto a la lista
		ArrayList<String> lista = new ArrayList<String>();

		// Example: a hiking route with a sponsor URL, two route photos and one point with three
		// photos gives 1 + 1 + 2 + 1 + 2 + 3 = 10 entries; the same car route gives 9 because the
		// map file is skipped.
		lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());
		// No tiene mapa si es de coche
		if(PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta() == TipoRuta.SENDERISMO.ordinal()){
			lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
		}
		
		lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
		lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
		
		// Añadimos el logo del patrocinador si lo tiene
		if(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador() != null &&
				PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl() != null){
			lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
		}
		
		
		// lista de imagenes de la ruta
		for (int i = 0; i < PrirorixApplication.datosCompletosruta.getFotos().size(); i++) {
			lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i).getUrlImagen());
		}

		// añadir imagenes de los puntos

		for (int i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos().size(); i++) {
			for (int j = 0; j < PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().size(); j++) {
				lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getListaFotosPuntos().get(j).getUrlImagen());
			}
		}
		
		// toArray fills this pre-sized array, whose length equals the list size.
		String[] listaArchivos = new String[lista.size()];
		
		listaArchivos = lista.toArray(listaArchivos);
		
		// Descargar archivos de la ruta
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setMessage(getString(R.string.progress_dowloading_route_data));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled, so only the task's callbacks end it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		DownloadTask downloadTask = new DownloadTask(this, mProgressDialog);
		downloadTask.setListener(this);
		downloadTask.execute(listaArchivos);

	}

	/**
	 * Download failed: the progress dialog is closed, ignoring any error from dismiss. Retry runs
	 * descargarArchivos again, which rebuilds the list and the dialog from the current route data.
	 */
	@Override
	public void onCompleteError() {
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MapaRutasCercanas.this);
		builder.setMessage(
				getString(R.string.lost_conection_download_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(
						getString(R.string.lost_conection_intent),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								descargarArchivos();
							}
						})
				.setNegativeButton(
						getString(R.string.lost_conection_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	public void onComplete() {

		// Existing local data for the route id is deleted before guardarDatos writes the new copy.
		obtenerDatos.BorrarDatosRuta(MapaRutasCercanas.this,
				PrirorixApplication.datosCompletosruta.getRuta().getIdRuta());
		guardarDatos();

		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
		}

		// After saving, sets PrirorixApplication.recargarMapa, then registers and posts the update
		// confirmation with idRutaseleccionada and the device id.
		PrirorixApplication.recargarMapa = true;
		// the screen waits for the answer, which onRutaActualizada and its error handler close
		mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dialog_route_details), true, false, null);
		PrirorixApplication.getBus().register(this);
		PrirorixApplication
				.getBus()
				.post(new RutaActualizadaRequestEvent(
						String.valueOf(idRutaseleccionada), PrirorixApplication.android_id));
	}

}
