/*
 * Shares a model either as a PNG image or as a generated PDF or Word report. The public share
 * methods first produce a file inside a fresh temporary directory and then hand it to share. An
 * image comes from the first exporter that reports the PNG MIME type; a report comes from every
 * publish service whose profile type matches the report profile. On Windows and macOS, share
 * builds an .eml draft with the file attached and opens it in the default mail application; on
 * other platforms it shows a save dialog on the Swing event thread and copies the file to the
 * chosen place. Report and mail failures reach the caller as RuntimeException.
 */
package se.pelrabex.mt.shell;

import consilium.Application;
import consilium.language.Babel;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.publish.PublishException;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTPublishTemplate;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.Unit;
import se.pelrabex.mt.tools.file.FileUtil;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.UISwingUtils;

public class FileSharer {

    /**
     * Looked up once per instance; it supplies the Save dialog label and the localized mail
     * subject and body.
     */
    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private final Frame parent;
    /**
     * Passed to the publish service as the "language" property; image export reads the store's
     * current language instead of this field.
     */
    private final MTLanguage currentLanguage;

    public FileSharer(Frame parent, MTLanguage currentLanguage) {
        this.parent = parent;
        this.currentLanguage = currentLanguage;
    }

    /**
     * When no exporter handles PNG, createImage returns null and the call silently does nothing.
     */
    public void shareImage(MTCompleteModel model) throws IOException {
        Path path = createImage(model);
        if (path != null) {
            share(path);
        }
    }

    /**
     * A null target makes shareReport share the result rather than copy it to a given path.
     */
    public void shareWordReport(MTCompleteModel model) throws IOException {
        shareReport(model, "application/docx", null);
    }

    public void sharePDFReport(MTCompleteModel model) throws IOException {
        shareReport(model, "application/pdf", null);
    }

    private void shareReport(MTCompleteModel model, String contentType, Path target) {
        // The server may have no default template, in which case the inner shareReport falls back
        // to a profile bundled with the application.
        MTPublishTemplate reportTemplate = ExtensionFramework
                .getStore()
                .getServer()
                .getDefaultPublishTemplate("2conciliate_report_profile");

        // Every matching service publishes and shares on its own, so two matching services open
        // two mails or dialogs, and none means nothing happens without any error.
        ExtensionFramework.getServices(PublishService.class).stream()
                .filter((service) -> "2conciliate_report_profile".equals(service.getProfileType()))
                .forEach((service) -> shareReport(model, currentLanguage, service, reportTemplate, contentType, target));

    }

    private void shareReport(MTCompleteModel model, MTLanguage language, PublishService service, MTPublishTemplate reportTemplate, String contentType, Path target) {

        try {

            InputStream profileStream;
            if (reportTemplate != null) {
                profileStream = new ByteArrayInputStream(reportTemplate.getPublishTemplateData());
            } else {
                // Chooses the bundled profile by the UI language's ISO name, so an ISO name of en
                // selects /default-profile_en.publishx; getResourceAsStream yields null when no
                // such resource exists.
                profileStream = this.getClass().getResourceAsStream(
                        String.format("/default-profile_%s.publishx",
                                Babel.getInstance().getCurrentLanguage().getISOName()));
            }

            // importProfile needs a File, so the profile bytes are first written to disk;
            // REPLACE_EXISTING is required because createTempFile has already created the empty
            // file, and a plain copy would fail with FileAlreadyExistsException.
            Path profileZip = Files.createTempFile("report", ".publishx");
            Files.copy(profileStream, profileZip, StandardCopyOption.REPLACE_EXISTING);

            PublishProfile profile = service.importProfile(profileZip.toFile());

            // Any content type other than application/pdf gets the .docx suffix.
            String suffix = "application/pdf".equals(contentType) ? ".pdf" : ".docx";
            // The file at this path is not created here; ReportUploadProfile.upload later copies
            // the published output to it.
            Path path = createTempFile(model.getTitle(), suffix);

            Map<String, Object> props = new HashMap<>();
            // The report covers exactly one model, given as a one-element list of its ID.
            props.put("content", Arrays.asList(model.getID()));
            props.put("content-type", contentType);
            props.put("language", language);

            service.publish(
                    profile,
                    new ReportUploadProfile(path),
                    new ReportProgressCallback(),
                    props,
                    false,
                    new HashMap<>());

            // Both public callers pass a null target, so the generated report is always shared
            // from them.
            if (target == null) {
                share(path);
            } else {
                save(path, target);
            }

        } catch (IOException | PublishException ex) {
            // Checked failures are wrapped so that callers see an unchecked exception rather than
            // the IOException they declare.
            throw new RuntimeException("Could not create the report", ex);
        }
    }

