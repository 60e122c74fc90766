/*
 * Service location record filled from JSON by Gson, with keys equal to the field names.
 * getTipoServicio turns the service type label into an integer code from TipoServicio.
 * getTipoComida and getDescripcion choose among per-language fields using the static
 * PrirorixApplication.idiomaSeleccionado. That value is read at each call, so their results change
 * when it changes.
 */
package com.prirorix.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.table.DatabaseTable;
import com.prirorix.mobile.PrirorixApplication;

@DatabaseTable
public class Servicio {

    /**
     * The codes are ordinals: ALOJAMIENTO 0, CAFETERIA 1, RESTAURANTE 2, TURISMO 3,
     * AREA_RECREATIVA 4, PARKING 5. Reordering the constants changes them.
     */
    public enum TipoServicio{
        ALOJAMIENTO, CAFETERIA, RESTAURANTE, TURISMO, AREA_RECREATIVA, PARKING
    };

    @SerializedName("idServicio")
    private int idServicio;

    @SerializedName("tipoServicio")
    private String tipoServicio;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("telefono")
    private String telefono;

    /**
     * The average price is kept as text, as received.
     */
    @SerializedName("precioMedio")
    private String precioMedio;

    @SerializedName("latitud")
    private double latitud;

    @SerializedName("longitud")
    private double longitud;

    /**
     * Three food-type fields, one per language code, read through getTipoComida, which picks one
     * by the selected language.
     */
    @SerializedName("tipoComidaGAL")
    private String tipoComidaGAL;

    @SerializedName("tipoComidaES")
    private String tipoComidaES;

    @SerializedName("tipoComidaEN")
    private String tipoComidaEN;

    @SerializedName("imagenServicio")
    private String imagenServicio;

    /**
     * masInfo and webInfo are passed through unchanged; nothing here links one to the other.
     */
    @SerializedName("masInfo")
    private boolean masInfo;

    @SerializedName("webInfo")
    private String webInfo;

    @SerializedName("descripcionES")
    private String descripcionES;

    @SerializedName("descripcionEN")
    private String descripcionEN;

    public Servicio() {

    }

    public int getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(int idServicio) {
        this.idServicio = idServicio;
    }

    public int getTipoServicio() {
        // Labels match exactly and case-sensitively. Both "Cafeteria" and "Cafetería" give 1, and
        // "parking" gives 5 but "Parking" gives -1. A null tipoServicio throws
        // NullPointerException.
        if(tipoServicio.equals("Alojamiento")){
            return TipoServicio.ALOJAMIENTO.ordinal();
        }
        else if(tipoServicio.equals("Cafeteria") || tipoServicio.equals("Cafetería")){
            return TipoServicio.CAFETERIA.ordinal();
        }
        else if(tipoServicio.equals("Restaurante")){
            return TipoServicio.RESTAURANTE.ordinal();
        }
        else if(tipoServicio.equals("Turismo")){
            return TipoServicio.TURISMO.ordinal();
        }
        else if(tipoServicio.equals("area_recreativa")){
            return TipoServicio.AREA_RECREATIVA.ordinal();
        }
        else if(tipoServicio.equals("parking")){
            return TipoServicio.PARKING.ordinal();
        }
        else return -1;
    }

    public void setTipoServicio(String tipoServicio) {
        this.tipoServicio = tipoServicio;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getPrecioMedio() {
        return precioMedio;
    }

    public void setPrecioMedio(String precioMedio) {
        this.precioMedio = precioMedio;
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

    public String getTipoComida() { //devuelve el tipo de comida en el idioma correspondiente
        // The code is upper-cased before comparison, so "es" and "ES" both select tipoComidaES. A
        // code other than ES, EN or GAL gives null, and a null code throws NullPointerException.
        if(PrirorixApplication.idiomaSeleccionado.toUpperCase().equals("ES")){
            return tipoComidaES;
        }
        else if(PrirorixApplication.idiomaSeleccionado.toUpperCase().equals("EN")){
            return tipoComidaEN;
        }
        else if(PrirorixApplication.idiomaSeleccionado.toUpperCase().equals("GAL")) {
            return tipoComidaGAL;
        }
        else{
            return null;
        }
    }

    public String getImagenServicio() {
        return imagenServicio;
    }

    public void setImagenServicio(String imagenServicio) {
        this.imagenServicio = imagenServicio;
    }

    public boolean isMasInfo() {
        return masInfo;
    }

    public void setMasInfo(boolean masInfo) {
        this.masInfo = masInfo;
    }

    public String getDescripcion() { //devuelve la descripción en el idioma correspondiente
        if(PrirorixApplication.idiomaSeleccionado.toUpperCase().equals("ES")){
            return descripcionES;
        }
        else if(PrirorixApplication.idiomaSeleccionado.toUpperCase().equals("EN")){
            return descripcionEN;
        }
        else if(PrirorixApplication.idiomaSeleccionado.toUpperCase().equals("GAL")) {
            // There is no Galician description field, so GAL yields an empty string, while an
            // unknown code yields null; callers must handle both.
            return "";
        }
        else{
            return null;
        }
    }

    /**
     * Descriptions are set per language through these two setters; getDescripcion has no matching
     * single setter.
     */
    public void setDescripcionES(String descripcionES) {
        this.descripcionES = descripcionES;
    }

    public void setDescripcionEN(String descripcionEN) {
        this.descripcionEN = descripcionEN;
    }

    public String getWebInfo() {
        return webInfo;
    }

    public void setWebInfo(String webInfo) {
        this.webInfo = webInfo;
    }
}
