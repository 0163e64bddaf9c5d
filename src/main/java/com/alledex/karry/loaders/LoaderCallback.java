/*
 * Receives the LoaderObject produced when a loader task finishes.
 */
package com.alledex.karry.loaders;

public interface LoaderCallback {

	public void callback(LoaderObject pLoaderObject);
}
