/*
 * Declares a plug-in that writes a complete model, in a language, as an image of its MIME type to
 * a stream.
 */
package se.pelrabex.extensions.imageexport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

public interface ModelImageExporter {

    String getMimeType();

    void write(MTCompleteModel model, MTLanguage language, OutputStream out, Properties properties) throws IOException;
}
