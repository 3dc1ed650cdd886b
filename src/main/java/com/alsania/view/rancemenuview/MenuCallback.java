/*
 * Listener for a menu opening, closing and choosing an item by index.
 */
package com.alsania.view.rancemenuview;

public interface MenuCallback {
    void onOpen();

    void onItemSelected(int index);

    void onClose();
}
