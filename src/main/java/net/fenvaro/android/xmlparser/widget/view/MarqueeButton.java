/*
 * A button that always reports itself focused, because TextView runs its marquee scrolling only
 * while focused or selected, so marquee text keeps moving without real focus.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MarqueeButton extends AppCompatButton {
    public MarqueeButton(Context context) {
        super(context);
    }

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
