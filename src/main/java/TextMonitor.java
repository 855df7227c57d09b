import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import sv.graph.Data1D;
import sv.graph.DataExchange;
import sv.graph.Fx;
import sv.graph.Fxm;
import sv.graph.GraphPanel;

/**
 *  Monitor Text file for new lines
 */
class TextMonitor extends Thread {
public boolean resume = false;
private String filename, servlet;
private JTextArea monitorTA;
private JProgressBar progressBar;
private int endStep;
private volatile boolean done=false;
private GTC gtc;
private JButton quitB;
private Fx[] fx;
private Fxm fxm;
private URL urlFxm;
private GraphPanel[] gp;
private String runNumberS;
private String runStatus;
    private MonitorFrame monitorFrame;

    public TextMonitor(String filename, String runNumberS, String servlet, JTextArea monitorTA, JProgressBar progressBar, GTC gtc, JButton quitB, Fx[] fx, GraphPanel[] gp, String runStatus, MonitorFrame monitorFrame, Fxm fxm, URL urlFxm)
    {
    this.filename           = filename;
    this.servlet            = servlet;
    this.monitorTA          = monitorTA;
    this.progressBar        = progressBar;
    this.gtc                = gtc;
    this.quitB              = quitB;
    this.fx                 = fx;
    this.fxm                = fxm;
    this.urlFxm             = urlFxm;
    this.gp                 = gp;
    this.runNumberS         = runNumberS;
    this.runStatus          = runStatus;
    this.monitorFrame       = monitorFrame;
    resume                  = false;
    endStep                 = progressBar.getMaximum();
    }

    public void setDone()
    {
    done = true;
    }

