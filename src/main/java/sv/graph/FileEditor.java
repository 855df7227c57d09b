/*
 * Shows text from a DataExchange in an editable text area inside an internal frame. The Save
 * button sends the edited text back through a CPPGRequest under the stored file name and user. It
 * then calls saveFile on either a TranspParameterPanel or a NumPyParameterPanel, depending on
 * which constructor built the editor. createPanel makes the frame visible as it is built, and the
 * constructors then fill the text and set the size.
 */
package sv.graph;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sv.cppgservlet.CPPGRequest;

public class FileEditor extends JInternalFrame
                           implements ActionListener {

   public JTextArea fileArea;
   private JButton saveFB = new JButton("Save File");
    
    private String saveNameS;
    private String userS;
    private CPPGRequest xreq;
    private TranspParameterPanel transpPP;
    private NumPyParameterPanel NumPP;
    private CLPanel clpanel;
    private String commandS;
    /**
     * True when the TranspParameterPanel constructor is used, false for the NumPy one;
     * actionPerformed uses it to pick which panel's saveFile runs after the text is saved.
     */
    private boolean transp;

    /**
     * Builds only the text area and a disabled Save button. No save name, user, request or panel
     * is set.
     */
    public FileEditor (String title) {
       super (title, true, true, true, true);

       createPanel();
       saveFB.setEnabled(false);
    }
    
    public FileEditor (DataExchange ex, String title, String saveNameS
                 , CPPGRequest xreq, String userS, TranspParameterPanel transpPP) {
       super (title, true, true, true, true);

       this.saveNameS = saveNameS;
       this.userS = userS;
       this.xreq = xreq;
       this.transpPP = transpPP;
       transp = true;
       
       createPanel();
       // Must follow createPanel, which is what creates fileArea.
       String etext = ex.stringValue();
       fileArea.setText(etext);
       // Runs after createPanel has already called show(), so the frame is resized after it
       // becomes visible.
       setSize(400,700);
   }
    
    public FileEditor (DataExchange ex, String title, String saveNameS
                 , CPPGRequest xreq, String userS, NumPyParameterPanel pp) {
       super (title, true, true, true, true);

       this.saveNameS = saveNameS;
       this.userS = userS;
       this.xreq = xreq;
       this.NumPP = pp;
       transp = false;
       
       createPanel();
       String etext = ex.stringValue();
       fileArea.setText(etext);
       setSize(400,700);
   }

    private void createPanel () {
      // title is the JInternalFrame field already set by the super call.
      System.out.println("File Editor "+title);
      
      fileArea = new JTextArea (60,100);
      fileArea.setLineWrap(false);
      fileArea.setEditable(true);
      Insets insets = new Insets (0, 5, 0, 0);
      fileArea.setMargin(insets);

      JScrollPane scrollPane = new JScrollPane(fileArea);
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPane.setPreferredSize(new Dimension(350,600));

      JPanel scrollPanel = new JPanel();
      scrollPanel.setLayout(new BoxLayout(scrollPanel, BoxLayout.Y_AXIS));
      scrollPanel.setBorder(BorderFactory.createEtchedBorder());
      scrollPanel.add(scrollPane);
      scrollPanel.setVisible(true);
      
      fileArea.setVisible(true);
      scrollPane.setVisible(true);

      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

      JPanel filepanel = new JPanel();
      filepanel.add(scrollPanel);
      
      // The command is set explicitly to the same text as the label, and actionPerformed matches
      // on it.
      saveFB.addActionListener(this);
      saveFB.setActionCommand("Save File");
      
      JPanel l = new JPanel();
      l.add(saveFB);

      mainPanel.add(filepanel);
      mainPanel.add(l);
      add(mainPanel);

      mainPanel.setVisible(true);
      
      // Brings the frame in front of any others on the desktop before showing it.
      moveToFront();
      show();
   }

   public void actionPerformed (ActionEvent e) {      
      if (e.getActionCommand().equals("Save File")){
         // The whole text area goes into a fresh DataExchange as a single addLine call, line
         // breaks included.
         DataExchange ex = new DataExchange();
         ex.addLine(fileArea.getText());
         xreq.saveFile(saveNameS, userS, ex);
         // Runs only after xreq.saveFile returns; if that throws, neither panel is told to save.
         if (transp) { transpPP.saveFile(); }
         else {NumPP.saveFile(); }
      }
   }
   
}
