/*
 * Lists length units; Length turns a unit's lower-cased name into its symbol.
 */
package se.pelrabex.mt.measurement;

public enum Unit {
    PX
}
