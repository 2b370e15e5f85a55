/*
 * Stand-in for the report publisher (profile type 2conciliate_report_profile): reads the title from the profile's
 * profile.properties, and writes a PDF (PDFBox) or a Word document (POI) naming that title, the language and the
 * titles of the content's models into a new temporary folder, which it hands to the upload profile.
 */
package se.pelrabex.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishException;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;

public class ReportPublisher implements PublishService {

    record Profile(String title) implements PublishProfile {
    }

    @Override
    public String getProfileType() {
        return "2conciliate_report_profile";
    }

    @Override
    public PublishProfile importProfile(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            Properties properties = new Properties();
            properties.load(zip.getInputStream(zip.getEntry("profile.properties")));
            return new Profile(properties.getProperty("title"));
        }
    }

    @Override
    public void publish(PublishProfile profile, UploadProfile upload, ProgressCallback progress, Map<String, Object> properties,
            boolean preview, Map<String, Object> state) throws IOException, PublishException {
        MTServer server = ExtensionFramework.getStore().getServer();
        List<String> lines = new ArrayList<>(List.of(((Profile) profile).title(),
                "Language: " + ((MTLanguage) properties.get("language")).getISOName()));
        for (Object id : (List<?>) properties.get("content")) {
            lines.add("Model: " + server.findModel((String) id).getTitle());
        }
        Path folder = Files.createTempDirectory("report");
        if ("application/pdf".equals(properties.get("content-type"))) {
            writePDF(lines, folder.resolve("report.pdf"));
        } else {
            writeWord(lines, folder.resolve("report.docx"));
        }
        try {
            upload.upload(folder.toFile(), (path, name) -> true, progress);
        } catch (UploadException ex) {
            throw new PublishException("Could not upload the report", ex);
        }
    }

    private static void writePDF(List<String> lines, Path file) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                content.setLeading(16);
                content.newLineAtOffset(50, 740);
                for (String line : lines) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            document.save(file.toFile());
        }
    }

    private static void writeWord(List<String> lines, Path file) throws IOException {
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = Files.newOutputStream(file)) {
            lines.forEach(line -> document.createParagraph().createRun().setText(line));
            document.write(out);
        }
    }
}
