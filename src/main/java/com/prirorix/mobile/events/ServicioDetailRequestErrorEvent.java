/*
 * Declares no fields, so the class type is its entire content.
 */
package com.prirorix.mobile.events;

public class ServicioDetailRequestErrorEvent {
	public ServicioDetailRequestErrorEvent() {
		super();
	}
}
