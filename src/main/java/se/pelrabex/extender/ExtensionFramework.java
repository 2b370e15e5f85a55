/*
 * Looks up plug-in implementations with java.util.ServiceLoader, using a new loader on every call.
 */
package se.pelrabex.extender;

import java.util.List;
import java.util.ServiceLoader;

import se.pelrabex.extensions.store.MTStore;

/**
 * The extension registry: the implementations registered under META-INF/services.
 */
public final class ExtensionFramework {

    private ExtensionFramework() {
    }

    public static MTStore getStore() {
        // Takes the first registered MTStore; with none, orElseThrow throws
        // NoSuchElementException.
        return ServiceLoader.load(MTStore.class).findFirst().orElseThrow();
    }

    public static <T> List<T> getServices(Class<T> type) {
        return ServiceLoader.load(type).stream().map(ServiceLoader.Provider::get).toList();
    }
}
