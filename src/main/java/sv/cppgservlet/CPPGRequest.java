/*
 * Client side of an HTTP servlet protocol. Each public method appends a query starting with '?' to
 * the servlet base URL, opens a connection and decodes a binary reply with DataInputStream: ints,
 * UTF strings, or a DataExchange or VisualState read by readSerial. Upload methods instead POST a
 * body, either written by DataExchange.writeSerial or made of raw floats, and then read the
 * response code. The only shared state is the base URL set in the constructor, so calls are
 * independent and can come in any order. Connection and decoding failures are caught, printed to
 * stderr and turned into a default return value such as null, false, -1, "exception", "" or an
 * empty DataExchange.
 */
package sv.cppgservlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import sv.graph.DataExchange;
import sv.graph.VisualState;

public class CPPGRequest {

  /**
   * Base URL of the servlet; every request concatenates its query directly onto this string, and
   * query values are inserted as given, without URL encoding.
   */
  private String servlet;

  public CPPGRequest(String servlet) {
    this.servlet = servlet;
  }

  /**
   * Passes the three values separated by '%' rather than as name=value pairs, and returns true
   * only when the first int of the reply is 0; any other status or any exception gives false.
   */
  public boolean getCredential(String pshr, String transp, String service) {

    boolean success = false;

    String g = new String(servlet + "?retrievecredential%"
                                  + pshr  +"%"
                                  + transp+"%"
                                  + service);
    System.out.println ( g );

    int status = 0;

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      status = in.readInt();

      System.out.println("response = " + status);

      if( status == 0 ) {
        success = true;
      }

    } catch (Exception e) {
      System.err.println("getCredential " + e);
    }

