/*
 * Holds one boxed Boolean flag that can also be null.
 */
package com.prirorix.mobile.events;

public class RutaCompradaEvent {
	public Boolean comprada;

	public RutaCompradaEvent(Boolean comprada) {
		super();
		this.comprada = comprada;
	}
}
