/*
 * Declares an empty type that query actions receive as their error handler.
 */
package se.pelrabex.extensions.store;

public interface MTRemoteChangeHandler {
}
