/*
 * Declares a model that also reports its bounds as a rectangle.
 */
package se.pelrabex.extensions.store;

import java.awt.Rectangle;

public interface MTCompleteModel extends MTModel {

    Rectangle getBounds();
}
