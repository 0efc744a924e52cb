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
        jPanel2 = new javax.swing.JPanel();
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        theTextArea = new javax.swing.JTextArea();

        setTitle("Paste Sequence");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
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

        jPanel2.add(okayButton);
        jPanel2.add(cancelButton);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        jPanel1.setBorder(new javax.swing.border.TitledBorder("FASTA, GenBank or EMBL text"));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(450, 250));
        jScrollPane1.setViewportView(theTextArea);

        jPanel1.add(jScrollPane1);

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);
    }

    /**
     * Blocks until the dialog is hidden. Returns 1 when Okay was pressed, -1 otherwise.
     */
    public int showDnaPasteDialog () {
        theButtonPressed = -1;
        pack ();
        setLocationRelativeTo (getOwner ());
        setVisible (true);

        return theButtonPressed;
    }

    public String getTextField () {
        return theTextArea.getText ();
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea theTextArea;

    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton okayButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel jPanel1;

    private int theButtonPressed = -1;
}