    private Path createImage(MTCompleteModel model) throws IOException {
        // The return inside the loop means the first PNG exporter wins and any later ones are
        // ignored.
        for (ModelImageExporter exporter : ExtensionFramework.getServices(ModelImageExporter.class)) {
            if ("image/png".equals(exporter.getMimeType())) {
                Path path = createTempFile(model.getTitle(), ".png");

                Rectangle bounds = model.getBounds();
                Properties props = new Properties();
                // Width and height reach the far edge of the model bounds, not just their size:
                // bounds at x=100 with width 400 give a 500 px image, keeping the 100 px left
                // margin.
                Length width = new Length(bounds.getX() + bounds.getWidth(), Unit.PX);
                Length height = new Length(bounds.getY() + bounds.getHeight(), Unit.PX);
                props.setProperty("width", width.toCanonicalString());
                props.setProperty("height", height.toCanonicalString());

                props.setProperty("use.shadows", "false");
                // The exporter receives a scratch directory for fill images that is removed
                // afterwards; if write throws, deltree is skipped and the directory remains.
                Path fillImgDir = Files.createTempDirectory("ModelImageExporter");
                props.setProperty("fillImgDirectory", fillImgDir.toString());
                // Closing the stream flushes the buffer, so the PNG is complete on disk before its
                // path is returned.
                try ( OutputStream out = new BufferedOutputStream(new FileOutputStream(path.toFile()))) {
                    exporter.write(model, ExtensionFramework.getStore().getCurrentLanguage(), out, props);
                }

                FileUtil.deltree(fillImgDir.toFile());

                return path;
            }
        }

        return null;
    }

    private Path createTempFile(String title, String suffix) throws IOException {
        // Each call gets its own directory, so the file can be named after the sanitized title
        // alone without clashing with earlier shares of the same model.
        Path dir = Files.createTempDirectory("lite-share");
        return dir.resolve(
                StringUtil.stripFileNameOfInvalidCharacters(title) + suffix);
    }

    /**
     * Copy failures are only logged; in both outcomes the temporary file is marked for deletion
     * when the JVM exits, but its directory is not.
     */
    private void save(Path path, Path target) {
        try {
            FileUtil.copy(path.toFile(), target.toFile());
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } finally {
            path.toFile().deleteOnExit();
        }
    }

    private void share(Path attachment) {

        if (!(Application.WINDOWS || Application.MAC_OS_X)) {
            // Other platforms: let the user save the file instead of mailing it.
            SwingUtilities.invokeLater(() -> {
                // The attachment name always ends in the suffix added by createTempFile, so
                // "Model.png" yields ".png" even when the title itself contains dots.
                String suffix = attachment.toFile().getName();
                suffix = suffix.substring(suffix.lastIndexOf("."));
                // Runs on the event dispatch thread, and a null result means the user cancelled,
                // so nothing is saved.
                File file = UISwingUtils.selectFile(
                        parent,
                        JFileChooser.SAVE_DIALOG,
                        null,
                        "",
                        langBundle.getString("Save"), "2c8 Shared Files", new String[]{suffix});
                if (file != null) {
                    save(attachment, file.toPath());
                }
            });
        } else {
            shareToMail(attachment);
        }
    }

