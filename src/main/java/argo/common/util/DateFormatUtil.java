/*
 * Formats epoch milliseconds as text in fixed patterns, with no-argument overloads that format the
 * current time. Every pattern is rendered in the JVM's default time zone.
 */
package argo.common.util;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class DateFormatUtil {
    
    public static String timestamp()
    {
        return timestamp(System.currentTimeMillis());
    }

    public static String timestamp(long time)
    {
    	// FastDateFormat.getInstance returns a cached, thread-safe formatter for the pattern, so
    	// calling it on each use does not build a new formatter.
    	FastDateFormat df = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");
        return df.format(time);
    }
    
    public static String yyyymmdd(long time)
    {
        return DateFormatUtils.format(time, "yyyyMMdd");
    }

    public static String yyyymmdd()
    {
        return yyyymmdd(System.currentTimeMillis());
    }
    
    public static String getLogTime(long time)
    {
        return DateFormatUtils.format(time, "HH:mm:ss.SSS");
    }
    
    public static String getLogTime()
    {
        return getLogTime(System.currentTimeMillis());
    }

    /**
     * hhmmss: HHmmss
     * @param time
     * @return formatted string
     */
    public static String hhmmss(long time)
    {
        return DateFormatUtils.format(time, "HHmmss");
    }
}
