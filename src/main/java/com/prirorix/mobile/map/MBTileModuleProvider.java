/*
 * Serves osmdroid map tiles from one MBTiles SQLite file. The constructor opens the database
 * read-only, and that single handle is shared by every TileLoader running on the base class's
 * filesystem worker threads. Each loader looks up one tile's bytes and passes them to the current
 * tile source, which turns them into a drawable. detach stops the base class first and then closes
 * the shared handle.
 */
package com.prirorix.mobile.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase.LowMemoryException;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Loads the tiles of one MBTiles file for MBTileProvider. MBTiles numbers rows from the south
 * (TMS), so osmdroid's row y is read as row 2^zoom - 1 - y.
 */
public class MBTileModuleProvider extends MapTileModuleProviderBase {

    /**
     * Opened once in the constructor, read by every loader thread, and closed in detach.
     */
    protected SQLiteDatabase db;
    protected ITileSource mTileSource;

    public MBTileModuleProvider(IRegisterReceiver pRegisterReceiver, File pFile, MBTileSource pTileSource) {
        // Uses the base class's filesystem thread count and queue size, because every load here is
        // a local file read.
        super(NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
        mTileSource = pTileSource;
        db = MBTileSource.abrirBaseDeDatos(pFile);
    }

    @Override
    protected String getName() {
        return "MBTiles Provider";
    }

    @Override
    protected String getThreadGroupName() {
        return "mbtiles";
    }

    @Override
    protected Runnable getTileLoader() {
        return new TileLoader();
    }

    @Override
    public boolean getUsesDataConnection() {
        // Tiles come only from the local file, so this module never needs a network connection.
        return false;
    }

    @Override
    public int getMinimumZoomLevel() {
        // Both zoom limits come from whichever source setTileSource last installed.
        return mTileSource.getMinimumZoomLevel();
    }

    @Override
    public int getMaximumZoomLevel() {
        return mTileSource.getMaximumZoomLevel();
    }

    @Override
    public void setTileSource(ITileSource tileSource) {
        // Replaces the source used for zoom limits and decoding; the database opened in the
        // constructor stays the same.
        mTileSource = tileSource;
    }

    @Override
    public void detach() {
        super.detach();
        // Runs after super.detach, so the base class is stopped before the shared handle is
        // closed.
        db.close();
    }

    protected class TileLoader extends MapTileModuleProviderBase.TileLoader {

        @Override
        protected Drawable loadTile(MapTileRequestState pState) throws CantContinueException {
            MapTile tile = pState.getMapTile();
            int zoom = tile.getZoomLevel();
            // Flips osmdroid's north-origin row to the MBTiles south-origin row. For example, at
            // zoom 3 with y = 1 the row is 8 - 1 - 1 = 6.
            int fila = (1 << zoom) - 1 - tile.getY();
            Cursor cursor = db.rawQuery(
                    "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                    new String[]{String.valueOf(zoom), String.valueOf(tile.getX()), String.valueOf(fila)});
            try {
                // When the file has no tile at this position, null is returned and this module
                // draws nothing there.
                if (!cursor.moveToFirst()) return null;
                return mTileSource.getDrawable(new ByteArrayInputStream(cursor.getBlob(0)));
            } catch (LowMemoryException e) {
                // Low memory while decoding is rethrown as CantContinueException, which tells the
                // base class to stop this request.
                throw new CantContinueException(e);
            } finally {
                // Closes the cursor on every path, including the early null return and a thrown
                // exception.
                cursor.close();
            }
        }
    }
}
