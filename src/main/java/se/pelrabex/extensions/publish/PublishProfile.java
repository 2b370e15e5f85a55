/*
 * Declares an empty type for profiles that PublishService imports and uses.
 */
package se.pelrabex.extensions.publish;

public interface PublishProfile {
}
