/*
 * Wraps one public Boolean, which may be null since it is boxed.
 */
package com.prirorix.mobile.events;

public class CanjearCuponEvent {

	public Boolean canje;

	public CanjearCuponEvent(Boolean canje) {
		super();
		this.canje = canje;
	}
}
