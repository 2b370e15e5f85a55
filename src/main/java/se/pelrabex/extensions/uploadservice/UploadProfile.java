/*
 * Declares a destination that PublishService.publish hands its output to: upload sends a source
 * file while reporting to a progress callback, and the other methods give its identity, web and
 * browse URLs, capability flags, persistence and the UploadService class that owns it.
 */
package se.pelrabex.extensions.uploadservice;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.BiFunction;

import se.pelrabex.extensions.ui.ProgressCallback;

public interface UploadProfile {

    void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress) throws UploadException, IOException;

    String getID();

    boolean isEditable();

    boolean isWebbable();

    boolean isBrowsable();

    void save() throws IOException;

    void remove() throws IOException;

    String getTitle();

    String getDescription();

    URL getURL();

    URL getBrowsableURL() throws MalformedURLException;

    Class<? extends UploadService> getUploadService();
}
