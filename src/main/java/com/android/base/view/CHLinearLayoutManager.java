package com.android.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose orientation and reverse flag come from the ints. It does not use
 * LinearLayoutManager's attribute constructor, which reads attrs through the Context and fails on
 * a null one (subclasses pass null).
 */
public class CHLinearLayoutManager extends LinearLayoutManager {

    public CHLinearLayoutManager(Context context, AttributeSet attrs, int orientation, int reverseLayout) {
        super(context, orientation, reverseLayout != 0);
    }
}
