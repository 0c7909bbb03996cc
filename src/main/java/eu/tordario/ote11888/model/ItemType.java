/*
 * Kinds of SearchItem. They are stored by name, so renaming a constant breaks reading items that
 * were saved earlier.
 */
package eu.tordario.ote11888.model;

public enum ItemType {
    PhoneNumber,
    Category,
    FreeText,
}
