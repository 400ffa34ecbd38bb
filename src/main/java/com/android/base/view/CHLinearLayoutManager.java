package com.android.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that a layout can name: with a Context, the orientation, reverseLayout and
 * stackFromEnd come from the attributes, as in LinearLayoutManager's attribute constructor. With a
 * null Context (subclasses pass null) it reads no attributes and keeps LinearLayoutManager's
 * defaults (vertical).
 */
public class CHLinearLayoutManager extends LinearLayoutManager {

    public CHLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context);
        if (context != null) {
            Properties properties = getProperties(context, attrs, defStyleAttr, defStyleRes);
            setOrientation(properties.orientation);
            setReverseLayout(properties.reverseLayout);
            setStackFromEnd(properties.stackFromEnd);
        }
    }
}