    private void shareToMail(Path attachment) {

        String subject = langBundle.getString("FileSharer.shareSubject");
        String body = langBundle.getString("FileSharer.shareBody");
        String url = "http://www.modeler.example/";

        // The localized body is a format string whose placeholder receives the URL.
        body = String.format(body, url);
        // The bundle stores line breaks as the two characters backslash and n; they are turned
        // into real newlines here.
        body = body.replace("\\n", "\n");

        MailSharer.MailOperationResult result = MailSharer.openMailWithAttachmentInDefaultApp(
                body,
                subject,
                attachment.toFile());

        // Each failure becomes a RuntimeException, with moreInfo appended for some types; the
        // exception held in the result is not attached as a cause.
        if (result.type != MailSharer.MailOperationResultType.SUCCESS) {
            switch (result.type) {
                case TEMPORARY_FILE_FAILED:
                    throw new RuntimeException("Open snackbar informing user that we cannot create temporary file");
                case WRITE_MAIL_TO_FILE_FAILED:
                    throw new RuntimeException("Could not write the e-mail message to file: " + result.moreInfo);
                case CREATE_MAIL_MESSAGE:
                    throw new RuntimeException("Could not create an e-mail message.");
                case OPEN_DEFAULT_APP:
                    throw new RuntimeException("Could not open the e-mail message in the default mail application");
                case ATTACHMENT_FAILED:
                    throw new RuntimeException("Could not attach the file: " + result.moreInfo);
            }
        }

    }

    /**
     * Builds a draft message as an .eml file and reports how far it got through a result value
     * instead of throwing.
     */
    private static class MailSharer {

        public enum MailOperationResultType {
            SUCCESS,
            TEMPORARY_FILE_FAILED,
            WRITE_MAIL_TO_FILE_FAILED,
            CREATE_MAIL_MESSAGE,
            ATTACHMENT_FAILED,
            OPEN_DEFAULT_APP,
        }

        /**
         * On failure, moreInfo usually holds the relevant file path and ex holds the cause; both
         * are null on success.
         */
        public record MailOperationResult(MailOperationResultType type, String moreInfo, Exception ex) {
        }

        public static MailOperationResult openMailWithAttachmentInDefaultApp(String bodyHtml, String subjectText, File attachment) {
            // No session is needed because the message is only serialized to a file, never sent.
            MimeMessage message = new MimeMessage((Session) null);

            File temporaryFile;
            try {
                // The temporary file is created first; if that fails, nothing else is attempted.
                temporaryFile = Files.createTempFile("2c8-share", ".eml").toFile();
            } catch (IOException ex) {
                return new MailOperationResult(MailOperationResultType.TEMPORARY_FILE_FAILED, null, ex);
            }

            try {
                message.setSubject(subjectText);

                MimeBodyPart bodyPart = new MimeBodyPart();
                bodyPart.setContent(bodyHtml, "text/html; charset=utf-8");

                MimeBodyPart attachmentPart = new MimeBodyPart();
                // attachFile reads the file from disk, and its IOException is mapped to
                // ATTACHMENT_FAILED by the outer catch, because the write failure below is already
                // caught by the inner catch.
                attachmentPart.attachFile(attachment);

                message.setContent(new MimeMultipart(bodyPart, attachmentPart));

                // Mark the message as an unsent draft so the mail client opens it for editing.
                message.setHeader("X-Unsent", "1");
                message.setFlag(Flags.Flag.DRAFT, true);
                // saveChanges fills in the derived MIME headers, so the file written next is a
                // complete message.
                message.saveChanges();

                try ( var fis = new FileOutputStream(temporaryFile)) {
                    message.writeTo(fis);
                } catch (IOException ex) {
                    return new MailOperationResult(MailOperationResultType.WRITE_MAIL_TO_FILE_FAILED, temporaryFile.getAbsolutePath(), ex);
                }
            } catch (MessagingException ex) {
                return new MailOperationResult(MailOperationResultType.CREATE_MAIL_MESSAGE, temporaryFile.getAbsolutePath(), ex);
            } catch (IOException ex) {
                return new MailOperationResult(MailOperationResultType.ATTACHMENT_FAILED, attachment.getAbsolutePath(), ex);
            }

            try {
                // Opens the .eml with the application the desktop associates with it; the file is
                // left in the temp directory afterwards.
                Desktop.getDesktop().open(temporaryFile);
            } catch (IOException ex) {
                return new MailOperationResult(MailOperationResultType.OPEN_DEFAULT_APP, temporaryFile.getAbsolutePath(), ex);
            }

            return new MailOperationResult(MailOperationResultType.SUCCESS, null, null);
        }
    }

