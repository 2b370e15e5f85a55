/*
 * Checked failure of publishing, carrying a message and its cause.
 */
package se.pelrabex.extensions.publish;

public class PublishException extends Exception {

    public PublishException(String message, Throwable cause) {
        super(message, cause);
    }
}
