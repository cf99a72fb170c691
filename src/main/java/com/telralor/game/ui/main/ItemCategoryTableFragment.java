package com.telralor.game.ui.main;

/** A table of sub-categories; shown as the plain list. */
public class ItemCategoryTableFragment extends ItemCategoryListFragment {
}
