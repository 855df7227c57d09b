package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for lists of NetCDF files: directories and names ending in .glst.
 * ElVis picks the reader by this description, so it differs from every other filter's.
 */
public class GLSTFileFilter extends FileFilter {

	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().matches( ".*\\.(glst)" );
	}

	public String getDescription() {
		return "NetCDF List File (*.glst)";
	}
}
