package se.pelrabex.extensions.store;

public interface MTServer {

    /** The server's template for the profile type, or null when it has none. */
    MTPublishTemplate getDefaultPublishTemplate(String profileType);

    /**
     * Users and models are looked up by their identifiers.
     */
    MTUser findUser(String id);

    MTCompleteModel findModel(String id);
}
