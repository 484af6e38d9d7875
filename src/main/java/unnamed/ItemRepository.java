/*
 * Store for Item objects: list all of them, fetch one by string id, or add one.
 */
package unnamed;

import java.util.ArrayList;

public interface ItemRepository {

    ArrayList<Item> getItems();


    Item getItem(String id);

    void addItem(Item item);
}
