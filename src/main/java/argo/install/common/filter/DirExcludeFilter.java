package argo.install.common.filter;

import java.io.File;

import org.apache.commons.io.filefilter.AbstractFileFilter;

/**
 * Rejects the regular files under any of the given directories, so the directories themselves
 * are kept empty.
 */
public class DirExcludeFilter extends AbstractFileFilter {
	private FileExcludeFilter[] filters;

	public DirExcludeFilter(File[] dirs) {
		this.filters = new FileExcludeFilter[dirs.length];
		for (int i = 0; i < dirs.length; i++) {
			this.filters[i] = new FileExcludeFilter(dirs[i]);
		}
	}

	public boolean accept(File file) {
		for (FileExcludeFilter filter : filters) {
			if (filter.accept(file) == false) {
				return false;
			}
		}
		return true;
	}
}
