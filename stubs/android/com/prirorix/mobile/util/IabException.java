/*
 * Stand-in for Google Play billing (the in-app billing helper classes): the exception a billing
 * call throws, carrying its failed result.
 */
package com.prirorix.mobile.util;

public class IabException extends Exception {

    private static final long serialVersionUID = 1L;

    public IabException(IabResult resultado) {
        super(resultado.toString());
    }
}
