package argo.common.util;

import java.io.File;

/**
 * Windows service helpers. Off Windows there is no service mode and no service.
 */
public class WindowUtil {

	private static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
	}

	/**
	 * @return true on Windows when the service wrapper (bin/service.exe) lies under the home
	 */
	public static boolean isServiceMode(String homePath) {
		if (isWindows() == false || homePath == null) {
			return false;
		}
		return new File(new File(homePath, "bin"), "service.exe").isFile();
	}

	/**
	 * @return true on Windows when "sc query NAME" succeeds
	 */
	public static boolean isExistService(String serviceName) {
		if (isWindows() == false) {
			return false;
		}
		try {
			Process process = new ProcessBuilder("sc", "query", serviceName).redirectErrorStream(true).start();
			process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
