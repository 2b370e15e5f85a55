/*
 * Declares a stored model known by its ID and title.
 */
package se.pelrabex.extensions.store;

public interface MTModel {

    String getID();

    String getTitle();
}
