/*
 * Declares no fields, so its type alone is what it conveys.
 */
package com.prirorix.mobile.events;

public class ListTagServiciosRequestErrorEvent {
	public ListTagServiciosRequestErrorEvent() {
		super();
	}
}
