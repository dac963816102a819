/*
 * Formats graph values for the owning MoonPhaseGraphTask as whole percentages and returns a new
 * buffer holding just the label; parsing is unsupported and yields null.
 */
package com.tallenor.sunlocator.app.MainActivity;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class PercentFormat extends Format {
    final MainActivity.MoonPhaseGraphTask owner;

    PercentFormat(MainActivity.MoonPhaseGraphTask owner) {
        this.owner = owner;
    }

    @Override
    public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
        Number numberValue = (Number)object;
        // intValue truncates toward zero, so 37.9 gives "37%" and -0.5 gives "0%".
        int val = numberValue.intValue();
        String valString = val + "%";
        return new StringBuffer(valString);
    }

    @Override
    public Object parseObject(String string, ParsePosition position) {
        return null;
    }
}
