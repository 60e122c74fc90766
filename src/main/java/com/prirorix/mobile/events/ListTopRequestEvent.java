/*
 * Empty class relying on the implicit no-argument constructor.
 */
package com.prirorix.mobile.events;

public class ListTopRequestEvent {

}
