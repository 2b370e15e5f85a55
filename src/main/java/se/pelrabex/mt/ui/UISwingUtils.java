package se.pelrabex.mt.ui;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class UISwingUtils {

    private UISwingUtils() {
    }

    /**
     * Lets the user choose a file of one of the suffixes (e.g. {@code .png}); the first is appended to a name
     * that has none of them. Returns null when the user cancels.
     */
    public static File selectFile(Frame parent, int dialogType, File dir, String name, String title, String description, String[] suffixes) {
        JFileChooser chooser = new JFileChooser(dir);
        chooser.setDialogType(dialogType);
        chooser.setDialogTitle(title);
        chooser.setSelectedFile(new File(name));
        // FileNameExtensionFilter takes bare extensions, so the leading dot is dropped, e.g. .png
        // to png.
        String[] extensions = Arrays.stream(suffixes).map(suffix -> suffix.substring(1)).toArray(String[]::new);
        chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
        // A null button text keeps the approve text of the dialog type.
        if (chooser.showDialog(parent, null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // The match is case sensitive: model.PNG with .png becomes model.PNG.png.
        boolean hasSuffix = Arrays.stream(suffixes).anyMatch(file.getName()::endsWith);
        return hasSuffix ? file : new File(file.getPath() + suffixes[0]);
    }
}
