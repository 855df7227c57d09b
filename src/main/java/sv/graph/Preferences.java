/*
 * Keeps a user's settings in a settings.props file under the static directory, and checks for,
 * downloads and launches newer versions of the program. load calls ReadFile to put the file's raw
 * lines into loaded_file. save stores the properties object and then rewrites single keys through
 * the save* helpers. Each helper reads the whole file, replaces the line for its key and writes
 * every line back, so calls on the file must run one after another and the last writer wins. All
 * state is static and shared, and directory must be assigned before any method dereferences it.
 * isLatest, download and newVersion fetch a version string, fetch a jar and run it in a child JVM.
 */
package sv.graph;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Scanner;

import javax.swing.JOptionPane;

public class Preferences {
	/**
	 * Folder that holds settings.props; most methods call mkdirs on it, so it must be set first.
	 */
	public static File directory = null;
	public static Properties properties = new Properties();
	/**
	 * Raw lines of the last file read by load, with unused trailing slots left null.
	 */
	public static String[] loaded_file;
	/**
	 * Slot count for ReadFile's array: the newline count of settings.props plus one, or 9 in the
	 * legacy case.
	 */
	public static int size;
	public static boolean loaded=false;
	/**
	 * Path piece placed between user.home and the file name when load builds its read path.
	 */
	public static String elfdir=File.separator+"Elvis"+File.separator;
	public static boolean scan=true;
	/**
	 * Set by ReadFile when settings.props holds fewer than three newline characters.
	 */
	public static boolean legacy=false;


	/**
	 * Returns the index of the first element equal to value, because the loop breaks on the first
	 * match; returns 0 when nothing matches, the same result as a match at index 0.
	 */
	public static int lastIndex(String[] a,String value){
		int i=0;
		int bi=0;

		for(i =0;i<a.length;i++){
			if(value.equals(a[i])){bi=i;break;}
		}
		return bi;
	}
	/**
	 * Counts '\n' characters in 4096-char chunks using the default charset, so a last line with no
	 * newline is not counted: "a\nb" gives 1, which is why ReadFile adds one.
	 */
	public static int countLines(File f) throws IOException{
		InputStream is = new FileInputStream(f);
		Reader r = new InputStreamReader(is);
		int count=0;
		char[] c = new char[4096];
		int cread=r.read(c);
		while (cread >= 0) {
			for (int i = 0; i < cread; i++){
				if (c[i] == '\n'){count++;}
			}
			cread = r.read(c);
		}
		r.close();
		return count;
	}

	/**
	 * The array length comes from settings.props in directory, not from f. Example: settings.props
	 * with three newlines gives 3+1 = 4 slots, while one with two newlines gives 3, which is below
	 * 4 and switches to legacy with 9 slots. If countLines fails, size keeps its previous value.
	 */
	public static String[] ReadFile(String f) throws FileNotFoundException{
		Scanner s=null;

		try{
			s = new Scanner(new File(f));
		}catch(FileNotFoundException e){
			System.err.println("No New Scanner!");
		}
		directory.mkdirs();

		File fl = new File(directory,"settings.props");

		try {size=countLines(fl)+1;
			if(size<4){
				legacy=true;
				size=9;}

		} catch (IOException e) {

		}

		String[] prefarray=new String[size];
		int arrayindex=0;

		while(s.hasNext()){
			prefarray[arrayindex]=s.nextLine();
			arrayindex++;
		}

		return prefarray;
	}


	/**
	 * With b false, copies settings.props line by line and swaps each line containing last_theme
	 * for last_theme=oldTo. With b true, replaces the whole file with a fixed default block built
	 * from the home directory. println adds one trailing line separator.
	 */
	public static void saveTheme(String oldTo,boolean b){
		String data="";
		directory.mkdirs();
		File file = new File(directory,"settings.props");
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
			if(!b){
				Scanner s=null;
				try{
					s= new Scanner(file);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					System.err.println("No New Scanner!");
				}
				boolean right=false;
				while(s.hasNext()){
					String temp=s.nextLine();
					if(temp.contains("last_theme")){right=true;}
					// right is cleared right after each swap, so every matching line is replaced,
					// not only the first.
					if(right){data+="last_theme="+oldTo+"\n";right=false;}
					else{data+=temp+"\n";}
				}
			}else if(b){
				String home = System.getProperty("user.home");
				 // On Windows the default paths become the drive root "C:" plus the separator
				 // instead of user.home.
				 if(System.getProperty("os.name").toString().indexOf("Windows")!=-1){home="C:"+File.separator;}
				data="#sv.graph Preferences\n#Date\ndefault_template=.xml\nlast_url=http://downloads.example/elvis/data/\nlast_file="+home+"\nlast_theme=Metal\nlast_print="+home;
			}
		try{
			FileOutputStream fr=new FileOutputStream(file);
			PrintStream writer=new PrintStream(fr);
			writer.println(data);
			writer.close();}
		catch(Exception e){System.err.println("Error writing to file");}

	}

