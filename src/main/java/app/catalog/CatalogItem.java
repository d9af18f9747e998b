/*
 * A plain public pair of an id string and an int value; ItemCatalogTest fills such items and
 * stores arrays of them in ItemCatalog.items.
 */
package app.catalog;

public class CatalogItem {
    public String id;
    public int value;
}
