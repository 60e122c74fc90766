/*
 * Shows the points of an undownloaded route on a Google map, one numbered pin per point. After the
 * same start checks, level-2 slot and locale setup as the other route screens, it builds the side
 * menu for undownloaded routes and requests the points over the bus. The request registers the
 * activity just before posting, and the points or error handler unregisters it. setUpMap runs only
 * once the points arrive, so markers and camera always come from the server's list.
 */
package com.prirorix.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.events.PuntosRutaEvent;
import com.prirorix.mobile.events.RutaDetailRequestErrorEvent;
import com.prirorix.mobile.events.RutaPointsRequestEvent;
import com.prirorix.mobile.map.MapWindowAdapter;
import com.prirorix.mobile.model.Punto;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

/**
 * Mapa de los puntos de una ruta aún no descargada (la entrada "Mapa" de su menú): los pide al
 * servidor y pone un pincho numerado por punto, con la cámara ajustada a todos.
 */
public class MapaRuta extends SherlockFragmentActivity {

	/**
	 * Map from the layout's SupportMapFragment, taken only in setUpMap.
	 */
	GoogleMap mMap;
	/**
	 * Points from the last answer; setUpMap reads them, and null or empty leaves the map without
	 * markers.
	 */
	List<Punto> listaPuntosRuta;
	SlidingMenu slidingMenu;
	Typeface tf;
	ProgressHUD mProgressHud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Language and route are both needed below, so without them the screen closes at once.
		if (PrirorixApplication.idiomaSeleccionado == null || PrirorixApplication.rutaSeleccionada == null) {
			finish();
		} else {
			setContentView(R.layout.mapa_ruta);
			tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");

			//Borramos las actividades anteriores
			if (PrirorixApplication.ActividadPadreNivel3 != null)
				PrirorixApplication.MatarActividadPadreNivel3();
			// The application's level-3 and level-2 parent activities go to its Matar methods
			// before this screen takes the level-2 slot.
			if (PrirorixApplication.ActividadPadreNivel2 != null)
				PrirorixApplication.MatarActividadPadreNivel2();
			PrirorixApplication.setActividadPadreNivel2(this);

			//Cargamos el idioma seleccionado
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			// Lower-cased code for Locale, e.g. "ES" to "es", applied to the shared resources
			// before the strings that getString reads.
			conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase());
			res.updateConfiguration(conf, res.getDisplayMetrics());

