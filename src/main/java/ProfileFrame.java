/*
 * Plots two radial profiles, q and kappa, as stacked graphs in one window, sampled at nPoints
 * values of r from the inner to the outer radius. All inputs are parsed from text fields of
 * gtc.parameterFrame. The constructor fills each dataset once before attaching it. The compute
 * methods can be called again later to refill their dataset from the current field values and
 * repaint. Both compute methods write into the same x and fx buffers.
 */
import sv.graph.Data1D;
import sv.graph.Fx;
import sv.graph.GraphFrame;
import sv.graph.GraphWindow;

public class ProfileFrame
{
    GTC gtc;
    GraphFrame gf;
    Fx qProfile, kappa;
    Data1D d, dd;
    int nPoints = 100;
    /**
     * These buffers are shared: whichever compute method ran last leaves its values here.
     */
    float[] x = new float[nPoints];
    float[] fx = new float[nPoints];

    /**
     *  <I>ProfileFrame</I> constructor method.
     */
     public ProfileFrame(GTC gtc)
     {
         this.gtc = gtc;

         GraphWindow gw = new GraphWindow("Circular GTC Profiles");
         gw.setLayout(2,1);

         qProfile = new Fx("Q Profile");
         d = new Data1D("q profile", nPoints);
         // gf is still null at this point, so the repaint inside the compute method is skipped.
         computeQProfile();
         qProfile.addDataset(d);
         qProfile.setXLabel("r/a");
         qProfile.setYLabel("q Profile");
         qProfile.showLegend(false);
         qProfile.setPlotSize(0.84f,0.78f);
         gw.addGraph(qProfile,0,0);

         kappa = new Fx("Kappa");
         dd = new Data1D("kappa", nPoints);
         computeKappa();
         kappa.addDataset(dd);
         kappa.setXLabel("r/a");
         kappa.setYLabel("Kappa");
         kappa.showLegend(false);
         kappa.setPlotSize(0.84f,0.78f);
         gw.addGraph(kappa,1,0);

        // Create the visualization frame.
         gf  = new GraphFrame(gw,512,768,null);
         gf.setGraphEditor(GTC.graphEditor);
     }

    public void computeQProfile()  {
       // new Float throws NumberFormatException if a field holds non-numeric text.
       float  q0 = (new Float(gtc.parameterFrame.q0TF.getText())).floatValue();
       float  q1 = (new Float(gtc.parameterFrame.q1TF.getText())).floatValue();
       float  q2 = (new Float(gtc.parameterFrame.q2TF.getText())).floatValue();
       float  r0 = (new Float(gtc.parameterFrame.innerTF.getText())).floatValue();
       float  r1 = (new Float(gtc.parameterFrame.outerTF.getText())).floatValue();
       float  a = (new Float(gtc.parameterFrame.minorRadiusTF.getText())).floatValue();

       // With nPoints samples there are nPoints-1 intervals, so the last sample lands on r1, up to
       // float rounding in the running sum; r0=0, r1=1 gives delta of about 0.0101.
       float delta = ((r1 - r0)/(nPoints - 1));
       float r = r0;
       for (int i=0; i<nPoints; i++)  {
           x[i] = r;
           // q = q0 + q1*(r/a) + q2*(r/a)^2; for example q0=1, q1=0, q2=2, a=1, r=0.5 gives 1.5.
           fx[i] = q0 + (q1*r)/a + q2*(r/a)*(r/a);
           r += delta;
       }
       d.setPoints(x, fx);
       qProfile.globalMinMax();
       if (gf != null)
          gf.repaint();
     }


    public void computeKappa()  {
       float rc = (new Float(gtc.parameterFrame.rcTF.getText())).floatValue();
       float rw = (new Float(gtc.parameterFrame.rwTF.getText())).floatValue();
       float r0 = (new Float(gtc.parameterFrame.innerTF.getText())).floatValue();
       float r1 = (new Float(gtc.parameterFrame.outerTF.getText())).floatValue();

       float delta = ((r1 - r0)/(nPoints - 1));
       float r = r0;
       for (int i=0; i<nPoints; i++)  {
           x[i] = r;
           // exp(-((r-rc)/rw)^6) is 1 at r=rc and falls to e^-1 (about 0.368) at r=rc±rw, then
           // drops steeply; the result is a flat-topped window.
           double power = -Math.pow( (r - rc)/rw, 6.0d);
           fx[i] =  (float) Math.exp(power);
           r += delta;
       }
       dd.setPoints(x, fx);
       kappa.globalMinMax();
       if (gf != null)
          gf.repaint();
     }

}
