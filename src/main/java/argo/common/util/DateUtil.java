package argo.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 
 * ( Date time utility )
 */
public class DateUtil
{
	public static final long MILLIS_PER_SECOND = 1000L;

	public static final long	MILLIS_PER_MINUTE	= 60000L;

	public static final long  MILLIS_PER_FIVE_MINUTE = MILLIS_PER_MINUTE * 5;

	public static final long  MILLIS_PER_TEN_MINUTE = MILLIS_PER_MINUTE * 10;

	public static final long	MILLIS_PER_HOUR	= 3600000L;

	public static final long	MILLIS_PER_DAY	= 86400000L;

    public static final long  SECONDS_PER_DAY = 86400L;

	private static TimeZone tz = TimeZone.getDefault();

	/**
	 * get Date time-unit
	 * @param time
	 * @return  Date time-unit
	 */
	public static long getTimeUnit(long time)
	{
		return time + tz.getOffset(time);
	}
	
    /**
     * get Date unit
     * @param time
     * @return  Date unit
     */
    public static long getDateUnit(long time)
    {
        return (time + tz.getOffset(time))/MILLIS_PER_DAY;
    }

    public static long getTenMinUnit(long time)
    {
        return (time + tz.getOffset(time)) / MILLIS_PER_TEN_MINUTE;
    }

    public static long getMinUnit(long time)
    {
        return (time + tz.getOffset(time)) / MILLIS_PER_MINUTE;
    }
    
    /**
     * get Hour unit
     * @param time
     * @return  hour unit
     */
    public static long getHourUnit(long time) {
        return (time + tz.getOffset(time)) / MILLIS_PER_HOUR;
    }
    
    public static long reverseHourUnit(long unit)
    {
        return (unit * MILLIS_PER_HOUR - tz.getOffset(unit * MILLIS_PER_HOUR));
    }
    
    /**
     * get Date unit
     * @return  Date unit
     */
    public static long getDateUnit()
    {
        return getDateUnit(System.currentTimeMillis());
    }

    /**
     * get Date base millisecond
     * @param time
     * @return Date base millisecond
     */
    public static long getDateMillis(long time)
    {
        return time - (getDateUnit(time) * MILLIS_PER_DAY - tz.getOffset(time));
    }
    
    /**
     * get current Date string(yyyymmdd)
     * @return  current Date string
     */
    public static String yyyymmdd()
    {
        return DateFormatUtil.yyyymmdd();
    }
    
    /**
     * get time from date string
     * @param date
     * @return time
     */
    public static long getTime(String date, String pattern)
    {
        long times = 0;
        try
        {
            times = DateUtils.parseDate(date,pattern).getTime();
        } catch ( ParseException e )
        {
            // ignore..
        }
        return times;
    }
    
    /**
     * get Date string(yyyymmdd)
     * @param time
     * @return Date string
     */
    public static String yyyymmdd(long time)
    {
        return DateFormatUtil.yyyymmdd(time);
    }

    /**
     * yyyy-MM-dd HH:mm:ss.SSS
     * 
     * @param time
     * @return formatted string
     */
    public static String timestamp(long time)
    {
        return DateFormatUtil.timestamp(time);
    }

    /**
     * yyyy-MM-dd HH:mm:ss.SSS
     * 
     * @return current formatted time
     */
    public static String timestamp()
    {
        return DateFormatUtil.timestamp(System.currentTimeMillis());
    }
    
    /**
     * <p>Converts a date string from one format to another.</p>
     *
     * <pre>
     * DateUtil.getFormattedDate("20070316", "yyyyMMdd", "yyyy-MM-dd") = "2007-03-16"
     * </pre>
     *
     * @param  date date string value to be converted
     * @param  oldformat old format(see java.text.SimpleDateFormat)
     * @param  newFormat new format(see java.text.SimpleDateFormat)
     * @return the formatted string.
     * @exception Exception If the given format is invalid or if
     * the date parameter are invalid
     */
    public static String getFormattedDate(String date, String oldformat, String newFormat) throws Exception
    {
        String result = "";
        SimpleDateFormat format1 = new SimpleDateFormat(oldformat);
        SimpleDateFormat format2 = new SimpleDateFormat(newFormat);
        Date nDate = format1.parse(date);
        result = format2.format(nDate);

        return result;
    }

}
