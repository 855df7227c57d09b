import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Builds the two-namelist input text (&read1, then &read2) for a shaped-geometry run from the
 * parameter and shape-data frames, appending each entry to d in a fixed order.
 */
public class GTCDriverShaped extends GTCDriver {

	/**
	 * Returns early if the equilibrium, profile or Er file name is blank. In that case the lines
	 * already added stay in d and status is not set to 1.
	 */
	public GTCDriverShaped(GTC lgtc) {

		System.out.println("GTC Shaped Driver");

		// Every entry ends with a comma and a newline, and each namelist is closed by a line
		// holding only "/".
		String sep = ",\n";

		ParameterFrame parameterFrame = GTC.parameterFrame;

		// Beginning of read1 namelist
		d.addLine("&read1\n");
		// magnetic equilibrium file name
		String name = GTC.shapeDataFrame.eqTF.getText().trim();
		// Keeps only the part after the last "/", so "/x/y/eq.dat" becomes "eq.dat". With no "/",
		// lastIndexOf gives -1 and the whole name is kept.
		name = name.substring(name.lastIndexOf("/") + 1);
		// A blank field, or a path ending in "/", leaves an empty name and stops the build here.
		if (name.length() == 0) {
			fileError("Eq", lgtc.desktopPane);
			return;
		}
		d.addLine("eq_data_name='" + name + "'" + sep);

		// 0: initial run, 1: restart run
		d.addLine("irun=" + (0) + sep);

		// Numerical: number of time steps
		d.addLine("mstep=" + parameterFrame.timeStepsSTF.getText().trim() + sep);

		// Numerical: snapshot and diagnostic intervals
		d.addLine("msnap=" + parameterFrame.snapshotsSTF.getText().trim() + sep);
		d.addLine("ndiag=" + parameterFrame.diagnosticSTF.getText().trim() + sep);

		// physics: nonlinear and parallel nonlinearity flags
		float linear = 0;
		float parallel = 0;
		if (parameterFrame.linearSCB.isSelected()) {
			linear = 1;
		}
		d.addLine("nonlinear=" + linear + sep);
		if (parameterFrame.parallelSCB.isSelected()) {
			parallel = 1;
		}
		d.addLine("paranl=" + parallel + sep);

		// physics: 1: include n,m=0,0 mode
		// 0: exclude n,m=0,0 mode
		int mode0 = 0;
		if (parameterFrame.mode0SCB.isSelected()) {
			mode0 = 1;
		}
		d.addLine("mode00=" + mode0 + sep);

		d.addLine("maintnT=" + (0) + sep);

		// Numerical: time step size
		d.addLine("tstep=" + parameterFrame.timeStepSTF.getText().trim() + sep);

		// Numerical: ions per cell
		d.addLine("micell=" + parameterFrame.ionsSTF.getText().trim() + sep);

		// Numerical: radial grid
		d.addLine("mpsi=" + parameterFrame.radialSTF.getText().trim() + sep);

		d.addLine("ipsi=" + parameterFrame.ipsiSTF.getText().trim() + sep);
		// Numerical: poloidal grid
		d.addLine("mthetamax=" + parameterFrame.poloidalSTF.getText().trim() + sep);

		// Numerical: toroidal grid
		d.addLine("mzetamax=" + parameterFrame.toroidalSTF.getText().trim() + sep);

		// Numerical: number of PE's per domain
		d.addLine("npartdom=" + 1 + sep);

		// Numerical: subcycle over E-field
		d.addLine("ncycle=" + parameterFrame.subcycleSTF.getText().trim() + sep);

		// minor radius
		d.addLine("a=" + parameterFrame.minorRadiusTF.getText().trim() + sep);

		// inner and outer radial boundaries
		d.addLine("a0=" + parameterFrame.innerSTF.getText().trim() + sep);
		d.addLine("a1=" + parameterFrame.outerSTF.getText().trim() + sep);

		// safety factor
		d.addLine("q0=" + parameterFrame.q0TF.getText().trim() + sep);

		// remaining safety factor coefficients, always zero here
		d.addLine("q1=" + (0.0) + sep);
		d.addLine("q2=" + (0.0) + sep);

		d.addLine("rc=" + (0.0) + sep);
		d.addLine("rw=" + (0.0) + sep);

		// aion = 1 for Hydrogen, 2 for Deuterium, etc.
		// Combo index 0 becomes aion "1.0" and index 1 becomes "2.0". GTCLoad reverses this by
		// subtracting 1.
		float species = parameterFrame.speciesSCB.getSelectedIndex();
		species = species + 1;
		d.addLine("aion=" + species + sep);

		// ion charge
		d.addLine("qion=" + parameterFrame.qionSTF.getText().trim() + sep);

		// electron to ion mass ratio
		d.addLine("aelectron=" + parameterFrame.aelectronSTF.getText().trim() + sep);

		// electron charge
		d.addLine("qelectron=-1." + sep);

		// temperature and density gradient drive
		d.addLine("kappati=" + (0.0) + sep);
		d.addLine("kappate=" + (0.0) + sep);
		d.addLine("kappan=" + (0.0) + sep);

		// toroidal rotation profile coefficients
		d.addLine("flow0=" + (0.0) + sep);
		d.addLine("flow1=" + (0.0) + sep);
		d.addLine("flow2=" + (0.0) + sep);

		// major radius
		d.addLine("r0=" + (0.0) + sep);
		// vacuum toroidal field at r0
		d.addLine("b0=" + (0.0) + sep);
		d.addLine("temconst=" + (0.0) + sep);
		d.addLine("edensity0=" + (0.0) + sep);

		// density, temperature and flow profile parameters
		d.addLine("n_0=" + parameterFrame.n_0TF.getText().trim() + sep);
		d.addLine("dn=" + parameterFrame.dnTF.getText().trim() + sep);
		d.addLine("xn=" + parameterFrame.xnTF.getText().trim() + sep);
		d.addLine("An=" + parameterFrame.AnTF.getText().trim() + sep);
		d.addLine("Bn=" + parameterFrame.BnTF.getText().trim() + sep);
		d.addLine("T_0=" + parameterFrame.T_0TF.getText().trim() + sep);
		d.addLine("dTemi=" + parameterFrame.dTemiTF.getText().trim() + sep);
		d.addLine("xt=" + parameterFrame.xtTF.getText().trim() + sep);
		d.addLine("At=" + parameterFrame.AtTF.getText().trim() + sep);
		d.addLine("Bt=" + parameterFrame.BtTF.getText().trim() + sep);
		d.addLine("u_0=" + parameterFrame.u_0TF.getText().trim() + sep);
		d.addLine("du=" + parameterFrame.duTF.getText().trim() + sep);
		d.addLine("xu=" + parameterFrame.xuTF.getText().trim() + sep);
		d.addLine("Au=" + parameterFrame.AuTF.getText().trim() + sep);
		d.addLine("Bu=" + parameterFrame.BuTF.getText().trim() + sep);

		d.addLine("stdout=" + (0) + sep);

		d.addLine("nbound=" + parameterFrame.boundsTF.getText().trim() + sep);

		// max velocity/thermal velocity
		d.addLine("umax=" + parameterFrame.velocityTF.getText().trim() + sep);

		int load = 0;
		if (parameterFrame.loadCB.isSelected()) {
			load = 0;
		}
		d.addLine("iload=" + load + sep);

		// ion-ion collisions
		d.addLine("icollision=" + (0) + sep);

		d.addLine("coll_enlarge=" + (1.0) + sep);

		d.addLine("nss=" + (0) + sep);

		// mode numbers
		d.addLine("n=" + parameterFrame.nmodeSTF.getText().trim() + sep);
		d.addLine("m=" + parameterFrame.mmodeSTF.getText().trim() + "\n");

		d.addLine("jr=" + (1000) + sep);
		d.addLine("plasma=" + (1000) + sep);
		d.addLine("linterp_from_nodes=" + (1) + sep);

		// profile data file name
		String profileName = GTC.shapeDataFrame.profileTF.getText().trim();
		profileName = profileName.substring(profileName.lastIndexOf("/") + 1);
		// This entry is added before the empty-name check below.
		d.addLine("profile_data_name='" + profileName + "'" + sep);
		if (profileName.length() == 0) {
			fileError("Profile", lgtc.desktopPane);
			return;
		}
		// if Er is from GTC-Neo
		d.addLine("Er_from_GTC_Neo=" + (0) + sep);
		d.addLine("n_node=" + (10) + sep);

		// Er data file name
		String erName = GTC.shapeDataFrame.erTF.getText().trim();
		erName = erName.substring(erName.lastIndexOf("/") + 1);
		d.addLine("Er_data_name='" + erName + "'" + sep);
		if (erName.length() == 0) {
			fileError("Er", lgtc.desktopPane);
			return;
		}

		// turbulence field data for 3D movie 0: no 1:yes
		d.addLine("movie_3D_h5=" + (0) + sep);
		d.addLine("ZF_SEPARATION=" + (1) + sep);

		// GTCLoad stops reading at the first "/" line, so it only reads back entries up to here.
		d.addLine("/\n"); // close &read1

		d.addLine("&read2\n");
		// The float literal prints as "0.75".
		d.addLine("gama0=" + (0.75f) + sep);
		d.addLine("its=" + (10) + sep);
		d.addLine("its_jacobi=" + (4) + sep);
		d.addLine("/\n"); // close &read2

		// Reached only when all three file names were non-empty.
		status = 1;
	}

	/**
	 * Shows the error inside the desktop pane, for example "Eq file not specified." under the
	 * title "Run not submitted".
	 */
	private void fileError(String name, Component component) {
		JOptionPane.showInternalMessageDialog(component, name + " file not specified.", "Run not submitted",
				JOptionPane.ERROR_MESSAGE);
	}
}
