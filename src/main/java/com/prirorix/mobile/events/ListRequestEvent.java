/*
 * Has no body and relies on the implicit default constructor.
 */
package com.prirorix.mobile.events;

public class ListRequestEvent {
}
