/*
 * Handles the app's main screen and the flows starting from it. pedir records each request in
 * peticion and mensajePeticion, shows a spinner, registers on the bus and posts; finPeticion
 * unregisters and dismisses, and errorPeticion's retry posts the recorded request again. Map
 * markers map back to routes through rutasMarcas, and filtro holds the advanced search. Opening a
 * stored route runs a chain that shares idRutaseleccionada and datosGuardados. The server is asked
 * whether it needs updating; an update downloads the full data, then its files with DownloadTask,
 * stores them, tells the server and opens InfoRuta. Other screens steer the map through
 * recargarMapa and inicializarFiltroMapaRutas.
 */
package com.prirorix.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prirorix.mobile.adapter.ListaRutasAdapter;
import com.prirorix.mobile.adapter.ListaServiciosAdapter;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.dao.DatabaseHelper;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.descarga.DownloadTask;
import com.prirorix.mobile.events.DatosCompletosRutaErrorEvent;
import com.prirorix.mobile.events.DatosCompletosRutaEvent;
import com.prirorix.mobile.events.DatosCompletosRutaRequestEvent;
import com.prirorix.mobile.events.DetalleRutaEvent;
import com.prirorix.mobile.events.DetalleServicioEvent;
import com.prirorix.mobile.events.ListCercaMiEvent;
import com.prirorix.mobile.events.ListCercaMiRequestErrorEvent;
import com.prirorix.mobile.events.ListCercaMiRequestEvent;
import com.prirorix.mobile.events.ListCompletaRutasEvent;
import com.prirorix.mobile.events.ListCompletaRutasRequestErrorEvent;
import com.prirorix.mobile.events.ListCompletaRutasRequestEvent;
import com.prirorix.mobile.events.ListMisRutasEvent;
import com.prirorix.mobile.events.ListMisRutasRequestErrorEvent;
import com.prirorix.mobile.events.ListMisRutasRequestEvent;
import com.prirorix.mobile.events.ListRequestErrorEvent;
import com.prirorix.mobile.events.ListRequestEvent;
import com.prirorix.mobile.events.ListRutasEvent;
import com.prirorix.mobile.events.ListServiciosEvent;
import com.prirorix.mobile.events.ListTagEvent;
import com.prirorix.mobile.events.ListTagRequestErrorEvent;
import com.prirorix.mobile.events.ListTagRequestEvent;
import com.prirorix.mobile.events.ListTagServiciosEvent;
import com.prirorix.mobile.events.ListTagServiciosRequestErrorEvent;
import com.prirorix.mobile.events.ListTagServiciosRequestEvent;
import com.prirorix.mobile.events.ListTopEvent;
import com.prirorix.mobile.events.ListTopRequestErrorEvent;
import com.prirorix.mobile.events.ListTopRequestEvent;
import com.prirorix.mobile.events.NecesitaActualizarErrorEvent;
import com.prirorix.mobile.events.NecesitaActualizarEvent;
import com.prirorix.mobile.events.NecesitaActualizarRequestEvent;
import com.prirorix.mobile.events.RutaActualizadaErrorEvent;
import com.prirorix.mobile.events.RutaActualizadaEvent;
import com.prirorix.mobile.events.RutaActualizadaRequestEvent;
import com.prirorix.mobile.events.RutaDetailRequestErrorEvent;
import com.prirorix.mobile.events.RutaDetailRequestEvent;
import com.prirorix.mobile.events.ServicioDetailRequestErrorEvent;
import com.prirorix.mobile.events.ServicioDetailRequestEvent;
import com.prirorix.mobile.events.ServiciosRequestErrorEvent;
import com.prirorix.mobile.events.ServiciosRequestEvent;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Ruta.TipoRuta;
import com.prirorix.mobile.model.RutaFilter;
import com.prirorix.mobile.model.Servicio;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Route selection, opened by Bienvenida: the routes on a map (all, or those the advanced search
 * keeps) and the general side menu with the lists of routes (mine, top, near me, by tag) and of
 * services. A route leads to InfoRuta, a service to InfoServicio. Each request goes through pedir,
 * which registers on the bus just before posting; each answer or error unregisters, and an error
 * offers to post the same request again.
 */
