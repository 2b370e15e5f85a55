/*
 * Declares an empty type naming the service that owns upload profiles.
 */
package se.pelrabex.extensions.uploadservice;

public interface UploadService {
}
