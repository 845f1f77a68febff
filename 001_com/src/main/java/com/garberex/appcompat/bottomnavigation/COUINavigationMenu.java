/*
 * Provides a bottom navigation menu that throws on any submenu request and marks each added item
 * exclusively checkable, so items are checked like a single-choice group.
 */
package com.garberex.appcompat.bottomnavigation;

import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Menu for bottom navigation bar. This menu does not support nested menus.
 */
public final class COUINavigationMenu extends MenuBuilder {
    /**
     * Constructor for navigation menu.
     */
    protected COUINavigationMenu() {
        super(null);
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        throw new UnsupportedOperationException(
                "BottomNavigationView does not support submenus");
    }

    @Override
    protected MenuItem addInternal(int group, int id, int categoryOrder, CharSequence title) {
        // Dispatch is paused while the item is added and changed, so listeners get one update
        // after startDispatchingItemsChanged.
        stopDispatchingItemsChanged();
        MenuItem item = super.addInternal(group, id, categoryOrder, title);
        if (item instanceof MenuItemImpl) {
            ((MenuItemImpl) item).setExclusiveCheckable(true);
        }
        startDispatchingItemsChanged();
        return item;
    }
}
