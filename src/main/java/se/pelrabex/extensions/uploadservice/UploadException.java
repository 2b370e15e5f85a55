/*
 * Checked failure of an upload, carrying a message and its cause.
 */
package se.pelrabex.extensions.uploadservice;

public class UploadException extends Exception {

    public UploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
