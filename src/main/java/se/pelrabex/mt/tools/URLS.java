package se.pelrabex.mt.tools;

import java.net.URL;

public final class URLS {

    private URLS() {
    }

    /** Maps {@code icon:t24/NAME} to the class-path resource {@code /icons/24x24/NAME}. */
    public static URL createURL(String spec) {
        // Null when no such resource exists on the class path.
        return URLS.class.getResource(spec.replace("icon:t24/", "/icons/24x24/"));
    }
}
