/*
 * File filter that accepts every path, so a recursive deletion using it removes everything.
 */
package app.settings;

import java.io.File;
import java.io.FileFilter;

class AcceptAllFilter implements FileFilter {

	final UserDirectories owner;

	AcceptAllFilter(UserDirectories owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File pathname) {
		return true;
	}
}
