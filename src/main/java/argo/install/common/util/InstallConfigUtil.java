package argo.install.common.util;

import argo.common.exception.ArgoException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Installer settings, read from etc/info/installer.properties under the home.
 */
public class InstallConfigUtil {

	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * @return the setting, the default when it is unset or the file is absent
	 */
	public static String getProperty(String key, String defaultValue) {
		String filePath = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "etc", "info", "installer.properties");
		if (FileUtil.exists(filePath) == false) {
			return defaultValue;
		}

		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(filePath)) {
			properties.load(in);
		} catch (Exception e) {
			throw new ArgoException("Fail to read '" + filePath + "'", e);
		}
		return properties.getProperty(key, defaultValue);
	}
}
