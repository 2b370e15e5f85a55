/*
 * Declares the store's entry points: its server, current language and workspace.
 */
package se.pelrabex.extensions.store;

public interface MTStore {

    MTServer getServer();

    MTLanguage getCurrentLanguage();

    MTWorkspace getCurrentWorkspace();
}
