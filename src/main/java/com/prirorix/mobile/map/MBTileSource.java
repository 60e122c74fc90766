/*
 * Builds an osmdroid bitmap tile source by reading an MBTiles file once, when the source is
 * created. It also provides the read-only open that MBTileModuleProvider uses for its own
 * long-lived handle. createFromFile opens the file, reads the zoom bounds and the width of one
 * stored tile, then closes the file. The source is named after the file.
 */
package com.prirorix.mobile.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import java.io.File;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Tile source of one MBTiles SQLite file: its zoom range comes from the levels in the tiles table
 * and its tile size from a stored tile (256 pixels when no tile can be read). MBTileModuleProvider
 * reads the tiles; this source turns their bytes into drawables.
 */
public class MBTileSource extends BitmapTileSourceBase {

    /**
     * Used when the file has no tile or the stored bytes give no width.
     */
    private static final int TAMANO_TESELA_POR_DEFECTO = 256;

    protected MBTileSource(String nombre, int zoomMinimo, int zoomMaximo, int tamanoTesela) {
        super(nombre, ResourceProxy.string.offline_mode, zoomMinimo, zoomMaximo, tamanoTesela, "");
    }

    public static MBTileSource createFromFile(File archivo) {
        SQLiteDatabase db = abrirBaseDeDatos(archivo);
        // Both limits stay 0 when the zoom query returns no row.
        int zoomMinimo = 0;
        int zoomMaximo = 0;
        int tamanoTesela = TAMANO_TESELA_POR_DEFECTO;
        try {
            // This aggregate scans the whole tiles table, so it runs only once, at creation.
            Cursor zooms = db.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles", null);
            if (zooms.moveToFirst()) {
                zoomMinimo = zooms.getInt(0);
                zoomMaximo = zooms.getInt(1);
            }
            zooms.close();

            // The width of the first stored tile is taken as the size of every tile.
            Cursor tesela = db.rawQuery("SELECT tile_data FROM tiles LIMIT 1", null);
            if (tesela.moveToFirst()) {
                byte[] datos = tesela.getBlob(0);
                BitmapFactory.Options opciones = new BitmapFactory.Options();
                // Reads only the image header, so no pixels are allocated.
                opciones.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(datos, 0, datos.length, opciones);
                // When the bytes can't be decoded, the width isn't positive and the default of 256
                // is kept.
                if (opciones.outWidth > 0) tamanoTesela = opciones.outWidth;
            }
            tesela.close();
        } finally {
            // Closes the handle even when a query throws; the module provider opens its own.
            db.close();
        }
        return new MBTileSource(archivo.getName(), zoomMinimo, zoomMaximo, tamanoTesela);
    }

    /** Opens the MBTiles file read-only. */
    static SQLiteDatabase abrirBaseDeDatos(File archivo) {
        // NO_LOCALIZED_COLLATORS skips Android's locale collator setup, which relies on the
        // android_metadata table.
        return SQLiteDatabase.openDatabase(archivo.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}
