/*
 * Closes a resource quietly: null is skipped and any failure on close is ignored.
 */
package argo.common.util;

import java.io.Closeable;

public class FileUtil {

	public static void close(Closeable obj) {
		try {
			if (obj != null) obj.close();
		} catch (Exception e) {
		}
	}
}
