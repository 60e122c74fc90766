/*
 * Carries one public tag String, stored as given.
 */
package com.prirorix.mobile.events;

public class ListTagRequestEvent {

	public String tag;

	public ListTagRequestEvent(String tag) {
		super();
		this.tag = tag;
	}

}
