/*
 * Lists the services near the selected route, fetched over the application's Otto bus, and opens a
 * tapped service's detail in InfoServicio. onCreate closes the screen when no language or route is
 * selected. Otherwise it takes the level-2 parent slot, applies the language, builds the side menu
 * and asks for the list. Each request shows a spinner and registers this activity on the bus just
 * before posting; whichever answer or error handler runs then unregisters it and dismisses the
 * spinner. That keeps register and unregister paired, one request at a time. Errors offer a retry
 * of the same request.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prirorix.mobile.adapter.ListaServiciosAdapter;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.events.DetalleServicioEvent;
import com.prirorix.mobile.events.ListServiciosCercanosEvent;
import com.prirorix.mobile.events.ServicioDetailRequestErrorEvent;
import com.prirorix.mobile.events.ServicioDetailRequestEvent;
import com.prirorix.mobile.events.ServiciosCercanosRequestErrorEvent;
import com.prirorix.mobile.events.ServiciosCercanosRequestEvent;
import com.prirorix.mobile.model.Ruta;
import com.prirorix.mobile.model.Servicio;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lista de los servicios cerca de la ruta seleccionada (descargada o no); un servicio abre su
 * informacion con servicioCercano, que la muestra con el boton atras en vez del menu.
 */
public class ListaServiciosCercanos extends SherlockFragmentActivity {

	/**
	 * Side menu attached to the whole window; its layout and entries depend on whether
	 * PrirorixApplication.datosCompletosruta is set, that is, on whether the route is downloaded.
	 */
	SlidingMenu slidingMenu;
	Typeface tf;
	/**
	 * Spinner of the pending request, replaced by each pedir method and dismissed by the handler
	 * that answers it.
	 */
	ProgressHUD mProgressHud;
	List<Servicio> listaServiciosCercanos;
	/**
	 * Service tapped last; pedirServicio reads its id, so a retry from the error dialog asks again
	 * for the same service.
	 */
	Servicio servicioElegido;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both globals are used below, the language for the locale and the route for its title and
		// id, so without them the screen closes before any layout is set.
		if (PrirorixApplication.idiomaSeleccionado == null || PrirorixApplication.rutaSeleccionada == null) {
			finish();
		} else {
			setContentView(R.layout.lista_servicios_cercanos);
			tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");

			//Borramos las actividades anteriores
			if (PrirorixApplication.ActividadPadreNivel3 != null)
				PrirorixApplication.MatarActividadPadreNivel3();
			// The application's level-3 and level-2 parent activities go to its Matar methods
			// before this screen registers itself as the level-2 parent.
			if (PrirorixApplication.ActividadPadreNivel2 != null)
				PrirorixApplication.MatarActividadPadreNivel2();
			PrirorixApplication.setActividadPadreNivel2(this);

			//Cargamos el idioma seleccionado
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			// The code is lower-cased for Locale, so "ES" becomes "es"; strings fetched later with
			// getString follow the updated configuration.
			conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase());
			res.updateConfiguration(conf, res.getDisplayMetrics());

