/*
 * Shows the photos of the route point named by the "idPunto" extra in a swipeable carousel, and
 * opens a full-screen dialog pager when a photo or its text is tapped. onCreate reads the shared
 * route data from PrirorixApplication, picks the matching point and its photo list, then calls
 * ConfigurarCarrusel to attach MyPagerAdapter; an Otto FotosPuntoEvent can supply the list
 * instead. pantallaCompleta builds the dialog around MyPagerAdapterPantallaCompleta and keeps both
 * pagers on the same position. The two adapters share listaImagenes and the oculto map, so a long
 * description expanded in either view is shown expanded in the other. The pantallaCompleta flag
 * stops a second dialog from opening while one is showing.
 */
package com.prirorix.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirorix.mobile.events.FotosPuntoEvent;
import com.prirorix.mobile.model.ImagenPunto;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the photos of one route point in a paged carousel, with a full-screen
 * dialog that mirrors it. The oculto map records, per page position, whether that page's long
 * description has been expanded.
 */
@SuppressLint("NewApi")
public class FotosPunto extends SherlockFragmentActivity {

	PagerContainer mContainer;
	ViewPager pager;
	Typeface tf;
	PagerAdapter adapter;
	Button botonAtras;
	int pos;
	int id;
	List<ImagenPunto> listaImagenes;
	ProgressHUD mProgressHud;
	/**
	 * Set by the tap listeners just before they open the dialog and cleared only in the dialog's
	 * dismiss listener, so repeated taps open one dialog.
	 */
	boolean pantallaCompleta = false;
	/**
	 * Keyed by page position; each carousel page starts false in instantiateItem and becomes true
	 * when its "ver más" link is used in either pager.
	 */
	HashMap<Integer,Boolean> oculto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fotos_punto);

		// Without a selected language or loaded route data there is nothing to show, so the
		// activity closes itself instead of building the screen.
		if (PrirorixApplication.idiomaSeleccionado == null || PrirorixApplication.datosCompletosruta == null) {
			this.finish();
		}else{
			String fontPath = "fonts/Ubuntu-M.ttf";

			tf = Typeface.createFromAsset(getAssets(), fontPath);

			PrirorixApplication.setActividadPadreNivel3(FotosPunto.this);

			botonAtras = (Button) findViewById(R.id.buttonMenuGeneralAtras);
			botonAtras.setTypeface(tf);
			if (botonAtras != null) {
				botonAtras.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						FotosPunto.this.finish();
					}
				});
			}

			ImageView cabeceraRuta = (ImageView) findViewById(R.id.imagenCabeceraRutaCarrusel);
			if (PrirorixApplication.datosCompletosruta!=null){
				String path = getApplicationContext().getFilesDir().getAbsolutePath() 
						+ "/"
						+ PrirorixApplication.datosCompletosruta.getRuta().getImagenRuta();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage("file://"+path, cabeceraRuta);
			}

			// If the extra does not parse as an integer the exception is swallowed and id keeps
			// its previous value (0 on a fresh instance).
			String idPunto = getIntent().getExtras().getString("idPunto");
			try {
				id = Integer.valueOf(idPunto);
			} catch (Exception e) {
			}

			// Finds the point whose id matches; with no match pos stays 0, and with duplicates the
			// last match wins, e.g. ids [5, 8, 8] and id 8 give pos 2.
			pos = 0;
			for(int i=0; i <PrirorixApplication.datosCompletosruta.getPuntos().size() ; i++){

				if(PrirorixApplication.datosCompletosruta.getPuntos().get(i).getPunto().getId() == 
				id){
					pos = i;
				}

			}

			TextView textoTitulo = (TextView) findViewById(R.id.textoTituloRuta);
			textoTitulo.setTypeface(tf);
			
			// With no points there is no point name, so the route title is used as the heading
			// instead.
			if (PrirorixApplication.datosCompletosruta.getPuntos().size()> 0)
				textoTitulo.setText(PrirorixApplication.datosCompletosruta.getPuntos().get(pos).getPunto().getNombre().toUpperCase());
			else
				textoTitulo.setText(PrirorixApplication.datosCompletosruta.getRuta().getTitulo().toUpperCase());

			TextView textoComarca = (TextView) findViewById(R.id.textoZonaRuta);
			textoComarca.setTypeface(tf);
			textoComarca.setText("  "+PrirorixApplication.datosCompletosruta.getRuta().getComarca()+"  ");

			TextView textoTiempo = (TextView) findViewById(R.id.textoTiempoRuta);
			textoTiempo.setTypeface(tf);
			textoTiempo.setText("  "+PrirorixApplication.datosCompletosruta.getRuta().getTiempo()+"  ");

			// listaImagenes stays null when the route has no points, and then no carousel is built
			// here.
			if (PrirorixApplication.datosCompletosruta.getPuntos().size()> 0)
				listaImagenes = PrirorixApplication.datosCompletosruta.getPuntos().get(pos).getListaFotosPuntos();

			if (listaImagenes!=null){
				ConfigurarCarrusel();
			}
		}
	}

	/**
	 * Takes the photo list from a bus event and unregisters right away, so only the first such
	 * event delivered rebuilds the carousel.
	 */
	@Subscribe
	public void onFotosPunto(FotosPuntoEvent event) {

		Log.i("imagenes", "imagenes del Punto");

		listaImagenes=event.listaFotos;
		PrirorixApplication.getBus().unregister(this);

		if (listaImagenes!=null){
			ConfigurarCarrusel();
		}
	}

	public void ConfigurarCarrusel (){
		// A fresh map each time the carousel is rebuilt, filled with false as the adapter
		// instantiates each page.
		oculto = new HashMap<Integer,Boolean>();
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		pager = mContainer.getViewPager();
		adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		// Keeping as many off-screen pages as there are photos means every page stays
		// instantiated, so instantiateItem, which resets that page's oculto entry to false, is not
		// run again as the user swipes.
		pager.setOffscreenPageLimit(adapter.getCount());
		pager.setPageMargin(15);
		// Turning off child clipping with the 15px margin lets pages draw outside the pager's own
		// bounds.
		pager.setClipChildren(false);

		CirclePageIndicator circleIndicator = (CirclePageIndicator)findViewById(R.id.circlePagerIndicator);
		circleIndicator.setViewPager(pager);

	}

	/**
	 * item is the carousel position that was tapped; the dialog pager opens on that same page.
	 */
	public void pantallaCompleta(final int item){

		// The progress HUD covers the dialog setup and is dismissed by the dialog's show listener
		// below.
		mProgressHud = ProgressHUD.show(FotosPunto.this, this.getResources().getString(R.string.progress_dialog_opening),
				true, false, null);

		final Dialog dialog = new Dialog(FotosPunto.this, R.style.Detalles);

		dialog.setTitle("");

		dialog.setContentView(R.layout.fotos_pantalla_completa);

		PagerContainer mContainerPantallaCompleta = (PagerContainer) dialog.findViewById(R.id.pager_container_pantalla_completa);
		final ViewPager pagerPantallaCompleta = mContainerPantallaCompleta.getViewPager();
		final PagerAdapter adapter = new MyPagerAdapterPantallaCompleta();
		pagerPantallaCompleta.setAdapter(adapter);
		// this.adapter is the carousel adapter field, not the local dialog adapter that shadows
		// it; both report listaImagenes.size().
		pagerPantallaCompleta.setOffscreenPageLimit(this.adapter.getCount());
		pagerPantallaCompleta.setPageMargin(15);
		pagerPantallaCompleta.setClipChildren(false);
		pagerPantallaCompleta.setCurrentItem(item);
		pagerPantallaCompleta.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			// Each page selected in the dialog is mirrored onto the carousel so both stay on the
			// same photo.
			public void onPageSelected(int position) {
				pager.setCurrentItem(position);

			}
		});

		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// No dimming behind the dialog, and its width is set to the full display width.
		lp.dimAmount=0.0f;
		Display display = getWindowManager().getDefaultDisplay(); 
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			// Clears the flag so taps can open the dialog again, then copies expansions made in
			// the dialog back onto the carousel pages, using child index i as the oculto key.
			public void onDismiss(DialogInterface dialog) {

				pantallaCompleta=false;
				
				for (int i = 0; i < pager.getChildCount(); i ++) {

					if (oculto.get(i)){
						pager.getChildAt(i).findViewById(R.id.layoutVerMas).setVisibility(View.GONE);
						pager.getChildAt(i).findViewById(R.id.textoDescripcionLargaPunto).setVisibility(View.VISIBLE);
					}

				}
				
				// Leaves the carousel on whatever photo was last viewed in the dialog.
				pager.setCurrentItem(pagerPantallaCompleta.getCurrentItem());
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				mProgressHud.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Carousel pages: each inflates info_punto, loads the photo from app storage, and tapping the
	 * photo or its text opens the full-screen dialog at that position.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		

		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {

			oculto.put(position, false);
			LayoutInflater inflater = (LayoutInflater) FotosPunto.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.info_punto,null);							

			ImageView imagen = (ImageView) view.findViewById(R.id.imagenPunto);
			String path = FotosPunto.this.getApplicationContext().getFilesDir().getAbsolutePath() 
					+ "/"
					+ listaImagenes.get(position).getUrlImagen();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage("file://"+path, imagen);

			if (!pantallaCompleta && imagen!=null){
				imagen.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Checked again at tap time because the flag may have changed since the
						// listener was attached.
						if (!pantallaCompleta){
							pantallaCompleta=true;
							pantallaCompleta(position);
						}

					}
				});
			}

			TextView textoDescripcion = (TextView) view.findViewById(R.id.textoDescripcionPunto);
			textoDescripcion.setTypeface(tf);
			// If the description cannot be parsed as HTML it is shown as plain text.
			try {
				textoDescripcion.setText(Html.fromHtml(listaImagenes.get(position).getDescripcion()));
			} catch (Exception e) {
				textoDescripcion.setText(listaImagenes.get(position).getDescripcion());
			}

			if (!pantallaCompleta && textoDescripcion!=null){
				textoDescripcion.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						if (!pantallaCompleta){
							pantallaCompleta=true;
							pantallaCompleta(position);
						}

					}
				});
			}


			// A long description counts only when it is non-null, non-empty and not the literal
			// text "null" after trimming, so " null " is treated as absent and the "ver más" row
			// is hidden.
			if (listaImagenes.get(position).getDescripcionLarga()!= null &&
					!listaImagenes.get(position).getDescripcionLarga().isEmpty() &&
					!listaImagenes.get(position).getDescripcionLarga().trim().equals("null")){

				TextView textoDescripcionLarga = (TextView) view.findViewById(R.id.textoDescripcionLargaPunto);
				textoDescripcionLarga.setTypeface(tf);
				try {
					textoDescripcionLarga.setText(Html.fromHtml(listaImagenes.get(position).getDescripcionLarga()));
				} catch (Exception e) {
					textoDescripcionLarga.setText(listaImagenes.get(position).getDescripcionLarga());
				}

				TextView textVerMas = (TextView) view.findViewById(R.id.textoVerMas);
				textVerMas.setTypeface(tf);
				try {
					// Wraps the layout's existing link text in <u> so it shows underlined; on
					// failure the plain text is kept.
					textVerMas.setText(
							Html.fromHtml("<u>"+textVerMas.getText().toString()+"</u>"));
				} catch (Exception e) {
				}
				textVerMas.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						((LinearLayout)view.findViewById(R.id.layoutVerMas)).setVisibility(View.GONE);
						((TextView)view.findViewById(R.id.textoDescripcionLargaPunto)).setVisibility(View.VISIBLE);
						// Records the expansion so the dialog's pager and the dismiss handler show
						// this page expanded.
						oculto.put(position, true);
					}
				});

				if (!pantallaCompleta && textoDescripcionLarga!=null){
					textoDescripcionLarga.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							if (!pantallaCompleta){
								pantallaCompleta=true;
								pantallaCompleta(position);
							}

						}
					});
				}


			}else{
				((LinearLayout)view.findViewById(R.id.layoutVerMas)).setVisibility(View.GONE);
			}

			

			collection.addView(view);


			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return listaImagenes.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


	}

	/**
	 * Pages for the full-screen dialog. They use the same layout as the carousel,
	 * but with the enlarge overlay hidden, text sized from a dimen resource, and no tap-to-open
	 * listeners.
	 */
	private class MyPagerAdapterPantallaCompleta extends PagerAdapter {


		/**
		 * Full-screen pages do not touch oculto when created; they only read it, except when "ver
		 * más" is used here.
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {

			LayoutInflater inflater = (LayoutInflater) FotosPunto.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.info_punto,null);							

			ImageView imagen = (ImageView) view.findViewById(R.id.imagenPunto);
			String path = FotosPunto.this.getApplicationContext().getFilesDir().getAbsolutePath() 
					+ "/"
					+ listaImagenes.get(position).getUrlImagen();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage("file://"+path, imagen);

			RelativeLayout imagenAmpliar = (RelativeLayout) view.findViewById(R.id.layoutAmpliarImagen);
			if (imagenAmpliar!=null){
				imagenAmpliar.setVisibility(View.GONE);
			}
			
			// Reads the float stored in the dimen resource and applies it below as a dip size to
			// every text view on the page.
			TypedValue outValue = new TypedValue();
			getResources().getValue(R.dimen.textPantallaCompleta_14, outValue, true);
			float tamanho_texto = outValue.getFloat();

			TextView textoDescripcion = (TextView) view.findViewById(R.id.textoDescripcionPunto);
			textoDescripcion.setTypeface(tf);
			textoDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamanho_texto);
			try {
				textoDescripcion.setText(Html.fromHtml(listaImagenes.get(position).getDescripcion()));
			} catch (Exception e) {
				textoDescripcion.setText(listaImagenes.get(position).getDescripcion());
			}


			if (listaImagenes.get(position).getDescripcionLarga()!= null &&
					!listaImagenes.get(position).getDescripcionLarga().isEmpty() &&
					!listaImagenes.get(position).getDescripcionLarga().trim().equals("null")){
				
				// Reads the state the carousel recorded for this position, so a page already
				// expanded there opens with its long text visible and no "ver más" link.
				if (oculto.get(position)){
					
					TextView textoDescripcionLarga = (TextView) view.findViewById(R.id.textoDescripcionLargaPunto);
					textoDescripcionLarga.setTypeface(tf);
					textoDescripcionLarga.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamanho_texto);
					textoDescripcionLarga.setVisibility(View.VISIBLE);
					try {
						textoDescripcionLarga.setText(Html.fromHtml(listaImagenes.get(position).getDescripcionLarga()));
					} catch (Exception e) {
						textoDescripcionLarga.setText(listaImagenes.get(position).getDescripcionLarga());
					}
					
					((LinearLayout)view.findViewById(R.id.layoutVerMas)).setVisibility(View.GONE);
					
				}else{
					
					TextView textoDescripcionLarga = (TextView) view.findViewById(R.id.textoDescripcionLargaPunto);
					textoDescripcionLarga.setTypeface(tf);
					textoDescripcionLarga.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamanho_texto);
					try {
						textoDescripcionLarga.setText(Html.fromHtml(listaImagenes.get(position).getDescripcionLarga()));
					} catch (Exception e) {
						textoDescripcionLarga.setText(listaImagenes.get(position).getDescripcionLarga());
					}

					TextView textVerMas = (TextView) view.findViewById(R.id.textoVerMas);
					textVerMas.setTypeface(tf);
					textVerMas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamanho_texto);
					try {
						textVerMas.setText(
								Html.fromHtml("<u>"+textVerMas.getText().toString()+"</u>"));
					} catch (Exception e) {
					}
					textVerMas.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							// Marks the page expanded so the dismiss listener expands the matching
							// carousel page too.
							oculto.put(position, true);
							
							((LinearLayout)view.findViewById(R.id.layoutVerMas)).setVisibility(View.GONE);
							((TextView)view.findViewById(R.id.textoDescripcionLargaPunto)).setVisibility(View.VISIBLE);
						}
					});

				}


			}else{

				((LinearLayout)view.findViewById(R.id.layoutVerMas)).setVisibility(View.GONE);
			}

			collection.addView(view);


			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return listaImagenes.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


	}
	
}
