package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for NetCDF files: directories and names ending in .nc or .cdf.
 * ElVis picks the reader by this description, so it differs from every other filter's.
 */
public class NCFileFilter extends FileFilter {

	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().matches( ".*\\.(nc|cdf)" );
	}

	public String getDescription() {
		return "NetCDF File (*.nc, *.cdf)";
	}
}
