package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for ElVis GraphWindow files: directories and names ending in .gw.
 * ElVis picks the reader by this description, so it differs from every other filter's.
 */
public class GFileFilter extends FileFilter {

	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().matches( ".*\\.(gw)" );
	}

	public String getDescription() {
		return "ElVis GraphWindow File (*.gw)";
	}
}
