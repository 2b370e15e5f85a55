/*
 * Declares a fluent query builder: each call returns a query to chain, execute runs it, and the
 * result yields IDs, as ShellFrame's models, selectAll and sort chain shows.
 */
package se.pelrabex.extensions.store.query;

import java.util.Locale;

import se.pelrabex.extensions.store.MTLanguage;

public interface MTQuery {

    enum SortColumn {
        TITLE
    }

    MTQuery users();

    MTQuery models();

    MTQuery selectAll();

    MTQuery sort(SortColumn column, boolean ascending, MTLanguage language, Locale locale);

    MTQuery withPattern(String pattern, MTLanguage language, boolean caseSensitive, boolean matchDescription);

    MTQueryResult execute();
}
