/*
 * Declares an empty final utility class with no fields or methods.
 */
package app.util;

public final class BillingHelper {
}
