/*
 * Shows the welcome screen, where the user picks a language, opens an information dialog or
 * follows social links, while it connects to Google Play location services in the background. When
 * Play services are not already marked unavailable, onCreate builds a location client and starts
 * connecting. The connection callbacks then record the service status and the latest coordinates
 * in static fields of PrirorixApplication, where other screens can read them. Only the Spanish
 * flag leads on, setting the chosen language and opening SeleccionRuta.
 */
package com.prirorix.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Implements the client connection callbacks and LocationListener, so this activity receives both
 * the connection outcome and each location fix itself.
 */
public class Bienvenida extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private String TAG = this.getClass().getSimpleName();
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest locationrequest;
	protected PrirorixApplication prirorixApp; 

	/**
	 * Loading indicator shown just before another activity is launched; it stays null until the
	 * first such click, and onResume dismisses it when the user comes back.
	 */
	ProgressHUD mProgressHud;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.prirorix.mobile.R.layout.bienvenida);

		String fontPath = "fonts/Ubuntu-M.ttf";
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		prirorixApp = (PrirorixApplication) getApplication();

		// Checar los servicios de Play
		if (PrirorixApplication.mPlayServices != PrirorixApplication.PlayServices.UNAVAILABLE) {

			// The request and client are built only in this branch, so mGoogleApiClient stays null
			// when Play services are marked unavailable; onDestroy and onBackPressed check for
			// that.
			locationrequest = LocationRequest.create();
			locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Intervals are in milliseconds: fixes are wanted about every 300 ms and accepted as
			// often as every 100 ms.
			locationrequest.setInterval(300);
			locationrequest.setFastestInterval(100);

			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			// connect() returns at once; the result arrives later in onConnected or
			// onConnectionFailed.
			mGoogleApiClient.connect();

		}
		// Fin checar los servicios de Play

		// Seccion Español
		TextView txSpanish = (TextView) findViewById(com.prirorix.mobile.R.id.textoSpanish);
		txSpanish.setTypeface(tf);

		ImageView ivSpanish = (ImageView) findViewById(com.prirorix.mobile.R.id.imagenBanderaSpanish);
		ivSpanish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The indicator covers the time until SeleccionRuta appears and is cleared in
				// onResume.
				mProgressHud = ProgressHUD.show(Bienvenida.this, getResources().getString(
						R.string.loading), true, false, null);
				// The language is kept in a static application field so that later screens can
				// read it.
				PrirorixApplication.idiomaSeleccionado = "ES";
				Log.i("language", "language set to Spanish");
				Intent intent = new Intent(Bienvenida.this,
						SeleccionRuta.class);
				Bienvenida.this.startActivity(intent);
			}
		});

		// Seccion English
		TextView txEnglish = (TextView) findViewById(com.prirorix.mobile.R.id.textoEnglish);
		txEnglish.setTypeface(tf);

		ImageView ivEnglish = (ImageView) findViewById(com.prirorix.mobile.R.id.imagenBanderaEnglish);
		ivEnglish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This flag only shows a short message and leaves the user on this screen.
				Toast.makeText(getApplicationContext(), "Not Available!!",
						Toast.LENGTH_SHORT).show();
			}
		});

		// Seccion Info
		ImageView info = (ImageView) findViewById(com.prirorix.mobile.R.id.imagenInformacion);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirInfo();
			}
		});
		// Seccion Facebook
		ImageView ivFacebook = (ImageView) findViewById(R.id.imagenSiguenosFacebook);
		ivFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressHud = ProgressHUD.show(Bienvenida.this, getResources().getString(
						R.string.loading), true, false, null);
				// startActivity throws ActivityNotFoundException when no installed app handles the
				// app-specific URI, so the catch reopens the same page through its web address in
				// a browser.
				try {
					// intent for app
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Constantes.URLFacebookApp));
					Bienvenida.this.startActivity(intent);
					Log.i("link facebook", "facebook app");
				} catch (Exception e) {
					// intent for web
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Constantes.URLFacebookWeb));
					Bienvenida.this.startActivity(intent);
					Log.i("link facebook", "facebook web");
				}

			}
		});
		// Seccion TWitter
		ImageView ivTwitter = (ImageView) findViewById(R.id.imagenSiguenosTwitter);
		ivTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressHud = ProgressHUD.show(Bienvenida.this, getResources().getString(
						R.string.loading), true, false, null);
				// Same app-first, web-fallback order as the Facebook link.
				try {
					// intent for app
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Constantes.URLTwitterApp));
					Bienvenida.this.startActivity(intent);
					Log.i("link twitter", "twitter app");
				} catch (Exception e) {
					// intent for web
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Constantes.URLTwitterWeb));
					Bienvenida.this.startActivity(intent);
					Log.i("link twitter", "twitter web");
				}

			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears an indicator left over from the click that opened another screen, so it is not
		// still showing on return.
		if (mProgressHud != null)
			mProgressHud.dismiss();
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();

		 // The client is null only when Play services were marked unavailable in onCreate.
		 if (mGoogleApiClient != null) {
		 mGoogleApiClient.disconnect();
		 }
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected");

		// getLastLocation returns null when no fix is cached; in that case the stored coordinates
		// keep their previous values.
		Location loc = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);

		if (loc != null) {
			PrirorixApplication.latitudActual = loc.getLatitude();
			PrirorixApplication.longitudActual = loc.getLongitude();
		}

		// Each successful connection marks the services available again, undoing an earlier
		// failure or suspension.
		PrirorixApplication.mPlayServices = PrirorixApplication.PlayServices.AVAILABLE;
		PrirorixApplication.mPlayServicesStatus = PrirorixApplication.PlayServicesStatus.CONECTADO;

			// Subscribe to GPS updates on connect
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, locationrequest, this);
			}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "onConnectionFailed");

		// Because this status is a shared static field, a later onCreate of this activity skips
		// building the client altogether.
		PrirorixApplication.mPlayServices = PrirorixApplication.PlayServices.UNAVAILABLE;

		PrirorixApplication.mPlayServicesStatus = PrirorixApplication.PlayServicesStatus.DESCONECTADO;

		Toast toast = Toast.makeText(this,
				"Servicio de localización Google, No disponible!",
				Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "onDisconnected");

		// A suspension is treated the same as a failure: the status is marked unavailable and the
		// user sees the same message.
		PrirorixApplication.mPlayServices = PrirorixApplication.PlayServices.UNAVAILABLE;

		PrirorixApplication.mPlayServicesStatus = PrirorixApplication.PlayServicesStatus.DESCONECTADO;

		Toast toast = Toast.makeText(this,
				"Servicio de localización Google, No disponible!",
				Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each non-null fix overwrites the shared latitude, longitude and accuracy, so readers
		// always see the most recent values.
		if (location != null) {
			Log.i(TAG, "Location Request :" + location.getLatitude() + ","
					+ location.getLongitude() + ", " + location.getAccuracy());

			PrirorixApplication.latitudActual = location.getLatitude();
			PrirorixApplication.longitudActual = location.getLongitude();
			PrirorixApplication.accuracy = location.getAccuracy();

		}
	}
	/**
	 * Builds and shows the information dialog, connecting its close, language and mail controls.
	 * Each lookup is null-checked, so the layout may omit any of these controls without a crash.
	 */
	public void abrirInfo() {
		final Dialog dialog;
		dialog = new Dialog(Bienvenida.this, R.style.Detalles);
		dialog.setTitle("");
		dialog.setContentView(R.layout.informacion_app);

		ImageView ImgCerrar = (ImageView) dialog
				.findViewById(R.id.imagenCerrarInformacion);
		if (ImgCerrar != null) {
			ImgCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		ImageView btnIngles = (ImageView) dialog
				.findViewById(R.id.imagenBanderaInfoEnglish);
		if (btnIngles != null) {
			// Switches the dialog to the English section by hiding the Spanish layout and showing
			// the English one; the Spanish flag below does the reverse.
			btnIngles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout layoutIdioma = (LinearLayout) dialog
							.findViewById(R.id.layoutInfoEspanhol);
					layoutIdioma.setVisibility(View.GONE);
					layoutIdioma = (LinearLayout) dialog
							.findViewById(R.id.layoutInfoIngles);
					layoutIdioma.setVisibility(View.VISIBLE);
				}
			});
		}

		ImageView btnEspanhol = (ImageView) dialog
				.findViewById(R.id.imagenBanderaInfoSpanish);
		if (btnEspanhol != null) {
			btnEspanhol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout layoutIdioma = (LinearLayout) dialog
							.findViewById(R.id.layoutInfoIngles);
					layoutIdioma.setVisibility(View.GONE);
					layoutIdioma = (LinearLayout) dialog
							.findViewById(R.id.layoutInfoEspanhol);
					layoutIdioma.setVisibility(View.VISIBLE);
				}
			});
		}

		TextView mailEspanhol = (TextView) dialog
				.findViewById(R.id.mailPrirorixEspanhol);
		if (mailEspanhol != null) {
			mailEspanhol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A plain-text ACTION_SEND wrapped in a chooser lets the user pick any mail
					// app. EXTRA_EMAIL takes an array of addresses, not a single string.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "contact@example.com" });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"App Prirorix");
					startActivity(Intent.createChooser(emailIntent,
							"Enviar mail a Prirorix"));
				}
			});
		}
		TextView mailIngles = (TextView) dialog
				.findViewById(R.id.mailPrirorixIngles);
		if (mailIngles != null) {
			mailIngles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "contact@example.com" });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"App Prirorix");
					startActivity(Intent.createChooser(emailIntent,
							"Send mail to Prirorix"));
				}
			});
		}

		// Centers the dialog, turns off background dimming and sets its width to the full display
		// width in pixels. setAttributes then applies the changed parameters before the dialog is
		// shown.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back disconnects the client straight away instead of waiting for onDestroy, which
		// disconnects again when the activity is destroyed.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}	
}
