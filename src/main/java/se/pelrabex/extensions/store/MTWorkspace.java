/*
 * Declares a workspace whose only job is creating new queries.
 */
package se.pelrabex.extensions.store;

import se.pelrabex.extensions.store.query.MTQuery;

public interface MTWorkspace {

    MTQuery createQuery();
}
