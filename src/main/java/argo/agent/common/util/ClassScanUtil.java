package argo.agent.common.util;

import java.util.List;

import net.sf.corn.cps.CPScanner;
import net.sf.corn.cps.ClassFilter;

public class ClassScanUtil {

	/**
	 * @return the classes on the class path that the filter accepts
	 */
	public static List<Class<?>> scanClasses(ClassFilter classFilter) {
		return CPScanner.scanClasses(classFilter);
	}
}
