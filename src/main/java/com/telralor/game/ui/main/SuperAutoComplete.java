/*
 * Extends the platform auto-complete field so that a drop-down of display texts paired with return
 * values opens by clicking or focusing, not only by typing. The pairs live in a private adapter
 * that is created lazily the first time items are set or added. The public setAdapter is blocked,
 * so items can only come in through the item methods. A dropDownVisible flag tracks the state the
 * view intends the popup to be in: clicks toggle it, gaining focus sets it, and an item click or
 * losing focus clears it. Because enoughToFilter returns true whenever the adapter exists, the
 * list filters and opens with no minimum text length.
 */
package com.telralor.game.ui.main;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 可以下拉显示列表。
 * 弹出列表，下拉动作。
 * 列表项双数据结构：显示值，返回值。
 */
public class SuperAutoComplete extends AutoCompleteTextView {
    /**
     * Held here and called from the item click listener; the overridden setter never passes it to
     * the base class.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener;
    /**
     * Can differ from isPopupShowing(), for example after the popup closes without a click on this
     * view; the click handler checks both values.
     */
    private boolean dropDownVisible = false;
    private AutoCompleteAdapter<String> filterAdapter = null;
    /**
     * Kept here so the setting can be applied to an adapter that is created later.
     */
    private boolean showAllListAlways = false;

    /**
     * Stored only here, never below 0, and not read by enoughToFilter.
     */
    private int threshold;

    public SuperAutoComplete(Context context) {
        super(context);
        initListeners();
    }

    public SuperAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public SuperAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    /**
     * Called from every constructor, so each instance has the toggle and item click behaviour.
     */
    public void initListeners() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean popupShowing = isPopupShowing();
                // 点击切换下拉列表的显示状态
                boolean logicVisible;
                // Flag set but popup hidden means show; flag set and popup showing means hide;
                // flag clear means show.
                if (dropDownVisible && !popupShowing) {
                    logicVisible = true;
                } else if (dropDownVisible) {
                    logicVisible = false;
                } else {
                    logicVisible = true;
                }

                // Without an adapter there is nothing to list, so the else branch runs and the
                // flag is cleared even when showing was wanted.
                if (logicVisible && filterAdapter != null) {
                    dropDownVisible = true;
                    if (!popupShowing) {
                        // The list is filtered against the current text before it opens, so it
                        // matches what is in the field.
                        performFiltering(getText(), 0);
                        showDropDown();
                    }
                } else {
                    dropDownVisible = false;
                    if (popupShowing) {
                        dismissDropDown();
                    }
                }
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (filterAdapter != null) {
                    // The field's text at this point is handed to the adapter as its current text.
                    String selValue = getText().toString();
                    filterAdapter.setCurrentText(selValue);
                }
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
                // Clearing the flag lets the next click reopen the list.
                dropDownVisible = false;
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T filterable) {
        // Always throws; the class installs its own adapter through super.setAdapter in
        // createAdapter.
        throw new RuntimeException("setAdapter was called internally only");
    }

    public void setItems(String[] itemValues, String[] itemNames) {
        // Null arrays become null lists, which setItemLists handles.
        setItemLists(itemValues != null ? Arrays.asList(itemValues) : null,
                itemNames != null ? Arrays.asList(itemNames) : null);
    }

    private void createAdapter() {
        // The adapter starts with null lists; items arrive through the set, add and append
        // methods.
        filterAdapter = new AutoCompleteAdapter<>(getContext(), 0, null, null);
        super.setAdapter(filterAdapter);
        // Applies any value set before the adapter existed.
        filterAdapter.setShowAllListAlways(showAllListAlways);
    }

    /**
     * 控件不能获得输入焦点，不能响应输入法的修改。
     */
    public void setupDropDown() {
        // Only makes sure an empty adapter exists, which is enough to make enoughToFilter return
        // true.
        if (filterAdapter == null) {
            createAdapter();
        }
    }

    /**
     * A disabled view receives no clicks, so the drop-down toggle also stops working.
     */
    public void makeReadOnly() {
        disableKeyListener();
        setEnabled(false);
    }

    public void disableKeyListener() {
        setKeyListener(null);
    }

    public void setItemLists(List<String> itemValues, List<String> itemNames) {
        if (filterAdapter == null) {
            createAdapter();
        }
        // Display names fall back to the values when itemNames is null; values ["1","2"] with null
        // names show "1" and "2".
        filterAdapter.setItems(itemNames != null ? itemNames : itemValues, itemValues);
    }

    public void addItemPair(String text, String actualValue) {
        if (filterAdapter == null) {
            createAdapter();
        }
        // Passes -1 as the position, whereas appendItemPair passes the current count.
        filterAdapter.insertItem(text, actualValue, -1);
    }

    public void appendItemPair(String text, String actualValue) {
        if (filterAdapter == null) {
            createAdapter();
        }
        filterAdapter.insertItem(text, actualValue, filterAdapter.getCount());
    }

    public void selectItem(int idx) {
        if (filterAdapter != null) {
            // A null entry at idx clears the field rather than setting the text "null".
            String s = filterAdapter.getItem(idx);
            setText(s != null ? s : "");
        }
    }

    public void clearItems() {
        if (filterAdapter != null) {
            filterAdapter.clearItems();
        }
    }

    public void setShowAllListAlways(boolean bValue) {
        showAllListAlways = bValue;
        if (filterAdapter != null) {
            filterAdapter.setShowAllListAlways(showAllListAlways);
        }
    }

    @Override
    public boolean enoughToFilter() {
        // True whenever an adapter exists, whatever the text length or threshold; false before any
        // items are set.
        return filterAdapter != null ? true : false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // On gaining focus the current text is synced into the adapter, the list is filtered and
        // shown, and the flag is set, so a later click on the same view hides it.
        if (focused) {
            if (filterAdapter != null) {
                String s = getText().toString();
                filterAdapter.setCurrentText(s);
                performFiltering(getText(), 0);
                showDropDown();
                dropDownVisible = true;
            }
        } else {
            dropDownVisible = false;
        }
    }

    @Override
    public int getThreshold() {
        return threshold;
    }

    @Override
    public void setThreshold(int threshold) {
        // Negative values are stored as 0; for example, -3 becomes 0.
        this.threshold = (threshold < 0 ? 0 : threshold);
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
    }

    @Override
    public void dismissDropDown() {
        super.dismissDropDown();
    }
}
