package com.prirorix.mobile.descarga;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.prirorix.mobile.Constantes;
import com.prirorix.mobile.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads each relative path given to execute from Constantes.BASEURL2 into the app's files
 * directory, in order. A null result means every file was saved; otherwise the result is an error
 * text.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
	private Context context;
	ProgressDialog mProgressDialog;
	private PowerManager.WakeLock mWakeLock;

	private Callback callback;
	public void setListener (Callback callback) {
		this.callback = callback;
	}

	public DownloadTask(Context context, ProgressDialog progress) {
		this.context = context;
		this.mProgressDialog = progress;
	}

	@Override
	protected String doInBackground(String... pathUrl) {
		
		int tamanoTotal = 0, tamanoDescargado = 0;

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		// First pass only asks for each file's size, so progress can cover all files together. Any
		// non-200 reply or exception ends the task before anything is written.
		for (int i = 0 ; i < pathUrl.length; i++) {
			connection = null;

			try {
				// obtengo el tamaño total
				URL url = new URL(Constantes.BASEURL2 + "/" + pathUrl[i]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				tamanoTotal += connection.getContentLength();
			} catch (Exception e) {
				return e.toString();
			} finally {
				if (connection != null)
					connection.disconnect();
			}

		}

		// cuerpo del downloadTask
		for (int i = 0 ; i < pathUrl.length; i++) {
			// Reset for each file so the finally block closes only what this pass opened.
			input = null;
			output = null;
			connection = null;
			
			try {
				URL url = new URL(Constantes.BASEURL2 + "/" + pathUrl[i]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				// Saved under the same relative path inside the files directory; FileOutputStream
				// replaces an existing file.
				output = new FileOutputStream(context.getFilesDir()
						.getAbsolutePath() + "/" + pathUrl[i]);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling
					if (isCancelled()) {
						// Returning after cancel means AsyncTask calls onCancelled rather than
						// onPostExecute.
						input.close();
						return null;
					}
					// Example: tamanoTotal 2000, a finished first file of 1000 bytes and 500 bytes
					// read of the second give 100 * 1500 / 2000 = 75.
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (100 * (tamanoDescargado + total) / tamanoTotal));
					output.write(data, 0, count);
				}

				// metemos el tamano descargado de este archivo
				tamanoDescargado += fileLength;
			} catch (Exception e) {
				// A failure skips the remaining files; files already written stay on disk.
				return e.toString();
			} finally {
				// Close failures are ignored so the connection below still gets disconnected.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
		}
		
		return null;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.setMessage(context.getString(R.string.progress_dowloading_size));
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; onPostExecute or
		// onCancelled releases it.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
        // Switches the dialog to a determinate 0 to 100 bar once progress arrives.
        mProgressDialog.setIndeterminate(false);
        
        mProgressDialog.setMax(100);
        
        mProgressDialog.setProgress(progress[0]);
        
        // 0 keeps the size message; any positive value shows the route data message.
        if(progress[0] == 0){
        	mProgressDialog.setMessage(context.getString(R.string.progress_dowloading_size));
        }
        else if (progress[0] > 0){
        	mProgressDialog.setMessage(context.getString(R.string.progress_dowloading_route_data));
        }
	}

	@Override
	protected void onPostExecute(String result) {
		mWakeLock.release();

		// Exactly one callback runs, so setListener must be called before the task finishes.
		if (result != null) {
			Toast.makeText(context, "Download error: " + result,
					Toast.LENGTH_LONG).show();
			callback.onCompleteError();
		}
		else{
			Toast.makeText(context, "Route downloaded", Toast.LENGTH_SHORT)
					.show();
			callback.onComplete();
		}

	}

	@Override
	protected void onCancelled(String result) {
		mWakeLock.release();
	}

	/**
	 * Both methods are called on the UI thread from onPostExecute.
	 */
	public interface Callback {
		void onComplete();
		void onCompleteError();

	}

}
