/*
 * Drives ShellFrame as a user would: it opens the frame, clicks a share button, and answers or
 * cancels the save dialog in a per-test temporary folder. It then opens the files produced with
 * ImageIO, Apache POI and PDFBox to check their size or text. Template tests point the store.data
 * system property at a copy of the bundled store sample that has one added template entry. close
 * disposes every window and clears the property after each test so tests do not affect one
 * another.
 */
package se.pelrabex.mt.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.pelrabex.mt.Swing.await;
import static se.pelrabex.mt.Swing.button;
import static se.pelrabex.mt.Swing.showing;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.pelrabex.mt.Swing;

class FileSharerTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @AfterEach
    void close() throws Exception {
        Swing.closeAll();
        // Without this, a template test's store data would carry over into later tests in the same
        // JVM.
        System.clearProperty("store.data");
    }

    /** Shares the sample's "Order to Cash" from the main window and answers the save dialog with the name, or cancels. */
    private Path share(String button, String name, boolean approve) throws Exception {
        SwingUtilities.invokeAndWait(() -> new ShellFrame().setVisible(true));
        // Polls until the frame's button with that label is showing.
        JButton share = await(() -> button(JButton.class, button));
        SwingUtilities.invokeAndWait(() -> {
            // Selects the second row and clicks in the same event-thread task, so the selection is
            // in place before the click is handled.
            showing(JList.class).get(0).setSelectedIndex(1);
            share.doClick();
        });
        // Waits for the save dialog that the share opens.
        JFileChooser chooser = await(() -> showing(JFileChooser.class).stream().findFirst().orElse(null));
        Path file = dir.resolve(name);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file.toFile());
            if (approve) {
                chooser.approveSelection();
            } else {
                chooser.cancelSelection();
            }
        });
        // Waits until the chooser has closed, whether it was approved or cancelled.
        await(() -> showing(JFileChooser.class).isEmpty() ? true : null);
        // An empty task queued behind earlier events returns only after those events have run, so
        // work the share posted to the event thread is finished before the file is read.
        SwingUtilities.invokeAndWait(() -> {
        });
        return file;
    }

    @Test
    void shareImageSavesAPngOfTheModelsBounds() throws Exception {
        // The name is given without a suffix, so the test expects the saved image under the same
        // name with .png added.
        BufferedImage image = ImageIO.read(share("Share image", "model", true).resolveSibling("model.png").toFile());
        assertEquals(320, image.getWidth());
        assertEquals(210, image.getHeight());
    }

    @Test
    void shareWordReportSavesADocxNamingTheModel() throws Exception {
        try (InputStream in = Files.newInputStream(share("Share Word report", "report.docx", true));
                XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(in))) {
            // Passing the extracted text as the message shows the whole document when the check
            // fails.
            assertTrue(extractor.getText().contains("Order to Cash"), extractor.getText());
        }
    }

    private static String pdfText(Path file) throws Exception {
        // try-with-resources closes the loaded document after its text is extracted.
        try (var document = Loader.loadPDF(file.toFile())) {
            return new PDFTextStripper().getText(document);
        }
    }

    @Test
    void sharePdfReportSavesAPdfNamingTheModelFromTheBundledProfile() throws Exception {
        String text = pdfText(share("Share PDF report", "report.pdf", true));
        assertTrue(text.contains("Order to Cash") && text.contains("Model report"), text);
    }

    @Test
    void theServersReportTemplateTakesThePlaceOfTheBundledProfile() throws Exception {
        Path template = dir.resolve("audit.publishx");
        // Builds a minimal template zip holding only a profile.properties entry that sets the
        // title.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(template))) {
            zip.putNextEntry(new ZipEntry("profile.properties"));
            zip.write("title=Audit report\n".getBytes());
        }
        useServerTemplate(template);
        assertTrue(pdfText(share("Share PDF report", "report.pdf", true)).contains("Audit report"));
    }

    private void useServerTemplate(Path template) throws Exception {
        Path data = dir.resolve("store.properties");
        String sample = Files.readString(Path.of(getClass().getResource("/store-sample.properties").toURI()));
        // Appends one template entry for the report profile type, pointing at the file, to the
        // sample store data.
        Files.writeString(data, sample + "template.2conciliate_report_profile=" + template + "\n");
        System.setProperty("store.data", data.toString());
    }

    @Test
    void aReportThatCannotBeMadeTellsTheUserItWasNotShared() throws Exception {
        // A template file that is not a zip must make the PDF share fail before any save dialog
        // appears.
        useServerTemplate(Files.writeString(dir.resolve("broken.publishx"), "not a zip"));
        SwingUtilities.invokeAndWait(() -> new ShellFrame().setVisible(true));
        // No row is selected here, so the preselected first model is shared.
        SwingUtilities.invokeAndWait(() -> button(JButton.class, "Share PDF report").doClick());
        assertEquals(List.of("The model could not be shared."), await(() -> showing(JLabel.class).stream()
                .map(JLabel::getText).filter(text -> text.contains("shared")).toList()));
        // An empty list shows that no save dialog opened.
        assertEquals(List.of(), showing(JFileChooser.class));
    }

    @Test
    void mainFindsOutlooksPathInTheRegistry() {
        List<LogRecord> logged = new ArrayList<>();
        Logger logger = Logger.getLogger(FileSharer.class.getName());
        // The filter doubles as a recorder: List.add returns true, so every record is still logged
        // while it is captured.
        logger.setFilter(logged::add);
        FileSharer.main(new String[0]);
        logger.setFilter(null);
        // Passes only if main logs nothing through the FileSharer logger.
        assertEquals(List.of(), logged.stream().map(LogRecord::getMessage).toList());
    }

    @Test
    void cancellingTheSaveDialogSavesNothing() throws Exception {
        share("Share image", "model.png", false);
        // list returns the folder's entry names, so an empty list means nothing was written.
        assertEquals(List.of(), List.of(dir.toFile().list()));
    }
}
