/*
 * Stand-in for Google Play billing (the in-app billing helper classes): the result of a billing
 * call, a response code (0 is success) and its message.
 */
package com.prirorix.mobile.util;

public class IabResult {

    static final int RESPUESTA_OK = 0;
    static final int RESPUESTA_CANCELADA = 1;
    static final int RESPUESTA_NO_COMPRADO = 8;
    static final int RESPUESTA_SIN_INICIAR = -1;

    private final int respuesta;
    private final String mensaje;

    public IabResult(int respuesta, String mensaje) {
        this.respuesta = respuesta;
        this.mensaje = mensaje;
    }

    public boolean isSuccess() {
        return respuesta == RESPUESTA_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mensaje + " (" + respuesta + ")";
    }
}
