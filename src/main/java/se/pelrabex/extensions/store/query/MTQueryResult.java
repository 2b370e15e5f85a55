/*
 * Declares a query result that lists the IDs matching a type.
 */
package se.pelrabex.extensions.store.query;

import java.util.List;

public interface MTQueryResult {

    List<String> getIDs(Class<?> type);
}
