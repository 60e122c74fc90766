/*
 * Shows the points of the downloaded route held in PrirorixApplication.datosCompletosruta as a
 * list, under the route's header image, title, area and time, with a left sliding menu that opens
 * the route's other screens. onCreate checks the shared application state, sets the app locale,
 * wires the menu entries and then passes the flattened point list to rellenarLista. Tapping a list
 * item opens either a navigate-or-info dialog or an info-only dialog. The delete entry goes
 * through mensajeEliminarArchivos to eliminarArchivos, which removes the route's local files and
 * stored data, clears datosCompletosruta and then opens InfoRuta or finishes. All route data is
 * read from static fields of PrirorixApplication, not from the launching Intent.
 */
package com.prirorix.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirorix.mobile.adapter.ListaPuntosAdapter;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.dao.obtenerDatos;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListaPuntos extends SherlockFragmentActivity{
	
	/**
	 * Left menu built in onCreate; the header icon, the action bar home item, the points entry and
	 * the back key all toggle it.
	 */
	SlidingMenu slidingMenu;
	Button  botonAtras;
	/**
	 * Ubuntu-M font loaded once in onCreate and applied to the screen texts and to the dialog
	 * texts built later.
	 */
	Typeface tf;
	/**
	 * Delete entry of the side menu; its color and the imagenBorrar icon switch to the selected
	 * look on tap and are restored when the confirmation dialog closes.
	 */
	private static TextView textoBorrar;
	TextView textoMenu,textoMisRutas,textoTopRutas,textoCercaMi,textoServicios;
	ArrayList<Ruta> listaRutas;
	 EditText tagRutas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lista_puntos);
		
		// Both the language and the full route data must already be set in PrirorixApplication;
		// otherwise the else branch finishes the activity before any view is wired.
		if(PrirorixApplication.idiomaSeleccionado!=null&&PrirorixApplication.datosCompletosruta!=null){
			
			String fontPath = "fonts/Ubuntu-M.ttf";
			tf = Typeface.createFromAsset(getAssets(),fontPath);
		
			// Calls the Matar methods only for the level 3 and level 2 activities that are
			// registered, then registers this instance as the ListaPuntos parent in the shared
			// application state.
			if(PrirorixApplication.ActividadPadreNivel3!=null){
			PrirorixApplication.MatarActividadPadreNivel3();
			}	
			if(PrirorixApplication.ActividadPadreNivel2!=null){
				PrirorixApplication.MatarActividadPadreNivel2();
			}
			PrirorixApplication.setActividadPadreListaPuntos(this);
			
			
			
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// The language code is lowercased before building the Locale, and the configuration is
			// updated in place, so strings fetched after this point, such as the dialog texts,
			// follow the selected language.
			conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase());
			res.updateConfiguration(conf, dm);
			
			
	        ImageView abrirMenu=(ImageView)findViewById(R.id.abrir_menu);
			if(abrirMenu!=null){
				abrirMenu.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							slidingMenu.toggle();
					}
				});
			}
			
    		
    		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    		
    		// Ancho del menu lateral calculado a partir del ancho de pantalla
    		float dpWidth  = getResources().getDisplayMetrics().widthPixels / (displayMetrics.density/160);
    		
    		float AnchoDP = (float) (Math.round(dpWidth)/6.5);
    		
    		int Anchopx = Math.round(AnchoDP*(displayMetrics.density/160));

    		slidingMenu = new SlidingMenu(this);
            slidingMenu.setMenu(R.layout.menu_opciones_ruta_comprada);
            slidingMenu.setMode(SlidingMenu.LEFT);
            // The shadow is a third of Anchopx, the same value used as the behind offset, so both
            // scale together with the screen width.
            slidingMenu.setShadowWidth(Anchopx/3);
            slidingMenu.setShadowDrawable(R.drawable.shadow);
            slidingMenu.setBehindOffset(Anchopx);
            slidingMenu.setFadeDegree(0.35f);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            slidingMenu.setSlidingEnabled(true);
            // SLIDING_WINDOW attaches the menu to the whole window, so the action bar slides along
            // with the content.
            slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    		
    		TextView textoMenuPuntos = (TextView)findViewById(R.id.textoMenuRutaPuntos);
    		textoMenuPuntos.setTypeface(tf);
    		textoMenuPuntos.setTextColor(Color.parseColor("#ffffff"));
    		
    		ImageView imagenMenuPuntos = (ImageView)findViewById(R.id.imagenIzquierdaPuntos);
    		imagenMenuPuntos.setImageResource(R.drawable.submenu_punto_sel);
    		
    		TextView textoMenuTitulo = (TextView)findViewById(R.id.textoMenuRutaTitulo);
    		// rutaSeleccionada is read here without a null check, unlike datosCompletosruta, so it
    		// must be set before this screen opens.
    		textoMenuTitulo.setText(PrirorixApplication.rutaSeleccionada.getTitulo().toUpperCase());
    		
    		

    		textoMenu = (TextView)findViewById(R.id.menuText);
    		textoMenu.setTypeface(tf);
    		
			botonAtras = (Button)findViewById(R.id.buttonMenuGeneralAtras);
			botonAtras.setTypeface(tf);
			
			if (botonAtras != null) {
				botonAtras.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The back button is what closes this screen, because the hardware back
						// key only toggles the menu.
						finish();
					}
				});
			}
    		
    		
    		TextView textoInfo = (TextView)findViewById(R.id.textoMenuRutaDescripcion);
    		textoInfo.setTypeface(tf);
    		
			if (textoInfo != null) {
				textoInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						    Intent intent = new Intent(ListaPuntos.this, InfoRuta.class);
			    			startActivity(intent);
					
					}
				});
			}	
			
    		TextView textoFotos = (TextView)findViewById(R.id.textoMenuRutaFotos);
    		textoFotos.setTypeface(tf);
    		
			if (textoFotos != null) {
				textoFotos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						    Intent intent = new Intent(ListaPuntos.this, FotosRuta.class);
			    			startActivity(intent);
					}
				});
			}	
			
    		TextView textoRuta = (TextView)findViewById(R.id.textoMenuRuta);
    		textoRuta.setTypeface(tf);
    		
			if (textoRuta != null) {
				textoRuta.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hiking routes open SeguirRutaSenderismo and car routes open SeguirRuta;
						// for any other tipoRuta value the tap does nothing.
						if(PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal()){
							Intent intent = new Intent(ListaPuntos.this, SeguirRutaSenderismo.class);
							startActivity(intent);
						}else if(PrirorixApplication.rutaSeleccionada.getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()){
							Intent intent = new Intent(ListaPuntos.this, SeguirRuta.class);
							startActivity(intent);
						}
					}
				});
			}	
			
    		// Same view id as textoMenuPuntos, the entry for the current screen, so tapping it
    		// just closes the menu instead of starting an activity.
    		TextView textoListaPuntos = (TextView)findViewById(R.id.textoMenuRutaPuntos);
    		textoListaPuntos.setTypeface(tf);
    		
			if (textoListaPuntos != null) {
				textoListaPuntos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							
							slidingMenu.toggle();
							
					}
				});
			}	
			
    		TextView textoServiciosCercanos = (TextView)findViewById(R.id.textoMenuRutaServiciosCercanos);
    		textoServiciosCercanos.setTypeface(tf);
    		
			if (textoServiciosCercanos != null) {
				textoServiciosCercanos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							
						// The nearby services map is opened only with a connection; without one
						// the user gets the alert from mensajeSinConexion.
						if(Conexion.hasInternet(ListaPuntos.this)){  
						    Intent intent = new Intent(ListaPuntos.this, MapaServiciosCercanos.class);
			    			startActivity(intent);
						}else{
							mensajeSinConexion();
						}
					}
				});
			}	
			
    		textoBorrar = (TextView)findViewById(R.id.textoMenuRutaBorrar);
    		textoBorrar.setTypeface(tf);
    		
			if (textoBorrar != null) {
				textoBorrar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						    // Highlights the delete entry while its confirmation dialog is open;
						    // the dismiss listener in mensajeEliminarArchivos puts the normal
						    // color and icon back.
						    textoBorrar.setTextColor(Color.parseColor("#ffffff"));
				    		ImageView imagenBorrar=(ImageView)findViewById(R.id.imagenBorrar);
				    		imagenBorrar.setImageResource(R.drawable.submenu_eliminar_sel);
							mensajeEliminarArchivos();
					}
				});
			}	
    		
    		
    		ImageView cabeceraRuta = (ImageView)findViewById(R.id.imagenCabeceraRuta);
    		
    		if(PrirorixApplication.datosCompletosruta!=null){
        		String imagenFinalbase=null;
        		String imagenFinal=null;
        		
	    		String rutaCompletaMapa=getApplicationContext().getFilesDir().getAbsolutePath();
				imagenFinalbase=PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta();
				imagenFinal = rutaCompletaMapa+"/"+imagenFinalbase;
				imagenFinal = "file://"+imagenFinal;
				ImageLoader.getInstance().displayImage(imagenFinal, cabeceraRuta);

    		}
    		

    		TextView textoTitulo=(TextView) findViewById(R.id.textoTituloRuta);
    		textoTitulo.setTypeface(tf);
    		textoTitulo.setText(PrirorixApplication.datosCompletosruta.getRuta().getTitulo().toUpperCase());
    		
    		TextView textoComarca=(TextView) findViewById(R.id.textoZonaRuta);
    		textoComarca.setTypeface(tf);
    		// The area and the time are padded with two spaces on each side.
    		textoComarca.setText("  "+PrirorixApplication.datosCompletosruta.getRuta().getComarca()+ "  ");
    		
    		TextView textoTiempo=(TextView) findViewById(R.id.textoTiempoRuta);
    		textoTiempo.setTypeface(tf);
    		textoTiempo.setText("  "+PrirorixApplication.datosCompletosruta.getRuta().getTiempo()+ "  ");
    		
			// Each entry of getPuntos() wraps a Punto; only the Punto objects are kept, in their
			// original order, to feed the adapter.
			ArrayList<Punto> listaPuntos = new ArrayList<Punto>();
			for(int i=0;i<PrirorixApplication.datosCompletosruta.getPuntos().size();i++){
				listaPuntos.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i)
						.getPunto());
			}
			rellenarLista(listaPuntos);
		}else{
			finish();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.seleccion_ruta, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection

		switch (item.getItemId()) {

		// The action bar home item opens or closes the side menu; other items fall through to the
		// superclass.
		case android.R.id.home:
			slidingMenu.toggle();
			break;
			
			
		}

	
		return super.onOptionsItemSelected(item);
	}


	
	
	/**
	 * Binds the points to the list and sets the click behavior; the adapter gets its own copy of
	 * the list, and every click handler reads the point back with adapter.getItem(position).
	 */
	public void rellenarLista(List<Punto> listaPuntos) {
		ListView listview = (ListView) findViewById(R.id.listaPuntos);
		final ListaPuntosAdapter adapter = new ListaPuntosAdapter(this,
				new ArrayList<Punto>(listaPuntos));
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
			
				// Car routes offer navigation for every point, while hiking routes offer it only
				// for the first point (orden 0) and, when the route is not circular, for the last
				// one (orden equal to count minus 1). For example, a linear hike with 5 points
				// gets the navigation dialog at orden 0 and 4, and a circular one only at 0; all
				// other points get the info-only dialog.
				if((PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal() 
						&& (adapter.getItem(position).getOrden() == 0 
						|| (adapter.getItem(position).getOrden() == (adapter.getCount()-1) 
						&& !PrirorixApplication.datosCompletosruta.getRuta().isCircular())))
						|| PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta() == Ruta.TipoRuta.COCHE.ordinal()){
						
			    		final Dialog dialog = new Dialog(ListaPuntos.this,R.style.Detalles);
						dialog.setTitle("");
						dialog.setContentView(R.layout.ir_info);
			
						ImageView ImgIr = (ImageView)dialog.findViewById(R.id.imagenPuntoIr);

						TextView txtIr = (TextView) dialog.findViewById(R.id.textoPuntoIr);
						txtIr.setTypeface(tf);
						
						if (ImgIr!= null) {
							ImgIr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						try {

							// Locale.ENGLISH keeps a dot as decimal separator whatever language
							// was set in onCreate, so the coordinates stay readable in the URL; %f
							// writes them with six decimals.
							String uri = String
									.format(Locale.ENGLISH, 
											"http://maps.google.com/maps?saddr=&daddr=%f,%f (%s)",
											adapter.getItem(position).getLatitud(),
											adapter.getItem(position).getLongitud(),
											adapter.getItem(position).getNombre());
	

							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse(uri));

							// The dialog is closed before the maps view is started so it is not
							// left open behind it.
							dialog.dismiss();

							startActivity(intent);
						} catch (Exception e) {

							// If building or starting the maps Intent throws, an alert shows the
							// error text with the raw latitude and longitude; its button has no
							// action of its own besides closing the alert.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ListaPuntos.this);
							builder.setMessage( 
									getString(R.string.google_maps_error_message)+"\n lat="+
									adapter.getItem(position).getLatitud()+",long="+
									adapter.getItem(position).getLongitud())
									.setTitle(
											getString(R.string.google_maps_error_title))
									.setPositiveButton(
											getString(R.string.google_maps_error_bottom),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int id) {

												}
											});
							AlertDialog alert = builder.create();
							alert.show();

						}
					}
								});
							}

						ImageView ImgInfo=(ImageView)dialog.findViewById(R.id.imagenPuntoInfo);
						TextView txtInfo= (TextView) dialog.findViewById(R.id.textoPuntoInfo);
						txtInfo.setTypeface(tf);

						if (ImgInfo!= null) {
							ImgInfo.setOnClickListener(new OnClickListener() {
							
								@Override
								public void onClick(View v) {

									Intent i = new Intent(ListaPuntos.this, FotosPunto.class);
									// The point id is passed as a String extra named idPunto, so
									// FotosPunto has to read it back as a String.
									i.putExtra("idPunto", String.valueOf(
											adapter.getItem(position).getId()));
										dialog.dismiss();
									startActivity(i);	
								}
							});
						}
						   
						// Centers the dialog, turns off background dimming and stretches it to the
						// full display width; the info-only dialog and the delete confirmation use
						// the same settings.
						dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
					    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					    lp.dimAmount=0.0f;
					    Display display = getWindowManager().getDefaultDisplay();
					    lp.width = display.getWidth();
					    dialog.getWindow().setAttributes(lp);
					    dialog.show();
				
				}else{
					
		    		// Info-only dialog for hiking points that are not start or end points: its one
		    		// button opens FotosPunto for the tapped point.
		    		final Dialog dialog = new Dialog(ListaPuntos.this,R.style.Detalles);
					dialog.setTitle("");
					dialog.setContentView(R.layout.ir_o_info);
		
					TextView TextInfo= (TextView) dialog.findViewById(R.id.textoBoton);
					TextInfo.setTypeface(tf);
					TextInfo.setText(getResources().getString(R.string.dialog_point_info));
					
					ImageView ImgInfo=(ImageView)dialog.findViewById(R.id.imagenBoton);

					if (ImgInfo!= null) {
						ImgInfo.setOnClickListener(new OnClickListener() {
						
							@Override
							public void onClick(View v) {
								
								Intent i = new Intent(ListaPuntos.this, FotosPunto.class);
								i.putExtra("idPunto", String.valueOf(
										adapter.getItem(position).getId()));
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
				
				
				
			}
		});

	}
	
    /**
     * Plain alert for the no-connection case; its OK button just cancels it.
     */
    public void mensajeSinConexion() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(ListaPuntos.this);
		builder.setMessage(
				getString(R.string.conection_message))
				.setTitle(getString(R.string.conection_title))
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    
    /**
     * Confirmation dialog for deleting the downloaded route: the first option runs
     * eliminarArchivos and then closes, the second only closes.
     */
    public void mensajeEliminarArchivos(){
		
	    		final Dialog dialog = new Dialog(ListaPuntos.this,R.style.Detalles);
				dialog.setTitle("");
				dialog.setContentView(R.layout.ventana_opciones);

				TextView textoTitulo=(TextView) dialog.findViewById(R.id.textoVentanaOpciones);
				textoTitulo.setText(getResources().getString(R.string.dialog_rutaEliminarTexto));
				
				TextView textoOpcion1=(TextView)dialog.findViewById(R.id.textoOpcion1);
				textoOpcion1.setTypeface(tf);
				textoOpcion1.setText(getResources().getString(R.string.dialog_delete));

				ImageView ImgOpcion1=(ImageView)dialog.findViewById(R.id.imagenOpcion1);

				if (ImgOpcion1!= null) {
					ImgOpcion1.setOnClickListener(new OnClickListener() {
					
						@Override
						public void onClick(View v) {

							eliminarArchivos();
							dialog.dismiss();
							

						}
					});
				}
				
				
				TextView textoOpcion2=(TextView)dialog.findViewById(R.id.textoOpcion2);
				textoOpcion2.setTypeface(tf);
				textoOpcion2.setText(getResources().getString(R.string.dialog_cancel));
				
				ImageView ImgOpcion2=(ImageView)dialog.findViewById(R.id.imagenOpcion2);

				if (ImgOpcion2!= null) {
					ImgOpcion2.setOnClickListener(new OnClickListener() {
					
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
				// Runs however the dialog closes, whether by either option, back or a tap outside,
				// so the delete entry always returns to its normal color and icon.
				dialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {

						textoBorrar.setTextColor(Color.parseColor("#a4c2c2"));
			    		ImageView imagenBorrar=(ImageView)findViewById(R.id.imagenBorrar);
			    		imagenBorrar.setImageResource(R.drawable.submenu_eliminar);
			    		
					}
				});
			    dialog.show();		
		
		
	}
    
    /**
     * Gathers the relative names of every file kept for the route: route file, map file for hiking
     * routes only, header image, elevation profile, sponsor image when present, route photos and
     * photos of each point. Each name that resolves to an existing regular file under the files
     * directory is deleted, and missing ones are skipped. This file pass runs only when the
     * archivos subfolder exists; the stored data removal below runs whenever route data is
     * present.
     */
    public void eliminarArchivos(){
		if (PrirorixApplication.datosCompletosruta != null) {	
			String rutaCompletaMapa = getApplicationContext().getFilesDir().getAbsolutePath();
			File items = new File(rutaCompletaMapa,"archivos");// ruta donde estan
															// los archivos
			if (items.isDirectory()) {
				ArrayList<String> lista = new ArrayList<String>();
				
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoRuta());
				if(PrirorixApplication.datosCompletosruta.getRuta().getTipoRuta() == Ruta.TipoRuta.SENDERISMO.ordinal()){
					lista.add(PrirorixApplication.datosCompletosruta.getRuta().getArchivoMapaRuta());
				}
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta());
				lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPerfilLongitudinal());
				
				if(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador()!=null
				&& PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl() !=null){
					lista.add(PrirorixApplication.datosCompletosruta.getRuta().getPatrocinador().getUrl());
				}
				
				for (int i = 0; i < PrirorixApplication.datosCompletosruta.getFotos().size(); i++) {
					lista.add(PrirorixApplication.datosCompletosruta.getFotos().get(i)
							.getUrlImagen());
				}
				
				for (int i = 0; i < PrirorixApplication.datosCompletosruta.getPuntos().size(); i++) {
					for (int a = 0; a < PrirorixApplication.datosCompletosruta.getPuntos().get(i)
							.getListaFotosPuntos().size(); a++) {
						lista.add(PrirorixApplication.datosCompletosruta.getPuntos().get(i)
								.getListaFotosPuntos().get(a).getUrlImagen());
					}
				}

				for (String url : lista) {
					File archivo = new File(rutaCompletaMapa+"/"+url);
					if (archivo.isFile()) {
						archivo.delete();
					}
				}
			}
			// After the stored data for the route id is removed, the route is kept in
			// rutaSeleccionada so InfoRuta can still show it, and datosCompletosruta is cleared,
			// which makes onCreate of this screen finish if it is reopened.
			obtenerDatos.BorrarDatosRuta(ListaPuntos.this, PrirorixApplication.datosCompletosruta.getRuta().getIdRuta());
			PrirorixApplication.rutaSeleccionada=PrirorixApplication.datosCompletosruta.getRuta();
			PrirorixApplication.datosCompletosruta=null;
    	}
		// The map reload flag is set even when there was no route data to delete. With a
		// connection InfoRuta is opened, otherwise this screen just finishes.
		PrirorixApplication.recargarMapa=true;	
		if(Conexion.hasInternet(ListaPuntos.this)){  
		    Intent intent = new Intent(ListaPuntos.this, InfoRuta.class);
			startActivity(intent);
		}else{
			finish();
		}   
	}
    
    @Override
    public void onBackPressed() {
    	// The back key opens or closes the side menu instead of leaving the screen; botonAtras is
    	// the entry that calls finish().
    	slidingMenu.toggle();
    }
    
    
}
