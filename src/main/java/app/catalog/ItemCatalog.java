/*
 * Returns the value of the item whose id equals a fixed string, or 1 when none matches; items must
 * be assigned before the call.
 */
package app.catalog;

public class ItemCatalog {
    static CatalogItem[] items;
    private static CatalogCache cache;

    public static int findItemValue() {
        if (cache == null) {
            cache = new CatalogCache();
        }
        // Default when no entry matches
        int itemValue = 1;

        // There is no break, so when several entries share that id, the last one's value is
        // returned.
        for(int index = 0; index < items.length; ++index) {
            if (items[index].id.equals("TechnoBrainATC4Itm")) {
                itemValue = items[index].value;
            }
        }
        return itemValue;
    }
}
