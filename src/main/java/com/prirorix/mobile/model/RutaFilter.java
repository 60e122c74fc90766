/*
 * Holds the filter choices for a route list. These are an optional route type plus independent
 * flags for five difficulty levels, three distance bands, circular yes or no for walking and for
 * driving routes, and three time bands. A new filter has tipoRuta null and every flag false, and
 * filtroEnUso reports whether any of these has been set. The class only stores choices: it defines
 * no limits for the numbered bands and applies nothing to routes itself.
 */
package com.prirorix.mobile.model;

public class RutaFilter {

    /**
     * A separate enum from Ruta.TipoRuta, with the same constants in the same order, so both give
     * SENDERISMO 0 and COCHE 1. Comparing codes across the two relies on that order staying equal.
     */
    public enum TipoRuta{SENDERISMO, COCHE}

    /**
     * null means no type is chosen; setting it back to null removes it from filtroEnUso.
     */
    private TipoRuta tipoRuta;
    /**
     * Flags in one group are not exclusive: several levels, or both yes and no for circular, can
     * be true at once.
     */
    private boolean dificultad_1, dificultad_2, dificultad_3, dificultad_4, dificultad_5;
    private boolean distancia_1, distancia_2, distancia_3;
    private boolean circular_senderismo_si, circular_senderismo_no;
    private boolean circular_coche_si, circular_coche_no;
    private boolean tiempo_1, tiempo_2, tiempo_3;

    public RutaFilter(){

    }

    public TipoRuta getTipoRuta() {
        return tipoRuta;
    }

    public void setTipoRuta(TipoRuta tipoRuta) {
        this.tipoRuta = tipoRuta;
    }

    public boolean isDificultad_1() {
        return dificultad_1;
    }

    public void setDificultad_1(boolean dificultad_1) {
        this.dificultad_1 = dificultad_1;
    }

    public boolean isDificultad_2() {
        return dificultad_2;
    }

    public void setDificultad_2(boolean dificultad_2) {
        this.dificultad_2 = dificultad_2;
    }

    public boolean isDificultad_3() {
        return dificultad_3;
    }

    public void setDificultad_3(boolean dificultad_3) {
        this.dificultad_3 = dificultad_3;
    }

    public boolean isDificultad_4() {
        return dificultad_4;
    }

    public void setDificultad_4(boolean dificultad_4) {
        this.dificultad_4 = dificultad_4;
    }

    public boolean isDificultad_5() {
        return dificultad_5;
    }

    public void setDificultad_5(boolean dificultad_5) {
        this.dificultad_5 = dificultad_5;
    }

    public boolean isDistancia_1() {
        return distancia_1;
    }

    public void setDistancia_1(boolean distancia_1) {
        this.distancia_1 = distancia_1;
    }

    public boolean isDistancia_2() {
        return distancia_2;
    }

    public void setDistancia_2(boolean distancia_2) {
        this.distancia_2 = distancia_2;
    }

    public boolean isDistancia_3() {
        return distancia_3;
    }

    public void setDistancia_3(boolean distancia_3) {
        this.distancia_3 = distancia_3;
    }

    public boolean isCircular_senderismo_si() {
        return circular_senderismo_si;
    }

    public void setCircular_senderismo_si(boolean circular_senderismo_si) {
        this.circular_senderismo_si = circular_senderismo_si;
    }

    public boolean isCircular_senderismo_no() {
        return circular_senderismo_no;
    }

    public void setCircular_senderismo_no(boolean circular_senderismo_no) {
        this.circular_senderismo_no = circular_senderismo_no;
    }

    public boolean isCircular_coche_si() {
        return circular_coche_si;
    }

    public void setCircular_coche_si(boolean circular_coche_si) {
        this.circular_coche_si = circular_coche_si;
    }

    public boolean isCircular_coche_no() {
        return circular_coche_no;
    }

    public void setCircular_coche_no(boolean circular_coche_no) {
        this.circular_coche_no = circular_coche_no;
    }

    public boolean isTiempo_1() {
        return tiempo_1;
    }

    public void setTiempo_1(boolean tiempo_1) {
        this.tiempo_1 = tiempo_1;
    }

    public boolean isTiempo_2() {
        return tiempo_2;
    }

    public void setTiempo_2(boolean tiempo_2) {
        this.tiempo_2 = tiempo_2;
    }

    public boolean isTiempo_3() {
        return tiempo_3;
    }

    public void setTiempo_3(boolean tiempo_3) {
        this.tiempo_3 = tiempo_3;
    }

    /**
     * True as soon as any single choice is set: with only setTiempo_2(true) it returns true, and
     * with tipoRuta null and all flags false it returns false. A flag added later counts only if
     * it is also added to this expression.
     */
    public boolean filtroEnUso(){
        return (tipoRuta != null) ||
                isCircular_coche_no() || isCircular_coche_si() || isCircular_senderismo_no() || isCircular_senderismo_si() ||
                isDificultad_1() || isDificultad_2() || isDificultad_3() || isDificultad_4() || isDificultad_5() ||
                isDistancia_1() || isDistancia_2() || isDistancia_3() ||
                isTiempo_1() || isTiempo_2() || isTiempo_3();
    }
}
