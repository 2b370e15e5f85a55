/*
 * Declares a user type that adds nothing to its header.
 */
package se.pelrabex.extensions.store;

public interface MTUser extends MTUserHeader {
}
