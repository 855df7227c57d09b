/*
 * Fetches a stored run's gtc.input from the credential servlet and copies its values back into the
 * shared parameter and shape-data frames. The constructor reads the servlet reply into a
 * DataExchange. It then calls readLine repeatedly, each call splitting the next stored line into a
 * key and a value, and a chain of key comparisons sends each value to its field. Parsing stops at
 * the first "/" line, so only the first namelist is applied. File-name values pass through fixFile
 * to become full paths, and flag values pass through tokenStatus to become checkbox states.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

import sv.graph.DataExchange;

public class GTCLoad {

	BufferedReader in = null;

	/**
	 * Replaced by the servlet reply in the constructor; its textV holds the input lines that
	 * readLine walks in order.
	 */
	DataExchange dataExchange = new DataExchange();
	/**
	 * Index of the next line of dataExchange.textV that readLine will hand out; it only ever
	 * grows, and it stops at the "/" line or at the end.
	 */
	int nLines = 0;
	GTC gtc;

	/**
	 * If the servlet call fails, the error is printed and shown in a dialog, and the fields are
	 * left as they are.
	 */
	public GTCLoad(GTC gtc, String runID) {

		this.gtc = gtc;

		// read gtc.input file
		
		String link = gtc.credentialServlet + "?load-gtc=" + runID + "/gtc.input" + "&username=" + GTC.username
				+ "&lines=0";
		// The query string built above asks for runID + "/gtc.input" under GTC.username.
		try {

			URL urlServlet = new URL(link);
			URLConnection urlConnection = urlServlet.openConnection();

			System.out.println("urlConnection = " + urlConnection);

			DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
			// readSerial yields a DataExchange that is stored in the field, so readLine works on
			// the reply rather than on the instance created at field initialisation.
			dataExchange = dataExchange.readSerial(dis);
			dis.close();

		} catch (Exception exception) {

			System.err.println("Could not communicate with servlet");
			System.err.println(exception);
			JOptionPane.showMessageDialog(gtc.desktopPane, "Could not load run " + runID + ".", "Run not loaded",
					JOptionPane.ERROR_MESSAGE);
		}

		// set parameterFrame panel fields

		ParameterFrame parameterFrame = GTC.parameterFrame;

		String[] token;

		// Each pass handles one line. Keys with no branch here, such as a namelist header line,
		// fall through with nothing set. Only a matching branch reads token[1], so a line without
		// "=" causes no index error unless its text equals a key.
		while (true) {

			token = readLine();
			if (token[0] == null)
				break;
			else if (token[0].equals("mstep")) {

				parameterFrame.timeStepsTF.setText(token[1]);

			} else if (token[0].equals("msnap")) {

				parameterFrame.snapshotsTF.setText(token[1]);

			} else if (token[0].equals("ndiag")) {

				parameterFrame.diagnosticTF.setText(token[1]);

			} else if (token[0].equals("nonlinear")) {

				// tokenStatus turns the written flag into a boolean: "1.0", as GTCDriverShaped
				// writes for a ticked box, gives true, and "0.0" gives false.
				parameterFrame.linearCB.setSelected(tokenStatus(token[1]));

			} else if (token[0].equals("paranl")) {

				parameterFrame.parallelCB.setSelected(tokenStatus(token[1]));

			} else if (token[0].equals("mode00")) {

				parameterFrame.mode0CB.setSelected(tokenStatus(token[1]));

			} else if (token[0].equals("tstep")) {

				parameterFrame.timeStepTF.setText(token[1]);

			} else if (token[0].equals("micell")) {

				parameterFrame.ionsTF.setText(token[1]);

			} else if (token[0].equals("mecell")) {

				parameterFrame.electronsTF.setText(token[1]);

			} else if (token[0].equals("mpsi")) {

				parameterFrame.radialTF.setText(token[1]);

			} else if (token[0].equals("mthetamax")) {

				parameterFrame.poloidalTF.setText(token[1]);

			} else if (token[0].equals("mzetamax")) {

				parameterFrame.toroidalTF.setText(token[1]);

			} else if (token[0].equals("ncycle")) {

				parameterFrame.subcycleTF.setText(token[1]);

			} else if (token[0].equals("a")) {

				parameterFrame.minorRadiusTF.setText(token[1]);

			} else if (token[0].equals("a0")) {

				parameterFrame.innerTF.setText(token[1]);

			} else if (token[0].equals("a1")) {

				parameterFrame.outerTF.setText(token[1]);

			} else if (token[0].equals("q0")) {

				parameterFrame.q0TF.setText(token[1]);

			} else if (token[0].equals("q1")) {

				parameterFrame.q1TF.setText(token[1]);

			} else if (token[0].equals("q2")) {

				parameterFrame.q2TF.setText(token[1]);

			} else if (token[0].equals("rc")) {

				parameterFrame.rcTF.setText(token[1]);

			} else if (token[0].equals("rw")) {

				parameterFrame.rwTF.setText(token[1]);

			} else if (token[0].equals("aion")) {

				// Reverses the driver's index + 1 encoding: "2.0" parses to 2.0f, intValue gives
				// 2, and index 1 is selected.
				Float z = new Float(token[1]);
				parameterFrame.speciesCB.setSelectedIndex(z.intValue() - 1);

			} else if (token[0].equals("qion")) {

				parameterFrame.qionTF.setText(token[1]);

			} else if (token[0].equals("aelectron")) {

				parameterFrame.aelectronTF.setText(token[1]);

			} else if (token[0].equals("kappati")) {

				parameterFrame.kappaTiTF.setText(token[1]);

			} else if (token[0].equals("kappate")) {

				parameterFrame.kappaTeTF.setText(token[1]);

			} else if (token[0].equals("kappan")) {

				parameterFrame.kappaNTF.setText(token[1]);

			} else if (token[0].equals("tite")) {

				parameterFrame.titeTF.setText(token[1]);

			} else if (token[0].equals("flow0")) {

				parameterFrame.flow0TF.setText(token[1]);

			} else if (token[0].equals("flow1")) {

				parameterFrame.flow1TF.setText(token[1]);

			} else if (token[0].equals("flow2")) {

				parameterFrame.flow2TF.setText(token[1]);

			} else if (token[0].equals("r0")) {

				parameterFrame.majorRadiusTF.setText(token[1]);

			} else if (token[0].equals("b0")) {

				parameterFrame.vacuumFieldTF.setText(token[1]);

			} else if (token[0].equals("temperature")) {

				parameterFrame.TeTF.setText(token[1]);

			} else if (token[0].equals("edensity0")) {

				parameterFrame.densityTF.setText(token[1]);

			} else if (token[0].equals("nbound")) {

				parameterFrame.boundsTF.setText(token[1]);

			} else if (token[0].equals("umax")) {

				parameterFrame.velocityTF.setText(token[1]);

			} else if (token[0].equals("iload")) {

				parameterFrame.loadCB.setSelected(tokenStatus(token[1]));

			} else if (token[0].equals("tauii")) {

				parameterFrame.collisionsCB.setSelected(tokenStatus(token[1]));

			} else if (token[0].equals("track_particles")) {

				parameterFrame.trackTF.setText(token[1]);

			} else if (token[0].equals("nmode")) {

				parameterFrame.nmodeTF.setText(token[1]);

			} else if (token[0].equals("mmode")) {

				parameterFrame.mmodeTF.setText(token[1]);

			} else if (token[0].equals("eq_data_name")) {

				// The value arrives still quoted, e.g. 'eq.dat'; fixFile turns it into a path
				// under the run's directory before it is shown in the shape-data frame.
				String name = fixFile(token[1], runID);
				GTC.shapeDataFrame.eqTF.setText(name);

			} else if (token[0].equals("Er_data_name")) {

				String name = fixFile(token[1], runID);
				GTC.shapeDataFrame.erTF.setText(name);

			} else if (token[0].equals("profile_data_name")) {

				String name = fixFile(token[1], runID);
				GTC.shapeDataFrame.profileTF.setText(name);

			}  else if (token[0].equals("ipsi")) {

				parameterFrame.ipsiSTF.setText(token[1]);

			}  else if (token[0].equals("n_0")) {

				parameterFrame.n_0TF.setText(token[1]);

			}  else if (token[0].equals("dn")) {

				parameterFrame.dnTF.setText(token[1]);

			}  else if (token[0].equals("xn")) {

				parameterFrame.xnTF.setText(token[1]);

			}  else if (token[0].equals("An")) {

				parameterFrame.AnTF.setText(token[1]);

			}  else if (token[0].equals("Bn")) {

				parameterFrame.BnTF.setText(token[1]);

			}  else if (token[0].equals("T_0")) {

				parameterFrame.T_0TF.setText(token[1]);

			}  else if (token[0].equals("dTemi")) {

				parameterFrame.dTemiTF.setText(token[1]);

			}  else if (token[0].equals("xt")) {

				parameterFrame.xtTF.setText(token[1]);

			}  else if (token[0].equals("At")) {

				parameterFrame.AtTF.setText(token[1]);

			}  else if (token[0].equals("Bt")) {

				parameterFrame.BtTF.setText(token[1]);

			}  else if (token[0].equals("u_0")) {

				parameterFrame.u_0TF.setText(token[1]);

			}  else if (token[0].equals("du")) {

				parameterFrame.duTF.setText(token[1]);

			}  else if (token[0].equals("xu")) {

				parameterFrame.xuTF.setText(token[1]);

			}  else if (token[0].equals("Au")) {

				parameterFrame.AuTF.setText(token[1]);

			}  else if (token[0].equals("Bu")) {

				parameterFrame.BuTF.setText(token[1]);
			}

		}

	}

	// strips the surrounding quotes and prefixes the run's shared directory
	private String fixFile(String name, String runID) {

		// Drops the first and last characters, which are the quotes around the namelist string.
		// The value must be at least two characters long, or substring throws.
		name = name.substring(1, name.length() - 1);
		// The path is built from a fixed base directory, the shared-directory name from
		// credentialFrame, the runID and the bare file name, joined with slashes.
		String shrdir = GTC.credentialFrame.getPshrdir();
		name = new String("/p/fgweb/gtc/" + shrdir + "/" + runID + "/").concat(name);

		return name;
	}

	// returns an array with a null first element at the end of the namelist
	private String[] readLine() {

		String inputLine = null;

		// Past the last stored line, inputLine stays null and a two-null array is returned below.
		if (nLines < dataExchange.textV.size()) {

			inputLine = (String) dataExchange.textV.elementAt(nLines);
			// Returns before nLines++, so once "/" is reached every later call returns the
			// terminator again.
			if (inputLine.equals("/"))
				return new String[2];
			// A trailing comma separates namelist entries: "mstep=100," becomes "mstep=100", which
			// splits into "mstep" and "100".
			if (inputLine.endsWith(","))
				inputLine = inputLine.substring(0, inputLine.length() - 1);
			nLines++;
		}

		// Reached with null only when every stored line has been consumed.
		if (inputLine == null)
			return new String[2];

		// Any further "=" in the value splits it again, and only token[1] is used. An empty value
		// ("nmode=") gives token[1] "".
		return inputLine.split("=", -1);
	}

	private boolean tokenStatus(String status) {

		// Only the first character counts: "1", "1.0" and also "10" give true, while "0", "0.0"
		// and "" give false.
		if (status.startsWith("1"))
			return true;
		else
			return false;
	}

}
