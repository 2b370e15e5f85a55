/*
 * Serves one shared instance that loads the English consilium.language.Language resource bundle
 * when the class is loaded.
 */
package consilium.language;

import java.util.Locale;
import java.util.ResourceBundle;

import se.pelrabex.extensions.store.MTLanguage;

/**
 * The user interface's language. Only English is shipped.
 */
public final class Babel {

    private static final Babel INSTANCE = new Babel();

    private final Locale locale = Locale.ENGLISH;

    private final ResourceBundle languageBundle = ResourceBundle.getBundle("consilium.language.Language", locale);

    public static Babel getInstance() {
        return INSTANCE;
    }

    public ResourceBundle getLanguageBundle() {
        return languageBundle;
    }

    public MTLanguage getCurrentLanguage() {
        // The method reference implements MTLanguage's single method, so getISOName returns the
        // locale's language code, en.
        return locale::getLanguage;
    }
}
