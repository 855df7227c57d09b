package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for JPEG images (movie frames, saved steps): directories and names ending in .jpg or .jpeg.
 * ElVis picks the reader by this description, so it differs from every other filter's.
 */
public class JPGFileFilter extends FileFilter {

	public boolean accept( File f ) {
		return f.isDirectory() || f.getName().toLowerCase().matches( ".*\\.(jpg|jpeg)" );
	}

	public String getDescription() {
		return "JPEG Image File (*.jpg, *.jpeg)";
	}
}
