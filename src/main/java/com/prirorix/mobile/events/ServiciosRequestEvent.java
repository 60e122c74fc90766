/*
 * Empty class whose instances come from the implicit default constructor.
 */
package com.prirorix.mobile.events;

public class ServiciosRequestEvent {

}