			ImageView abrirMenu = (ImageView) findViewById(R.id.abrir_menu);
			abrirMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					slidingMenu.toggle();
				}
			});

			//menu lateral de la ruta no descargada; deslizar solo con el menu abierto para no quitar los gestos al mapa
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Net result is about widthPixels / 6.5: a 1080 px screen keeps 166 px visible beside
			// the open menu, with a 55 px shadow.
			float AnchoDP = (float) (Math.round(displayMetrics.widthPixels / (displayMetrics.density / 160)) / 6.5);
			int Anchopx = Math.round(AnchoDP * (displayMetrics.density / 160));
			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMenu(R.layout.menu_opciones_ruta);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setShadowWidth(Anchopx / 3);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindOffset(Anchopx);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			slidingMenu.setSlidingEnabled(false);
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
			// Sliding is enabled only while the menu is open, so it can be swiped shut; onClose
			// turns it off again.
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

			TextView textoMenuMapa = (TextView) findViewById(R.id.textoMenuRutaMapa);
			// Highlights this screen's own entry: white text and the selected dot.
			textoMenuMapa.setTextColor(Color.parseColor("#ffffff"));
			ImageView imagenMenuMapa = (ImageView) findViewById(R.id.imagenIzquierdaMapa);
			imagenMenuMapa.setImageResource(R.drawable.submenu_punto_sel);

			TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuRutaTitulo);
			textoMenuTitulo.setTypeface(tf);
			textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());
			((TextView) findViewById(R.id.menuText)).setTypeface(tf);
			Button botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
			botonAtras.setTypeface(tf);
			botonAtras.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The menu's back button finishes the screen; the system back key only toggles
					// the menu.
					finish();
				}
			});

			opcionMenu(R.id.textoMenuRutaDescripcion, InfoRuta.class);
			opcionMenu(R.id.textoMenuRutaFotos, FotosRuta.class);
			// This screen's own entry: null makes a tap just close the menu.
			opcionMenu(R.id.textoMenuRutaMapa, null);
			opcionMenu(R.id.textoMenuRutaServiciosCercanos, ListaServiciosCercanos.class);
			//la descarga se hace desde la informacion de la ruta
			opcionMenu(R.id.textoMenuRutaDescargar, InfoRuta.class);

			TextView textoTitulo = (TextView) findViewById(R.id.textoTituloRuta);
			textoTitulo.setTypeface(tf);
			textoTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());

			// Points are requested once the menu and title are in place; the map is configured
			// when they arrive.
			pedirPuntos();
		}
	}

	/**
	 * La entrada del menu abre la pantalla destino si hay conexion; sin destino (la de esta
	 * pantalla) cierra el menu.
	 */
	private void opcionMenu(int idTexto, final Class<?> destino) {
		TextView texto = (TextView) findViewById(idTexto);
		texto.setTypeface(tf);
		texto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The route is not downloaded, so every other screen is reached only with a
				// connection, checked at tap time.
				if (destino == null)
					slidingMenu.toggle();
				else if (Conexion.hasInternet(MapaRuta.this))
					startActivity(new Intent(MapaRuta.this, destino));
				else
					mensajeSinConexion();
			}
		});
	}

	private void pedirPuntos() {
		// Spinner that cannot be cancelled, closed by onPuntosRuta or onPuntosRutaError.
		mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dialog_route_details), true, false, null);
		// Registered before posting so the subscriber is in place even if the reply is posted
		// during the post call.
		PrirorixApplication.getBus().register(this);
		PrirorixApplication.getBus().post(new RutaPointsRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
	}

	@Subscribe
	public void onPuntosRuta(PuntosRutaEvent event) {
		Log.i("puntos", "puntos de la ruta descargados");
		listaPuntosRuta = event.listaPuntosRuta;
		PrirorixApplication.getBus().unregister(this);
		mProgressHud.dismiss();
		setUpMap();
	}

	@Subscribe
	public void onPuntosRutaError(RutaDetailRequestErrorEvent erro) {
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						pedirPuntos();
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

	private void setUpMap() {
		// The map is fetched and configured here, only once the points have arrived.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaRuta)).getMap();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Zoom buttons on, compass and rotation off, so the map always keeps north up.
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		// Marker info windows come from MapWindowAdapter.
		mMap.setInfoWindowAdapter(new MapWindowAdapter(this));

		// LatLngBounds.Builder.build throws when no point was included, so an empty or missing
		// list leaves the camera where it was.
		if (listaPuntosRuta != null && listaPuntosRuta.size() > 0) {
			LatLngBounds.Builder bld = new LatLngBounds.Builder();
			for (Punto punto : listaPuntosRuta) {
				LatLng ll = new LatLng(punto.getLatitud(), punto.getLongitud());
				//los pinchos empiezan en 1 y el orden en 0: el orden 2 es pincho_3
				int idIcono = getResources().getIdentifier("pincho_" + (punto.getOrden() + 1), "drawable", getPackageName());
				// The pin drawable goes through MapaRutasCercanas.resizeImage with
				// PROPORCION_ICONOS_PINCHO before becoming the marker bitmap.
				mMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromBitmap(MapaRutasCercanas.resizeImage(this, idIcono, Constantes.PROPORCION_ICONOS_PINCHO))));
				// Every point widens the bounds, so the camera below fits all the pins.
				bld.include(ll);
			}
			//los puntos llegan del servidor con el mapa ya dibujado, asi que ya tiene su tamaño
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bld.build(), 70));
		}
	}

	/**
	 * Informational dialog with only OK; nothing is retried.
	 */
	public void mensajeSinConexion() {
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

	@Override
	public void onBackPressed() {
		// Back only opens or closes the side menu; the menu's back button leaves the screen.
		slidingMenu.toggle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Handed to PrirorixApplication.dejarBus on destruction, since the points request may
		// still be pending with the activity registered.
		PrirorixApplication.dejarBus(this);
	}
}
