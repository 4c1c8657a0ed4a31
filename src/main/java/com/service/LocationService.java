/*
 * Declares a location service holding only a private lock object.
 */
package com.service;

public class LocationService {

	private Object objLock = new Object();

}
