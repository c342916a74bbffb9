/*
 * A text row whose background comes from a selector drawable and whose text color follows its
 * selected state: white when selected, dark otherwise.
 */
package com.calrolix.android.vetdrug.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrolix.android.vetdrug.R;

/**
 * A row of the sort dropdown; the selected row shows highlighted.
 */
public class DropdownCheckView extends TextView {
    public DropdownCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.sort_selector);
        // The overridden setSelected sets the color on every change, so calling it here applies
        // the unselected color at construction.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.white : R.color.text_dark));
    }
}
