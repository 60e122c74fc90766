/*
 * Has no fields, so only the type carries meaning to a receiver.
 */
package com.prirorix.mobile.events;

public class ListTagRequestErrorEvent {
	public ListTagRequestErrorEvent() {
		super();
	}
}
