/*
 * Has no fields, so only its type carries any meaning.
 */
package com.prirorix.mobile.events;

public class ServiciosRequestErrorEvent {
	public ServiciosRequestErrorEvent() {
		super();
	}
}