public class SeleccionRuta extends SherlockFragmentActivity implements
		GoogleMap.OnMarkerClickListener, DownloadTask.Callback {

	GoogleMap mMap;
	SlidingMenu slidingMenu;
	Typeface tf;
	/**
	 * Spinner of the current bus request; a new pedir replaces it and finPeticion dismisses it.
	 */
	ProgressHUD mProgressHud;
	/**
	 * Progress dialog of the file downloads, dismissed in onComplete or onCompleteError.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Lists drawn over the map; mostrarMapa hides both and the menu answers show one of them.
	 */
	ListView listaRutas, listaServicios;
	EditText tagRutas;
	// ruta de cada marca del mapa, por el id de la marca
	HashMap<String, Ruta> rutasMarcas = new HashMap<String, Ruta>();
	/**
	 * Advanced search state; a fresh RutaFilter is the search with nothing chosen.
	 */
	RutaFilter filtro = new RutaFilter();
	/**
	 * Kept between openings so the boxes keep their state; set to null to start over with a new
	 * dialog.
	 */
	Dialog dialogoFiltro;
	// la última petición y su mensaje, que el reintento vuelve a enviar
	Object peticion;
	/**
	 * String resource id of the spinner message, reused by the retry.
	 */
	int mensajePeticion;
	/**
	 * Route being opened, -1 until the first abrirInfoRuta; the update, download, store and notify
	 * steps all read it.
	 */
	int idRutaseleccionada = -1;
	/**
	 * Stored copy of the route being opened; null means it is not on the device.
	 */
	DatosCompletosRuta datosGuardados;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sin idioma (p. ej. al recrearse el proceso) no hay nada que pedir al servidor.
		if (PrirorixApplication.idiomaSeleccionado == null) {
			finish();
			return;
		}
		setContentView(R.layout.seleccion_ruta);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase());
		res.updateConfiguration(conf, res.getDisplayMetrics());

		// menú lateral general: deja a la vista 1/6,5 del ancho de la pantalla
		int anchoPx = Math.round(res.getDisplayMetrics().widthPixels / 6.5f);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(R.layout.menu_general);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setShadowWidth(anchoPx / 3);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffset(anchoPx);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Cerrado no se desliza, para que los gestos lleguen al mapa; abierto se cierra deslizando.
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

		findViewById(R.id.abrir_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});

		// One listener serves the four general menu entries, told apart by view id; the menu
		// closes before the request starts.
		View.OnClickListener entradaMenu = new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.toggle();
				if (v.getId() == R.id.textoMisRutas) {
					pedir(new ListMisRutasRequestEvent(), R.string.progress_dialog_routes_list_downloading);
				} else if (v.getId() == R.id.textoTopRutas) {
					pedir(new ListTopRequestEvent(), R.string.progress_dialog_routes_list_downloading);
				} else if (v.getId() == R.id.textoCercaMi) {
					pedir(new ListCercaMiRequestEvent(PrirorixApplication.latitudActual,
							PrirorixApplication.longitudActual), R.string.progress_dialog_routes_list_downloading);
				} else if (tagRutas.getText().length() > 0) {
					pedir(new ListTagServiciosRequestEvent(tagRutas.getText().toString()),
							R.string.progress_dialog_services_downloading);
				} else {
					pedir(new ServiciosRequestEvent(), R.string.progress_dialog_services_downloading);
				}
			}
		};
		for (int id : new int[] { R.id.textoMisRutas, R.id.textoTopRutas, R.id.textoCercaMi, R.id.textoServicios }) {
			TextView entrada = (TextView) findViewById(id);
			entrada.setTypeface(tf);
			entrada.setOnClickListener(entradaMenu);
		}
		((TextView) findViewById(R.id.menuText)).setTypeface(tf);

		// la etiqueta busca rutas al pulsar buscar en el teclado
		tagRutas = (EditText) findViewById(R.id.tagRutas);
		tagRutas.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty box is not searched; returning false leaves the key to the default
				// editor action.
				if (v.getText().length() == 0) {
					return false;
				}
				slidingMenu.toggle();
				// The same tag box searches routes from the keyboard and services from the
				// services entry.
				pedir(new ListTagRequestEvent(v.getText().toString()), R.string.progress_dialog_routes_list_downloading);
				return true;
			}
		});

		listaRutas = (ListView) findViewById(R.id.listaRutas);
		listaRutas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both lists and map markers lead to the same ir_info dialog.
				abrirOComoLlegarRuta((Ruta) parent.getItemAtPosition(position));
			}
		});
		listaServicios = (ListView) findViewById(R.id.listaServicios);
		listaServicios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Servicio servicio = (Servicio) parent.getItemAtPosition(position);
				// A service's details always come from the server; onDetalleServicio opens them.
				pedir(new ServicioDetailRequestEvent(String.valueOf(servicio.getIdServicio())),
						R.string.progress_dialog_services_details);
			}
		});

		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaRutas)).getMap();
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		// This activity handles marker taps in onMarkerClick.
		mMap.setOnMarkerClickListener(this);

		// el primer onResume carga el mapa
		PrirorixApplication.recargarMapa = true;
	}

	/**
	 * Another screen sets recargarMapa after downloading or deleting a route (its marker changes)
	 * and inicializarFiltroMapaRutas to drop the advanced search.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Dropping the filter also forces a reload, so both happen in the same onResume.
		if (PrirorixApplication.inicializarFiltroMapaRutas) {
			PrirorixApplication.inicializarFiltroMapaRutas = false;
			filtro = new RutaFilter();
			dialogoFiltro = null;
			PrirorixApplication.recargarMapa = true;
		}
		// The flag is cleared before loading; cargarMapa sets it again when offline so the next
		// resume tries the server.
		if (PrirorixApplication.recargarMapa) {
			PrirorixApplication.recargarMapa = false;
			cargarMapa();
		}
	}

	/**
	 * The advanced search asks for the complete list, which mostrarMapa then filters. With no
	 * internet the map shows the stored routes, and the server's load at the next resume.
	 */
	void cargarMapa() {
		// Offline the stored routes are drawn at once; pedir below then also finds no connection
		// and only shows its dialog.
		if (!Conexion.hasInternet(this)) {
			PrirorixApplication.recargarMapa = true;
			mostrarMapa(obtenerDatos.obtenerListaRutas(this, PrirorixApplication.idiomaSeleccionado));
		}
		// With the filter in use the complete list is asked for and mostrarMapa filters it;
		// otherwise the plain route list.
		pedir(filtro.filtroEnUso() ? new ListCompletaRutasRequestEvent() : new ListRequestEvent(),
				R.string.progress_dialog_routes_downloading);
	}

	void pedir(Object evento, int mensaje) {
		// Offline nothing is registered or recorded, so there is no answer to wait for and the
		// last request stays the one to retry.
		if (!Conexion.hasInternet(this)) {
			mensajeSinConexion();
			return;
		}
		peticion = evento;
		mensajePeticion = mensaje;
		mProgressHud = ProgressHUD.show(this, getString(mensaje), true, false, null);
		// Registering just before the post means the subscriber is in place even if the answer is
		// posted during this call.
		PrirorixApplication.getBus().register(this);
		PrirorixApplication.getBus().post(evento);
	}

	void finPeticion() {
		// Undoes the register in pedir; every answer and error handler goes through here once.
		PrirorixApplication.getBus().unregister(this);
		mProgressHud.dismiss();
	}

	void errorPeticion() {
		finPeticion();
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Retry reposts the recorded event object with its message, so only the
						// last request is repeated; Cancel just closes.
						pedir(peticion, mensajePeticion);
					}
				})
				.setNegativeButton(getString(R.string.lost_conection_cancel), null).create().show();
	}

	public void mensajeSinConexion() {
		// Informational only, with a single OK button and no retry.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.conection_message))
				.setTitle(getString(R.string.conection_title))
				.setPositiveButton("OK", null).create().show();
	}

	// ---------- mapa de rutas ----------

	@Subscribe
	public void onListRutas(ListRutasEvent event) {
		// Plain route list from the server, drawn as is.
		finPeticion();
		mostrarMapa(event.listaRutas);
	}

	@Subscribe
	public void onListCompletaRutas(ListCompletaRutasEvent event) {
		finPeticion();
		mostrarMapa(event.listaCompletaRutas);
	}

	/** A marker at each route's start (routes of an unknown type have none), the camera around them. */
	void mostrarMapa(List<Ruta> rutas) {
		// Drawing the map hides both lists, so the map becomes the visible view.
		listaRutas.setVisibility(View.GONE);
		listaServicios.setVisibility(View.GONE);
		mMap.clear();
		// Markers and their routes are cleared together, so every marker on the map has its route
		// in rutasMarcas.
		rutasMarcas.clear();
		LatLngBounds.Builder bld = new LatLngBounds.Builder();
		for (Ruta r : rutas) {
			// Only walking and car routes get a marker; the filter applies only while it is in
			// use.
			if ((r.getTipoRuta() == TipoRuta.SENDERISMO.ordinal() || r.getTipoRuta() == TipoRuta.COCHE.ordinal())
					&& (!filtro.filtroEnUso() || cumpleFiltro(r))) {
				LatLng ll = new LatLng(r.getLatitud(), r.getLongitud());
				Marker marca = mMap.addMarker(new MarkerOptions().position(ll).icon(iconoRuta(r, false)));
				rutasMarcas.put(marca.getId(), r);
				bld.include(ll);
			}
		}
		// La respuesta llega tras el primer dibujado, así que el mapa ya tiene tamaño.
		if (!rutasMarcas.isEmpty()) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bld.build(), 70));
		}
	}

	/** bot_inicio_senderismo or bot_inicio_coche, "_desc" when downloaded, "_over" while its card is open. */
	BitmapDescriptor iconoRuta(Ruta r, boolean seleccionada) {
		// Example: a downloaded walking route whose card is open gives
		// bot_inicio_senderismo_desc_over.
		String nombre = (r.getTipoRuta() == TipoRuta.SENDERISMO.ordinal() ? "bot_inicio_senderismo" : "bot_inicio_coche")
				+ (obtenerDatos.isDescargada(this, r.getIdRuta()) ? "_desc" : "")
				+ (seleccionada ? "_over" : "");
		return BitmapDescriptorFactory.fromBitmap(MapaRutasCercanas.resizeImage(this,
				getResources().getIdentifier(nombre, "drawable", getPackageName()), Constantes.PROPORCION_ICONOS_RUTA));
	}

	/** The route's card (datos_ruta) at the bottom; a tap on it offers directions or the info. */
	@Override
	public boolean onMarkerClick(final Marker marcador) {
		// Every marker comes from mostrarMapa, which stores its route under the marker id.
		final Ruta r = rutasMarcas.get(marcador.getId());
		mMap.moveCamera(CameraUpdateFactory.newLatLng(marcador.getPosition()));
		// The selected icon lasts while the card is open; the dismiss listener below restores the
		// normal one.
		marcador.setIcon(iconoRuta(r, true));

		final Dialog dialog = new Dialog(this, R.style.ProgressHUD);
		dialog.setContentView(R.layout.datos_ruta);
		boolean senderismo = r.getTipoRuta() == TipoRuta.SENDERISMO.ordinal();
		((ImageView) dialog.findViewById(R.id.imagenTipoRuta))
				.setImageResource(senderismo ? R.drawable.ico_inicio_senderismo : R.drawable.ico_inicio_coche);
		// The label image shows only for routes whose isExtra is true.
		if (!r.isExtra()) {
			dialog.findViewById(R.id.imagenEtiquetaRutaDatosRuta).setVisibility(View.GONE);
		}
		TextView titulo = (TextView) dialog.findViewById(R.id.textoTituloRuta);
		titulo.setTypeface(tf);
		titulo.setText(r.getTitulo());
		ImageView imagen1 = (ImageView) dialog.findViewById(R.id.imagenDificultadRuta);
		TextView texto1 = (TextView) dialog.findViewById(R.id.textDificultadRuta);
		ImageView imagen2 = (ImageView) dialog.findViewById(R.id.imagenDistanciaRuta);
		TextView texto2 = (TextView) dialog.findViewById(R.id.textDistanciaRuta);
		texto1.setTypeface(tf);
		texto2.setTypeface(tf);
		if (senderismo) {
			// dificultad y distancia
			int dificultad = r.getDificultadMedia();
			// A difficulty outside 1 to 5 leaves the layout's default image and text.
			if (dificultad >= 1 && dificultad <= 5) {
				// Difficulty 3 gives index 2, the third icon and the third text.
				imagen1.setImageResource(new int[] { R.drawable.ico_ruta_dificultad1, R.drawable.ico_ruta_dificultad2,
						R.drawable.ico_ruta_dificultad3, R.drawable.ico_ruta_dificultad4,
						R.drawable.ico_ruta_dificultad5 }[dificultad - 1]);
				texto1.setText(new int[] { R.string.route_difficulty_1, R.string.route_difficulty_2,
						R.string.route_difficulty_3, R.string.route_difficulty_4,
						R.string.route_difficulty_5 }[dificultad - 1]);
			}
			texto2.setText(r.getDistancia() + " KM.");
		} else {
			// tiempo y circular
			imagen1.setImageResource(R.drawable.ico_ruta_duracion);
			// Car routes show the server's time text as received, and yes or no for circular.
			texto1.setText(r.getTiempo());
			imagen2.setImageResource(R.drawable.ico_ruta_circular);
			texto2.setText(r.isCircular() ? R.string.yes : R.string.no);
		}
		dialog.findViewById(R.id.layoutDatosRuta).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				abrirOComoLlegarRuta(r);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogo) {
				marcador.setIcon(iconoRuta(r, false));
			}
		});
		mostrar(dialog, Gravity.BOTTOM);
		// Returning true consumes the tap, so the map neither moves on its own nor opens its info
		// window; the card replaces both.
		return true;
	}

	/** As wide as the screen, without dimming what is behind. */
	void mostrar(Dialog dialog, int gravedad) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = gravedad;
		// No dimming, so the map stays fully visible behind the card or dialog.
		lp.dimAmount = 0f;
		// Widened to the screen's pixel width, since the dialog theme would otherwise size it to
		// its content.
		lp.width = getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	// ---------- búsqueda avanzada ----------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.seleccion_ruta, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.busquedaAvanzada) {
			abrirFiltro();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The same dialog is shown again, so its boxes keep the filter in use. */
	void abrirFiltro() {
		if (dialogoFiltro == null) {
			dialogoFiltro = new Dialog(this, R.style.Detalles);
			dialogoFiltro.setContentView(R.layout.busqueda_avanzada);
			dialogoFiltro.findViewById(R.id.botonBuscar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Search closes the dialog, copies the boxes into filtro and reloads, so the
					// complete list is asked for when the filter is in use.
					dialogoFiltro.dismiss();
					leerFiltro();
					cargarMapa();
				}
			});
		}
		mostrar(dialogoFiltro, Gravity.CENTER);
	}

	void leerFiltro() {
		int tipo = ((RadioGroup) dialogoFiltro.findViewById(R.id.grupoTipoRuta)).getCheckedRadioButtonId();
		// With neither radio button checked the type is null, which cumpleFiltro treats as any
		// type.
		filtro.setTipoRuta(tipo == R.id.radioAPie ? RutaFilter.TipoRuta.SENDERISMO
				: tipo == R.id.radioEnCoche ? RutaFilter.TipoRuta.COCHE : null);
		filtro.setDificultad_1(marcado(R.id.checkDificultad1));
		filtro.setDificultad_2(marcado(R.id.checkDificultad2));
		filtro.setDificultad_3(marcado(R.id.checkDificultad3));
		filtro.setDificultad_4(marcado(R.id.checkDificultad4));
		filtro.setDificultad_5(marcado(R.id.checkDificultad5));
		filtro.setDistancia_1(marcado(R.id.checkDistancia1));
		filtro.setDistancia_2(marcado(R.id.checkDistancia2));
		filtro.setDistancia_3(marcado(R.id.checkDistancia3));
		filtro.setTiempo_1(marcado(R.id.checkTiempo1));
		filtro.setTiempo_2(marcado(R.id.checkTiempo2));
		filtro.setTiempo_3(marcado(R.id.checkTiempo3));
		filtro.setCircular_senderismo_si(marcado(R.id.checkCircularAPieSi));
		filtro.setCircular_senderismo_no(marcado(R.id.checkCircularAPieNo));
		filtro.setCircular_coche_si(marcado(R.id.checkCircularEnCocheSi));
		filtro.setCircular_coche_no(marcado(R.id.checkCircularEnCocheNo));
	}

	boolean marcado(int id) {
		return ((CheckBox) dialogoFiltro.findViewById(id)).isChecked();
	}

	/**
	 * Groups as the dialog labels them: distance under 5, 5 to 10, over 10 km; time under 2, 2 to
	 * 4, over 4 h. The circular boxes of each type apply to the routes of that type.
	 */
	boolean cumpleFiltro(Ruta r) {
		int dificultad = r.getDificultadMedia();
		float km = r.getDistancia();
		float horas = horas(r.getTiempo());
		boolean senderismo = r.getTipoRuta() == TipoRuta.SENDERISMO.ordinal();
		// Example: a 7.5 km walking route of difficulty 2, with only the 5 to 10 km box ticked,
		// passes: the other groups have nothing ticked and 7.5 lies in the middle group.
		return (filtro.getTipoRuta() == null || filtro.getTipoRuta().ordinal() == r.getTipoRuta())
				&& cumpleGrupo(new boolean[] { filtro.isDificultad_1(), filtro.isDificultad_2(), filtro.isDificultad_3(),
						filtro.isDificultad_4(), filtro.isDificultad_5() },
						new boolean[] { dificultad == 1, dificultad == 2, dificultad == 3, dificultad == 4, dificultad == 5 })
				&& cumpleGrupo(new boolean[] { filtro.isDistancia_1(), filtro.isDistancia_2(), filtro.isDistancia_3() },
						new boolean[] { km < 5, km >= 5 && km <= 10, km > 10 })
				&& cumpleGrupo(new boolean[] { filtro.isTiempo_1(), filtro.isTiempo_2(), filtro.isTiempo_3() },
						new boolean[] { horas < 2, horas >= 2 && horas <= 4, horas > 4 })
				&& cumpleGrupo(senderismo
						? new boolean[] { filtro.isCircular_senderismo_si(), filtro.isCircular_senderismo_no() }
						: new boolean[] { filtro.isCircular_coche_si(), filtro.isCircular_coche_no() },
						new boolean[] { r.isCircular(), !r.isCircular() });
	}

	/** A group with no box ticked keeps every route; otherwise the route must meet a ticked box. */
	static boolean cumpleGrupo(boolean[] marcas, boolean[] cumple) {
		// Example: boxes {false, true, false} with the route in the first group return false,
		// since a box is ticked and the route meets none of the ticked ones.
		boolean alguna = false;
		for (int i = 0; i < marcas.length; i++) {
			if (marcas[i] && cumple[i]) {
				return true;
			}
			alguna |= marcas[i];
		}
		return !alguna;
	}

	/** The server's time text in hours: "1 h 30 min" gives 1.5. */
	static float horas(String tiempo) {
		float horas = 0;
		// Each number followed by h or min is added: "45min" gives 0.75. A null text or one with
		// no match gives 0, which falls in the under 2 h group.
		Matcher m = Pattern.compile("(\\d+)\\s*(h|min)").matcher(tiempo == null ? "" : tiempo);
		while (m.find()) {
			horas += Integer.parseInt(m.group(1)) / (m.group(2).equals("h") ? 1f : 60f);
		}
		return horas;
	}

	// ---------- listas del menú general ----------

	@Subscribe
	public void onListTop(ListTopEvent event) {
		// Every list answer ends the request and shows its list over the map.
		finPeticion();
		rellenarLista(event.listaTopRutas);
	}

	@Subscribe
	public void onListCercaMi(ListCercaMiEvent event) {
		finPeticion();
		rellenarLista(event.listaCercaMiRutas);
	}

	@Subscribe
	public void onListMisRutas(ListMisRutasEvent event) {
		finPeticion();
		rellenarLista(event.listaMisRutas);
	}

	@Subscribe
	public void onListTag(ListTagEvent event) {
		finPeticion();
		rellenarLista(event.listaTagRutas);
	}

	@Subscribe
	public void onListServicios(ListServiciosEvent event) {
		finPeticion();
		rellenarListaServicios(event.listaServicios);
	}

	@Subscribe
	public void onListTagServicios(ListTagServiciosEvent event) {
		finPeticion();
		rellenarListaServicios(event.listaTagServicios);
	}

	void rellenarLista(List<Ruta> rutas) {
		// The adapter gets its own copy of the list, and the other list is hidden so only one
		// covers the map.
		listaRutas.setAdapter(new ListaRutasAdapter(this, new ArrayList<Ruta>(rutas)));
		listaServicios.setVisibility(View.GONE);
		listaRutas.setVisibility(View.VISIBLE);
	}

	void rellenarListaServicios(List<Servicio> servicios) {
		listaServicios.setAdapter(new ListaServiciosAdapter(this, new ArrayList<Servicio>(servicios)));
		listaRutas.setVisibility(View.GONE);
		listaServicios.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PrirorixApplication.dejarBus(this);
	}

	/** Back from a list returns to the map. */
	@Override
	public void onBackPressed() {
		// Back leaves the list and shows the map, which is still drawn underneath.
		if (listaRutas.getVisibility() == View.VISIBLE || listaServicios.getVisibility() == View.VISIBLE) {
			listaRutas.setVisibility(View.GONE);
			listaServicios.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Subscribe
	public void onDetalleServicio(DetalleServicioEvent event) {
		finPeticion();
		// InfoServicio reads the detailed service from this global, so it is set before starting
		// it; no servicioCercano extra is added here.
		PrirorixApplication.servicioSeleccionado = event.servicioDetallado;
		startActivity(new Intent(this, InfoServicio.class));
	}

	// ---------- de una ruta a InfoRuta ----------

	/** The ir_info dialog: "Ir" opens directions to the route's start, "Info" its InfoRuta. */
	void abrirOComoLlegarRuta(final Ruta r) {
		final Dialog dialog = new Dialog(this, R.style.Detalles);
		dialog.setContentView(R.layout.ir_info);
		((TextView) dialog.findViewById(R.id.textoPuntoIr)).setTypeface(tf);
		((TextView) dialog.findViewById(R.id.textoPuntoInfo)).setTypeface(tf);
		dialog.findViewById(R.id.imagenPuntoIr).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Directions and info each close the dialog first, so it does not stay behind the
				// next screen.
				comoLlegar(r);
			}
		});
		dialog.findViewById(R.id.imagenPuntoInfo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				abrirInfoRuta(r);
			}
		});
		mostrar(dialog, Gravity.CENTER);
	}

	void comoLlegar(Ruta r) {
		// Locale.ENGLISH: punto decimal también con el idioma español
		String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)",
				r.getLatitud(), r.getLongitud(), r.getTitulo());
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.google_maps_error_message) + "\n lat=" + r.getLatitud()
							+ ",long=" + r.getLongitud())
					.setTitle(getString(R.string.google_maps_error_title))
					.setPositiveButton(getString(R.string.google_maps_error_bottom), null).create().show();
		}
	}

	/**
	 * A route not stored: the server's detail. A stored one: the server is asked whether it needs
	 * updating, or, offline, it opens as stored.
	 */
	void abrirInfoRuta(Ruta r) {
		idRutaseleccionada = r.getIdRuta();
		// The stored data and id are kept in fields, since the update check, the download and the
		// store steps all use them later.
		datosGuardados = obtenerDatos.obtenerDatosCompletosRuta(this, idRutaseleccionada);
		if (datosGuardados == null) {
			// Cleared so the route screens, which pick their menu by this global, treat the route
			// as not downloaded.
			PrirorixApplication.datosCompletosruta = null;
			pedir(new RutaDetailRequestEvent(String.valueOf(idRutaseleccionada)), R.string.progress_dialog_route_details);
		} else {
			// guardada en el dispositivo, luego comprada
			datosGuardados.getRuta().setComprada(true);
			if (Conexion.hasInternet(this)) {
				// The device id goes along with the route id in the update check.
				pedir(new NecesitaActualizarRequestEvent(String.valueOf(idRutaseleccionada),
						PrirorixApplication.android_id), R.string.progress_dialog_route_details);
			} else {
				abrirRutaGuardada();
			}
		}
	}

	void abrirRutaGuardada() {
		// Setting the global makes the route screens use the downloaded menus and data.
		PrirorixApplication.datosCompletosruta = datosGuardados;
		mostrarInfoRuta(datosGuardados.getRuta());
	}

	void mostrarInfoRuta(Ruta ruta) {
		PrirorixApplication.rutaSeleccionada = ruta;
		// por si se venía de otra ruta
		PrirorixApplication.puntosVisitados = new ArrayList<>();
		// Every route opened through here sets activarPatrocinador to true.
		PrirorixApplication.activarPatrocinador = true;
		startActivity(new Intent(this, InfoRuta.class));
	}

	@Subscribe
	public void onDetalleRuta(DetalleRutaEvent event) {
		finPeticion();
		// An undownloaded route opens with the server's detail and no stored data.
		mostrarInfoRuta(event.rutaDetallada);
	}

	@Subscribe
	public void onNecesitaActualizar(NecesitaActualizarEvent event) {
		finPeticion();
		// actualizar true offers update or continue; false opens the stored copy directly.
		if (event.actualizar) {
			abrirVentanaActualizarContinuar();
		} else {
			abrirRutaGuardada();
		}
	}

	/** Update: the full data and files again, stored in place of the old. Continue: the stored copy. */
	void abrirVentanaActualizarContinuar() {
		final Dialog dialog = new Dialog(this, R.style.Detalles);
		dialog.setContentView(R.layout.ventana_opciones);
		((TextView) dialog.findViewById(R.id.textoVentanaOpciones)).setText(R.string.dialog_nuevasActualizaciones);
		TextView textoOpcion1 = (TextView) dialog.findViewById(R.id.textoOpcion1);
		textoOpcion1.setTypeface(tf);
		textoOpcion1.setText(R.string.dialog_update);
		TextView textoOpcion2 = (TextView) dialog.findViewById(R.id.textoOpcion2);
		textoOpcion2.setTypeface(tf);
		textoOpcion2.setText(R.string.dialog_continue);
		dialog.findViewById(R.id.imagenOpcion1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Update first asks the server for the full data; onDatosCompletosRuta then
				// downloads its files.
				pedir(new DatosCompletosRutaRequestEvent(String.valueOf(idRutaseleccionada)),
						R.string.progress_dowloading_route_data);
			}
		});
		dialog.findViewById(R.id.imagenOpcion2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				abrirRutaGuardada();
			}
		});
		mostrar(dialog, Gravity.CENTER);
	}

	@Subscribe
	public void onDatosCompletosRuta(DatosCompletosRutaEvent event) {
		finPeticion();
		// The new data replaces the global before downloading, so descargarArchivos, its retry and
		// guardarDatos all read it.
		PrirorixApplication.datosCompletosruta = event.datosCompletosRuta;
		descargarArchivos();
	}

	/** The route file, its map (walking routes), image, profile, sponsor logo, photos and points' photos. */
	void descargarArchivos() {
		// Files go to an archivos folder in the app's internal storage, created when missing.
		File archivos = new File(getApplicationContext().getFilesDir(), "archivos");
		if (!archivos.isDirectory()) {
			archivos.mkdirs();
		}
		Ruta ruta = PrirorixApplication.datosCompletosruta.getRuta();
		ArrayList<String> lista = new ArrayList<String>();
		lista.add(ruta.getArchivoRuta());
		// Only walking routes have a map file to download.
		if (ruta.getTipoRuta() == TipoRuta.SENDERISMO.ordinal()) {
			lista.add(ruta.getArchivoMapaRuta());
		}
		lista.add(ruta.getImagenRuta());
		lista.add(ruta.getPerfilLongitudinal());
		// The sponsor's url is added only when there is a sponsor and it has a url.
		if (ruta.getPatrocinador() != null && ruta.getPatrocinador().getUrl() != null) {
			lista.add(ruta.getPatrocinador().getUrl());
		}
		for (ImagenRuta foto : PrirorixApplication.datosCompletosruta.getFotos()) {
			lista.add(foto.getUrlImagen());
		}
		for (LPuntos punto : PrirorixApplication.datosCompletosruta.getPuntos()) {
			for (ImagenPunto foto : punto.getListaFotosPuntos()) {
				lista.add(foto.getUrlImagen());
			}
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.progress_dowloading_route_data));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled; DownloadTask reports back through onComplete or
		// onCompleteError.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		DownloadTask downloadTask = new DownloadTask(this, mProgressDialog);
		downloadTask.setListener(this);
		downloadTask.execute(lista.toArray(new String[lista.size()]));
	}

	@Override
	public void onCompleteError() {
		mProgressDialog.dismiss();
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.lost_conection_download_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Retry starts the whole list again from the same global data.
						descargarArchivos();
					}
				})
				.setNegativeButton(getString(R.string.lost_conection_cancel), null).create().show();
	}

	/** The old rows go before the new are stored; then the server is told the route is updated. */
	@Override
	public void onComplete() {
		mProgressDialog.dismiss();
		obtenerDatos.BorrarDatosRuta(this, idRutaseleccionada);
		guardarDatos();
		// The route's marker now has the downloaded icon, so the map reloads at the next resume.
		PrirorixApplication.recargarMapa = true;
		// The device id goes with the route id, so the server knows this device has the update.
		pedir(new RutaActualizadaRequestEvent(String.valueOf(idRutaseleccionada), PrirorixApplication.android_id),
				R.string.progress_dialog_route_details);
	}

	private void guardarDatos() {
		// Each getHelper is paired with the releaseHelper at the end.
		DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		DatosCompletosRuta datos = PrirorixApplication.datosCompletosruta;
		try {
			// createOrUpdate stores each row, writing over one that already exists.
			helper.getRutaDao().createOrUpdate(datos.getRuta());
			if (datos.getRuta().getPatrocinador() != null) {
				helper.getPatrocinadorDao().createOrUpdate(datos.getRuta().getPatrocinador());
			}
			for (ImagenRuta foto : datos.getFotos()) {
				helper.getFotosRutaDao().createOrUpdate(foto);
			}
			for (LPuntos punto : datos.getPuntos()) {
				helper.getPuntoDao().createOrUpdate(punto.getPunto());
				for (ImagenPunto foto : punto.getListaFotosPuntos()) {
					helper.getFotosPuntoDao().createOrUpdate(foto);
				}
			}
		} catch (SQLException e) {
			Log.i("base datos", "error al guardar la ruta " + e.getMessage());
		}
		OpenHelperManager.releaseHelper();
	}

	@Subscribe
	public void onRutaActualizada(RutaActualizadaEvent event) {
		finPeticion();
		// The route is shown from the freshly stored data in the global.
		mostrarInfoRuta(PrirorixApplication.datosCompletosruta.getRuta());
	}

	// ---------- errores: el diálogo de reintento ----------

	@Subscribe
	public void onListError(ListRequestErrorEvent error) {
		// Every error event below ends the same way: the request is closed and the retry dialog
		// reposts the last recorded request.
		errorPeticion();
	}

	@Subscribe
	public void onListCompletaRutasError(ListCompletaRutasRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onListTopError(ListTopRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onListCercaMiError(ListCercaMiRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onListMisRutasError(ListMisRutasRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onListTagError(ListTagRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onServiciosError(ServiciosRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onListTagServiciosError(ListTagServiciosRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onDetalleServicioError(ServicioDetailRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onDetalleRutaError(RutaDetailRequestErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onNecesitaActualizarError(NecesitaActualizarErrorEvent error) {
		errorPeticion();
	}

	@Subscribe
	public void onDatosCompletosRutaError(DatosCompletosRutaErrorEvent error) {
		// A failed full-data request retries only that request, since the files are downloaded
		// only after it answers.
		errorPeticion();
	}

	@Subscribe
	public void onRutaActualizadaError(RutaActualizadaErrorEvent error) {
		// After the files are stored, a failed notice retries only the notice, not the downloads.
		errorPeticion();
	}
}
