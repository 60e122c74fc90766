/*
 * Holds app-wide public static settings: two service base addresses, links to the social pages in
 * app-scheme and web form, and integer icon proportions. None of the fields is final, so any code
 * can reassign them at runtime.
 */
package com.prirorix.mobile;

public class Constantes {

	public static String BASEURL = "http://service.example:8080/PruebaService";
	public static String BASEURL2 = "http://service.example:8080";
	
	public static String URLFacebookWeb = "https://www.facebook.com/ExamplePage?ref=ts&fref=ts";
	
	/**
	 * Bienvenida tries this app-scheme form first and falls back to the web form when no app
	 * handles it.
	 */
	public static String URLFacebookApp = "fb://page/000000000000000";
	
	public static String URLTwitterWeb = "https://twitter.com/ExampleAccount";
	
	public static String URLTwitterApp = "twitter://user?screen_name=ExampleAccount";

	public static int PROPORCION_ICONOS_RUTA = 8;
	public static int PROPORCION_ICONOS_RUTA_FIN = 13;
	public static int PROPORCION_ICONOS_PINCHO = 13;
	public static int PROPORCION_ICONOS_SERVICIO = 11;
	public static int PROPORCION_ICONOS_MI_POSICION = 14;
	public static int PROPORCION_ICONOS_MI_POSICION_OR = 15;
	/**
	 * Each _SEND value currently equals its base counterpart, for example 8 for both RUTA values
	 * and 15 for both MI_POSICION_OR values.
	 */
	public static int PROPORCION_ICONOS_RUTA_SEND = 8;
	public static int PROPORCION_ICONOS_RUTA_FIN_SEND = 13;
	public static int PROPORCION_ICONOS_PINCHO_SEND = 13;
	public static int PROPORCION_ICONOS_MI_POSICION_OR_SEND = 15;

}
