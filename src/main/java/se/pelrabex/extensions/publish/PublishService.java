package se.pelrabex.extensions.publish;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;

/**
 * Publishes with profiles of one type, named by getProfileType and read from a file by
 * importProfile.
 */
public interface PublishService {

    String getProfileType();

    PublishProfile importProfile(File file) throws IOException, PublishException;

    /** Publishes the content named in the properties and hands the result to the upload profile. */
    void publish(PublishProfile profile, UploadProfile upload, ProgressCallback progress, Map<String, Object> properties,
            boolean preview, Map<String, Object> state) throws IOException, PublishException;
}
