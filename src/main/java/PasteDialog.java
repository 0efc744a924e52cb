/*
 * Collects sequence text from the user in a modal dialog: initComponents builds an Okay and Cancel
 * button row below a titled, scrolled text area, and showDnaPasteDialog packs, centres and shows
 * the dialog, then reads theButtonPressed once it is hidden. Only the Okay listener sets
 * theButtonPressed to 1; Cancel and closing the window just hide the dialog, so the -1 set before
 * showing stands. The caller reads the text with getTextField after that call returns.
 */
import javax.swing.JDialog;

/**
 * Modal dialog that takes a pasted FASTA, GenBank or EMBL text in a scrolled text area,
 * centred on its parent when shown.
 */
public class PasteDialog extends JDialog {

    public PasteDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents ();
    }

    private void initComponents() {
        buttonPanel = new javax.swing.JPanel();
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        textPanel = new javax.swing.JPanel();
        textScrollPane = new javax.swing.JScrollPane();
        theTextArea = new javax.swing.JTextArea();

        setTitle("Paste Sequence");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // Hiding rather than disposing keeps the dialog and its text for the next showing,
                // and it ends the wait in showDnaPasteDialog.
                setVisible (false);
            }
        });

        okayButton.setText("Okay");
        okayButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                theButtonPressed = 1;
                setVisible (false);
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible (false);
            }
        });

        buttonPanel.add(okayButton);
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        textPanel.setBorder(new javax.swing.border.TitledBorder("FASTA, GenBank or EMBL text"));
        textScrollPane.setPreferredSize(new java.awt.Dimension(450, 250));
        textScrollPane.setViewportView(theTextArea);

        textPanel.add(textScrollPane);

        getContentPane().add(textPanel, java.awt.BorderLayout.NORTH);
    }

    /**
     * Blocks until the dialog is hidden. Returns 1 when Okay was pressed, -1 otherwise.
     */
    public int showDnaPasteDialog () {
        // Reset before each showing so that an Okay from an earlier use is not reported again.
        theButtonPressed = -1;
        pack ();
        setLocationRelativeTo (getOwner ());
        // When the dialog was constructed modal, this call returns only once a listener has hidden
        // it.
        setVisible (true);

        return theButtonPressed;
    }

    public String getTextField () {
        return theTextArea.getText ();
    }

    private javax.swing.JScrollPane textScrollPane;
    private javax.swing.JTextArea theTextArea;

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okayButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel textPanel;

    private int theButtonPressed = -1;
}
