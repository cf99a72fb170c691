package com.telralor.game.ui.main;

/** A two-level list of sub-categories; shown as the plain list. */
public class ItemSubCategoryListFragment extends ItemCategoryListFragment {
}
