/*
 * Empty class with no fields, so its type is all it carries.
 */
package com.prirorix.mobile.events;

public class ListCompletaRutasRequestEvent {

}
