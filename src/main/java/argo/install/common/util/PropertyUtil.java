/*
 * Changes one key in a properties-style file: ConfigUtil loads the file and takes the new value,
 * and its whole text is written back with a line separator added.
 */
package argo.install.common.util;

import argo.common.exception.ArgoException;
import argo.common.util.ConfigUtil;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

public class PropertyUtil {

	/**
	 * Sets one key of a properties-style file and keeps its other lines.
	 */
	public static void setProperty(String filePath, String key, String value) {
		try {
			ConfigUtil config = new ConfigUtil(filePath);
			config.put(key, value);
			FileUtils.writeStringToFile(new File(filePath), config.toString() + FileUtil.lineSeparator, Charset.defaultCharset());
		} catch (Exception e) {
			// Any failure, whether in loading or writing, surfaces as ArgoException naming both
			// the key and the file.
			throw new ArgoException("Fail to set '" + key + "' in '" + filePath + "'", e);
		}
	}
}
