/*
 * Declares a publish template that supplies its raw bytes.
 */
package se.pelrabex.extensions.store;

public interface MTPublishTemplate {

    byte[] getPublishTemplateData();
}
