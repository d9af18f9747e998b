/*
 * Declares an empty public class in app.catalog, with no fields or methods.
 */
package app.catalog;

public class CatalogCache {
}
