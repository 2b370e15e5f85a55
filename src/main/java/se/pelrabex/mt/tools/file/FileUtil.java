package se.pelrabex.mt.tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes the file or the folder with all it holds. */
    public static void deltree(File file) throws IOException {
        // The walk stream is closed to release its directory handles.
        try (Stream<Path> paths = Files.walk(file.toPath())) {
            // Reverse order puts each child before its parent, so every folder is empty by the
            // time it is deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }

    /** Copies the file, replacing the target. */
    public static void copy(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