    return success;

  }

  /**
   * getProxyInfo, getCredentialInfo and getFile differ only in the query key; all three leave
   * decoding to getInfo and return null when the exchange fails.
   */
  public DataExchange getProxyInfo(String user) {
    String g = new String(servlet + "?getproxyinfo=" + user);
    return getInfo(g);
  }

  public DataExchange getCredentialInfo(String user) {
    String g = new String(servlet + "?getcredentialinfo=" + user);
    return getInfo(g);
  }

  public DataExchange getFile(String fileName) {
    String g = new String(servlet + "?loadfile=" + fileName);
    return getInfo(g);
  }

  /**
   * Opens the full URL passed in and decodes one serialized DataExchange from the reply; the
   * object returned is whatever readSerial hands back, not the placeholder created first.
   */
  private DataExchange getInfo(String servletHook) {

    DataExchange dataExchange = new DataExchange();

    try {

      URL u = new URL(servletHook);
      URLConnection urlConnection = u.openConnection();

      System.out.println("urlConnection = " + urlConnection);

      DataInputStream in = new DataInputStream(urlConnection.getInputStream());
       
       // Only proxy-info replies carry a leading int status ahead of the serialized object, so it
       // must be consumed here or readSerial would take those four bytes as the start of the
       // object; the status itself is not checked.
       if( servletHook.indexOf("getproxyinfo=") != -1 ) { 
         int success = in.readInt();
       }

      dataExchange = dataExchange.readSerial(in) ;

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      // Null, not an empty DataExchange, is what callers of the three get methods receive on
      // failure.
      return null;
    }

    return dataExchange;

    }

   /**
    * Sends a cancel request for one job and reads the servlet's int reply without inspecting it;
    * the caller gets no result, and failures are only printed.
    */
   public void cancelJob(String jobid, String user) {

    String g = new String(servlet + "?cancelJob=" + jobid + "&username=" + user);

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      int success = in.readInt();

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      return;
    }
  }

    /**
     * Same exchange as cancelJob, with the run ID sent under the cancel-gtc key.
     */
    public void cancelGTC(String runID, String user) {

    String g = new String(servlet + "?cancel-gtc=" + runID + "&username=" + user);

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      int success = in.readInt();

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      return;
    }
  }
     /**
      * The reply is an int followed by a UTF message, and only the message is returned; the
      * literal "exception" is returned when the request or decoding fails.
      */
     public String importFile(String input, String fullPath, String user ) {

    String g = new String(servlet + "?import=" + input + "&filename=" + fullPath + "&username=" + user);

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      int success = in.readInt();
      String message = in.readUTF();
      return message; 

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      return "exception";
    }
  }
         /**
          * Same reply layout as importFile: the int is read and discarded, and the UTF message
          * that follows is the return value.
          */
         public String copyFile(String source, String fullPath, String user ) {

    String g = new String(servlet + "?copyFile=" + source + "&destination=" + fullPath + "&username=" + user);

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      int success = in.readInt();
      String message = in.readUTF();
      return message; 

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      return "exception";
    }
  }

     /**
      * Same reply layout as importFile; note that the transp argument travels under the pshrNNNN
      * key and run under runNumber.
      */
     public String importPlasmaStateFile(String input, String user, String transp, String service, String run ) {

    String g = new String(servlet + "?importPlasmaStateFile=" + input + "&username=" + user + "&pshrNNNN=" + transp +
                            "&service="+service+"&runNumber="+run);

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      int success = in.readInt();
      String message = in.readUTF();
      return message; 

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      return "exception";
    }
  }

  /**
   * Reads an int status, which is only printed, then a UTF run ID whose last character is dropped.
   * Example: a reply of "run12" plus a newline gives "run12". An empty UTF reply makes
   * substring(0, -1) throw, which, like any connection error, leads to a return of "".
   */
  public String getNextRunID(String prefix, String serverRoot) {

    String g = new String(servlet + "?getnextrunid=" + prefix + "&app=" + serverRoot);

    String nextRunID = "";

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("getNextRunID  urlConnection = " + urlConn) ; 

      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      int status = in.readInt();
      System.out.println("  status = " + status) ;
      // get rid of \n;

      nextRunID = in.readUTF();
       
      nextRunID = nextRunID.substring(0,nextRunID.length() - 1);
      System.out.println("  runID = " + nextRunID) ;

    } catch (Exception e) {
      System.err.println("getNextRunID:  Could not communicate with servlet");
      System.err.println(e);
      return "";
    }
    return nextRunID;
  }
  
  public String deleteRun(String prefix, String user, String app) {

    // The application name is part of the query key itself (deleteRun-app=prefix), and webdir is
    // sent as a fixed value.
    String g = new String(servlet + "?deleteRun-" + app + "=" + prefix + "&webdir=webdir&username=" + user);
    
    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 
      // Opening the input stream is the only check; no reply bytes are read, so reaching the end
      // of the try is what makes the method return "OK".
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
       
    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      return "exception";
    }
    return "OK";
  }

  /**
   * Decodes a leading int status, which is not checked, followed by a serialized VisualState;
   * returns null on any failure. The parameters map one-to-one onto query keys, with runID sent as
   * runid.
   */
  public VisualState getNovakProfiles (String file, String host, String path, String runID, String time, String timeAverage, String novakRunID) {

      VisualState visualState = new VisualState();
      String g = new String(servlet + "?novakProfiles=" + file + "&host=" + host + "&path="+path+
              "&runid="+runID+ "&time="+time+ "&timeAverage="+timeAverage+"&novakRunID="+novakRunID);
        try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      int success = in.readInt();

      visualState = visualState.readSerial(in) ;

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      return null;
    }

    return visualState;

  }

public void runNovak(String fileRoot, String host,  DataExchange dataExchange){

    // The host argument is sent as the runid parameter; nothing is returned, and the outcome shows
    // only in the printed response code.
    String g = new String(servlet + "?runNovak=" + fileRoot + "&runid=" + host);
        try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 
      
      // Method and output flag have to be set before getOutputStream opens the connection, since
      // HttpURLConnection rejects both changes once connected.
      urlConn.setRequestMethod("POST");
      urlConn.setDoInput(true);
      urlConn.setDoOutput(true);
      urlConn.setUseCaches(false);

      // Content-Length comes from getSize(), so it has to equal the number of bytes writeSerial
      // produces for the same object.
      int size = dataExchange.getSize();
      
      Integer lensize = new Integer(size);
      urlConn.setRequestProperty("Content-Length", lensize.toString());
      System.out.println("   " + lensize.toString());
 
      urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      
      DataOutputStream dout  = new DataOutputStream(urlConn.getOutputStream()) ;
      System.out.println("outputStream " + dout );
      dataExchange.writeSerial(dout);

      // Closing the stream ends the request body; getResponseCode then waits for the server's
      // answer.
      dout.close();

      int responseCode = urlConn.getResponseCode();
      System.out.println("code " + responseCode);
      
    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      return ;
     
    }
    
   }
 

