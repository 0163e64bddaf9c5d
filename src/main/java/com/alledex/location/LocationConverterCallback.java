/*
 * Receives the outcome of a LocationConverter lookup.
 */
package com.alledex.location;

public interface LocationConverterCallback {
    /**
     * Called on the main thread with the result of the lookup.
     */
    void callback(LocationConverterObject locationConverterObject);
}
