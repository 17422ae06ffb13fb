/*
 * Checks the date helpers against one fixed local time. The pattern is parsed to epoch millis,
 * which are then formatted several ways and split into the start of the day plus the time of day.
 */
package argo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateUtilTest {

    @Test
    void parseFormatAndUnits() throws Exception {
        long time = DateUtil.getTime("2026-12-18 13:45:30", "yyyy-MM-dd HH:mm:ss");

        assertEquals("20261218", DateUtil.yyyymmdd(time));
        assertEquals("2026-12-18 13:45:30.000", DateUtil.timestamp(time));
        assertEquals("13:45:30.000", DateFormatUtil.getLogTime(time));
        assertEquals("134530", DateFormatUtil.hhmmss(time));
        // Millis since local midnight: 13:45:30 gives (46800 + 2700 + 30) * 1000 = 49,530,000.
        assertEquals((13 * 3600 + 45 * 60 + 30) * 1000L, DateUtil.getDateMillis(time));
        // The hour unit round trip drops minutes and seconds, so it comes back to the start of the
        // hour.
        assertEquals(time - (45 * 60 + 30) * 1000L, DateUtil.reverseHourUnit(DateUtil.getHourUnit(time)));
        assertEquals(DateUtil.getTime("20261218", "yyyyMMdd"), time - DateUtil.getDateMillis(time));
        assertEquals("2007-03-16", DateUtil.getFormattedDate("20070316", "yyyyMMdd", "yyyy-MM-dd"));
        // Text that cannot be parsed yields 0 instead of an exception.
        assertEquals(0, DateUtil.getTime("not a date", "yyyyMMdd"));
    }
}