			ImageView abrirMenu = (ImageView) findViewById(R.id.abrir_menu);
			abrirMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					slidingMenu.toggle();
				}
			});

			//menu lateral: el de la ruta descargada o el de la ruta no descargada
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// The dp round trip cancels out, so the offset is about the screen width over 6.5:
			// 1080 px wide gives 1080 / 6.5 = 166 px left visible beside the open menu, and a 55
			// px shadow.
			float AnchoDP = (float) (Math.round(displayMetrics.widthPixels / (displayMetrics.density / 160)) / 6.5);
			int Anchopx = Math.round(AnchoDP * (displayMetrics.density / 160));
			slidingMenu = new SlidingMenu(this);
			// A downloaded route has the longer menu (follow route, points, delete); an
			// undownloaded one has the map and download entries.
			if (PrirorixApplication.datosCompletosruta != null)
				slidingMenu.setMenu(R.layout.menu_opciones_ruta_comprada);
			else
				slidingMenu.setMenu(R.layout.menu_opciones_ruta);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setShadowWidth(Anchopx / 3);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindOffset(Anchopx);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// Sliding stays on even with the menu closed, since this screen has a list and no map
			// to take the gestures.
			slidingMenu.setSlidingEnabled(true);
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

			TextView textoMenuServicios = (TextView) findViewById(R.id.textoMenuRutaServiciosCercanos);
			// Marks this screen's own entry in the menu with white text and the selected dot.
			textoMenuServicios.setTextColor(Color.parseColor("#ffffff"));
			ImageView imagenMenuServicios = (ImageView) findViewById(R.id.imagenIzquierdaServiciosCercanos);
			imagenMenuServicios.setImageResource(R.drawable.submenu_punto_sel);

			TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuRutaTitulo);
			textoMenuTitulo.setTypeface(tf);
			textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());
			((TextView) findViewById(R.id.menuText)).setTypeface(tf);
			// The menu's back button is the way out of this screen, since the system back key only
			// toggles the menu.
			Button botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
			botonAtras.setTypeface(tf);
			botonAtras.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			// Each entry gets the font and a click handler; a null destination marks the entry of
			// the screen already shown.
			opcionMenu(R.id.textoMenuRutaDescripcion, InfoRuta.class);
			opcionMenu(R.id.textoMenuRutaFotos, FotosRuta.class);
			if (PrirorixApplication.datosCompletosruta != null) {
				//la ruta descargada: sus servicios cercanos tambien en el mapa
				opcionMenu(R.id.textoMenuRuta, PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal() ? SeguirRutaSenderismo.class : SeguirRuta.class);
				opcionMenu(R.id.textoMenuRutaPuntos, ListaPuntos.class);
				// For a downloaded route this entry opens the map of nearby services instead of
				// this list.
				opcionMenu(R.id.textoMenuRutaServiciosCercanos, MapaServiciosCercanos.class);
				//el borrado se hace desde la informacion de la ruta
				opcionMenu(R.id.textoMenuRutaBorrar, InfoRuta.class);
			} else {
				opcionMenu(R.id.textoMenuRutaMapa, MapaRuta.class);
				// For an undownloaded route this entry is this very screen, so tapping it only
				// closes the menu.
				opcionMenu(R.id.textoMenuRutaServiciosCercanos, null);
				//la descarga se hace desde la informacion de la ruta
				opcionMenu(R.id.textoMenuRutaDescargar, InfoRuta.class);
			}

			TextView textoTitulo = (TextView) findViewById(R.id.textoTituloRuta);
			textoTitulo.setTypeface(tf);
			textoTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());

			// The request goes last, once the views its answer fills are set up.
			pedirServiciosCercanos();
		}
	}

	/**
	 * La entrada del menu abre la pantalla destino; sin destino (la de esta pantalla) cierra el
	 * menu. Una ruta no descargada se lee del servidor, asi que pide conexion.
	 */
	private void opcionMenu(int idTexto, final Class<?> destino) {
		TextView texto = (TextView) findViewById(idTexto);
		texto.setTypeface(tf);
		texto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A downloaded route needs no connection to move between its screens; an
				// undownloaded one is checked each tap, and offline it gets the no-connection
				// dialog.
				if (destino == null)
					slidingMenu.toggle();
				else if (PrirorixApplication.datosCompletosruta != null || Conexion.hasInternet(ListaServiciosCercanos.this))
					startActivity(new Intent(ListaServiciosCercanos.this, destino));
				else
					mensajeSinConexion();
			}
		});
	}

	/**
	 * The spinner cannot be cancelled (fourth argument false), so the screen waits for
	 * onServiciosCercanos or onServiciosCercanosError.
	 */
	private void pedirServiciosCercanos() {
		mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dialog_services_downloading), true, false, null);
		// Registering before posting means this activity is already subscribed even if the reply
		// is posted during this post call.
		PrirorixApplication.getBus().register(this);
		// The route id travels as a string.
		PrirorixApplication.getBus().post(new ServiciosCercanosRequestEvent(String.valueOf(PrirorixApplication.rutaSeleccionada.getIdRuta())));
	}

	@Subscribe
	public void onServiciosCercanos(ListServiciosCercanosEvent event) {
		Log.i("servicios", "lista de servicios cercanos a la ruta");
		listaServiciosCercanos = event.listaServicios;
		PrirorixApplication.getBus().unregister(this);
		mProgressHud.dismiss();
		rellenarLista(listaServiciosCercanos);
	}

	@Subscribe
	public void onServiciosCercanosError(ServiciosCercanosRequestErrorEvent erro) {
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						pedirServiciosCercanos();
					}
				})
				.setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						rellenarLista(new ArrayList<Servicio>());
					}
				})
				.create()
				.show();
	}

	public void rellenarLista(List<Servicio> list) {
		ListView listview = (ListView) findViewById(R.id.listaServicios);
		// The adapter gets its own copy of the list, so later changes to the caller's list do not
		// reach it.
		final ListaServiciosAdapter adapter = new ListaServiciosAdapter(this, new ArrayList<Servicio>(list));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter directly, which holds as long as the list view
				// has no header rows.
				servicioElegido = adapter.getItem(position);
				// Connection is checked on every tap, since service details always come from the
				// server.
				if (Conexion.hasInternet(ListaServiciosCercanos.this))
					pedirServicio();
				else
					mensajeSinConexion();
			}
		});
	}

	/**
	 * Same pattern as pedirServiciosCercanos: non-cancelable spinner, register, then post the
	 * chosen service's id as a string.
	 */
	private void pedirServicio() {
		mProgressHud = ProgressHUD.show(this, getResources().getString(R.string.progress_dialog_services_details), true, false, null);
		PrirorixApplication.getBus().register(this);
		PrirorixApplication.getBus().post(new ServicioDetailRequestEvent(String.valueOf(servicioElegido.getIdServicio())));
	}

	@Subscribe
	public void onDetallesServicio(DetalleServicioEvent event) {
		// InfoServicio reads the detailed service from this global, so it is set before the
		// activity starts.
		PrirorixApplication.servicioSeleccionado = event.servicioDetallado;
		PrirorixApplication.getBus().unregister(this);
		mProgressHud.dismiss();
		Intent i = new Intent(this, InfoServicio.class);
		// The servicioCercano extra tells InfoServicio it was opened from this list.
		i.putExtra("servicioCercano", true);
		startActivity(i);
	}

	@Subscribe
	public void onDetalleServicioError(ServicioDetailRequestErrorEvent erro) {
		mProgressHud.dismiss();
		PrirorixApplication.getBus().unregister(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.lost_conection_message))
				.setTitle(getString(R.string.lost_conection_title))
				.setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						pedirServicio();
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

	/**
	 * Informational only: the dialog has a single OK button and no retry.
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
		slidingMenu.toggle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity is handed to PrirorixApplication.dejarBus when destroyed, since it may
		// still be registered while a request is pending.
		PrirorixApplication.dejarBus(this);
	}
}
