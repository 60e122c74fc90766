/*
 * Builds a service's photo screen: a left sliding menu that links to the service's other sections,
 * a header with the service name (plus food type and average price for restaurants), and a photo
 * carousel. onCreate registers the activity on the application bus and posts a
 * FotosServicioRequestEvent. onFotosServicio or onFotosServicioError then unregisters it and
 * either builds the carousel or offers a retry dialog. Tapping a carousel page sets
 * pantallaCompleta and opens a full-screen dialog with a second pager; that pager's page changes
 * move the carousel along with it. Both pagers use MyPagerAdapter, which reads pantallaCompleta to
 * decide how each page is built.
 */
package com.prirorix.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirorix.mobile.conexion.Conexion;
import com.prirorix.mobile.events.FotosServicioEvent;
import com.prirorix.mobile.events.FotosServicioRequestErrorEvent;
import com.prirorix.mobile.events.FotosServicioRequestEvent;
import com.prirorix.mobile.model.ImagenServicio;
import com.prirorix.mobile.model.Servicio;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * Shows the photos of PrirorixApplication.servicioSeleccionado in a carousel with a sliding side
 * menu, and opens a full-screen pager when a photo is tapped. It needs idiomaSeleccionado and
 * servicioSeleccionado to be set before it starts.
 */
@SuppressLint("NewApi")
public class FotosServicio extends SherlockFragmentActivity{
	
