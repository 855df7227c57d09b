package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for gnuplot data files: directories and names ending in .gnu, .gp, .gnuplot, .plt or .plot.
 * ElVis picks the reader by this description, so it differs from every other filter's.
 */
public class GnuFileFilter extends FileFilter {

	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().matches( ".*\\.(gnu|gp|gnuplot|plt|plot)" );
	}

	public String getDescription() {
		return "Gnuplot Data File";
	}
}
