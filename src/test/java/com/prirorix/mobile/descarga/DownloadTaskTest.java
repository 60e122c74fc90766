/*
 * empezar builds a bare activity, shows a progress dialog and starts DownloadTask on the given
 * paths; descargar then waits until a callback sets resultado. The tests compare the downloaded
 * bytes with the copies under stubs/server/datos and expect an error when one file is missing.
 * They also check that a cancelled task releases its wake lock without calling back.
 */
package com.prirorix.mobile.descarga;

import static com.prirorix.mobile.EsperaBus.hasta;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.prirorix.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /**
     * Set by the callback to "completa" or "error"; null means no callback has run yet. JUnit
     * makes a new instance per test, so each test starts at null.
     */
    private String resultado;
    private Activity actividad;

    /** Starts the download as InfoRuta.descargarArchivos does, its progress dialog on screen. */
    private DownloadTask empezar(String... archivos) {
        actividad = Robolectric.buildActivity(Activity.class).setup().get();
        // The files land in archivos inside the files dir, where the first test reads them, and
        // the folder is made before the task writes.
        new File(actividad.getFilesDir(), "archivos").mkdirs();
        ProgressDialog dialogo = new ProgressDialog(actividad);
        dialogo.setMessage(actividad.getString(R.string.progress_dowloading_route_data));
        dialogo.setIndeterminate(true);
        dialogo.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogo.show();
        // Lets the dialog's show finish on the main looper before the task starts.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadTask tarea = new DownloadTask(actividad, dialogo);
        tarea.setListener(new DownloadTask.Callback() {
            public void onComplete() {
                resultado = "completa";
            }

            public void onCompleteError() {
                resultado = "error";
            }
        });
        tarea.execute(archivos);
        return tarea;
    }

    private String descargar(String... archivos) {
        empezar(archivos);
        hasta(() -> resultado != null);
        return actividad.getFilesDir().getAbsolutePath();
    }

    @Test
    public void descargaLosArchivosDeLaRuta() throws Exception {
        String dir = descargar("archivos/ruta1.kml", "archivos/mapa1.mbtiles", "archivos/ruta1.png");

        assertEquals("completa", resultado);
        for (String archivo : new String[] {"ruta1.kml", "mapa1.mbtiles", "ruta1.png"})
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/datos/archivos", archivo)),
                    Files.readAllBytes(Paths.get(dir, "archivos", archivo)));
    }

    @Test
    public void unArchivoQueFaltaTerminaEnError() {
        // The first file exists and the second does not, so one missing file turns the whole
        // download into an error.
        descargar("archivos/ruta1.kml", "archivos/no_existe.png");

        assertEquals("error", resultado);
    }

    @Test
    public void unaDescargaCanceladaDejaDormirAlTelefono() {
        DownloadTask tarea = empezar("archivos/ruta1.kml", "archivos/mapa1.mbtiles");
        // cancel(false) lets the running background work finish; AsyncTask then calls onCancelled
        // instead of onPostExecute, and resultado is expected to stay null.
        tarea.cancel(false);
        hasta(() -> tarea.getStatus() == AsyncTask.Status.FINISHED);

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(resultado);
    }
}
