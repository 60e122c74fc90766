package com.prirorix.mobile.navegacion;

/**
 * Navigation data of a screen; the screens only declare a field of this type.
 */
public class DatosNavegacion {
}
