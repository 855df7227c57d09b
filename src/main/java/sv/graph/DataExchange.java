/*
 * Holds an ordered list of text lines whose meaning by position is agreed between sender and
 * receiver, and moves it around in several forms: dumped to a file or the console, joined into one
 * string, or sent over a data stream as a Java-serialized object. writeSerial frames the
 * serialized bytes with a leading int length, and readSerial expects exactly that framing before
 * deserializing. getSize builds the same serialized form in memory only to measure it.
 */
package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * This class is used to send data back and forth as a serialized object.
 *   The data is packaged in an array of Strings,
 *   and the transmitter and receiver have agreed on a specific meaning
 *   of each line.
 */

public class DataExchange implements Serializable {

	private static final long serialVersionUID = -5724162098270121469L;
	//  holds the strings
	public Vector textV;

	public DataExchange() {
		textV = new Vector();
	}
	
	public void addLine( String s ) {
		textV.add( s );
	}
	
	/**
	 * Each element is cast to String, so a Vector holding anything else throws ClassCastException
	 * partway, leaving the earlier lines already added.
	 */
	public void append( Vector v ) {
		for ( int i = 0; i < v.size(); i++ ) addLine( (String)v.elementAt(i));
	}
	
	/**
	 * Serializes a full copy into memory just to count its bytes; any failure is reported as 0.
	 */
	public int getSize()
	  {
	  try{
	     ByteArrayOutputStream baos = new ByteArrayOutputStream();
	     ObjectOutputStream oos= new ObjectOutputStream(baos);
	     oos.writeObject(this);
	     return(baos.size());
	     }
	  catch(Exception e){System.out.println("Could not getSize of VisualState  "+e); return(0);}
	  }
	
	/**
	 * Lines are encoded with the platform default charset; with newLines false they are written
	 * back to back with no separator. The stream is closed by try-with-resources, and errors are
	 * only printed.
	 */
	public void writeFile( String outFileName, boolean newLines ) {
		
		try ( FileOutputStream fdos = new FileOutputStream( outFileName ) ) {
			//  line separator for PC or UNIX
			String lf = System.getProperty( "line.separator" );
			for ( int i = 0; i < textV.size(); i++ ) {
				String s = (String)textV.elementAt(i);
				if ( newLines ) s = s.concat( lf );
				fdos.write( s.getBytes() );
			}
		}
		catch ( Exception e ) {
			System.out.println( e + " " + outFileName );
		}
		
	}   //  end of writeFile
	
	public void print() {
		String s;
		for ( int i = 0; i < textV.size(); i++ ) {
			s = (String)textV.elementAt(i);
			System.out.println( s );
		}
	}
	
	/**
	 * Always joins with "\n" whatever the platform, and the last line also gets one, so two lines
	 * "a","b" give "a\nb\n"; an empty list gives "".
	 */
	public String stringValue() {
		String s;
		String S = new String();
		for ( int i = 0; i < textV.size(); i++ ) {
			s = (String)textV.elementAt(i);
			S = S.concat( s + "\n" );
		}
		return S;
	}
	
	  /**
	   * Returns the payload size, not counting the 4-byte length prefix, or 0 if serialization or
	   * writing failed.
	   */
	  public synchronized int writeSerial( DataOutputStream outStream )
	    {
	        int i = 0;
	        try
	          {
	          ByteArrayOutputStream baos = new ByteArrayOutputStream();
	          ObjectOutputStream oos= new ObjectOutputStream(baos);
	          oos.writeObject(this);
	          System.out.println("DataExchange::write -  baos size = " + baos.size() );
	          System.out.println("  DataExchange::write lines = " + textV.size() );
	 
	          outStream.writeInt(baos.size());
	          outStream.flush();
	 
	          byte byteArray[] = new byte[baos.size()];
	          outStream.write( baos.toByteArray(), 0, baos.size() );
	          outStream.flush();
	          i = baos.size();
	          }
	        catch(Exception e){System.out.println("DataExhange could not serialize to socket:  "+e);}
	        return i;
	    }

	  /**
	   * Ignores this object's own lines and returns a new instance; on any failure, including a
	   * rejected class, the caller gets an empty DataExchange rather than null.
	   */
	  public synchronized DataExchange readSerial( DataInputStream inStream )
	  {
	        DataExchange dataExchange = new DataExchange();
	        try
	          {

	              int nbytes = inStream.readInt();
	              System.out.println("DataExchange::readSerial - # bytes to read = " + nbytes );
	              byte[] byteArray = new byte[nbytes];
	              // Wrapping the array before it is filled works because ByteArrayInputStream
	              // reads the array itself on demand, and readFully fills it before any object is
	              // read.
	              ByteArrayInputStream bais = new ByteArrayInputStream( byteArray );
	              inStream.readFully(byteArray, 0, nbytes);
	              for ( int k = 0; k < nbytes; k++ ) {}
	 
	              ObjectInputStream ois = new ObjectInputStream( bais ) {
	            	  // Only the class names checked here may appear in the stream; any other
	            	  // descriptor throws InvalidClassException and ends the read.
	            	  protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
	            		  String n = desc.getName();
	            		  if ( !n.equals( DataExchange.class.getName() ) && !n.equals( "java.util.Vector" )
	            				  && !n.equals( "java.lang.String" ) && !n.equals( "[Ljava.lang.Object;" ) ) {
	            			  throw new InvalidClassException( n, "unexpected class in DataExchange stream" );
	            		  }
	            		  return super.resolveClass( desc );
	            	  }
	              };
	 
	              dataExchange = (DataExchange)(ois.readObject());
	              
	          }
	        catch(Exception e){System.out.println("DataExchange::readSerial - "+e);}
	        return dataExchange;
	  }
	
	
	
	
	
	
}
