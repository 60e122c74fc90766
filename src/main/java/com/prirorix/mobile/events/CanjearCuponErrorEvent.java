/*
 * Holds no fields, so only its type carries any meaning.
 */
package com.prirorix.mobile.events;

public class CanjearCuponErrorEvent {
	public CanjearCuponErrorEvent() {
		super();
	}
}
