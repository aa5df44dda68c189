/*
 * Declares an empty class with no fields or methods.
 */
package ch.attag.loneworkerswissalarmsolutions;

public class Constants {
}
