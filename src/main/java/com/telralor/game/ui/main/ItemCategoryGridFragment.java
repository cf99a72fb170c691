package com.telralor.game.ui.main;

/** A grid of sub-categories (pictures); shown as the plain list. */
public class ItemCategoryGridFragment extends ItemCategoryListFragment {
}
