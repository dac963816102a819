package com.tallenor.sunlocator.app.MainActivity;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class NumberFormatAdapter extends Format {
    final MainActivity.MoonPhaseGraphTask owner;

    NumberFormatAdapter(MainActivity.MoonPhaseGraphTask owner) {
        this.owner = owner;
    }

    @Override
    public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
        Number numberValue = (Number)object;
        // Delegates to the activity's day-month format (the axis holds dates), writing into the buffer supplied.
        // Parsing is unsupported and returns null.
        return this.owner.activity.dayMonthFormat.format(numberValue, buffer, field);
    }

    @Override
    public Object parseObject(String string, ParsePosition position) {
        return null;
    }
}