	/**
	 * Stores properties to name (settings.props when null) in directory. With defaults, saveTheme
	 * then overwrites settings.props with the default block. Without defaults, the URL, folder,
	 * theme and print keys in settings.props are rewritten afterwards from ElVis fields. Errors
	 * during storing are only printed.
	 */
	public static void save(String name,boolean defaults) {

		if(name==null){name="settings.props";}

		try {
			directory.mkdirs();
			File file=new File(directory,name);
			file.createNewFile();

			FileOutputStream fileOutputStream = new FileOutputStream(file);
			properties.store(fileOutputStream, "sv.graph Preferences");
			if(defaults){
				saveTheme("Metal", true);
			}

		} catch (Exception ee) {
			System.out.println("Preferences Save Error");
		}

		if(!defaults){
		saveURL(ElVis.browse_here);
		saveURL(ElVis.browse_here);
		saveDIR(ElVis.last_dir);
		saveTheme(ElVis.choice,false);
		savePRINT(ElVis.publicprintDirectory);
		}
	}

	public static void load(String name) {
		load(name,null);
	}

	/**
	 * The read path is user.home plus elfdir plus name, so neither directory nor d decides which
	 * file is read. directory is still dereferenced for the printed path. loaded reports only
	 * whether ReadFile threw.
	 */
	public static void load(String name,String d) {

		if(name==null){name="settings.props";}
		if(d==null){d=System.getProperty("user.home")+d+File.separator+"Elvis";}

		System.out.println(directory.toString()+File.separator+name);
		if(System.getProperty("os.name").toString().indexOf("Windows")!=-1){elfdir=File.separator+"Elvis"+File.separator;}


		try {
			loaded_file=ReadFile(System.getProperty("user.home").toString()+elfdir+name);
			loaded=true;
		} catch (Exception ee) {
			System.err.println("Preferences Load Error");
			loaded=false;
		}

	}

