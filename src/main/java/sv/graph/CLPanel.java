/*
 * Runs a remote program through a servlet and shows its output as HTML in a console, with a
 * one-line input field below it. Every exchange opens a URL whose query holds a command code, the
 * input and a per-panel session id; connectToServlet opens it and hands the reply stream to the
 * CLReader thread, except visual-state replies, which are read at once. The reader takes
 * length-prefixed bursts, turns ANSI bold, red and blue sequences into spans, and appends them
 * with updateConsole. It asks for the next burst until an end marker arrives, sharing the reading
 * flag with connectToServlet to mark a response in progress.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class CLPanel 
extends JPanel implements KeyListener, FocusListener, ActionListener 
{
    // ** Fields
    private static final long serialVersionUID = 7957766422543509717L;
    JEditorPane console;
    public JTextField input;
    JScrollPane scrollingConsole;
    /**
     * Largest chunk readBurst reads at once.
     */
    static final int BUF = 4096;
    String consoleText;
    /**
     * Identifies this panel's session in each request: the local host name, ':', then the time of
     * construction, or "applet:" plus that time if the host name lookup fails.
     */
    String idString;
    /**
     * Request prefixes chosen by index in connectToServlet: 0 is sent with the program at
     * construction, 1 sends input, 2 asks for the next burst, 3 for the visual state, 4 for the
     * collector and 5 sends a Python command.
     */
    String codes[] = new String[] {
            "runcl=",
            "inputcl=",
            "readcl=",
            "getVisualState=",
            "getCollector=",
            "sendPython="
    };

    // 0-2 regexes of the bold/red/blue openers, 3 regex of the reset; 4-6 the openers as text;
    // 7 what a line break (`empty` in the reader) becomes.
    char tseqs[][] = new char[][] {
            "\033\\[1m".toCharArray(), "\033\\[31m".toCharArray(), "\033\\[34m".toCharArray(),
            "\033\\[0?m".toCharArray(), "\033[1m".toCharArray(), "\033[31m".toCharArray(),
            "\033[34m".toCharArray(), "<br>".toCharArray()
    };

    /**
     * Filled in the constructor: seqsrx gets the four regexes, and seqs gets the three openers as
     * literal text plus the line-break replacement.
     */
    String seqs[] = new String[4];
    String seqsrx[] = new String[4];

    /**
     * Indices 0-2 open spans for bold, red and blue; index s+3 closes the span opened by index s.
     */
    String reps[] = new String[] {
            "<span style=\"font-weight:bold\">",
            "<span style=\"color:red\">",
            "<span style=\"color:blue\">",
            "</span>",
            "</span>",
            "</span>"
    };


    String servlet;
    JButton indicator;
    CLReader clReader;
    VisualState visualState = new VisualState();
    JFrameManager frameManager;
    public String host, application, user, id;
    GraphFrame parent;
    String program;

    public CLPanel(String programName, String servlet, JFrameManager frameManager, GraphFrame parent)
    {
        this.servlet = servlet;
        this.program = new String(programName);

        this.frameManager = frameManager;
        this.parent = parent;

        // i runs from 0 to 3, so seqs[3] comes from tseqs[7], the line-break text.
        for (int i=0; i<seqs.length; i++) {
            seqsrx[i] = new String(tseqs[i]);
            seqs[i] = new String(tseqs[i+4]);
        }

        this.setLayout(new GridBagLayout());

        JPanel consoleP = new JPanel(new GridBagLayout());
        JPanel inputP = new JPanel(new GridBagLayout());
        this.indicator = new JButton(" >> ");
        this.indicator.setBorder(new EmptyBorder(2, 2, 2, 0));
        this.input = new JTextField();
        this.console = new JEditorPane("text/html", "");
        console.setEditable(false);
        this.scrollingConsole = new JScrollPane(console);

        this.input.addFocusListener(this);
        // ***  Input takes focus on init
        this.input.setFocusable(true);
        this.input.requestFocusInWindow();
        // Clicking the read-only console sends focus back to the input.
        MouseAdapter mouse= new MouseAdapter() { 
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    input.requestFocusInWindow();
                }
        };
        this.console.addMouseListener(mouse);
        Font font = new Font(Font.MONOSPACED, Font.BOLD, 12);
        this.input.setFont(font);
        this.input.addKeyListener(this);

        // One constraints object is reused. The input panel takes row 1 and the console panel row
        // 0 of this panel, with all the vertical weight going to the console. Within its row, the
        // indicator sits at column 0 and the input stretches across column 1.
        GridBagConstraints usual = new GridBagConstraints();
        usual.gridx = 0;
        usual.gridy = 0;
        usual.weightx = 0.0;
        usual.weighty = 0.0;
        usual.fill = GridBagConstraints.NONE;
        inputP.add(this.indicator, usual);

        usual.weightx = 1;
        usual.fill = GridBagConstraints.HORIZONTAL;
        usual.gridy = 1;
        usual.weighty = 1;
        usual.fill = GridBagConstraints.BOTH;
        consoleP.add(scrollingConsole, usual);

        usual.weighty = 0;
        usual.fill = GridBagConstraints.HORIZONTAL;
        this.add(inputP, usual);
        usual.gridy = 0;
        usual.weighty = 1.0;
        usual.fill = GridBagConstraints.BOTH;
        this.add(consoleP, usual);
        usual.gridx = 1;
        usual.weighty = 0;
        usual.fill= GridBagConstraints.HORIZONTAL;
        inputP.add(this.input, usual);

        this.input.setForeground(Color.RED);
        this.indicator.addActionListener(this);

        Date d = new Date();
        // DDD is the day of year and S the milliseconds, so panels started at different times get
        // different ids.
        String dateString = new SimpleDateFormat("DDD_HH_mm_ss_S").format(d);
        try {
            idString = InetAddress.getLocalHost().getHostName() + ":" + dateString;
        } catch(IOException ioe) {
            System.out.println("idString = " + idString + " " + ioe);
            idString = new String("applet:" + dateString);
        }
        this.consoleText = "";
        // The reader is started before the first request, so it is waiting when the stream
        // arrives.
        clReader = new CLReader(this);
        clReader.start();

        // ** numpy programs get the frame name appended after ';'
        // *  and are sent with the sendPython code.
        int codeIndex = 0;
        System.out.println("codes initialized, still alive " + programName);
        if (programName.contains("numpy")) {
            System.out.println("execPathS contains numpy");
            try {
                programName = programName + ";" + ElVis.frameManager.getName(true);
            } catch (Exception e) {
                programName = programName + ";" + "null";
            }
            codeIndex = 5;
            System.out.println("codes initialized, still alive");
        }
        // Sends the program with code 0, or with code 5 for numpy programs; the reply stream goes
        // to the reader.
        connectToServlet(codeIndex, programName);

    }

    public void actionPerformed(ActionEvent ae)
    {
        // The indicator button only returns focus to the input.
        this.input.grabFocus();
    }

    public void focusGained(FocusEvent fe)
    {
        // Green while the input has focus and grey when it loses it; connectToServlet and the
        // reader recolour it too.
        this.indicator.setBackground(new Color(0, 150, 0));
    }

    public void focusLost(FocusEvent fe)
    {
        this.indicator.setBackground(new Color(204, 204, 204));
    }

    public void keyPressed(KeyEvent ke)
    {
    }

    public void keyReleased(KeyEvent ke)
    {
    }

    public void keyTyped(KeyEvent ke)
    {
        // Enter echoes the line in red bold to the console and sends it with code 1; the field
        // shows "Connecting..." until the connection is open.
        if (ke.getKeyChar() == '\n')
        {
            String in = this.input.getText();
            this.input.setText("Connecting...");
            this.updateConsole("<div style=\"color:#ff0000;\">" + "<b>" + in + "\n" + "</b></div>" ); 

            this.connectToServlet(1, in);
            this.input.setText("");
        }
    }

    /**
     * Returns the n characters after the last occurrence of guess in the console's HTML text. When
     * guess is absent, lastIndexOf gives -1 and startChar becomes guess.length()-1, so " " comes
     * back; e.g. an absent "ok" gives startChar 1. Fewer than n characters after the match make
     * substring throw.
     */
    public synchronized String getNextTry(String guess, int n)
    {
        String prob = this.console.getText();
        int startChar = prob.lastIndexOf(guess) + guess.length();
        if (startChar < guess.length()) { return " "; }
        return prob.substring(startChar, startChar + n);
    }
    public void enterText(String in, boolean finishB)
    {
        this.input.setText(in);
        this.updateConsole("<div style=\"color:#ff0000;\">" + "<b>" + in + "\n" + "</b></div>" ); 
        // ***  connectToServlet sets reading once the answer's stream is the reader's
        // *    (set sooner, the reader would read the last answer's spent stream);
        // *    when finishB is set, wait until the reader has finished the response.
        this.connectToServlet(1, in);
        this.input.setText("");
        // Polls every 500 ms; without finishB it returns as soon as the request is sent.
        while  ((finishB) && this.clReader.reading )
        {
            try
            {
                SleepThread.sleep(500);
            }
            catch(Exception e)
            {}
        }
        return;
    }

    private int connectToServlet(int code, String input)
    {
        System.out.println(servlet);		

        // E.g. servlet "S", code 1 and input "ls -l" give "S?inputcl=ls%-l" followed by idString,
        // since every space becomes '%'.
        String base = servlet + "?";
        String servBase = base + this.codes[code];
        String servInput = input.replace(' ', '%');
        String connectToE = servBase + servInput + "" + this.idString;
        System.out.println("connectoToServlet = " + connectToE);
        URLConnection urlConnection;	
        try 
        {
            URL url = new URL(connectToE);
            urlConnection = url.openConnection();
            System.out.println("  urlConnection = " + urlConnection);
            DataInputStream in = new DataInputStream(urlConnection.getInputStream());	
            // The collector reply starts with a serialized DataExchange; after getCollectorInfo
            // reads it, the rest of the same stream goes to the reader like any other reply.
            if (code == 4) {
                System.out.println("Waiting for initial state ...");
                this.getCollectorInfo(in);
            } else if (code == 3) {
                System.out.println("Waiting for visual state ...");
                this.visualState = visualState.readSerial(in);
                in.close();
                System.out.println("" + this.visualState.graphWindowV.size());
                this.frameManager.addVisualState(this.visualState);
                return 1;
            } 

            // Replacing the stream closes the reader's previous one; setting reading then lets the
            // reader loop start on it, and the indicator turns dark red while the response is
            // pending.
            clReader.setInputStream(in);
            clReader.reading = true;
            this.indicator.setBackground(new Color(180, 0, 0));
        }
        catch (Exception e) {
            System.out.println("CLPanel::connectToServlet " + e.getMessage());
            e.printStackTrace();
            // ** No answer comes for the reader; a failed getCollector leaves the session's reading on.
            if (code != 4) { clReader.reading = false; }
            return 0;
        }

        return 1;
    }


    /**
     * Called by the reader on the exit byte; stops further input and clears the GraphFrame's
     * running flag, so it needs a non-null parent.
     */
    public void clEnd() {
        this.input.setText("Program ended.");
        this.input.removeKeyListener(this);
        this.input.setEditable(false);
        parent.programRunning = false;
    }

    /**
     * Expects host, application, user and id as the first four text entries, in that order, and
     * passes them on to the GraphFrame.
     */
    private void getCollectorInfo(DataInputStream in) {
        DataExchange dataExchange = new DataExchange();
        dataExchange = dataExchange.readSerial(in);
        this.host = (String) dataExchange.textV.elementAt(0);
        this.application = (String) dataExchange.textV.elementAt(1);
        user = (String) dataExchange.textV.elementAt(2);
        id = (String) dataExchange.textV.elementAt(3);
        String cid = this.host + " " + this.application + " " + user + " " + id;

        System.out.println("getCollectorInfo: " + cid);
        this.parent.setCollector(host, application, user, id);

    }

    @Override
    protected void finalize() throws Throwable {
        System.out.println("Finalizing CLPanel");
        this.connectToServlet(1, Character.toString((char)25));
        System.out.println("Finalize CLPanel");
    }

    /**
     * The full HTML page is rebuilt from all text so far on every chunk; moving the caret to the
     * document end keeps the newest output in view.
     */
    private synchronized void updateConsole(String chunk)
    {
        this.consoleText = this.consoleText + chunk;
        this.console.setText("<html>" +
                "<head>" +
                "</head>" +
                "<body style=\"font-family:monospaced;font-size:12;\">" +
                this.consoleText + "</body></html>");
        this.console.setCaretPosition(this.console.getDocument().getLength());
    }


    /**
     * Reads output bursts from the servlet and appends them to the console.
     */

    private class CLReader
    extends Thread
    {
        /**
         * Current reply stream; null while idle, replaced by setInputStream and cleared after end
         * of stream.
         */
        DataInputStream in = null;
        CLPanel parent;
        /**
         * Shared with connectToServlet and enterText; volatile so that the other threads see the
         * reader clear it.
         */
        volatile boolean reading = true; 
        /**
         * True until the first burst has been shown; it gates the one-time collector request and
         * suppresses the visual-state request for a response that ends in that first burst.
         */
        boolean firstTime = true; 
        public CLReader(CLPanel parent)
        {
            this.parent = parent;
        }
        public void setInputStream(DataInputStream in)
        {
            try { if (this.in != null) this.in.close(); } catch (IOException e) { }
            this.in = in;

        }
        /**
         * Reads exactly n bytes, looping because read may return fewer; e.g. n = 10000 takes reads
         * of up to 4096, 4096 and 1808. A negative n throws IOException, and end of stream before
         * n bytes throws EOFException.
         */
        private byte[] readBurst(int n) throws IOException
        {
            if (n < 0) {
                throw new IOException("invalid burst length " + n);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(n, BUF));
            byte[] chunk = new byte[BUF];
            int remaining = n;
            while (remaining > 0) {
                int r = in.read(chunk, 0, Math.min(remaining, BUF));
                if (r < 0) {
                    throw new EOFException();
                }
                out.write(chunk, 0, r);
                remaining -= r;
            }
            return out.toByteArray();
        }
        @Override
        public synchronized void run()
        {
            byte[] buf;
            int nBuf, realBuf, i;
            boolean allEscape;
            String incompleteEscape = new String("");
            // Each reply is a 4-byte big-endian length followed by that many bytes; the loop idles
            // in one-second sleeps while there is no stream or reading is off.
            while (true)
            {
                if (in == null || !reading) 
                { 
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e) { }
                    continue; 
                }
                try
                {
                    boolean ended = false;
                    nBuf = in.readInt();
                    System.out.println("read nBytes = " + nBuf);
                    buf = readBurst(nBuf);
                    // A one-byte burst of 25 ends the program and this thread.
                    if (nBuf == 1 && buf[0] == 25) {
                        System.out.println("  Exit byte. " + buf[0]);
                        parent.clEnd();
                        break;
                    }
                    // A burst that starts with ESC and holds no other ESC is kept back, to be
                    // prefixed to the next burst, and the next burst is requested at once.
                    if (buf[0] == 27) {
                        allEscape = true;
                        for (i=1; i<nBuf; i++) {
                            if (buf[i] == 27) {
                                allEscape = false;
                                incompleteEscape = new String("");
                                break;
                            }
                        }

                        if (allEscape) {
                            incompleteEscape = new String(buf, 0, nBuf);
                            parent.connectToServlet(2, "getNextBurst");
                            continue;
                        }
                    } 

                    // ** EOT 
                    if ( nBuf >2 && buf[nBuf-3]==3 ) {
                        System.out.println("" + buf[nBuf-3]);
                        realBuf = nBuf - 4;
                        reading = false;
                        ended = true;
                        // Now turn it green
                        CLPanel.this.indicator.setBackground(new Color(0, 150, 0));
                        System.out.println("  EOT firstTime = " + firstTime);
                        if ( ! firstTime ) {
                            parent.connectToServlet(3, "getVisualState");
                        } 
                    } else {
                        realBuf = nBuf;
                    }
                    String strBuf = new String(buf, 0, realBuf);
                    System.out.println(strBuf);

                    // *** numpy output containing "%%" names a CDF file to load and delete.
                    System.out.println("program = " + program);
                    // The named file is loaded and deleted, and the burst is replaced by ">>>",
                    // which the prompt test below takes as the end of the response.
                    if (program.startsWith("numpy") && strBuf.contains("%%")) {    
                        System.out.println("this worked");
                        String retString = ElVis.Elvis.loadCDF(strBuf);
                        ElVis.Elvis.delFile(retString);
                        strBuf = ">>>";
                    }

                    // ** Or end of a Python response
                    if ((program.startsWith("transp") || program.startsWith("numpy"))  && 
                            (strBuf.startsWith(">>>") || strBuf.endsWith(">>> "))) {
                        System.out.println("End of python response " + program.startsWith("numpy") );
                        this.reading = false;
                        ended = true;
                        CLPanel.this.indicator.setBackground(new Color(0, 150, 0));
                        if (! firstTime ) {
                            parent.connectToServlet(3, "getVisualState");
                        } 
                    }

                    // A held escape fragment is joined to the front, so a sequence split across
                    // bursts can still be matched.
                    String combined = incompleteEscape.concat(strBuf);
                    incompleteEscape = new String("");
                    char empty[] = new char[]{'\n'};

                    int s;
                    // Newlines become seqs[3] ("<br>"), so the next replaceAll finds none left;
                    // NUL characters then become spaces.
                    strBuf = combined.replaceAll(new String(empty), 
                            CLPanel.this.seqs[3]);
                    strBuf = strBuf.replaceAll("\n", "");
                    strBuf = strBuf.replaceAll(Character.toString((char)0), " ");

                    // For each of bold, red and blue, as long as the literal opener remains, the
                    // first opener becomes its span tag and the first reset (ESC[m or ESC[0m)
                    // becomes "</span>"; e.g. ESC[31mError ESC[0m turns into <span
                    // style="color:red">Error</span>.
                    for (s=0; s<3; s++) {
                        while (strBuf.indexOf(CLPanel.this.seqs[s]) != -1) {
                            strBuf = strBuf.replaceFirst(CLPanel.this.seqsrx[s], CLPanel.this.reps[s]);
                            strBuf = strBuf.replaceFirst(CLPanel.this.seqsrx[3], CLPanel.this.reps[s+3]);
                        }
                    }
                    
                    // The burst is shown before any follow-up request, and each further burst is
                    // fetched on a new request whose stream replaces the current one.
                    parent.updateConsole(strBuf);
                    // After the first burst, rplot and cstate programs ask for the collector; code
                    // 4 makes its reply the reader's next stream.
                    if (firstTime) {
                        if ( CLPanel.this.program.startsWith("rplot") ||
                                CLPanel.this.program.startsWith("cstate")) {
                            CLPanel.this.connectToServlet(4, CLPanel.this.program);
                        }
                        firstTime = false;
                    }

                    // A burst that ended the response asks for no more, even when the next command
                    // has set reading again meanwhile (its answer is then already on the way).
                    if (reading && !ended) { parent.connectToServlet(2, "getNextBurst"); }


                }
                catch(EOFException eof)
                {
                    // End of stream closes and drops the stream; the loop then idles until
                    // connectToServlet supplies a new one.
                    System.out.println("CLReader " + eof + " " + eof.getMessage());

                    try { in.close(); } catch(Exception e)
                    {
                        System.out.println("could not close " + in + " " + eof);
                    }

                    in = null;
                    continue;
                }
                catch(Exception e)
                {
                    // Any other error, including a zero-length burst failing at buf[0], waits 500
                    // ms and reads again from the same stream.
                    System.out.println("CLReader " + e + " " + e.getMessage());
                    try { sleep(500); } catch(Exception e1) {}
                    continue;
                }
            }
        }
    }


}
