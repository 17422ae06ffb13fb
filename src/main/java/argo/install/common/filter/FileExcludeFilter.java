/*
 * File filter that rejects regular files lying anywhere beneath one directory, while accepting
 * directories there and everything outside it; path lookup failures surface as ArgoException.
 */
package argo.install.common.filter;

import argo.common.exception.ArgoException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.filefilter.AbstractFileFilter;

public class FileExcludeFilter extends AbstractFileFilter {
	private File dir;
	
	public FileExcludeFilter(File dir) {
		this.dir = dir;
	}

	public FileExcludeFilter(String dirPath) {
		this(new File(dirPath));
	}

	public boolean accept(File file) {
		try {
			// Rejects regular files located under the excluded directory
			if(file.getCanonicalPath().startsWith(this.dir.getCanonicalPath() + File.separator)
					&& file.isFile()) {
				return false;
			} else { 
				return true;
			}
		} catch (IOException e) {
			throw new ArgoException(e);
		}
	}
	
}
