/*
 * Declares a language identified only by its ISO name string.
 */
package se.pelrabex.extensions.store;

public interface MTLanguage {

    String getISOName();
}
