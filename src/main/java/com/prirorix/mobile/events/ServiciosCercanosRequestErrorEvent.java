/*
 * Has no fields, so an instance conveys information only by its class.
 */
package com.prirorix.mobile.events;

public class ServiciosCercanosRequestErrorEvent {
	public ServiciosCercanosRequestErrorEvent() {
		super();
	}
}
