/*
 * Empty class with no fields and only the implicit default constructor.
 */
package com.prirorix.mobile.events;

public class ListMisRutasRequestEvent {
}
