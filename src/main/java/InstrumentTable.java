/*
 * Shows a grid of 8 rows by 16 columns, with the columns headed by instrument family names and 128
 * cells in all. Each cell stands for program row + col*8, counted down each column. Cells show
 * program numbers until setSynthesizer loads instrument names from the synthesizer's default
 * soundbank. Both the row and column selection listeners store their index and call programChange,
 * which records the program that getInstrumentNumber returns.
 */
import java.awt.Dimension;
import java.io.Serializable;

import javax.sound.midi.Instrument;
import javax.sound.midi.Synthesizer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Custom table component which otherwise operates like a regular
 * table.
 *
 */
public class InstrumentTable extends JPanel implements Serializable{

    private Synthesizer synthesizer;    
    private Instrument instruments[];
    private Instrument instrument;
    private JTable table;
    /**
     * row and col hold the last selected cell; both start at 0.
     */
    private int row;
    private int col = 0;
    private String[] names = {
	  "Piano",
	  "Chromatic Perc.",
	  "Organ",
	  "Guitar",
	  "Bass",
	  "Strings",
	  "Ensemble",
	  "Brass",
	  "Reed",
	  "Pipe",
	  "Synth Lead",
	  "Synth Pad",
	  "Synth Effects",
	  "Ethnic",
	  "Percussive",
	  "Sound Effects"};    
    /**
     * 8 rows times the 16 names gives 128 cells, indices 0 to 127.
     */
    private int nRows = 8;
    private int nCols = names.length;
    private int instrumentNumber;
    
    public InstrumentTable() {
    
	AbstractTableModel tableModel = new AbstractTableModel () {
	    public int getColumnCount () { return nCols; }
	    public int getRowCount () { return nRows;}
	    
	    public Object getValueAt (int row, int col) {
		if (instruments != null) {
		    // Row 3 in column 2 maps to 3 + 2*8 = 19, so the soundbank array must hold at least
		    // 128 instruments.
		    return instruments [row + col * nRows].getName ();
		}
		else {
		    return Integer.toString (row + col * nRows);
		}
	    }
	
	    public String getColumnName (int col) {
		return names [col];
	    }
	
	    public Class getColumnClass (int c) {
		// Row 0 is read for the class, which is String whether names or numbers are shown.
		return getValueAt (0, c).getClass ();
	    }
	
	    public boolean isCellEditable (int row, int col) { return false;}
	    public void setValueAt (Object value, int row, int col) {}
	};
        
	table = new JTable (tableModel);
	table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
	table.getSelectionModel ().addListSelectionListener (new ListSelectionListener () {
		public void valueChanged (ListSelectionEvent e) {
		    ListSelectionModel lsm = (ListSelectionModel) e.getSource ();
		
		    // On an empty selection the previous row is kept, and programChange still runs with
		    // it.
		    if (!lsm.isSelectionEmpty ()) {
			row = lsm.getMinSelectionIndex();
		    }
		
		    programChange (row + col * nRows);
		}
	    });
        
	table.getColumnModel ().getSelectionModel ().addListSelectionListener (new ListSelectionListener () {
		public void valueChanged (ListSelectionEvent e) {
		    ListSelectionModel lsm = (ListSelectionModel) e.getSource ();
		
		    if (!lsm.isSelectionEmpty ()) {
			col = lsm.getMinSelectionIndex ();
		    }
		    
		    // A cell click can fire both listeners, and each recomputes the program from both
		    // stored indices, so the last call wins.
		    programChange (row + col * nRows);
		}
	    });
    
	table.setPreferredScrollableViewportSize (new Dimension (nCols * 110, 128));
	table.setCellSelectionEnabled (true);
	table.setColumnSelectionAllowed (true);
	for (int i = 0; i < names.length; i++) {
	    table.getColumn (names [i]).setPreferredWidth (110);
	}
	// With auto-resize off, the fixed 110-pixel columns make the table 1760 pixels wide, which the
	// always-on horizontal scroll bar pans across.
	table.setAutoResizeMode (table.AUTO_RESIZE_OFF);
        
	JScrollPane sp = new JScrollPane (table);
	sp.setVerticalScrollBarPolicy (sp.VERTICAL_SCROLLBAR_NEVER);
	sp.setHorizontalScrollBarPolicy (sp.HORIZONTAL_SCROLLBAR_ALWAYS);

	add (sp);
    }
    
    public Dimension getPreferredSize () {
	return new Dimension (110 * names.length, 170 ); 
    }

    public Dimension getMaximumSize () {
	return new Dimension (32000, 180);
    }
    
    private void programChange (int inst) {
	// The selected cell's program is what getInstrumentNumber returns.
	instrumentNumber = inst;
	if (instruments != null) {
	    // The Instrument is kept only once a soundbank is loaded; the number is recorded either
	    // way.
	    instrument = instruments [inst];
	}
	System.out.println (inst);    
    }
    
    public int getInstrumentNumber() {
        return instrumentNumber;
    }

    public void setInstrumentNumber(int instrumentNumber) {
        // Only the stored number changes; the table's selection does not move.
        this.instrumentNumber = instrumentNumber;
    }
    
    public void setSynthesizer(Synthesizer s) {
        if (s != null) {
            this.synthesizer = s;
            // Repainting lets the table redraw its cells with the loaded instrument names in place
            // of the numbers.
            instruments = synthesizer.getDefaultSoundbank().getInstruments();
            repaint();
        }
    }
}
