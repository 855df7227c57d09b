package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * FileFilter
 *  is basically a wrapper
 *     around a function
 *     that accepts or rejects
 *     a file.  
 *  
 *  In the case of the ElVisML file
 *      chooser, we return
 *      true for directories and
 *      for files whose extension
 *      contains 'eml', is 'xml' or ends in '.xml'.
 * 
 */

public class EMLFileFilter extends FileFilter {

    /**
     * 
     */
    public boolean accept( File f ) {
        
	    if ( f.isDirectory() )
	        return true;
	    
	    
	    String extension = getExtension(f);
	    if ( extension == null) return false;
	
	    if ( extension.contains("eml") || extension.equals( "xml" ) || extension.endsWith( ".xml" ) )
	            return true;

	    return false;
    }
    
    /**
     * 
     */
	public String getDescription() {
	    return "ElVis Markup Language File";
	}
	
	/**
	 * This gets the suffix of the file if it exists
	 * @param f is the file to examine
	 * @return the lower-case text after the first '.', or null
	 */
	
	public static String getExtension( File f ) {
	
	String ext = null;
	String s = f.getName();
	int i = s.indexOf( '.' );
	if ( i > 0 && i < s.length() -1 ) {
	    ext = s.substring ( i + 1 ).toLowerCase();
	}
	return ext;
	}

}   //  end of  public class EMLFileFilter extends FileFilter {
