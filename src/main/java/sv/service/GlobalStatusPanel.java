package sv.service;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * ElVis's status panel: shows what the program prints on System.out and System.err. With
 * capture set, both streams are copied into a buffer (and still reach the console); run() moves
 * the buffer into the panel twice a second until stop().
 */
public class GlobalStatusPanel extends JInternalFrame implements Runnable {

    private static final long serialVersionUID = 1L;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final JTextArea area = new JTextArea();
    private PrintStream out0, err0;
    private volatile boolean running = true;

    /** application is accepted for the caller and not needed here. */
    public GlobalStatusPanel(boolean application, boolean capture) {
        super("ElVis Status", true, false, true, true);
        area.setEditable(false);
        getContentPane().add(new JScrollPane(area));
        if (capture) {
            out0 = System.out;
            err0 = System.err;
            System.setOut(tee(out0));
            System.setErr(tee(err0));
        }
    }

    /** A stream that writes to orig and to the buffer. */
    private PrintStream tee(final PrintStream orig) {
        return new PrintStream(new OutputStream() {
            public void write(int b) {
                orig.write(b);
                synchronized (buffer) { buffer.write(b); }
            }
            public void write(byte[] b, int off, int len) {
                orig.write(b, off, len);
                synchronized (buffer) { buffer.write(b, off, len); }
            }
            public void flush() {
                orig.flush();
            }
        }, true);
    }

    public void run() {
        while (running) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            final String text;
            synchronized (buffer) {
                text = buffer.toString();
                buffer.reset();
            }
            if (text.length() > 0) SwingUtilities.invokeLater(() -> append(text));
        }
    }

    /** Appends text. */
    private void append(String text) {
        area.append(text);
        area.setCaretPosition(area.getDocument().getLength());
    }

    /** Ends run() and gives System.out and System.err back their console streams. */
    public void stop() {
        running = false;
        if (out0 != null) {
            System.setOut(out0);
            System.setErr(err0);
        }
    }
}
