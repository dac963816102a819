/*
 * Formats a number of hours as hours and minutes for display. Minutes are truncated, not rounded:
 * 13.75 gives "13:45", and 6.999 gives "6:59".
 */
package com.tallenor.sunlocator.app.MainActivity;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class HoursMinutesFormat extends Format {
    final MainActivity.GraphLoadTask host;

    HoursMinutesFormat(MainActivity.GraphLoadTask host) {
        this.host = host;
    }

    @Override
    public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
        double time = ((Number) object).doubleValue();
        int hours = (int) time;
        int minutes = (int) ((time - hours) * 60);
        // The "00" pattern pads the minutes to two digits, so 7 shows as "07".
        String formatted = hours + ":" + new DecimalFormat("00").format(minutes);
        return new StringBuffer(formatted);
    }

    @Override
    public Object parseObject(String string, ParsePosition position) {
        // Parsing is not supported.
        return null;
    }
}