	SlidingMenu slidingMenu;
	Typeface tf;
	Button botonAtras;
	ViewPager pager;
	PagerAdapter adapter;
	PagerContainer mContainer;
	/**
	 * Filled only by onFotosServicio; MyPagerAdapter.getCount and instantiateItem read it, so no
	 * adapter may be created before the photo reply has arrived.
	 */
	List<ImagenServicio> listaImagenes;
	ProgressDialog mProgressDialog;
	ViewPager pagerPantallaCompleta;
	ProgressHUD mProgressHud;
	PagerAdapter adapterPantallaCompleta;
	PagerContainer mContainerPantallaCompleta;
	Dialog dialog;
	/**
	 * True while the full-screen dialog is open: set by a carousel page click, cleared in the
	 * dialog's dismiss listener.
	 */
	private boolean pantallaCompleta = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // If either value is missing the activity finishes, and the else branch keeps the rest of
        // onCreate from running, so no view, menu or bus registration is set up.
        if(PrirorixApplication.idiomaSeleccionado == null || PrirorixApplication.servicioSeleccionado == null){
        	finish();
        }else{
	        
	        // The service type is stored as an int and compared with the enum ordinal, so
	        // reordering Servicio.TipoServicio would change which layout is picked.
	        if(PrirorixApplication.servicioSeleccionado.getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()){
	            setContentView(R.layout.fotos_servicio_restaurante);
	        }else{
	            setContentView(R.layout.fotos_servicio);
	        }
	        
	        String fontPath = "fonts/Ubuntu-M.ttf"; 
	        tf = Typeface.createFromAsset(getAssets(), fontPath);
	        
	        
	        
	        // Keeps a single registered level-2 parent: any previous one is passed to
	        // MatarActividadPadreNivel2Servicios before this activity takes its place.
	        if(PrirorixApplication.ActividadPadreNivel2Servicios != null){
	        	PrirorixApplication.MatarActividadPadreNivel2Servicios();
	        }
	        
	        PrirorixApplication.setActividadPadreNivel2Servicios(FotosServicio.this);
	        
	        
	        ImageView abrirMenu = (ImageView)findViewById(R.id.abrir_menu);
	        if(abrirMenu != null){
	            abrirMenu.setOnClickListener(new View.OnClickListener (){
	                @Override
	                public void onClick(View v) {
	                    slidingMenu.toggle();
	                }
	            });
	        }
	        
	        
	        
	        
	        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
	    
	        // The density factors cancel out, so Anchopx comes out at about widthPixels / 6.5.
	        // Example: 1080 px at density 2.0 gives 1080 / 0.0125 = 86400, then / 6.5 = 13292.3,
	        // then × 0.0125 = 166 px. That makes a 166 px behind offset and a 55 px shadow.
	        float AnchoDP = Math.round(getResources().getDisplayMetrics().widthPixels/( metrics.density / 160 ));
	        AnchoDP = (float)(AnchoDP/6.5);
	    
	        int Anchopx = Math.round(AnchoDP * ( metrics.density / 160 ));
	        
	        slidingMenu = new SlidingMenu(this);
	        slidingMenu.setMenu(R.layout.menu_opciones_servicio);
	        slidingMenu.setMode(SlidingMenu.LEFT);
	        slidingMenu.setShadowWidth(Anchopx/3);
	        slidingMenu.setShadowDrawable(R.drawable.shadow);
	        slidingMenu.setBehindOffset(Anchopx);
	        slidingMenu.setFadeDegree(0.35f);
	        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	        // Sliding starts disabled and is turned on only while the menu is open. The menu can
	        // then be swiped shut but not swiped open; it opens through abrirMenu, the Photos
	        // entry or the back key, all of which call toggle.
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
	        
	        
	        // Marks the Photos entry as the current section with white text and the selected dot
	        // image.
	        TextView textoMenuFotos = (TextView)findViewById(R.id.textoMenuServicioFotos);
	        textoMenuFotos.setTypeface(tf);
	        textoMenuFotos.setTextColor(Color.parseColor("#ffffff"));
	        
	        ImageView imagenMenuFotos = (ImageView)findViewById(R.id.imagenIzquierdaFotos);
	        imagenMenuFotos.setImageResource(R.drawable.submenu_punto_sel);
	        
	        
	        TextView textoMenuTitulo = (TextView)findViewById(R.id.textoMenuServicioTitulo);
	        textoMenuTitulo.setTypeface(tf);
	        
	        
	        
	        textoMenuTitulo.setText(PrirorixApplication.servicioSeleccionado.getNombre().toUpperCase());
	        
	        
	        // The menu's Back button is how the user leaves this screen, because onBackPressed
	        // only toggles the menu.
	        botonAtras = (Button)findViewById(R.id.buttonMenuGeneralAtras);
	        botonAtras.setTypeface(tf);
	        if(botonAtras != null){
	            botonAtras.setOnClickListener(new View.OnClickListener (){
	                @Override
	                public void onClick(View v) {
	                    FotosServicio.this.finish();
	                }
	            });
	        }
	        
	        
	        TextView textoMenu = (TextView)findViewById(R.id.menuText);
	        textoMenu.setTypeface(tf);
	        
	        
	        TextView textoInfoServicio = (TextView)findViewById(R.id.textoMenuServicioDescripcion);
	        if(textoInfoServicio != null){
	        	textoInfoServicio.setTypeface(tf);
	            textoInfoServicio.setOnClickListener(new View.OnClickListener (){
	                @Override
	                public void onClick(View v) {
	                	
	                	 // Sections that need the network start their activity only when
	                	 // Conexion.hasInternet is true; otherwise mensajeSinConexion shows an
	                	 // alert instead.
	                	 if (Conexion.hasInternet(FotosServicio.this)){
	                		 Intent intent = new Intent(FotosServicio.this, com.prirorix.mobile.InfoServicio.class);
	 	                    startActivity(intent);
	                     }else{
	                    	 mensajeSinConexion();
	                     }
	                	
	                	
	                }
	            });
	        }
	        
	        
	        TextView textoFotos = (TextView)findViewById(R.id.textoMenuServicioFotos);
	        if(textoFotos != null){
	        	textoFotos.setTypeface(tf);
	            textoFotos.setOnClickListener(new View.OnClickListener (){
	                @Override
	                public void onClick(View v) {
	                	// This screen is already the photos section, so its menu entry only closes
	                	// the menu.
	                	slidingMenu.toggle();
	                }
	            });
	        }
	      
	        
	        TextView textoRutasCercanas = (TextView)findViewById(R.id.textoMenuServicioRutasCercanas);
	        if(textoRutasCercanas != null){
	            textoRutasCercanas.setTypeface(tf);
	            textoRutasCercanas.setOnClickListener(new View.OnClickListener (){
	                @Override
	                public void onClick(View v) {
	                	
	                	   if (Conexion.hasInternet(FotosServicio.this)){
		                	Intent intent = new Intent(FotosServicio.this, ListaRutasCercanasServicio.class);
		                    startActivity(intent);
	                       }else{
	                    	   mensajeSinConexion();
	                       }
	                    
	                }
	            });
	        }
	        
	        TextView textoMapa = (TextView)findViewById(R.id.textoMenuServicioMapa);
	        if(textoMapa != null){
	        	textoMapa.setTypeface(tf);
	            textoMapa.setOnClickListener(new View.OnClickListener (){
	                @Override
	                public void onClick(View v) {
	                    
	                	
	                	 if (Conexion.hasInternet(FotosServicio.this)){
		                	Intent intent = new Intent(FotosServicio.this, MapaRutasCercanas.class);
			                    startActivity(intent);
	                     }else{
	                    	 mensajeSinConexion();
	                     }
	                	
	                	
	                	
	                }
	            });
	        }
	        
	        
	        TextView textoWeb = (TextView)findViewById(R.id.textoMenuServicioWeb);
	        if(textoWeb != null){
	        	textoWeb.setTypeface(tf);
	            textoWeb.setOnClickListener(new View.OnClickListener (){
	                @Override
	                public void onClick(View v) {
	                    
	                	// A null or empty web address shows the no_web toast instead of opening a
	                	// browser.
	                	if(PrirorixApplication.servicioSeleccionado.getWebInfo() != null && !PrirorixApplication.servicioSeleccionado.getWebInfo().equals("")){
	                    	
	                    	
	                    	if(PrirorixApplication.servicioSeleccionado.getWebInfo().contains("http://") || PrirorixApplication.servicioSeleccionado.getWebInfo().contains("https://")){
		                    	Intent i = new Intent(Intent.ACTION_VIEW);
		                    	i.setData(Uri.parse(PrirorixApplication.servicioSeleccionado.getWebInfo()));
		                    	startActivity(i);
	                    	}else{
	                    		Intent i = new Intent(Intent.ACTION_VIEW);
		                    	i.setData(Uri.parse("http://"+PrirorixApplication.servicioSeleccionado.getWebInfo()));
		                    	startActivity(i);
	                    	}
	                    	
	                    }else{
	                    	Toast toast = Toast.makeText(FotosServicio.this, FotosServicio.this.getResources().getString(R.string.no_web), Toast.LENGTH_SHORT);
	                        toast.show();
	                    }
	                    
	                    
	                    
	                }
	            });
	        }
	       
	        
	        
	        // The header image loads only when a file name is set; its URL is Constantes.BASEURL2,
	        // a slash, and that name.
	        if(PrirorixApplication.servicioSeleccionado.getImagenServicio() != null && !PrirorixApplication.servicioSeleccionado.getImagenServicio().equals("") ){
	            ImageView cabeceraServicio = (ImageView)findViewById(R.id.imagenCabeceraServicioCarrusel);
	            ImageLoader.getInstance().displayImage(Constantes.BASEURL2+"/"+PrirorixApplication.servicioSeleccionado.getImagenServicio(), cabeceraServicio);
	        }
	        
	        TextView textoTitulo = (TextView)findViewById(R.id.textoTituloServicio);
	        textoTitulo.setTypeface(tf);
	        textoTitulo.setText(PrirorixApplication.servicioSeleccionado.getNombre().toUpperCase());

	        
	        // The food-type and price views exist only in the restaurant layout chosen above, so
	        // they are filled only for that same type.
	        if(PrirorixApplication.servicioSeleccionado.getTipoServicio() == Servicio.TipoServicio.RESTAURANTE.ordinal()){
	            TextView textoTipoComida = (TextView)findViewById(R.id.textoTipoComida);
	            textoTipoComida.setTypeface(tf);
	            // Padded with two spaces on each side.
	            textoTipoComida.setText("  "+PrirorixApplication.servicioSeleccionado.getTipoComida()+"  ");
	            
	            TextView textoPrecioComida = (TextView)findViewById(R.id.textoPrecioComida);
	            textoPrecioComida.setTypeface(tf);
	            textoPrecioComida.setText("  "+PrirorixApplication.servicioSeleccionado.getPrecioMedio()+"  ");
	            
	        }
	        
	        
	        
	        // The progress HUD stays up until one of the two bus handlers dismisses it.
	        mProgressHud = ProgressHUD.show(FotosServicio.this, getResources().getString(R.string.progress_dowloading_photos), true, false, null); 
	        
	        
	        // Registering must come before posting the request; otherwise the reply event would
	        // not reach this activity's handlers. The service id is sent as a string.
	        PrirorixApplication.getBus().register(FotosServicio.this);
	        
	        
	        PrirorixApplication.getBus().post(new FotosServicioRequestEvent(String.valueOf(PrirorixApplication.servicioSeleccionado.getIdServicio())));
               
        }
    }
	
	
	@Subscribe
    public void onFotosServicio(FotosServicioEvent event){
		
        Log.i("imagenes", "imagenes del servicio");
        
        // The list is stored before ConfigurarCarrusel runs, because the adapter it creates reads
        // listaImagenes for its size and URLs.
        listaImagenes = event.listaFotos;
        
        
        // Unregistering after the first reply stops any later photo or error events from
        // rebuilding the carousel or reopening dialogs.
        PrirorixApplication.getBus().unregister(this);
        
        mProgressHud.dismiss();
        
        
        
        ConfigurarCarrusel();
        
		
	}
	
	
	
	@Subscribe
	public void onFotosServicioError(FotosServicioRequestErrorEvent erro){
		// The error path also unregisters, so a retry has to register again before posting.
		mProgressHud.dismiss();
		
		PrirorixApplication.getBus().unregister(this);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setMessage(getString(R.string.lost_conection_message))
	    .setTitle(getString(R.string.lost_conection_title))
	           .setPositiveButton(getString(R.string.lost_conection_intent), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	 mProgressHud = ProgressHUD.show(FotosServicio.this, FotosServicio.this.getResources().getString(R.string.progress_dowloading_photos), true, false, null); 
	         		
	         		PrirorixApplication.getBus().register(FotosServicio.this);
	         		
	         		
	         		PrirorixApplication.getBus().post(new FotosServicioRequestEvent(String.valueOf(PrirorixApplication.servicioSeleccionado.getIdServicio())));
	               }
	           })
	           .setNegativeButton(getString(R.string.lost_conection_cancel), new DialogInterface.OnClickListener() {
	               // Cancelling leaves the activity open with no carousel and no pending request.
	               public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	               }
	           });
	    
	    builder.create().show();
		
	}
	
	
	 /**
	  * Must run only after listaImagenes is set. It wires the carousel pager and the circle
	  * indicator to a new MyPagerAdapter.
	  */
	 public void ConfigurarCarrusel(){
		 mContainer = (PagerContainer) findViewById(R.id.pager_container);
		 pager = mContainer.getViewPager();
		 adapter = new MyPagerAdapter();
		 pager.setAdapter(adapter);
         // With the limit set to the photo count, every page stays instantiated (five photos give
         // a limit of five), so swiping never rebuilds a page or reloads its image.
         pager.setOffscreenPageLimit(adapter.getCount());
		 pager.setPageMargin(15);
		 // Turning off child clipping lets pages draw outside the pager's own bounds inside the
		 // container.
		 pager.setClipChildren(false);
		 
		 CirclePageIndicator circleIndicator = (CirclePageIndicator)findViewById(R.id.circlePagerIndicator);
	     circleIndicator.setViewPager(pager);
	 }
	 
	
	 /**
	  * One adapter class serves both the carousel and the full-screen pager. Each page's look and
	  * click behaviour depend on pantallaCompleta at the moment the page is instantiated.
	  */
	 private class MyPagerAdapter extends PagerAdapter {

	        @Override
	        public Object instantiateItem(ViewGroup collection, final int position) {

	            LayoutInflater inflater = (LayoutInflater) FotosServicio.this
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View view = inflater.inflate(R.layout.info_foto_ruta, null);

	           
	            
	            ImageView imagen = (ImageView)view.findViewById(R.id.imagenRuta);
	            
	            
	            // Each page loads the photo at the same list index through ImageLoader, using the
	            // base URL joined with a slash.
	            ImageLoader.getInstance().displayImage( Constantes.BASEURL2+"/"+listaImagenes.get(position).getUrlImagen(), imagen );
	            
	            
	              
	            // Full-screen pages hide the enlarge overlay, since they are already enlarged.
	            if(pantallaCompleta){
	            	RelativeLayout imagenAmpliar = (RelativeLayout)view.findViewById(R.id.layoutAmpliarImagen);
	                if(imagenAmpliar != null){
	                	imagenAmpliar.setVisibility(View.GONE);
	                }
	            }

	            
	            
	            collection.addView(view);
	            
	            
	            
	            
	            // The click listener is attached only to pages built while no full-screen dialog
	            // is open.
	            if(!pantallaCompleta){
	            	
	            	if(view != null){
		                view.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                        
		                        // Checking the flag again at click time means a second tap while
		                        // the dialog is open does not open another dialog.
		                        if(!pantallaCompleta){
		                        	pantallaCompleta = true;
		                        	pantallaCompleta(position);
		                        }
		                        
		                    }
		                });
		            }
	            }
	            
	            
	            
	            return view;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            // Removes the view that instantiateItem added, which is also the key object
	            // returned for that page.
	            container.removeView((View) object);
	        }

	        @Override
	        public int getCount() {
	            return listaImagenes.size();
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            // instantiateItem returns the page view itself as its key, so a page matches only
	            // by identity.
	            return view == object;
	        }
	}
	
	
	/**
	 * Opens the full-screen dialog on the tapped photo. The caller must already have set
	 * pantallaCompleta to true so the new adapter builds pages without the overlay or click
	 * listener.
	 */
	public void pantallaCompleta(final int item){
		
		dialog = new Dialog(FotosServicio.this, R.style.Detalles);
        dialog.setTitle("");
        dialog.setContentView(R.layout.fotos_pantalla_completa);
        
         
        mContainerPantallaCompleta = (PagerContainer) dialog.findViewById(R.id.pager_container_pantalla_completa);
        pagerPantallaCompleta = mContainerPantallaCompleta.getViewPager();
        adapterPantallaCompleta = new MyPagerAdapter();
        pagerPantallaCompleta.setAdapter(adapterPantallaCompleta);
        pagerPantallaCompleta.setOffscreenPageLimit(adapterPantallaCompleta.getCount());
        pagerPantallaCompleta.setPageMargin(15);
        pagerPantallaCompleta.setClipChildren(false);
        // Called after setAdapter so the pager has pages to jump to; the dialog opens on the same
        // index that was tapped.
        pagerPantallaCompleta.setCurrentItem(item);
		
        
        pagerPantallaCompleta.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}

			@Override
			public void onPageSelected(int position) {
				
	            // Keeps the carousel on the same photo as the full-screen pager, so closing the
	            // dialog shows the last photo viewed.
	            pager.setCurrentItem(position);
				
			}
       	 
        });
        
        
        
        
        //metodos para hacer el dialog a pantalla completa
        dialog.getWindow().getAttributes().gravity=Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A zero dim amount leaves the activity behind the dialog undimmed, and the width is set
        // to the full display width.
        lp.dimAmount = 0.0f;
        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
        
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the flag lets carousel taps open the dialog again; the full-screen
				// pager, its container and its adapter references are dropped, and the next open
				// creates new ones.
				pantallaCompleta = false;
				mContainerPantallaCompleta.destroyDrawingCache();
				mContainerPantallaCompleta = null;
				pagerPantallaCompleta.destroyDrawingCache();
				pagerPantallaCompleta = null;
				adapterPantallaCompleta = null;
				
			}
			
        });
        
        dialog.show();
	}
	
	
	
	/**
	 * Shared by the menu entries that need the network; its single OK button only cancels the
	 * alert.
	 */
	public void mensajeSinConexion(){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(FotosServicio.this);
        
        builder.setMessage(getString(R.string.conection_message))
        .setTitle(getString(R.string.conection_title))
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                   }
               });
                
        builder.create().show();
        
        
    }
	
	
	@Override
	public void onBackPressed (){
		// The back key toggles the menu instead of leaving; the menu's Back button is the way out.
		slidingMenu.toggle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity stays registered on the bus until a photo reply or error arrives, so
		// leaving it must also be handled here.
		PrirorixApplication.dejarBus(this);
	}
	

}
