/*
 * File filter that accepts everything except symbolic links, as judged by Commons IO
 * FileUtils.isSymlink; any error from that check is rethrown wrapped in ArgoException.
 */
package argo.install.common.filter;

import argo.common.exception.ArgoException;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;

public class SymbolicLinkExcludeFilter extends AbstractFileFilter {
	public boolean accept(File file) {
		try {
			if(FileUtils.isSymlink(file) == false) {
				return true;
			} else { 
				return false;
			}
		} catch (Exception e) {
			throw new ArgoException(e);
		}
	}
}
