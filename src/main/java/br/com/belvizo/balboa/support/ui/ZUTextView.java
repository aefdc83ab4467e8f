/*
 * A TextView with the two usual constructors, so it can be created in code or inflated from XML
 * like the base class.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZUTextView extends TextView {

    public ZUTextView(Context context) {
        super(context);
    }

    public ZUTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
