/*
 * Exposes installer settings read from JVM system properties. The constants are captured once when
 * the class loads, so later System.setProperty calls do not change them; only getSystemProperty
 * reads the current value.
 */
package argo.install.common.util;

public class EnvUtil {
	private static final String javaHome = System.getProperty("java.home");
	/**
	 * Falls back to the running JVM's java.home when no separate value is given.
	 */
	private static final String userJavaHome = System.getProperty("user_java.home", javaHome);
	private static final String lenaHome = System.getProperty("lena.home");
	private static final String hostname = System.getProperty("hostname");
	private static final String runUser = System.getProperty("run_user");
	private static final String userHome = System.getProperty("user.home");
	/**
	 * Without log.home, defaults to a path under lena.home joined by FileUtil.getConcatPath.
	 */
	private static final String logHome = System.getProperty("log.home", FileUtil.getConcatPath(lenaHome, "logs", "lena-installer"));
	private static final String resultFormat = System.getProperty("result.format", "text");
	/**
	 * True only for the exact lowercase string "true"; "TRUE" or an absent property gives false.
	 */
	private static final boolean rootUserAllowed = System.getProperty("root_user.allowed", "false").equals("true");
	
	public static String getJavahome() {
		return javaHome;
	}
	
	public static String getUserJavahome() {
		return userJavaHome;
	}
	
	public static String getLenaHome() {
		return lenaHome;
	}
	
	public static String getHostname() {
		return hostname;
	}
	
	public static String getRunuser() {
		return runUser;
	}

	public static String getUserhome() {
		return userHome;
	}
	
	public static String getLogHome() {
		return logHome;
	}
	
	public static String getResultFormat() {
		return resultFormat;
	}
	
	public static boolean isRootUserAllowed() {
		return rootUserAllowed;
	}
	
	public static String getSystemProperty(String key) {
		return System.getProperty(key);
	}
	
	public static String getSystemProperty(String key, String def) {
		return System.getProperty(key, def);
	}
}
