/*
 * Declares a user's ID, full name, optional global ID and avatar icon.
 */
package se.pelrabex.extensions.store;

import java.util.Optional;

import javax.swing.Icon;

public interface MTUserHeader {

    String getUserId();

    String getFullName();

    /** The e-mail address. */
    Optional<String> getGlobalID();

    Icon getAvatar24();
}