public DataExchange runGTC(String fileRoot,  String host,DataExchange dataExchange, String appName){

    // Like runNovak, but the application name is appended to the query key (runGTC plus appName)
    // and a serialized DataExchange is read back from the response.
    String g = new String(servlet + "?runGTC" + appName + "=" + fileRoot + "&runid=" + host);
    
        // This empty object is what the caller receives if anything fails, rather than null.
        DataExchange gtcResult = new DataExchange();
        
        
        try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection(); 
      
       
      System.out.println("urlConnection = " + urlConn) ; 
      
      urlConn.setRequestMethod("POST");
      urlConn.setDoInput(true);
      urlConn.setDoOutput(true);
      urlConn.setUseCaches(false);

      int size = dataExchange.getSize();
      
      Integer lensize = new Integer(size);
      urlConn.setRequestProperty("Content-Length", lensize.toString());
      System.out.println("   " + lensize.toString());
 
      urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      
      DataOutputStream dout  = new DataOutputStream(urlConn.getOutputStream()) ;
      System.out.println("outputStream " + dout );
      dataExchange.writeSerial(dout);

      dout.close();

      int responseCode = urlConn.getResponseCode();
      System.out.println("runGTC response code = " + responseCode);
      
      // The reply can only be read once the body is fully written; getInputStream throws for
      // status codes of 400 and above, which lands in the catch and leaves the empty result.
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      gtcResult = gtcResult.readSerial(in);

     } catch (Exception e) {
       System.err.println("Could not communicate with servlet");
       System.err.println(e);
      
     }
    
     return gtcResult;
     
   }
   
  
  

  /** Sends the DataExchange object to the server
     @param fileName - the DataExchange object occasionally requires a file name.
     @param user - the user name
     @param dataExchange - the DataExchange object
   */
  public void saveFile(String fileName, String user, DataExchange dataExchange){

    // Same POST sequence as runNovak, with the file name and user in the query; the caller learns
    // nothing of the outcome beyond the printed response code.
    String g = new String(servlet + "?saveFile=" + fileName + "&username=" + user );

    try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection(); 
      
       
      System.out.println("urlConnection = " + urlConn) ; 
      
      urlConn.setRequestMethod("POST");
      urlConn.setDoInput(true);
      urlConn.setDoOutput(true);
      urlConn.setUseCaches(false);

      int size = dataExchange.getSize();
      
      Integer lensize = new Integer(size);
            urlConn.setRequestProperty("Content-Length", lensize.toString());
      System.out.println("   " + lensize.toString());
 
      urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      
      DataOutputStream dout  = new DataOutputStream(urlConn.getOutputStream()) ;
      System.out.println("outputStream " + dout );
      dataExchange.writeSerial(dout);

      dout.close();

      int responseCode = urlConn.getResponseCode();
      System.out.println("response code = " + responseCode);
      
    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
     
    }
    
  }
  /**
   * Fixed-queue form of updateRunHistory using the gtc key; decodes one DataExchange from the
   * reply, or returns the empty one created here if the request fails.
   */
  public DataExchange updateGTCRunHistory(String user){

    DataExchange dataExchange = new DataExchange();

    String g = new String(servlet + "?getRunHistory-gtc=" + user );

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 

      DataInputStream dstream = new DataInputStream (urlConn.getInputStream()) ;

      dataExchange = dataExchange.readSerial(dstream) ;
    

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      
    }
    return dataExchange;
  }
  
  /**
   * Prints every value, then POSTs the array as 4-byte big-endian floats. size in the query comes
   * from the first row and num from the row count, so rows are treated as equal in length. With no
   * rows, input[0] throws outside the try and the exception reaches the caller. Example: a 2 by 3
   * array sends size=3, num=2 and a 24-byte body.
   */
  public void sendPython(String fileName, float[][] input, String name){

    for (int i=0; i < input.length; i++){
        for (int j=0; j < input[i].length; j++){
          System.out.println(input[i][j]);
        }
    }
   String g = new String(servlet + "?sendPython=elpy&size="+ input[0].length +"&num=" + input.length + "&name=" + name);

    try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection(); 
      
       
      System.out.println("urlConnection = " + urlConn) ; 
      
      urlConn.setRequestMethod("POST");
      urlConn.setDoInput(true);
      urlConn.setDoOutput(true);
      urlConn.setUseCaches(false);
      // The body's byte count: four bytes a float.
      int size = 0;
      for (int i=0; i < input.length; i++) size += 4 * input[i].length;
      
      Integer lensize = new Integer(size);
            urlConn.setRequestProperty("Content-Length", lensize.toString());
      System.out.println("   " + lensize.toString());
 
      urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      
      DataOutputStream dout  = new DataOutputStream(urlConn.getOutputStream()) ;
      System.out.println("outputStream " + dout );
      
      // Row-major order, all of input[0] and then input[1] and so on, matching the num rows of
      // size values announced in the query.
      for (int i=0; i < input.length; i++){
        for (int j=0; j < input[i].length; j++){
      
      dout.writeFloat(input[i][j]);
      
        }
      }

      dout.close();

      int responseCode = urlConn.getResponseCode();
      System.out.println("response code = " + responseCode);
      
    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
     
    }
    
    
  }
  /** Gets the DataExchange object from the server based on application name (queue) and
      user name (user)
      @param queue   - the application name
      @param user    - the user name
   */
  public DataExchange updateRunHistory(String queue, String user){

    // The queue name is embedded in the query key; if the request fails, this empty object is
    // returned instead of null.
    DataExchange dataExchange = new DataExchange();

    String g = new String(servlet + "?getRunHistory-" + queue + "=" + user );

    try {

      URL u = new URL(g);
      URLConnection urlConn = u.openConnection();
      System.out.println("urlConnection = " + urlConn) ; 

      DataInputStream dstream = new DataInputStream (urlConn.getInputStream()) ;

      dataExchange = dataExchange.readSerial(dstream) ;
    

    } catch (Exception e) {
      System.err.println("Could not communicate with servlet");
      System.err.println(e);
      
    }
    return dataExchange;
  }

  /**
   * Sends a test request and treats only HTTP 200 as authenticated; any other code, such as 401,
   * or any exception gives false. The body is never read.
   */
  public boolean isAuthenticated(){

    int status;
    boolean auth = false; // assume, not authenticated

    String g = new String(servlet + "?test=test" );

    try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection(); 
      System.out.println("urlConnection = " + urlConn) ; 

      status = urlConn.getResponseCode();
      System.out.println("isAuthenticated response code = " + status);
      if (status == 200){
        auth = true;
      }
      
    } catch (Exception e) {
      System.err.println("isAuthenticated() could not communicate with servlet");
      System.err.println(e);
      
    }
    return auth;
  }

  /**
   * Replaces each letter with a two-digit number and keeps other characters. getNumericValue gives
   * 10 to 35 for a to z in either case; minus 9 this is 1 to 26, zero-padded to two digits.
   * Example: "ab3" becomes "01023".
   */
  public String fixRunID(String runID){
    StringBuffer buffer = new StringBuffer(runID);
    for (int i=0; i < buffer.length(); i++){
      char ch = buffer.charAt(i);
      Character fred = new Character(ch);
      if (Character.getType(ch) == Character.LOWERCASE_LETTER || Character.getType(ch) == Character.UPPERCASE_LETTER){
        int a = Character.getNumericValue(ch);
        Integer aa = new Integer(a - 9);
        String b = aa.toString();
        if (b.length() == 1){
          b = new String("0" + b);
        }
        buffer = buffer.replace(i, i+1, b);
        // The buffer grew by one, so skipping the second inserted digit lets the loop resume at
        // the next original character instead of re-examining a digit.
        i++;
      }
    }
    runID = buffer.toString();
     return runID;
  }
  /**
   * Returns the int the servlet writes, or -1 if the request or the read fails; the HTTP response
   * code is only printed. experiment travels as service and server as pshrNNNN.
   */
  public int initUser (String user, String experiment, String server){

    int status = -1;

    String g = new String(servlet + "?initUser=" + user + "&service=" + experiment + "&pshrNNNN=" + server);
    try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection(); 
      System.out.println("urlConnection = " + urlConn) ; 

     
      int responseCode = urlConn.getResponseCode();
      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      status = in.readInt();
    
      System.out.println("initUser response code, status = " + responseCode + ", " + status);
       
      
    } catch (Exception e) {
      System.err.println("initUser() could not communicate with servlet");
      System.err.println(e);
    
    }
    return status;
  }

  /**
   * Success is decided by HTTP 200 alone; the int status in the body is read but not examined.
   * Since getInputStream throws for codes of 400 and above, such replies end in the catch and give
   * false.
   */
  public boolean retrieveTransp (String token, String server, String tree,String run, String time,
                                 String avg, String service, String pshrNNNN, String runNumber){

    boolean success = false;

    String g = new String(servlet + "?retrieveTransp=" + token + "&pshrNNNN=" + pshrNNNN + "&server=" + server +
        "&tree=" + tree + "&run=" + run + "&time=" + time + "&avg=" + avg+"&service="+service+"&runNumber="+runNumber );
    try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection(); 
      System.out.println("urlConnection = " + urlConn) ; 

     
      int responseCode = urlConn.getResponseCode();
      System.out.println("retrieveTransp response code = " + responseCode) ;

      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      int status = in.readInt();
      
      if (responseCode == 200){
        success = true;
      }
       
      
    } catch (Exception e) {
      System.err.println("retrieveTransp() could not communicate with servlet");
      System.err.println(e);
    
    }
    return success;
  }

    /**
     * The return value is the int error code from the reply body, or the preset 1 when the request
     * fails before it is read; the HTTP code is only printed.
     */
    public int runJSolver (String user, String service, String pshrNNNN, String runNumber){

    boolean success = false;
    int errorCode = 1;

    String g = new String(servlet + "?runJSolver=" + user + "&pshrNNNN=" + pshrNNNN + "&service=" + service + "&runNumber=" + runNumber );
         
    try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection(); 
      System.out.println("urlConnection = " + urlConn) ; 

     
      int responseCode = urlConn.getResponseCode();
      System.out.println("runJSolver response code = " + responseCode) ;

      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      errorCode = in.readInt();
      
      if (responseCode == 200){
        success = true;
      }
       
      
    } catch (Exception e) {
      System.err.println("runJSolver() could not communicate with servlet");
      System.err.println(e);
    
    }
    return errorCode;
  }
  
  /**
   * Same protocol as runJSolver under the runBalloon key: the body's int is returned, or 1 if it
   * could not be read.
   */
  public int runBalloon (String user, String service, String pshrNNNN, String runNumber){

    boolean success = false;
    int errorCode = 1;

    String g = new String(servlet + "?runBalloon=" + user + "&pshrNNNN=" + pshrNNNN + "&service=" + service + "&runNumber=" + runNumber );
         
    try {

      URL u = new URL(g);
      HttpURLConnection urlConn = (HttpURLConnection)u.openConnection(); 
      System.out.println("urlConnection = " + urlConn) ; 

     
      int responseCode = urlConn.getResponseCode();
      System.out.println("runBalloon response code = " + responseCode) ;

      DataInputStream in = new DataInputStream(urlConn.getInputStream());
      errorCode = in.readInt();
      
      if (responseCode == 200){
        success = true;
      }
       
      
    } catch (Exception e) {
      System.err.println("runBalloon() could not communicate with servlet");
      System.err.println(e);
    
    }
    return errorCode;
  }
}
