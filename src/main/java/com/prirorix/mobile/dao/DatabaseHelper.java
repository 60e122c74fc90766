package com.prirorix.mobile.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;

/**
 * OrmLite helper with one table per model class. Each DAO is created on first request and cached
 * on this instance.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
	//Definir nombre y versión de la BD
    private static final String DATABASE_NAME = "prirorix.db";
    /**
     * Raising this number runs onUpgrade, which drops every table and recreates it empty, so all
     * downloaded routes are removed from the device.
     */
    private static final int DATABASE_VERSION = 3;
    
    //Definir los DAOs para las clases modelos que se usarán en la BD
    private Dao<Ruta, Integer> rutaDao = null;
    private Dao<Patrocinador, Integer> patrocinadorDao = null;
    private Dao<ImagenRuta, Integer> fotoRutaDao = null;
    private Dao<Punto, Integer> puntoDao = null;
    private Dao<ImagenPunto, Integer> fotoPuntoDao = null;
    
    
    //Constructor de DatabaseHelper
	public DatabaseHelper(Context pContext) {
		super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	//Crear tablas (en la base de datos) necesarias para las clases modelos
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	    // A java.sql.SQLException stops the remaining createTable calls and is only printed. An
	    // android.database.SQLException is rethrown unchecked.
	    try {
	        TableUtils.createTable(connectionSource, Ruta.class);
	        TableUtils.createTable(connectionSource, Patrocinador.class); 
	        TableUtils.createTable(connectionSource, ImagenRuta.class);
	        TableUtils.createTable(connectionSource, Punto.class);
	        TableUtils.createTable(connectionSource, ImagenPunto.class);
	    } catch (android.database.SQLException e) {
	        throw new RuntimeException(e);
	    } catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	//Versionar base de datos
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,int oldVer, int newVer) {
		// If one drop throws, the later drops are skipped, but onCreate still runs afterwards.
		try {
			// The true flag makes the drop ignore errors, such as a table that does not exist yet.
			TableUtils.dropTable(connectionSource, Ruta.class, true);
			TableUtils.dropTable(connectionSource, Patrocinador.class, true);
			TableUtils.dropTable(connectionSource, ImagenRuta.class, true);
			TableUtils.dropTable(connectionSource, Punto.class, true);
			TableUtils.dropTable(connectionSource, ImagenPunto.class, true);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// after we drop the old databases, we create the new ones
		onCreate(database, connectionSource);
	}
	
	//Obtener DAO de la clase modelo Ruta
	public Dao<Ruta, Integer> getRutaDao() throws SQLException {
		// If getDao fails, the field stays null and null is returned, so the next call tries
		// again.
		if (rutaDao == null) {
			try {
				rutaDao = getDao(Ruta.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return rutaDao;
	}
	
	//Obtener DAO de la clase modelo Patrocinador
	public Dao<Patrocinador, Integer> getPatrocinadorDao() throws SQLException {
		if (patrocinadorDao == null) {
			try {
				patrocinadorDao = getDao(Patrocinador.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return patrocinadorDao;
	}

	//Obtener DAO de la clase modelo ImagenRuta
	public Dao<ImagenRuta, Integer> getFotosRutaDao() throws SQLException {
		if (fotoRutaDao == null) {
			try {
				fotoRutaDao = getDao(ImagenRuta.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return fotoRutaDao;
	}
	
	//Obtener DAO de la clase modelo Punto
	public Dao<Punto, Integer> getPuntoDao() throws SQLException {
		if (puntoDao == null) {
			try {
				puntoDao = getDao(Punto.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return puntoDao;
	}
	
	//Obtener DAO de la clase modelo ImagenPunto
	public Dao<ImagenPunto, Integer> getFotosPuntoDao() throws SQLException {
		if (fotoPuntoDao == null) {
			try {
				fotoPuntoDao = getDao(ImagenPunto.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return fotoPuntoDao;
	}
	
	//Cerrar conexion a base de datos
    @Override
    public void close() {
        super.close();
        rutaDao = null;
        
    }


}
