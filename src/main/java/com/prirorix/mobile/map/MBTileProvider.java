/*
 * Serves map tiles from an MBTiles SQLite file and exposes the file's bounds metadata. The
 * constructor registers one MBTileModuleProvider for the file as the tile module. It then opens
 * the same file read-only just to read the 'bounds' row of the metadata table.
 */
package com.prirorix.mobile.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Collections;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

public class MBTileProvider extends MapTileProviderArray{

    String bounds = null;

    public MBTileProvider(IRegisterReceiver pRegisterReceiver, File pFile){
        super(MBTileSource.createFromFile(pFile), pRegisterReceiver);

        int flags = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        MBTileModuleProvider moduleProvider = new MBTileModuleProvider(
                pRegisterReceiver, pFile, (MBTileSource) getTileSource());
        MapTileModuleProviderBase[] pTileProviderArray = {moduleProvider};
        // mTileProviderList is the inherited list of modules that the provider array asks for
        // tiles.
        Collections.addAll(mTileProviderList, pTileProviderArray);

        SQLiteDatabase db = null;
        db = SQLiteDatabase.openDatabase(pFile.getAbsolutePath(), null, flags);

        Cursor boundsQuery = db.rawQuery("SELECT value FROM metadata WHERE name='bounds';", new String[]{});
        // When the metadata has no bounds row, bounds stays null, and getBounds returns null.
        if(boundsQuery.getCount() != 0){
            boundsQuery.moveToFirst();
            bounds = boundsQuery.getString(0);
        }
        boundsQuery.close();
        db.close();
    }

    public String getBounds(){
        return bounds;
    }
}
