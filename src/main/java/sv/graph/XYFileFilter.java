package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for numbered XY plot files: directories and names ending in .dat or .xy.
 * ElVis picks the reader by this description, so it differs from every other filter's.
 */
public class XYFileFilter extends FileFilter {

	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().matches( ".*\\.(dat|xy)" );
	}

	public String getDescription() {
		return "XY Data File (*.dat, *.xy)";
	}
}
