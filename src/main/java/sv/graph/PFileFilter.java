package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for print files: directories and names ending in .ps or .pdf, and .html when
 * isTable is set (a DataTable can be printed as HTML). isTable is set after construction.
 */
public class PFileFilter extends FileFilter {

	public boolean isTable = false;

	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().matches( isTable ? ".*\\.(ps|pdf|html)" : ".*\\.(ps|pdf)" );
	}

	public String getDescription() {
		return isTable ? "PostScript, PDF or HTML File (*.ps, *.pdf, *.html)" : "PostScript or PDF File (*.ps, *.pdf)";
	}
}
