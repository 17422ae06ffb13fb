/*
 * Writes timestamped log lines to the console and, once setLogFilePath has been called, appends
 * them to a log file; the path is static and shared by every caller. Each line is a timestamp in
 * yyyy-MM-dd HH:mm:ss:SSS form, a tab, then " [LEVEL] message".
 */
package argo.install.common.util;

import java.io.File;

public class LogUtil {
	public enum Level {
		ERROR,
		DEBUG,
		INFO,
		WARNING
	};
	private static String logFilePath;
	
	/**
	 * Creates missing parent directories before recording the path, so later appends have a place
	 * to write.
	 */
	public static void setLogFilePath(String logFilePath) {
		File dir = new File(logFilePath).getParentFile();
		if(dir.exists() == false) {
			dir.mkdirs();
		}
		LogUtil.logFilePath = logFilePath;
	}

	public static void error(String message) {
		write(Level.ERROR, message);
	}
	
	public static void error(String message, boolean printToConsole) {
		write(Level.ERROR, message, printToConsole);
	}
	
	public static void info(String message) {
		write(Level.INFO, message);
	}

	public static void warning(String message) {
		write(Level.WARNING, message);
	}

	public static void debug(String message) {
		// Debug lines are dropped from both console and file unless SystemUtil.isDebugEnabled is
		// set.
		if(SystemUtil.isDebugEnabled == true) {
			write(Level.DEBUG, message);
		}
	}

	private static void write(Level level, String message) {
		write(level, message, true);
	}

	private static void write(Level level, String message, boolean printToConsole) {
		if(printToConsole) {
			SystemUtil.printlnToConsole(getFormattedMessage(level, message));
		}
		
		// The message is formatted again for the file, so its timestamp can differ slightly from
		// the console copy.
		if(StringUtil.isBlank(logFilePath) == false) {
			FileUtil.appendStringToFile(logFilePath, getFormattedMessage(level, message));
		}
	}

	private static String getFormattedMessage(Level level, String message) {
		StringBuilder sb = new StringBuilder(64);
		sb.append(SystemUtil.getDate(getTimestampFormat()))
		  .append("\t [")
		  .append(level)
		  .append("] ")
		  .append(message);
		return sb.toString();
	}
	
	private static String getTimestampFormat() {
		return "yyyy-MM-dd HH:mm:ss:SSS";
	}
}
