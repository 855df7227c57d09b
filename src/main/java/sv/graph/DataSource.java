package sv.graph;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Identity of the producer of a GraphWindow: host, application and user. "*" is the wildcard.
 * In a .gw record it follows the two header ints as three strings, each an int length and its
 * bytes (-1 for null).
 */
public class DataSource implements Serializable {
	private static final long serialVersionUID = 1L;

	String host, application, user;

	public DataSource() {
	}

	public DataSource(String host, String application, String user) {
		this.host = host;
		this.application = application;
		this.user = user;
	}

	/** Writes the DataSource block of a .gw record. */
	public void write(DataOutputStream out) {
		try {
			for (String s : new String[] {host, application, user}) {
				out.writeInt(s == null ? -1 : s.length());
				if (s != null) out.writeBytes(s);
			}
		} catch (IOException e) {
			System.out.println("DataSource::write " + e);
		}
	}

	/** Stamps this source on the window: each field that is set and is not the wildcard. */
	public void write(GraphWindow gw) {
		if (host != null && !host.equals("*")) gw.host = host;
		if (application != null && !application.equals("*")) gw.application = application;
		if (user != null && !user.equals("*")) gw.user = user;
	}

	/** Reads the block that write(DataOutputStream) writes. */
	public static DataSource read(DataInputStream in) throws IOException {
		String[] s = new String[3];
		for (int i = 0; i < 3; i++) {
			int n = in.readInt();
			if (n < 0) continue;
			byte[] b = new byte[n];
			in.readFully(b);
			s[i] = new String(b);
		}
		return new DataSource(s[0], s[1], s[2]);
	}
}
