/*
 * Fieldless type, so the class alone is what an instance conveys.
 */
package com.prirorix.mobile.events;

public class ListRequestErrorEvent {
	public ListRequestErrorEvent() {
		super();
	}
}
