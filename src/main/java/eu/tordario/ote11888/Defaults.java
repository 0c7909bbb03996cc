/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package eu.tordario.ote11888;

public final class Defaults {
}