	/**
	 * The first line containing "http" is replaced by last_url=urls and later lines are kept as
	 * they are. When no line contains "http", a default block of url, file, theme and print keys
	 * is appended instead. The result is also printed to standard out.
	 */
	public static void saveURL(String urls){
		directory.mkdirs();
		File file = new File(directory,"settings.props");
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		Scanner s=null;

		try{
			s = new Scanner(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("No New Scanner!");
		}
		String data="";
		boolean already=false;
		boolean written=false;
		while(s.hasNext()){
			String temp=s.nextLine();
			if(temp.contains("http") && !already)
				{already=true;}
			// written turns true after the first replacement, so later matching lines are copied
			// unchanged.
			if(already && !written)
				{data+="last_url="+urls+"\n";written=true;}
			else{data+=temp+"\n";}
		}
		if(!already){
			data+=	"last_url=http://downloads.example/elvis/data\n"+
					"last_file="+System.getProperty("user.home")+"\n"+
					"last_theme=Metal\n"+
					"last_print="+System.getProperty("user.home");
		}
		System.out.println(data);
		try{
		FileOutputStream fr=new FileOutputStream(file);
		PrintStream writer=new PrintStream(fr);
		writer.println(data);
		writer.close();}
		catch(Exception e){System.err.println("Error writing to file");}
}

	/**
	 * Replaces the first line containing last_file with last_file=direct. Unlike the other
	 * helpers, nothing is appended when no line matches.
	 */
	public static void saveDIR(String direct){

		directory.mkdirs();
		File file = new File(directory,"settings.props");
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		Scanner s=null;

		try{
			s = new Scanner(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("No New Scanner!");
		}
		String data="";
		boolean already=false;
		boolean written=false;
		while(s.hasNext()){
			String temp=s.nextLine();
			if(temp.contains("last_file"))
				{already=true;}
			if(already && !written)
				{data+="last_file="+direct+"\n";written=true;}
			else{data+=temp+"\n";}
		}
		System.out.println(data);
		try{
		FileOutputStream fr=new FileOutputStream(file);
		PrintStream writer=new PrintStream(fr);
		writer.println(data);
		writer.close();}
		catch(Exception e){System.err.println("Error writing to file");}

	}

	/**
	 * Replaces the first line containing last_ext. When no line matches, the appended line uses
	 * the fixed .cdf value, not ext.
	 */
	public static void saveEXT(String ext){
		directory.mkdirs();
		File file = new File(directory,"settings.props");
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		Scanner s=null;

		try{
			s = new Scanner(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("No New Scanner!");
		}
		String data="";
		boolean already=false;
		boolean written=false;
		while(s.hasNext()){
			String temp=s.nextLine();
			// The !already guard makes this reset run at most once, on the first matching line.
			if(temp.contains("last_ext") && !already)
				{already=true;written=false;}
			if(already && !written)
				{data+="last_ext="+ext+"\n";written=true;}
			else{data+=temp+"\n";}
		}

		if(!written)
			{data+="last_ext=.cdf";}

		try{
		FileOutputStream fr=new FileOutputStream(file);
		PrintStream writer=new PrintStream(fr);
		writer.println(data);
		writer.close();}
		catch(Exception e){System.err.println("Error writing to file");}

	}

	/**
	 * Same replace-first-match pattern for last_print, falling back to user.home when the key is
	 * absent.
	 */
	public static void savePRINT(String dir){
		directory.mkdirs();
		File file = new File(directory,"settings.props");
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		Scanner s=null;

		try{
			s = new Scanner(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("No New Scanner!");
		}
		String data="";
		boolean already=false;
		boolean written=false;
		while(s.hasNext()){
			String temp=s.nextLine();
			if(temp.contains("last_print") && !already)
				{already=true;written=false;}
			if(already && !written)
				{data+="last_print="+dir+"\n";written=true;}
			else{data+=temp+"\n";}
		}

		if(!written)
			{data+="last_print="+System.getProperty("user.home");}

		try{
		FileOutputStream fr=new FileOutputStream(file);
		PrintStream writer=new PrintStream(fr);
		writer.println(data);
		writer.close();}
		catch(Exception e){System.err.println("Error writing to file");}

	}

	/**
	 * Same pattern for last_save; the fallback value is the Elvis folder under user.home.
	 */
	public static void saveSAVE(String dir){
		directory.mkdirs();
		File file = new File(directory,"settings.props");
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		Scanner s=null;

		try{
			s = new Scanner(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("No New Scanner!");
		}
		String data="";
		boolean already=false;
		boolean written=false;
		while(s.hasNext()){
			String temp=s.nextLine();
			if(temp.contains("last_save") && !already)
				{already=true;written=false;}
			if(already && !written)
				{data+="last_save="+dir+"\n";written=true;}
			else{data+=temp+"\n";}
		}

		if(!written)
			{data+="last_save="+System.getProperty("user.home")+System.getProperty("file.separator")+"Elvis";}

		try{
		FileOutputStream fr=new FileOutputStream(file);
		PrintStream writer=new PrintStream(fr);
		writer.println(data);
		writer.close();}
		catch(Exception e){System.err.println("Error writing to file");}

	}

	/**
	 * Same pattern for last_log, with the same Elvis-folder fallback.
	 */
	public static void saveLOG(String dir){
		directory.mkdirs();
		File file = new File(directory,"settings.props");
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		Scanner s=null;

		try{
			s = new Scanner(file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("No New Scanner!");
		}
		String data="";
		boolean already=false;
		boolean written=false;
		while(s.hasNext()){
			String temp=s.nextLine();
			if(temp.contains("last_log") && !already)
				{already=true;written=false;}
			if(already && !written)
				{data+="last_log="+dir+"\n";written=true;}
			else{data+=temp+"\n";}
		}

		if(!written)
			{data+="last_log="+System.getProperty("user.home")+System.getProperty("file.separator")+"Elvis";}

		try{
		FileOutputStream fr=new FileOutputStream(file);
		PrintStream writer=new PrintStream(fr);
		writer.println(data);
		writer.close();}
		catch(Exception e){System.err.println("Error writing to file");}

	}

	/**
	 * Example traces: "1.5.0_22" on a non-Mac system shows the advisory and returns true; "1.4.2"
	 * matches the 1.0–1.4 pattern and returns false; "1.8.0" and "11.0.2" match neither pattern
	 * and return true. On Mac both checks are skipped.
	 */
	public static boolean willRun(){
		if(System.getProperty("java.version").startsWith("1.5") && !System.getProperty("os.name").toLowerCase().contains("mac")){
			String message="ElVis will work with your java ("+System.getProperty("java.version")+"), but it is recommended to run with 1.6 or later.";
			JOptionPane.showMessageDialog(null, message);
		}else if(System.getProperty("java.version").matches("1\\.[0-4]\\..*") && !System.getProperty("os.name").toLowerCase().contains("mac")){
			String message="ElVis will not work with your java ("+System.getProperty("java.version")+").  Please upgrade to 1.6"
			;JOptionPane.showMessageDialog(null, message);

			return false;
		}
		return true;
	}
	
	/**
	 * Reads the remote text, keeps the last line that contains a dot, and reports whether
	 * ElVis.version contains that line.
	 */
	public static boolean isLatest() throws Exception{
	    URL url=new URL("http://downloads.example/elvis/latest/latestversion.txt");
	    String latest="";
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		 String inputLine;
		 while ((inputLine = in.readLine()) != null){
			 if(inputLine.contains(".")){latest=inputLine+"";}
		 }
		in.close();
		System.out.println(latest);
		return ElVis.version.contains(latest);
	}

	/**
	 * Copies the response in 1 KB chunks and prints the name and byte count. The local file is
	 * opened before connecting, so it is created or truncated even when the connection fails.
	 * Failures are printed and rethrown, and finally closes whichever streams were opened.
	 */
	public static void download(String address, String localFileName) throws IOException {
		OutputStream out = null;
		URLConnection conn = null;
		InputStream  in = null;
		try {
			URL url = new URL(address);

			out = new BufferedOutputStream(new FileOutputStream(localFileName));
			conn = url.openConnection();
			in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			long numWritten = 0;
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				numWritten += length;
			}
			System.out.println(localFileName + "\t" +numWritten);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw exception;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
			}
		}
	}



	/**
	 * Uses the text after the last slash as a file name relative to the working directory, e.g.
	 * "a/b/c.jar" gives "c.jar". An address with no slash or ending in a slash is only reported.
	 */
	public static void download(String address) throws IOException {
		int lastSlashIndex = address.lastIndexOf('/');

		if (!(lastSlashIndex >= 0 &&
						lastSlashIndex < address.length() - 1)) {
			System.err.println("Could not figure out local file name for " +
					address);
			return;
		}

		String localFileName = address.substring(lastSlashIndex + 1);
		download(address, localFileName);
	}

	/**
	 * Downloads the jar to the Elvis folder, asks for a heap size in megabytes, runs the jar in a
	 * child JVM and echoes its output. The run counts as failed if no output line contains
	 * "settings", and the user can then retry. Every path ends in System.exit(0).
	 */
	public static void newVersion() throws IOException{
		JOptionPane.showMessageDialog(null, "Your download will commence when you press OK.  Be assured, we are downloading your file.");
		download("http://downloads.example/elvis/latest/elvis.jar",System.getProperty("user.home")+System.getProperty("file.separator")+"Elvis"+System.getProperty("file.separator")+"elvis.jar");
		JOptionPane.showMessageDialog(null, "Your new ElVis installation is located in your Elvis directory");
		boolean loop=true;
			while(loop){
				loop=false;
				String memory=JOptionPane.showInputDialog( "Elvis requires at least 256m of memory to run,\n" +
														"Please specify the maximum amount of memory ElVis can use:"
														, "512");
				// A cancelled dialog returns null and leaves the loop without launching.
				if(memory==null){break;}
				try{
					// Parsed only to validate; the typed text goes into -Xmx unchanged, so "1024"
					// gives "-Xmx1024m", while "1g" fails and prompts again.
					Integer.parseInt(memory);
				}catch(Exception e)
					{loop=true;
					 JOptionPane.showMessageDialog(null, "Invalid Memory Amount!");
					 // continue returns to the loop test with loop already true, so the prompt
					 // repeats.
					 continue;
					}

					String p1=System.getProperty("user.home")+System.getProperty("file.separator")+"Elvis"+System.getProperty("file.separator")+"elvis.jar";
					String p2="java -Xms128m -Xmx"+memory+"m -jar ";

					System.out.println(p2+p1);
					Process process = new ProcessBuilder("java","-Xms128m","-Xmx"+memory+"m","-jar",p1).redirectErrorStream(true).start();
					
					InputStream is = process.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					String line="";String cache="";
					// Stops at the first line mentioning settings.props; line then holds that
					// line, or null at end of stream.
					while ((line = br.readLine()) != null)
						{if(line.contains("settings.props")){break;}
						 System.out.println(line);
						 cache += line+"\n";}

					if(!((cache+line+"\n").contains("settings")))
						{loop=true;}
					// Drains the remaining output so the child cannot stall on a full pipe before
					// waitFor.
					while ((line = br.readLine()) != null)
						{System.out.println(line);}

					try{ process.waitFor();}catch(Exception e){loop=true;}

					// showConfirmDialog returns 0 only for Yes, so only Yes relaunches.
					if(loop){loop= JOptionPane.showConfirmDialog( null,"ElVis has terminated unexpectedly!  \nThis could be due to an impossible memory value,\nor you killed/ended the program forcibly.\nWould you like to try launching it again?") == 0;}

			}

			System.out.println("ElVis halt");
			System.exit(0);

	}

	/**
	 * Writes data plus a line separator to fname, replacing its contents; relative names resolve
	 * against the working directory.
	 */
	public static void saveGENERIC(String data,String fname){
		File f=new File(fname);
		try{
			f.createNewFile();
		}catch(IOException e){}

		try{
		FileOutputStream fr=new FileOutputStream(f);
		PrintStream writer=new PrintStream(fr);
		writer.println(data);
		writer.close();}
		catch(Exception e){System.err.println("Error writing to file");}
	}

}
