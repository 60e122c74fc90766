/*
 * Route record read from JSON by Gson and stored by ORMLite, with one field per column or key.
 * Some fields have different names on each side: the id is column id but JSON key idRuta. The
 * start point comes from latitudInicio and longitudInicio, the title is column nombre, and the
 * distance comes from distancia_longitudinal. getTipoRuta turns the stored type label into an
 * integer code from TipoRuta; the other accessors read and write fields directly.
 */
package com.prirorix.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Ruta {

    /**
     * getTipoRuta returns ordinals of this enum, SENDERISMO 0 and COCHE 1, so reordering or
     * inserting constants changes the codes that callers receive.
     */
    public enum TipoRuta{SENDERISMO, COCHE}

    /**
     * Primary key column: ids must be unique among stored routes.
     */
    @DatabaseField (id=true,columnName="id")
    @SerializedName("idRuta")
    private int idRuta;

    /**
     * Language code of the route text as received; nothing here checks its value.
     */
    @DatabaseField (columnName="idioma")
    @SerializedName("idioma")
    private String idioma;

    /**
     * Stored as the label text exactly as received; getTipoRuta interprets it.
     */
    @DatabaseField (columnName="tipo")
    @SerializedName("tipo")
    private String tipoRuta;

    @DatabaseField (columnName="latitud")
    @SerializedName("latitudInicio")
    private double latitud;

    @DatabaseField (columnName="longitud")
    @SerializedName("longitudInicio")
    private double longitud;

    @DatabaseField (columnName="nombre")
    @SerializedName("nombre")
    private String titulo;

    @DatabaseField (columnName="descripcion")
    @SerializedName("descripcion")
    private String descripcion;

    @DatabaseField (columnName="descripcionLarga")
    @SerializedName("descripcionLarga")
    private String descripcionLarga;

    @DatabaseField (columnName="comarca")
    @SerializedName("comarca")
    private String comarca;

    /**
     * tiempo is kept as a String, so this class does no arithmetic or ordering by duration.
     */
    @DatabaseField (columnName="tiempo")
    @SerializedName("tiempo")
    private String tiempo;

    @DatabaseField (columnName="imagenRuta")
    @SerializedName("imagenRuta")
    private String imagenRuta;

    @DatabaseField (columnName="perfil_longitudinal")
    @SerializedName("perfil_longitudinal")
    private String perfil_longitudinal;

    @DatabaseField (columnName="archivoRuta")
    @SerializedName("archivoRuta")
    private String archivoRuta;

    @DatabaseField (columnName="archivoMapaRuta")
    @SerializedName("archivoMapaRuta")
    private String archivoMapaRuta;

    @DatabaseField (columnName="distancia")
    @SerializedName("distancia_longitudinal")
    private float distancia;

    @DatabaseField (columnName="circular")
    @SerializedName("circular")
    private boolean circular;

    @DatabaseField (columnName="rutaCiudad")
    @SerializedName("rutaCiudad")
    private boolean rutaCiudad;

    @DatabaseField (columnName="dificultad_media")
    @SerializedName("dificultad_media")
    private int dificultad_media;

    @DatabaseField (columnName="precio")
    @SerializedName("precio")
    private float precio;

    /**
     * patrocinador has no database column, so it is filled only from JSON and is not stored with
     * the route row.
     */
    @SerializedName("patrocinador")
    private Patrocinador patrocinador;

    private boolean comprada;

    private boolean necesitaActualizar;

    @DatabaseField (columnName="dias")
    @SerializedName("dias")
    private int dias;

    @DatabaseField (columnName="extra")
    @SerializedName("extra")
    private boolean extra;

    @DatabaseField (columnName="btt")
    @SerializedName("btt")
    private boolean btt;

    /**
     * ORMLite needs this empty constructor because it builds instances by reflection before
     * filling the fields.
     */
    public Ruta(){

    }

    public int getIdRuta() {
        return idRuta;
    }

    public void setIdRuta(int idRuta) {
        this.idRuta = idRuta;
    }

    public String getIdioma() {
        return idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public int getTipoRuta() {
        // Matching is exact and case-sensitive, with three accepted labels per type. "Walking"
        // gives 0 and "Driving" gives 1, but "walking" or any other text gives -1. A null tipoRuta
        // throws NullPointerException, because equals is called on it.
        if(tipoRuta.equals("A Pie") || tipoRuta.equals("A Pé") || tipoRuta.equals("Walking")){
            return TipoRuta.SENDERISMO.ordinal();
        }
        else if(tipoRuta.equals("En Coche") || tipoRuta.equals("A Coche") || tipoRuta.equals("Driving")){
            return TipoRuta.COCHE.ordinal();
        }
        else return -1;
    }

    public void setTipoRuta(String tipoRuta) {
        this.tipoRuta = tipoRuta;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcionLarga() {
        return descripcionLarga;
    }

    public void setDescripcionLarga(String descripcionLarga) {
        this.descripcionLarga = descripcionLarga;
    }

    public String getComarca() {
        return comarca;
    }

    public void setComarca(String comarca) {
        this.comarca = comarca;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public String getImagenRuta() {
        return imagenRuta;
    }

    /**
     * Despite the parameter name, the value goes into imagenRuta, the same field that
     * getImagenRuta returns.
     */
    public void setImagenRuta(String urlImagen) {
        this.imagenRuta = urlImagen;
    }

    /**
     * The accessor names drop the underscore of the field perfil_longitudinal, which keeps it for
     * its column and JSON key.
     */
    public String getPerfilLongitudinal() {
        return perfil_longitudinal;
    }

    public void setPerfilLongitudinal(String perfil_longitudinal) {
        this.perfil_longitudinal = perfil_longitudinal;
    }

    public String getArchivoRuta() {
        return archivoRuta;
    }

    public void setArchivoRuta(String archivoRuta) {
        this.archivoRuta = archivoRuta;
    }

    public String getArchivoMapaRuta() {
        return archivoMapaRuta;
    }

    public void setArchivoMapaRuta(String archivoMapaRuta) {
        this.archivoMapaRuta = archivoMapaRuta;
    }

    public float getDistancia() {
        return distancia;
    }

    public void setDistancia(float distancia) {
        this.distancia = distancia;
    }

    public boolean isCircular() {
        return circular;
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    public boolean isRutaCiudad() {
        return rutaCiudad;
    }

    public void setRutaCiudad(boolean rutaCiudad) {
        this.rutaCiudad = rutaCiudad;
    }

    public int getDificultadMedia() {
        return dificultad_media;
    }

    public void setDificultadMedia(int dificultad_media) {
        this.dificultad_media = dificultad_media;
    }

    public float getPrecio() {
        return precio;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }

    public Patrocinador getPatrocinador() {
        return patrocinador;
    }

    public void setPatrocinador(Patrocinador patrocinador) {
        this.patrocinador = patrocinador;
    }

    public boolean isComprada() {
        return comprada;
    }

    public void setComprada(boolean comprada) {
        this.comprada = comprada;
    }

    public boolean isNecesitaActualizar() {
        return necesitaActualizar;
    }

    public void setNecesitaActualizar(boolean necesitaActualizar) {
        this.necesitaActualizar = necesitaActualizar;
    }

    public int getDias() {
        return dias;
    }

    public void setDias(int dias) {
        this.dias = dias;
    }

    public boolean isExtra() {
        return extra;
    }

    public void setExtra(boolean extra) {
        this.extra = extra;
    }
}