    public void run()
    {
    String line, stepS, value0S, value1S, value2S, status;
    int nLines=0, step, n, millis=5000, nSnapshots, snapStep=1, stepCounter=1;
    float stepCounterS;
    boolean firstPoint0 = true, firstPoint1 = true, firstPoint2 = true;
    boolean firstPOFFCom = true;

    while (!done)
    {
    // check for more lines and update monitorTA
    status = "&monitorRunning=monitor";
    if (nLines == 0 && !resume)
        {
        // load the whole file only if you are starting at the beginning
        status = "&monitorRunning=monitor";
        }
    else
        {
        // only load new file lines
        status = "&monitorAny=monitor";
        // just once update wall clock times and stuff
        if (stepCounter != 0)
            {
            // do it and clear the flag
            // updates the CPU table:
            gtc.historyFrame.updateB.doClick();
            stepCounter = 0;
            }
        }
    String urlS = new String(servlet+"?load-gtc=" +  filename + status + "&lines=" + nLines);
    URL url;
    try {
       url = new URL(urlS);
       }
    catch (MalformedURLException e) {
       System.out.println("Monitor URL exception:  " + urlS);
       break;
       }
    try {
       URLConnection urlConnection = url.openConnection();
       System.out.println("urlConnection = " + urlConnection);

       DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
       DataExchange d = new DataExchange().readSerial(inputStream);
       inputStream.close();
       for (n=0; n < d.textV.size(); n++)
           {
           line = (String)d.textV.elementAt(n);
           nLines++;
           monitorTA.append(line);
           monitorTA.append("\n");
           if (line.trim().startsWith("STEP"))
               {
               // pull the step number and the three values from the line
               StringTokenizer tok = new StringTokenizer(line);
               tok.nextToken();
               stepS = tok.nextToken();
               step = (new Integer(stepS)).intValue();
               progressBar.setString("Time step " + stepS + " of " + endStep);
               progressBar.setValue(step);

               if (step == endStep)
                   {
                   progressBar.setString("Time step " + stepS + " of " + endStep + " - Complete");
                   }

               value0S = tok.nextToken();
               addPoint(fx[0], step, value0S, firstPoint0, runNumberS);
               firstPoint0 = false;
               gp[0].repaint();

               value1S = tok.nextToken();
               addPoint(fx[1], step, value1S, firstPoint2, runNumberS);
               firstPoint2 = false;
               gp[1].repaint();

               value2S = tok.nextToken();
               addPoint(fx[2], step, value2S, firstPoint1, runNumberS);
               firstPoint1 = false;
               gp[2].repaint();

               // figure out if its a snapshot or not (when to update the Fxm)
               stepCounterS = (step/snapStep);

               if ( ((int)stepCounterS)*snapStep == step)

                    {
                    // then its a snapshot
                    String snapS = stepString(stepS);
                    System.out.println(" snapS = " + snapS);


                    if ( runStatus.equals("Done") )
                        {
                        // then load the snapshot shapes into the FxmVCR
                        if (firstPOFFCom)
                            {
                            // this is the first shape call
                            // so its time to reset the MonitorFrame index
                            monitorFrame.setIndex(0);
                            firstPOFFCom = false;
                            }
                        else
                            {
                            // do not need to reset index
                            monitorFrame.incrementIndex();
                            }

                        }
                     else
                        {
                        // update Fxm
                        fxm.getImageURLs();
                        System.out.println("     updateVCR");
                        // now with the fxm.nImages info we are ready to update the VCR:
                        monitorFrame.updateVCR();
                        }


                    }
               }
           else if (line.trim().startsWith("&INPUT_PARAMETERS"))
               {
               // get the last time step and the # of snapshots
               // &INPUTPARAMS NACGRP=1,NPCGYRO=8,NPCIONR= 16,NPCIONP= 16,NPCIONE=8,NSTEP=40,MO
               StringTokenizer tok = new StringTokenizer(line, "=,");
               tok.nextToken();
               tok.nextToken();
               tok.nextToken();
               stepS    = tok.nextToken();
               endStep = (new Integer(stepS)).intValue();
               progressBar.setMaximum(endStep);
               progressBar.setString("Time step 0 of " + endStep);
               tok.nextToken();
               stepS    = tok.nextToken();
               nSnapshots = (new Integer(stepS)).intValue();
               System.out.println("nSnapshots = " + nSnapshots);

               // number of time steps between snapshots
               snapStep = endStep/nSnapshots;
               }
           if (line.startsWith("CPU+WALL TIMES") || line.startsWith("TOTAL WALL CLOCK TIME") )
               {
               done = true;
               }


           }
       monitorTA.setCaretPosition(monitorTA.getDocument().getLength());
       } catch(IOException e) {
           System.out.println("Monitor exception:  " + e);
           }
    try {
       sleep(millis);
       } catch(InterruptedException e) {
       System.out.println("Monitor:  Could not sleep " + millis);
           }
    }
    // the following returns the interface to its original state:
    quitB.setEnabled(false);
    gtc.historyFrame.updateB.doClick();
    }



    private String stepString(String stepS)
        {
        String snapS;
        if (stepS.length() ==1)
            snapS =  new String("snap0000" + stepS);
        else if (stepS.length() ==2)
            snapS =  new String("snap000" + stepS);
        else if (stepS.length() ==3)
            snapS =  new String("snap00" + stepS);
        else if (stepS.length() ==4)
            snapS =  new String("snap0" + stepS);
        else
            snapS =  new String("snap" + stepS);
        return snapS;
        }

    private void addPoint(Fx fxx, int stepInt, String pointS, boolean firstPoint, String runNumberS)
        {
        Float point = new Float(pointS);
        float[] x = new float[1];
        float[] y = new float[1];
        x[0] = stepInt;
        y[0] = point.floatValue();
        Data1D ddd = new Data1D(fxx.name + " " + runNumberS, 1, x, y);
        if (firstPoint)
            {
            // this resets the graph to the new file
            // but it must be done this way to retain the graph or the legend will be missing
            // (if you dont reset the graph).  But its creating a new dataset.
            fxx.addDataset(ddd);
            }
        else
            {
            // this is suppoed to maintain the dataset and tack on another y-value
            fxx.dataset.firstElement().addPoints(ddd);
            }
        fxx.globalMinMax();
        }
    }
