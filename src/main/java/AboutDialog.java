/*
 * Shows a dialog with an HTML page read from doc/About.html under the working directory, in a
 * read-only editor pane, plus an Okay button. The constructor builds the parts, packs the dialog
 * and centres it on the parent frame. showAboutDialog re-centres and shows the dialog, then
 * returns theButtonPressed. That value starts at -1 and is set to 1 once Okay is pressed; nothing
 * resets it. Okay only hides the dialog, while closing the window also disposes it.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

public class AboutDialog extends JDialog {

    /** Creates new form AboutDialog */
    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
	// The parent must be stored before centre runs, because centre reads its location and size, so
	// a null parent fails there.
	this.parent = parent;
        initComponents ();
	pack ();
	centre ();
    }

    private Frame parent;
      /** This method is called from within the constructor to
       * initialize the form.
       */
    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okayButton = new javax.swing.JButton();
        aboutPanel = new javax.swing.JPanel();
        aboutScrollPane = new javax.swing.JScrollPane();
        // A pane is returned even when the page cannot be loaded; the dialog then shows an empty
        // pane.
        theEditorPane = createEditorPane ("About.html");
        
        setTitle("About");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        okayButton.setText("Okay");
        okayButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okayButtonPerformed(evt);
            }
        });
        
        buttonPanel.add(okayButton);
        
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        
        aboutPanel.setBorder(new javax.swing.border.TitledBorder(""));
        // With resizing off, this fixed 350x250 viewport sets the dialog's size after pack.
        aboutScrollPane.setPreferredSize(new java.awt.Dimension(350, 250));
        aboutScrollPane.setViewportView(theEditorPane);
        
        aboutPanel.add(aboutScrollPane);
        
        getContentPane().add(aboutPanel, java.awt.BorderLayout.NORTH);
        
    }

    private void okayButtonPerformed (java.awt.event.ActionEvent evt) {
        theButtonPressed = 1;
        buttonPressed = true;
        // Hiding without dispose keeps the dialog whole, so showAboutDialog can show it again.
        setVisible (false);
    }

    /** Closes the dialog */
    private void closeDialog (java.awt.event.WindowEvent evt) {
        setVisible (false);
        // Dispose after hiding frees the window's resources.
        dispose ();
    }

    public int showAboutDialog () {
	centre ();
	// For a modal dialog this call blocks until Okay or closing hides it, so the return value
	// reflects the press; a non-modal one returns at once.
	setVisible (true);

	return theButtonPressed;
    }

    private void displayURL (URL url, JEditorPane jEditorPane) {
	try {
	    jEditorPane.setPage (url);
	} catch (IOException ioException) {
	    System.err.println ("Attempted to read a bad URL: " + url);
	}
    }

    private JEditorPane createEditorPane (String theFile) {
	JEditorPane jEditorPane = new JEditorPane ();
	jEditorPane.setEditable (false);

	String url = null;
	try {  
	    // With user.dir /work and separator "/", this gives file:/work/doc/About.html.
	    url = "file:" + System.getProperty ( "user.dir" ) + System.getProperty ( "file.separator" )
		+ "doc" + System.getProperty ( "file.separator" ) + theFile;
	    displayURL (new URL (url), jEditorPane);
	}
	catch (Exception exception) {  
	    // The catch covers a malformed URL; the failure is only printed and the empty pane is
	    // still returned.
	    System.err.println ("Couldn't create about URL: " + url);  
	}

	return jEditorPane;
    }
    

	public static void main (String [] args) {
		JFrame frame = new JFrame ();
		// The unshown 0x0 frame sits at the screen's centre, so the dialog centred on it shows whole.
		frame.setLocationRelativeTo (null);
		(new AboutDialog (frame, true)).setVisible (true);
		// Disposing the owner disposes the dialog too; with no window left the program ends.
		frame.dispose ();
	}
	
/** Centres the AboutDialog on it's parent frame */
    void centre () {
	pack ();
	Point myLoc = parent.getLocation ();
	Dimension myDim = parent.getSize ();
	Dimension dialogDim = getSize ();

	// The dialog's centre is placed on the parent's centre: a parent at (100,100) sized 800x600
	// with a 400x300 dialog gives an offset of (200,150) and a location of (300,250). A dialog
	// larger than its parent gets a negative offset.
	myLoc.translate ( (myDim.width - dialogDim.width) / 2, (myDim.height - dialogDim.height) / 2 );
	setLocation (myLoc);
    }

    private javax.swing.JScrollPane aboutScrollPane;
    private javax.swing.JEditorPane theEditorPane;

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okayButton;
    private javax.swing.JPanel aboutPanel;

    private boolean buttonPressed = false;
    private int theButtonPressed = -1;

}
