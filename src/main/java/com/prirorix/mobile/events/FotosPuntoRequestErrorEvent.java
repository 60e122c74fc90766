/*
 * Declares no fields, so instances differ only by their type.
 */
package com.prirorix.mobile.events;

public class FotosPuntoRequestErrorEvent {
	public FotosPuntoRequestErrorEvent() {
		super();
	}
}