    public static void main(String[] args) {
        // Runs only the registry lookup and ignores the returned path.
        findOutlookExecutable();
    }

    /**
     * Example:
     * <pre>
     * $ reg query HKLM\SOFTWARE\Microsoft\Windows\CurrentVersion\App\ Paths\OUTLOOK.EXE /ve
     * HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows\CurrentVersion\App Paths\OUTLOOK.EXE
     *     (Default)    REG_SZ    C:\Program Files\Microsoft Office\root\Office16\OUTLOOK.EXE
     * </pre>
     *
     * Returns {@code null} if outlook could not be found.
     */
    private static Path findOutlookExecutable() {

        // Any failure, including a failed process start on a system without reg or a substring on
        // output shorter than the prefix, is logged and turns into a null result.
        try {
            ProcessBuilder builder = new ProcessBuilder(
                    "reg",
                    "query",
                    "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE",
                    "/ve");
            final Process proc = builder.start();

            try ( BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {

                // The first two output lines are the blank line and the key name shown in the
                // example above; the remaining value line is kept.
                String content = reader.lines()
                        .skip(2)
                        .collect(Collectors.joining(""));
                // Removes the fixed "(Default) REG_SZ" column prefix, leaving the executable path,
                // for example C:\Program Files\Microsoft Office\root\Office16\OUTLOOK.EXE.
                String path = content.substring("    (Default)    REG_SZ    ".length()).trim();

                // Output that does not end in the executable name is raised as an exception so
                // that the catch below logs the raw content.
                if (!path.endsWith("OUTLOOK.EXE")) {
                    throw new Exception(content);
                }

                return Paths.get(path);
            }
        } catch (Exception ex) {
            Logger.getLogger(FileSharer.class.getName()).log(Level.SEVERE,
                    "Failed to get outlook path from registry: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Receives the publish output and copies it to the path prepared by shareReport, instead of
     * uploading it anywhere.
     */
    private class ReportUploadProfile implements UploadProfile {

        private final Path path;

        public ReportUploadProfile(Path path) {
            this.path = path;
        }

        @Override
        public void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress) throws UploadException, IOException {
            // Copies only when the source is a directory holding exactly one regular file;
            // otherwise nothing is copied and the prepared path stays absent.
            if (source.isDirectory()) {
                File[] files = source.listFiles();
                if (files != null && files.length == 1 && files[0].isFile()) {
                    FileUtil.copy(files[0], path.toFile());
                }
            }
        }

        @Override
        public String getID() {
            // A new random ID is returned on every call, so two calls never match.
            return UUID.randomUUID().toString();
        }

        @Override
        public boolean isEditable() {
            return false;
        }

        @Override
        public boolean isWebbable() {
            return false;
        }

        @Override
        public boolean isBrowsable() {
            return false;
        }

        @Override
        public void save() throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void remove() throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public URL getURL() {
            return null;
        }

        @Override
        public URL getBrowsableURL() throws MalformedURLException {
            return null;
        }

        @Override
        public Class<? extends UploadService> getUploadService() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Passed to publish, it ignores all progress and only logs reported exceptions; isUserAborting
     * always answers false, so publishing is never cancelled from here.
     */
    private class ReportProgressCallback implements ProgressCallback {

        @Override
        public void startProgress(int steps) {
        }

        @Override
        public void startStep(int step, String description, boolean indeterminate) {
        }

        @Override
        public void stepProgress(int percent) {
        }

        @Override
        public void stepDescription(String description) {
        }

        @Override
        public void finished() {
        }

        @Override
        public boolean isUserAborting() {
            return false;
        }

        @Override
        public void aborted() {
        }

        @Override
        public void exception(Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        @Override
        public void log(String msg) {
        }

        @Override
        public void logWarning(String msg) {
        }

        @Override
        public boolean isGUI() {
            return false;
        }
    }
}
