/*
 * Stand-in for the repository server and its store client: an in-memory store of users, models, the current
 * language and publish templates, loaded from a properties file (the path in the system property store.data, else
 * the sample store-sample.properties on the class path):
 *
 *   language=ISO name
 *   user.ID=Full name,e-mail
 *   model.ID=Title,x,y,width,height
 *   template.PROFILE_TYPE=path of the template file
 */
package se.pelrabex.stubs;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

import javax.swing.Icon;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTPublishTemplate;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.query.MTQuery;
import se.pelrabex.extensions.store.query.MTQueryResult;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class MemoryStore implements MTStore, MTServer, MTWorkspace {

    record User(String getUserId, String getFullName, Optional<String> getGlobalID) implements MTUser {

        @Override
        public Icon getAvatar24() {
            return new HiDpiIcon(getClass().getResource("/icons/24x24/user.png"));
        }
    }

    record Model(String getID, String getTitle, Rectangle getBounds) implements MTCompleteModel {
    }

    private final Properties data = new Properties();

    public MemoryStore() throws IOException {
        String file = System.getProperty("store.data");
        try (InputStream in = file == null ? getClass().getResourceAsStream("/store-sample.properties") : Files.newInputStream(Path.of(file))) {
            data.load(in);
        }
    }

    @Override
    public MTServer getServer() {
        return this;
    }

    @Override
    public MTLanguage getCurrentLanguage() {
        String isoName = data.getProperty("language");
        return () -> isoName;
    }

    @Override
    public MTWorkspace getCurrentWorkspace() {
        return this;
    }

    @Override
    public MTPublishTemplate getDefaultPublishTemplate(String profileType) {
        String path = data.getProperty("template." + profileType);
        if (path == null) {
            return null;
        }
        try {
            byte[] bytes = Files.readAllBytes(Path.of(path));
            return () -> bytes;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public MTUser findUser(String id) {
        String[] fields = data.getProperty("user." + id).split(",");
        return new User(id, fields[0], Optional.of(fields[1]));
    }

    @Override
    public MTCompleteModel findModel(String id) {
        String[] fields = data.getProperty("model." + id).split(",");
        return new Model(id, fields[0], new Rectangle(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4])));
    }

    @Override
    public MTQuery createQuery() {
        return new Query();
    }

    /** The texts that a pattern matches and that sort an item: a user's name (and e-mail), a model's title. */
    private static List<String> texts(Object item, boolean withDescription) {
        if (item instanceof MTUser user) {
            return withDescription ? List.of(user.getFullName(), user.getGlobalID().orElse("")) : List.of(user.getFullName());
        }
        return List.of(((MTModel) item).getTitle());
    }

    private class Query implements MTQuery, MTQueryResult {

        private String kind;

        private List<Object> items = List.of();

        @Override
        public MTQuery users() {
            kind = "user.";
            return this;
        }

        @Override
        public MTQuery models() {
            kind = "model.";
            return this;
        }

        @Override
        public MTQuery selectAll() {
            items = data.stringPropertyNames().stream().filter(key -> key.startsWith(kind)).map(key -> key.substring(kind.length()))
                    .map(id -> kind.equals("user.") ? findUser(id) : (Object) findModel(id)).toList();
            return this;
        }

        @Override
        public MTQuery sort(SortColumn column, boolean ascending, MTLanguage language, Locale locale) {
            Comparator<Object> byTitle = Comparator.comparing(item -> texts(item, false).get(0), Collator.getInstance(locale));
            items = items.stream().sorted(ascending ? byTitle : byTitle.reversed()).toList();
            return this;
        }

        @Override
        public MTQuery withPattern(String pattern, MTLanguage language, boolean caseSensitive, boolean matchDescription) {
            String wanted = caseSensitive ? pattern : pattern.toLowerCase();
            items = items.stream().filter(item -> texts(item, matchDescription).stream()
                    .anyMatch(text -> (caseSensitive ? text : text.toLowerCase()).contains(wanted))).toList();
            return this;
        }

        @Override
        public MTQueryResult execute() {
            return this;
        }

        @Override
        public List<String> getIDs(Class<?> type) {
            return items.stream().filter(type::isInstance)
                    .map(item -> item instanceof MTUser user ? user.getUserId() : ((MTModel) item).getID()).toList();
        }
    }
}
