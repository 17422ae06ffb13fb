/*
 * Holds process-wide settings in static fields. The static block runs once, when the class is
 * first used: it records the OS and JVM vendor, then resolves the host name, the host address and
 * the package version. Properties start empty and are filled only by load. The getProperty methods
 * see only keys loaded before they are called, and later loads overwrite keys that repeat.
 */
package argo.agent.common.env;

import argo.agent.common.exception.RuntimeAgentException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Environment means the runtime environment settings. Note that, this class is
 * mainly for runtime.
 */
public class Environment {

	private static final String FOLDER_SEPARATOR = "/";
	private static final String WINDOWS_FOLDER_SEPARATOR = "\\";

	/**
	 * Load and persist the all properties;
	 */
	private static final Properties properties = new Properties();

	private static boolean windows;
	private static boolean ibmVm;
	private static String hostName = null;
	private static String hostAddress;
	private static String version;

	static {
		// Case-insensitive substring test: any os.name containing "win" counts as Windows.
		if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
			windows = true;
		} else {
			windows = false;
		}
		if (System.getProperty("java.vendor").toLowerCase()
				.indexOf("ibm") >= 0) {
			ibmVm = true;
		} else {
			ibmVm = false;
		}

		loadHostName();
		loadVersion();
	}

	private static void loadHostName() {
		try {
			// Runs the external hostname command and keeps the last line it prints. If the command
			// prints nothing, hostName stays null, unless the address lookup below then fails.
			Process p = Runtime.getRuntime().exec("hostname");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				hostName = line;
			}
			p.destroy();

			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			hostName = System.getenv("HOSTNAME");
			if (hostName == null) {
				hostName = System.getenv("COMPUTERNAME");
				if (hostName == null) {
					hostName = "localhost";
				}
			}
			hostAddress = "localhost";
		}
	}

	private static void loadVersion() {
		Package pkg = Environment.class.getPackage();
		if (pkg != null) {
			// The implementation version is read from the jar manifest of this package. Classes
			// run outside such a jar get "UnKnown".
			String implementationVersion = pkg.getImplementationVersion();
			if (implementationVersion == null) {
				version = "UnKnown";
			} else {
				version = implementationVersion;
			}
		} else {
			version = "UnKnown";
		}
	}

	public static String getVersion() {
		return version;
	}

	public static String getHostAddress() {
		return hostAddress;
	}

	public static String getHostName() {
		return hostName;
	}

	public static boolean isWindows() {
		return windows;
	}

	public static boolean isIbmVm() {
		return ibmVm;
	}

	public static boolean containsProperty(String key) {
		return properties.containsKey(key);
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * Note that, this is not a general method to get property. The usage of
	 * generic type must be careful.
	 * 
	 * @param key
	 * @param targetType
	 * @return
	 */
	public static <T> T getProperty(String key, Class<T> targetType) {
		String value = properties.getProperty(key);
		if (value == null) {
			return null;
		} else {
			// The stored value is always a String, so cast succeeds only when targetType is String
			// or a supertype such as Object. Any other type throws ClassCastException.
			return targetType.cast(value);
		}
	}

	public static <T> T getProperty(String key, Class<T> targetType,
			T defaultValue) {
		String value = properties.getProperty(key);
		if (value == null) {
			return defaultValue;
		} else {
			return targetType.cast(value);
		}
	}

	/**
	 * Tries the path as a file first. If that fails, it drops a leading slash and looks the path
	 * up as a system classpath resource. A missing resource makes getSystemResource return null,
	 * and the resulting error is rethrown as RuntimeAgentException.
	 */
	public static void load(String path) {
		String pathToUse = replacePathToUse(path);

		try (InputStream inputStream = new FileInputStream(pathToUse)) {
			properties.load(inputStream);
		} catch (Exception e) {
			FileInputStream fin = null;
			try {
				if (pathToUse.startsWith(FOLDER_SEPARATOR)) {
					pathToUse = pathToUse.substring(1);
				}
				fin = new FileInputStream(ClassLoader.getSystemResource(
						pathToUse).getPath());
				properties.load(fin);
			} catch (Exception e1) {
				throw new RuntimeAgentException("IOException in the static block of "
						+ pathToUse, e1);
			} finally {
				try {
					if (fin != null) {
						fin.close();
					}
				} catch (Exception e1) {

				}
			}
		}
	}

	/**
	 * Backslashes become slashes. On Windows a leading slash is also removed, so
	 * "\conf\a.properties" becomes "conf/a.properties".
	 */
	private static String replacePathToUse(String path) {
		String pathToUse = path.replace(WINDOWS_FOLDER_SEPARATOR,
				FOLDER_SEPARATOR);
		if (Environment.isWindows()) {
			if (pathToUse.startsWith(FOLDER_SEPARATOR)) {
				pathToUse = pathToUse.substring(1);
			}
		}
		return pathToUse;
	}
}
