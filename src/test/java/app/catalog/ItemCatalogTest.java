/*
 * Checks ItemCatalog.findItemValue against arrays assigned directly to the static
 * ItemCatalog.items. With one matching item it returns that item's value, 5. With matches at index
 * 0 and 2 it returns the later one, 9, not 5. With no item carrying the key it returns 1.
 */
package app.catalog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemCatalogTest {
    private static CatalogItem item(String id, int value) {
        CatalogItem item = new CatalogItem();
        item.id = id;
        item.value = value;
        return item;
    }

    @Test
    public void lastItemWithAppKeyElseOne() {
        // The id that findItemValue looks for; the other ids are there only so they do not match.
        String key = "TechnoBrainATC4Itm";
        ItemCatalog.items = new CatalogItem[]{item(key, 5)};
        assertEquals(5, ItemCatalog.findItemValue());
        ItemCatalog.items = new CatalogItem[]{item(key, 5), item("other", 7), item(key, 9), item("x", 3)};
        assertEquals(9, ItemCatalog.findItemValue());
        ItemCatalog.items = new CatalogItem[]{item("other", 7)};
        assertEquals(1, ItemCatalog.findItemValue());
    }
}
