package com.prirorix.mobile.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.prirorix.mobile.model.DatosCompletosRuta;
import com.prirorix.mobile.model.ImagenPunto;
import com.prirorix.mobile.model.ImagenRuta;
import com.prirorix.mobile.model.LPuntos;
import com.prirorix.mobile.model.Patrocinador;
import com.prirorix.mobile.model.Punto;
import com.prirorix.mobile.model.Ruta;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class obtenerDatos {

	//Obtener la lista de rutas desde la BD SqLite
	public static ArrayList<Ruta> obtenerListaRutas(Context context,String idioma) {
		//Definir lista a retornar
		ArrayList<Ruta> listaRutas = new ArrayList<Ruta>();
		//Acceder a la BD SqLite
		DatabaseHelper mDatabaseHelper = OpenHelperManager.getHelper(context,DatabaseHelper.class);
		//Obtener DAO para acceder a los métodos de la lista de la clase modelo Ruta
		Dao<Ruta, Integer> rutasDao = mDatabaseHelper.getRutaDao();
		List<Ruta> listaRutasDB = null;
		//Obtener las rutas en la BD que están en el mismo idioma que el seleccionado
		try {
				// Only routes whose idioma column equals the given language are returned. If the
				// query fails the list stays null, and that null is what the method returns.
				listaRutasDB = rutasDao.queryForEq("idioma", idioma);
		} catch (SQLException e) {
				e.printStackTrace();
		}
		listaRutas = (ArrayList<Ruta>) listaRutasDB;
		
		Dao<Patrocinador, Integer> patrocinadorDao = mDatabaseHelper.getPatrocinadorDao(); 
		List<Patrocinador> listaPatrocinadorDB = null;
		
		//Obtener los patrocinadores de todas las rutas Descargadas
		try {
				listaPatrocinadorDB = patrocinadorDao.queryForAll();
		} catch (SQLException e) {
				e.printStackTrace();
		}
		OpenHelperManager.releaseHelper();
		
		// Sponsors are attached only when both queries succeeded. Each route is compared with
		// every sponsor by idRuta; if several sponsors share one idRuta, the last one in the list
		// wins.
		if (listaRutas!=null && listaPatrocinadorDB!=null){
			//Setear el patrocinador de cada ruta
			for (int i=0; i<listaRutas.size();i++){
				for (int j=0; j<listaPatrocinadorDB.size();j++){
					if (listaRutas.get(i).getIdRuta()==listaPatrocinadorDB.get(j).getIdRuta()){
						listaRutas.get(i).setPatrocinador(listaPatrocinadorDB.get(j));
					}
				}
			}
			return listaRutas;
		}
		else{
			return listaRutas;
		}
	}
	
	//Obtener una Ruta por su Id
	public static DatosCompletosRuta obtenerDatosCompletosRuta(Context context, int idRuta){
		// Returns null when no route has this id. Sponsor, photos and points are still queried in
		// that case.
		DatosCompletosRuta datos = new DatosCompletosRuta();
		///Acceder a la BD SqLite
		DatabaseHelper mDatabaseHelper = OpenHelperManager.getHelper(context,DatabaseHelper.class);
		//Obtener DAO para acceder a los métodos de la lista de la clase modelo Ruta
		Dao<Ruta, Integer> rutasDao = mDatabaseHelper.getRutaDao();
		Ruta rutaDB = null;
		//Obtener la ruta en la BD 
		try {
			rutaDB = rutasDao.queryForId(idRuta);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Dao<Patrocinador, Integer> patrocinadorDao = mDatabaseHelper.getPatrocinadorDao();
		Patrocinador PatrocinadorDB = null;
		//Obtener Patrocinador de la Ruta en la BD 
		try {
			List<Patrocinador> listaPatrocinadorDB = patrocinadorDao.queryForEq("idRuta", idRuta);
			// Only the first sponsor found for the route is used.
			if (listaPatrocinadorDB.size() > 0){
				PatrocinadorDB = listaPatrocinadorDB.get(0);
			}else{
				PatrocinadorDB = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Dao<ImagenRuta, Integer> fotosRutaDao = mDatabaseHelper.getFotosRutaDao();
		List<ImagenRuta> listaFotosRutaDB = null;
		//Obtener Fotos de la Ruta en la BD 
		try {
			listaFotosRutaDB = fotosRutaDao.queryForEq("idRuta", idRuta);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Dao<Punto, Integer> puntosDao = mDatabaseHelper.getPuntoDao();
		List<Punto> listaPuntosDB = null;
		//Obtener Puntos de la Ruta en la BD 
		try {
			// Points are filtered on the "id_ruta" column, while sponsor and photo tables use
			// "idRuta".
			listaPuntosDB = puntosDao.queryForEq("id_ruta", idRuta);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		//Obtener todos los Puntos de la Ruta
		ArrayList<LPuntos> listaPuntos = new ArrayList<LPuntos>();
		// Builds the points in orden sequence: pass i adds the points whose orden equals i. Only
		// orden values 0..n-1 (n = number of points) are reached. For example, three points with
		// orden 0, 1, 5 give just the first two. Points sharing an orden are all added, in query
		// order. This requires the points query to have succeeded.
		for (int i=0;i<listaPuntosDB.size();i++){
			for (int j=0; j<listaPuntosDB.size();j++){
				if (listaPuntosDB.get(j).getOrden()==i){
					LPuntos lp = new LPuntos();
					Dao<ImagenPunto, Integer> fotosPuntoDao = mDatabaseHelper.getFotosPuntoDao();
					List<ImagenPunto> listaFotosPuntoDB = null;
					//Obtener Fotos del Punto en la BD 
					try {
						listaFotosPuntoDB = fotosPuntoDao.queryForEq("idPunto",listaPuntosDB.get(j).getId());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					lp.setPunto(listaPuntosDB.get(j));
					lp.setListaFotosPuntos((ArrayList<ImagenPunto>) listaFotosPuntoDB);
					listaPuntos.add(lp);
				}
			}
			
		}
		OpenHelperManager.releaseHelper();
		
		if (rutaDB!=null){
			if (PatrocinadorDB!=null){
				rutaDB.setPatrocinador(PatrocinadorDB);
			}
			datos.setRuta(rutaDB);
			datos.setFotos((ArrayList<ImagenRuta>) listaFotosRutaDB);
			datos.setPuntos(listaPuntos);
		}else{
			datos = null;
		}
		return datos;
		
	}
	
	/**
	 * Children are removed before their parents: each point's photos, then the point, then the
	 * sponsor, the route photos and finally the route. A failed step is printed and the following
	 * steps still run.
	 */
	public static void BorrarDatosRuta(Context context, int idRuta){
		///Acceder a la BD SqLite
		DatabaseHelper mDatabaseHelper = OpenHelperManager.getHelper(context,DatabaseHelper.class);
		
		Dao<Punto, Integer> puntosDao = mDatabaseHelper.getPuntoDao();
		List<Punto> listaPuntosDB = null;
		//Obtener Puntos de la Ruta en la BD 
		try {
			listaPuntosDB = puntosDao.queryForEq("id_ruta", idRuta);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		// Every point of the route is deleted, whatever its orden.
		for (int j=0; j<listaPuntosDB.size();j++){
			Dao<ImagenPunto, Integer> fotosPuntoDao = mDatabaseHelper.getFotosPuntoDao();
			List<ImagenPunto> listaFotosPuntoDB = null;
			//Obtener Fotos del Punto en la BD 
			try {
				listaFotosPuntoDB = fotosPuntoDao.queryForEq("idPunto",listaPuntosDB.get(j).getId());
				fotosPuntoDao.delete(listaFotosPuntoDB);
				puntosDao.delete(listaPuntosDB.get(j));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			
		}
			
		Dao<Patrocinador, Integer> patrocinadorDao = mDatabaseHelper.getPatrocinadorDao();
		Patrocinador PatrocinadorDB;
		//Obtener Patrocinador de la Ruta en la BD 
		try {
			List<Patrocinador> listaPatrocinadorDB = patrocinadorDao.queryForEq("idRuta", idRuta);
			if (listaPatrocinadorDB.size() > 0){
				PatrocinadorDB = listaPatrocinadorDB.get(0);
				// Only the first sponsor for the route is deleted.
				patrocinadorDao.delete(PatrocinadorDB);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Dao<ImagenRuta, Integer> fotosRutaDao = mDatabaseHelper.getFotosRutaDao();
		List<ImagenRuta> listaFotosRutaDB;
		
		try {
			listaFotosRutaDB = fotosRutaDao.queryForEq("idRuta", idRuta);
			fotosRutaDao.delete(listaFotosRutaDB);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Dao<Ruta, Integer> rutasDao = mDatabaseHelper.getRutaDao();
		Ruta rutaDB;
		//Obtener la ruta en la BD 
		try {
			rutaDB = rutasDao.queryForId(idRuta);
			rutasDao.delete(rutaDB);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		OpenHelperManager.releaseHelper();
		
	}
	
	/**
	 * A route counts as downloaded when its row exists. A failed query also gives false.
	 */
	public static boolean isDescargada(Context context, int idRuta){
		///Acceder a la BD SqLite
		DatabaseHelper mDatabaseHelper = OpenHelperManager.getHelper(context,DatabaseHelper.class);
		Dao<Ruta, Integer> rutasDao = mDatabaseHelper.getRutaDao();
		Ruta RutaDB = null;
		//Obtener la ruta en la BD 
		try {
			RutaDB = rutasDao.queryForId(idRuta);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		OpenHelperManager.releaseHelper();
			
		if (RutaDB!=null){
			return true;
		}
		else{
			return false;
		}
	}

}
