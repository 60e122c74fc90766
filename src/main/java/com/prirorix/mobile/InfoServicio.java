/*
 * Shows the detail screen for the service held in PrirorixApplication.servicioSeleccionado, in the
 * language in PrirorixApplication.idiomaSeleccionado, and closes at once when either of these is
 * null. onCreate picks a restaurant or a generic layout. It ends any earlier level-2 services
 * activity and registers itself in its place. It then wires either a plain back button, when
 * launched with the servicioCercano extra, or a left SlidingMenu whose entries open photos, nearby
 * routes, a map or the service's website. The photo, route and map entries first check
 * Conexion.hasInternet and show mensajeSinConexion when offline. onBackPressed follows the same
 * split on padreRuta as onCreate.
 */
package com.prirorix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.model.Servicio;

import java.util.Locale;

public class InfoServicio extends Activity{	
	Dialog dialog;	
	Typeface tf;
	/**
	 * True when the screen was opened from a route's nearby services; it decides both whether
	 * slidingMenu is built and what the back key does.
	 */
	Boolean padreRuta=false;
	Button botonAtras;
    /**
     * Assigned only when padreRuta is false; otherwise it stays null, and every use of it here
     * sits behind the same padreRuta check.
     */
    SlidingMenu slidingMenu;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Both shared values are read without checks below, so without either the activity ends;
		// all other setup sits in the else branch, so nothing runs after finish().
		if((PrirorixApplication.idiomaSeleccionado==null) || (PrirorixApplication.servicioSeleccionado==null)){
			finish();
		}
		else{
			// The stored type is an int compared with the enum's ordinal, so reordering
			// Servicio.TipoServicio changes which layout a stored value selects.
			if(PrirorixApplication.servicioSeleccionado.getTipoServicio()==Servicio.TipoServicio.RESTAURANTE.ordinal()){
				setContentView(R.layout.info_servicio_restaurante);
			}
			else{
				setContentView(R.layout.info_servicio);
			}
			
			String fontPath = "fonts/Ubuntu-M.ttf";
			tf = Typeface.createFromAsset(getAssets(), fontPath);
			
			//Matamos la actividad padre si existe
			if(PrirorixApplication.ActividadPadreNivel2Servicios!=null){
				// Only one level-2 services activity is kept alive: the previous one is ended
				// before this instance takes its place.
				PrirorixApplication.MatarActividadPadreNivel2Servicios();
			}
			//Guardamos en la actividad padre
			PrirorixApplication.setActividadPadreNivel2Servicios(InfoServicio.this);
			
			//Aplicar el idioma seleccionado
			Resources res = getResources(); 
    		DisplayMetrics dm = res.getDisplayMetrics();
    		android.content.res.Configuration conf = res.getConfiguration();
    		// The language code is lowercased, so "ES" becomes locale "es"; strings fetched later
    		// with getString, such as no_web and the connection dialog texts, then resolve in the
    		// chosen language.
    		conf.locale = new Locale(PrirorixApplication.idiomaSeleccionado.toLowerCase());
    		res.updateConfiguration(conf, dm);
    		
    		//Si venimos de los servicios cercanos a la ruta ocultamos el menu y mostramos el boton atras
			Bundle b = getIntent().getExtras();
			if (b != null){
				// getBoolean returns false when the key is missing, so any other launch gets the
				// sliding menu.
				padreRuta = b.getBoolean("servicioCercano");
			}
			
    		// Opened from a route's nearby services, the screen shows a back button instead of the menu, and
    		// no SlidingMenu is created.
    		if(padreRuta.equals(true)){
    			LinearLayout layoutMenu = (LinearLayout) findViewById(R.id.layoutAbrirMenu);
    			if(layoutMenu!=null){
    				layoutMenu.setVisibility(View.GONE);
    			}
    			LinearLayout layoutBotonAtras = (LinearLayout) findViewById(R.id.layoutBotonAtras);
    			if(layoutBotonAtras!=null){
    				layoutBotonAtras.setVisibility(View.VISIBLE);
    			}
    			// Finishing here returns to whatever screen launched this one.
    			Button atras = (Button) findViewById(R.id.buttonMenuCabeceraAtras);
    			atras.setTypeface(tf);
    			if(atras!=null){
    				atras.setOnClickListener(new Button.OnClickListener() {
    	                public void onClick(View v) {
	    					finish();
    	                }
    	            });	
    			}
        		
    		}
    		else{
    			ImageView abrirMenu = (ImageView) findViewById(R.id.abrir_menu);
    			if(abrirMenu!=null){
    				abrirMenu.setOnClickListener(new ImageView.OnClickListener() {
    	                public void onClick(View v) {
    	                	// The field is read when the icon is tapped, and by then onCreate has
    	                	// already assigned it further down.
    	                	slidingMenu.toggle();
    	                }
    	            });
    			}    			
    		}
      	
    		//Calculo de anchos
    		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    		// The density/160 factor is multiplied back in below, so Anchopx comes to about
    		// widthPixels/6.5. For example, a 1080 px wide screen at density 2.0 gives 1080/0.0125
    		// = 86400, then /6.5 = 13292.3, then *0.0125 = 166 px.
    		float AnchoDP = Math.round((getResources().getDisplayMetrics().widthPixels/(displayMetrics.density/160f)));
    		AnchoDP = (float) (AnchoDP/6.5);
    		int Anchopx = Math.round(AnchoDP * (displayMetrics.density/160f));
    		
    		if(!padreRuta.equals(true)){
    			//Slidding Menu
	    		slidingMenu = new SlidingMenu(this);
	    		slidingMenu.setMenu(R.layout.menu_opciones_servicio);
	    		slidingMenu.setMode(SlidingMenu.LEFT);
	    		// The shadow is a third of the offset, 55 px in the 1080 px example.
	    		slidingMenu.setShadowWidth(Anchopx/3);
	    		slidingMenu.setShadowDrawable(R.drawable.shadow);
	    		// When the menu is open, Anchopx of the content stays visible beside it.
	    		slidingMenu.setBehindOffset(Anchopx);
				slidingMenu.setFadeDegree(0.35f);
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				slidingMenu.setSlidingEnabled(true);			
				slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
				// Called once after attaching, so the menu flips open as the screen first appears
				// and shows the service's options.
				slidingMenu.toggle();
	    		
				//Marcamos como seleccionada la opcion de descripcion del menu
				TextView textoMenuDescripcion = (TextView) findViewById(R.id.textoMenuServicioDescripcion);
				textoMenuDescripcion.setTypeface(tf);
				// The description entry is highlighted in white with the selected dot because this
				// screen is that entry.
				textoMenuDescripcion.setTextColor(Color.parseColor("#ffffff"));
				
				ImageView imagenMenuDescripcion = (ImageView) findViewById(R.id.imagenIzquierdaInfo);
				imagenMenuDescripcion.setImageResource(R.drawable.submenu_punto_sel);
							
				//Escribimos el titulo del menu
				TextView textoMenuTitulo = (TextView) findViewById(R.id.textoMenuServicioTitulo);
				textoMenuTitulo.setTypeface(tf);
				textoMenuTitulo.setText(PrirorixApplication.servicioSeleccionado.getNombre().toUpperCase());
				
				//Escribimos boton atras
				botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
				botonAtras.setTypeface(tf);
				if(botonAtras!=null){
					botonAtras.setOnClickListener(new Button.OnClickListener() {
		                public void onClick(View v) {
							finish();
		                }
		            });	
				}
				
				//Slidding Menu
				TextView textoMenu = (TextView) findViewById(R.id.menuText);
				textoMenu.setTypeface(tf);   
				
				//Menu - Info del servicio
				TextView textoInfoServicio = (TextView) findViewById(R.id.textoMenuServicioDescripcion);
				textoInfoServicio.setTypeface(tf);
				if(textoInfoServicio!=null){
					textoInfoServicio.setOnClickListener(new TextView.OnClickListener() {
		                public void onClick(View v) {
		                
			                	// Tapping the current entry only closes the menu, revealing the
			                	// description already on screen.
			                	slidingMenu.toggle();
		                }
		            });	
				}
				
				//Menu - Fotos
				TextView textoFotos = (TextView) findViewById(R.id.textoMenuServicioFotos);
				textoFotos.setTypeface(tf);
				if(textoFotos!=null){
					textoFotos.setOnClickListener(new TextView.OnClickListener() {
		                public void onClick(View v) {
			                	// Each navigation entry checks connectivity first; when offline it
			                	// shows the dialog and stays on this screen.
			                	if(Conexion.hasInternet(InfoServicio.this)){
									Intent intent = new Intent(InfoServicio.this,FotosServicio.class);
									startActivity(intent);
			                	}
			                	else{
			                		mensajeSinConexion();
			                	}

		                }
		            });	
				}
				
				//Menu - Rutas Cercanas
				TextView textoRutasCercanas = (TextView) findViewById(R.id.textoMenuServicioRutasCercanas);
				textoRutasCercanas.setTypeface(tf);
				if(textoRutasCercanas!=null){
					textoRutasCercanas.setOnClickListener(new TextView.OnClickListener() {
		                public void onClick(View v) {
		                		if(Conexion.hasInternet(InfoServicio.this)){
		                			Intent intent = new Intent(InfoServicio.this,ListaRutasCercanasServicio.class);
		                			startActivity(intent);
		                		}
			                	else{
			                		mensajeSinConexion();
			                	}
			                
		                }
		            });	
				}
				
				//Menu - Mapa
				TextView textoMapa = (TextView) findViewById(R.id.textoMenuServicioMapa);
				textoMapa.setTypeface(tf);
				if(textoMapa!=null){
					textoMapa.setOnClickListener(new TextView.OnClickListener() {
		                public void onClick(View v) {
		                		if(Conexion.hasInternet(InfoServicio.this)){
		                			Intent intent = new Intent(InfoServicio.this,MapaRutasCercanas.class);
		                			startActivity(intent);
		                		}
			                	else{
			                		mensajeSinConexion();
			                	}
			                	
		                }
		            });	
				}
				
				//Menu - Web
				TextView textoWeb = (TextView) findViewById(R.id.textoMenuServicioWeb);
				textoWeb.setTypeface(tf);
				if(textoWeb!=null){
					textoWeb.setOnClickListener(new TextView.OnClickListener() {
		                public void onClick(View v) {							
								// An absent or empty address shows the no_web toast instead of
								// opening a browser.
								if(PrirorixApplication.servicioSeleccionado.getWebInfo()!=null && !PrirorixApplication.servicioSeleccionado.getWebInfo().equals("")){
									if(PrirorixApplication.servicioSeleccionado.getWebInfo()!=null){
										if (PrirorixApplication.servicioSeleccionado.getWebInfo().contains("http://") || PrirorixApplication.servicioSeleccionado.getWebInfo().contains("https://")){
											Intent i = new Intent(Intent.ACTION_VIEW);
									        i.setData(Uri.parse(PrirorixApplication.servicioSeleccionado.getWebInfo()));
									        startActivity(i);
										}
										else{
											Intent i = new Intent(Intent.ACTION_VIEW);
									        i.setData(Uri.parse("http://" + PrirorixApplication.servicioSeleccionado.getWebInfo()));
									        startActivity(i);
										}
									}
									
								}
								else{
									Toast toast = Toast.makeText(InfoServicio.this, getResources().getString(R.string.no_web), Toast.LENGTH_SHORT);
									toast.show();
								}
		                }
		            });	
				}
				
			}
			
			//Escribir WEB INFO si tiene
			TextView textoWebInfo = (TextView) findViewById(R.id.textoIrWeb);
			if(textoWebInfo!=null){
				textoWebInfo.setTypeface(tf);
				// Unlike the menu entry, the inline link is hidden when there is no web address,
				// so its click handler only ever runs with a non-empty value.
				if(PrirorixApplication.servicioSeleccionado.getWebInfo()!=null && !PrirorixApplication.servicioSeleccionado.getWebInfo().equals("")){
					textoWebInfo.setOnClickListener(new TextView.OnClickListener() {
		                public void onClick(View v) {

							if (PrirorixApplication.servicioSeleccionado.getWebInfo().contains("http://") || PrirorixApplication.servicioSeleccionado.getWebInfo().contains("https://")){
								Intent i = new Intent(Intent.ACTION_VIEW);
						        i.setData(Uri.parse(PrirorixApplication.servicioSeleccionado.getWebInfo()));
						        startActivity(i);
							}
							else{
								Intent i = new Intent(Intent.ACTION_VIEW);
						        i.setData(Uri.parse("http://" + PrirorixApplication.servicioSeleccionado.getWebInfo()));
						        startActivity(i);
							}

		                }
		            });
				}
				else{
					textoWebInfo.setVisibility(View.GONE);
				}
			}
			
			//Cargar imagen de cabecera del servicio
			if(PrirorixApplication.servicioSeleccionado.getImagenServicio()!=null && !PrirorixApplication.servicioSeleccionado.getImagenServicio().equals("")){
				ImageView cabeceraServicio = (ImageView) findViewById(R.id.imagenCabeceraServicio);
				ImageLoader imageLoader=ImageLoader.getInstance();
				// The image name is appended to Constantes.BASEURL2 after a slash and loaded in
				// the background by Universal Image Loader; with no image name the view is left
				// untouched.
				imageLoader.displayImage(Constantes.BASEURL2+"/"+PrirorixApplication.servicioSeleccionado.getImagenServicio(), cabeceraServicio);
			}
					
			//Escribimos el titulo del servicio
			TextView textoTitulo = (TextView) findViewById(R.id.textoTituloServicio);
			textoTitulo.setTypeface(tf);
			textoTitulo.setText(PrirorixApplication.servicioSeleccionado.getNombre().toUpperCase());
			
			//Escribimos la informacion adicional de "Tipo comida" y "Precio medio"
			if(PrirorixApplication.servicioSeleccionado.getTipoServicio()==Servicio.TipoServicio.RESTAURANTE.ordinal()){
				TextView textoTipoComida = (TextView) findViewById(R.id.textoTipoComida);
				textoTipoComida.setTypeface(tf);
				// These views exist only in the restaurant layout. The values are padded with two
				// spaces on each side, so a price "15" shows as "  15  ".
				textoTipoComida.setText("  "+PrirorixApplication.servicioSeleccionado.getTipoComida()+"  ");
				TextView textoPrecioComida = (TextView) findViewById(R.id.textoPrecioComida);
				textoPrecioComida.setTypeface(tf);
				textoPrecioComida.setText("  "+PrirorixApplication.servicioSeleccionado.getPrecioMedio()+"  ");
			}

			//Escribimos la descripcion del servicio
			TextView textoDescripcion = (TextView) findViewById(R.id.textoDescripcionServicio);
			textoDescripcion.setTypeface(tf);	
			
			try{
				// Descriptions may carry HTML markup; if parsing throws, the raw text is shown
				// instead.
				textoDescripcion.setText(Html.fromHtml(PrirorixApplication.servicioSeleccionado.getDescripcion()));
			}catch(Exception e){
				textoDescripcion.setText(PrirorixApplication.servicioSeleccionado.getDescripcion());
			}
		}
	}
	
	/**
	 * Alert shown by the photo, route and map entries when Conexion.hasInternet is false; its OK
	 * button only dismisses it.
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
	public void onBackPressed() {
		// With the menu present, back opens or closes the menu instead of leaving, and leaving
		// goes through the menu's back button; when opened from a route, back behaves normally.
		if(!padreRuta.equals(true)){
			slidingMenu.toggle();
		}
		else{
			super.onBackPressed();
		}
	}
	
}
