/*
 * Fieldless class whose type alone is what an instance conveys.
 */
package com.prirorix.mobile.events;

public class RutaDetailRequestErrorEvent {
	public RutaDetailRequestErrorEvent() {
		super();
	}
}
