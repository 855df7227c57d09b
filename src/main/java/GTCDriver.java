/**
	This object creates the input data for a run of GTC,
	so that other objects do not have to know about the data
	read from parameter fields of ParameterFrame
	and format it into GTC's list of parameters.
 */

public class GTCDriver {
	/**
	 * Accumulates the parameter lines in order; after construction, GTC.actionPerformed sends d.d
	 * to the run servlet through CPPGRequest.runGTC.
	 */
	sv.graph.DataExchange d=new sv.graph.DataExchange();
	/**
	 * GTC.actionPerformed submits nothing while this is 0, so it only becomes 1 once every line
	 * has been added.
	 */
	int status=0;  //  If this creation of data is successful.

	/**
	 * Lets subclasses such as GTCDriverShaped build their own lines; d is still created by its
	 * field initializer, but status stays 0 unless the subclass sets it.
	 */
	protected GTCDriver( ) {}

	/**
	 * Fields are read from the static GTC.parameterFrame rather than the argument, so GTC.init
	 * must have created that frame first.
	 */
	public GTCDriver( GTC gtc ) {

		System.out.println( "GTC Driver" );

		// Every entry ends with a comma and newline except mmode, which ends with a bare newline
		// before "/" closes the group opened by "&input_parameters".
		String reTuple = ",\n";
		ParameterFrame pf = GTC.parameterFrame;

		d.addLine( "&input_parameters\n" );
		d.addLine( "irun=0" + reTuple );

		d.addLine( "mstep=" + pf.timeStepsTF.getText().trim() + reTuple );
		d.addLine( "msnap=" + pf.snapshotsTF.getText().trim() + reTuple );
		d.addLine( "ndiag=" + pf.diagnosticTF.getText().trim() + reTuple );

		float nonlinear = 0f;
		float paranl = 0f;
		// Checkbox flags are floats, so string concatenation writes "1.0" or "0.0", e.g.
		// "nonlinear=1.0,".
		if( pf.linearCB.isSelected() )
			nonlinear = 1f;
		d.addLine( "nonlinear=" + nonlinear + reTuple );
		if( pf.parallelCB.isSelected() )
			paranl = 1f;
		d.addLine( "paranl=" + paranl + reTuple );

		int mode00 = 0;
		if( pf.mode0CB.isSelected() )
			mode00 = 1;
		d.addLine( "mode00=" + mode00 + reTuple );
		d.addLine( "tstep=" + pf.timeStepTF.getText().trim() + reTuple );

		d.addLine( "micell=" + pf.ionsTF.getText().trim() + reTuple );
		d.addLine( "mecell=" + pf.electronsTF.getText().trim() + reTuple );
		d.addLine( "mpsi=" + pf.radialTF.getText().trim() + reTuple );
		d.addLine( "mthetamax=" + pf.poloidalTF.getText().trim() + reTuple );
		d.addLine( "mzetamax=" + pf.toroidalTF.getText().trim() + reTuple );
		d.addLine( "npartdom=1,\n" );
		d.addLine( "ncycle=" + pf.subcycleTF.getText().trim() + reTuple );

		d.addLine( "a=" + pf.minorRadiusTF.getText().trim() + reTuple );
		d.addLine( "a0=" + pf.innerTF.getText().trim() + reTuple );
		d.addLine( "a1=" + pf.outerTF.getText().trim() + reTuple );
		d.addLine( "q0=" + pf.q0TF.getText().trim() + reTuple );
		d.addLine( "q1=" + pf.q1TF.getText().trim() + reTuple );
		d.addLine( "q2=" + pf.q2TF.getText().trim() + reTuple );
		d.addLine( "rc=" + pf.rcTF.getText().trim() + reTuple );

		d.addLine( "rw=" + pf.rwTF.getText().trim() + reTuple );

		float aion = 0f;
		// The species index is shifted by one, so index 1 writes "aion=2.0"; with no selection the
		// index is -1, which writes "aion=0.0".
		aion = pf.speciesCB.getSelectedIndex() + 1f;
		d.addLine( "aion=" + aion + reTuple );

		d.addLine( "qion=" + pf.qionTF.getText().trim() + reTuple );
		d.addLine( "aelectron=" + pf.aelectronTF.getText().trim() + reTuple );
		d.addLine( "qelectron=-1." + reTuple );
		d.addLine( "kappati=" + pf.kappaTiTF.getText().trim() + reTuple );
		d.addLine( "kappate=" + pf.kappaTeTF.getText().trim() + reTuple );
		d.addLine( "kappan=" + pf.kappaNTF.getText().trim() + reTuple );
		d.addLine( "tite=" + pf.titeTF.getText().trim() + reTuple );
		d.addLine( "flow0=" + pf.flow0TF.getText().trim() + reTuple );
		d.addLine( "flow1=" + pf.flow1TF.getText().trim() + reTuple );
		d.addLine( "flow2=" + pf.flow2TF.getText().trim() + reTuple );

		d.addLine( "r0=" + pf.majorRadiusTF.getText().trim() + reTuple );
		d.addLine( "b0=" + pf.vacuumFieldTF.getText().trim() + reTuple );
		d.addLine( "temperature=" + pf.TeTF.getText().trim() + reTuple );
		d.addLine( "edensity0=" + pf.densityTF.getText().trim() + reTuple );

		d.addLine( "stdout=0" + reTuple );
		d.addLine( "nbound=" + pf.boundsTF.getText().trim() + reTuple );
		d.addLine( "umax=" + pf.velocityTF.getText().trim() + reTuple );

		int iload = 0;
		if( pf.loadCB.isSelected() )
			iload = 0;
		d.addLine( "iload=" + iload + reTuple );

		float tauii = 0f;
		if( pf.collisionsCB.isSelected() )
			tauii = 1f;
		d.addLine( "tauii=" + tauii + reTuple );
		d.addLine( "track_particles=" + pf.trackTF.getText().trim() + reTuple );

		// Any nonzero integer in the track field sets nptrack to 1, e.g. "5" gives "nptrack=1";
		// non-integer text throws NumberFormatException, so the constructor never reaches status =
		// 1.
		int nptrack = 0;
		if( new Integer( pf.trackTF.getText().trim()
		).intValue() != 0 )
			nptrack = 1;
		d.addLine( "nptrack=" + nptrack + reTuple );
		d.addLine( "rng_control=0" + reTuple );//RNG parameter
		d.addLine( "nmode=" + pf.nmodeTF.getText().trim() + reTuple );
		d.addLine( "mmode=" + pf.mmodeTF.getText().trim() + "\n" );

		d.addLine( "/" );

		status = 1;

	}
}
