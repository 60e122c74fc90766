/*
 * Holds one public tag String set by the constructor.
 */
package com.prirorix.mobile.events;

public class ListTagServiciosRequestEvent {

	public String tag;

	public ListTagServiciosRequestEvent(String tag) {
		super();
		this.tag = tag;
	}

}
