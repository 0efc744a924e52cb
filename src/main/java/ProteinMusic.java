/*
 * Runs a Swing window that turns a nucleotide sequence, read from a file or pasted text through
 * ProteinMusicIO, into a MIDI Sequence built by ConversionCore, then plays, seeks and saves it
 * with the Java Sound sequencer. The constructor creates the conversion core before the widgets
 * and opens the synthesizer and sequencer after them. Menu and button handlers run on the Swing
 * thread, while the sequencer calls meta on its own thread; both sides share actualAAPosition, the
 * pending-jump fields and the scroll viewport position. Playback controls stay disabled until a
 * sequence has been converted and handed to the sequencer.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.sound.midi.Instrument;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class ProteinMusic extends JFrame implements InstrumentTableUserInterface, MetaEventListener {
    private Sequence theSequence;
    private Sequencer theSequencer;
    private Synthesizer theSynthesizer;
    private ConversionCore theConversionCore;
    private ProteinMusicIO theProteinMusicIO;
    private String theSequenceString = "";
    private Instrument[] theInstruments;
    /**
     * Headers for the 16 instrument-table columns, matching the 16 eight-program families of
     * General MIDI; column 0 covers programs 0 to 7 and column 15 covers 120 to 127.
     */
    private String[] instrumentNames = {"Piano", "Chromatic Perc.", "Organ", "Guitar", "Bass", "Strings", "Ensemble", "Brass", "Reed", "Pipe", "Synth Lead", "Synth Pad", "Synth Effects", "Ethnic", "Percussive", "Sound Effects"};
    /**
     * Rows times columns gives 8 × 16 = 128 cells, one per program number; the cell at (row,
     * column) stands for program column * 8 + row.
     */
    private int instrumentTableRows = 8;
    private int instrumentTableCols = instrumentNames.length;
    private AboutDialog aboutDialog = new AboutDialog(this, true);
    private PasteDialog pasteDialog = new PasteDialog(this, true);
    public String pastedString;
    private JFileChooser fileChooser;
    /**
     * Directory of the last opened file and the place Save MIDI File writes to; it stays null
     * until the first Open, which defaults it to the working directory.
     */
    private File currentDirectory = null;
    /**
     * Source of the base name for saved MIDI files: the opened file, or noname.mid after a paste;
     * null while no project is open.
     */
    private File currentFile = null;
    private File currentMidiFile = null;
    /**
     * Set once a sequence has been converted and handed to the sequencer; the instrument-table and
     * volume handlers only rebuild and reload the sequence when it is true.
     */
    private boolean fileLoaded = false;
    /**
     * True while playback runs; the tempo slider handler only applies changes when it is false,
     * and meta clears it at the end of the sequence.
     */
    private boolean playing = false;
    private InstrumentTable instrumentTable = null;
    private TitledBorder tb;
    private int scrollPaneXPosition = 0;
    private int scrollPaneYPosition = 0;
    private int scrollPaneCounter = 0;
    private JTextArea sequenceTextArea;
    /**
     * Pixels the sequence view moves per meta event, recomputed by setSequenceScroll from the text
     * width.
     */
    private int scrollStep = 10;
    /**
     * View position and viewport of the sequence text, moved by meta on the sequencer thread and
     * by changeSequencePosition; both are replaced whenever setSequenceScroll builds a new text
     * area.
     */
    private Point scrollPosition;
    private JViewport scrollJViewport;
    /**
     * Set when an instrument is changed during playback so that the next meta event skips the
     * end-of-sequence reset.
     */
    private boolean instrumentChanged = false;
    private int instrumentChangedCount = 0;
    /**
     * A pending seek: changeSequencePosition stores the target tick and raises the flag, and the
     * next meta event applies the tick and clears both.
     */
    private long positionChangeInTicks = 0;
    private boolean positionChange = false;
    /**
     * Playback position in the units changeSequencePosition steps by; meta adds 0.5 per event, and
     * it returns to 0 whenever a new sequence is loaded or the end is reached.
     */
    private double actualAAPosition = 0.0;

    private JMenuBar menuBar;
    private JMenu fileMenu;
    private JMenuItem openDnaFileMI;
    private JMenuItem closeDnaFileMI;
    private JSeparator jSeparator1;
    private JMenuItem saveMidiFileMI;
    private JMenuItem saveMidiFileAsMI;
    private JSeparator jSeparator2;
    private JMenuItem exitMI;
    private JMenu sequenceMenu;
    private JMenuItem pasteMenuItem;
    private JSeparator jSeparator3;
    private JMenuItem primaryMappingMenuItem;
    private JMenuItem secondaryMappingItem;
    private JMenu helpMenu;
    private JMenuItem aboutMenuItem;
    private JPanel instrumentPanel;
    private JComboBox lineComboBox;
    private JScrollPane instrumentScrollPane;
    private JTable instrumentJTable;
    private JPanel buttonPanel;
    private JButton rewindB;
    private JButton playB;
    private JButton pauseB;
    private JButton stopB;
    private JButton forwardB;
    private JPanel sequencePanel;
    private JSlider tempoSlider;
    private JScrollPane sequenceScrollPane;


    /** Creates new form Protein Music */
    public ProteinMusic() {
        // The core must exist before initComponents, which reads its tempo to title and set the
        // tempo slider.
        theConversionCore = new ConversionCore();
        theConversionCore.init();
        fileChooser = new JFileChooser();
        theProteinMusicIO = new ProteinMusicIO();
        // pack lays out the frame so that centre, called last, works with its real size.
        initComponents();
        pack();

        // Any failure to get or open the synthesizer or sequencer ends the program with status 1,
        // since nothing can play without them.
        try {
            theSynthesizer = MidiSystem.getSynthesizer();
        } catch (Exception e) {
            System.out.println(getClass()+"	Synthesizer Device not supported ("+e+")");
            System.exit(1);
        }

        try {
            theSynthesizer.open();
        } catch (Exception e) {
            System.out.println(getClass()+"	Cannot open Synthesizer Device ("+e+")");
            System.exit(1);
        }

        try {
            theSequencer = MidiSystem.getSequencer();
        } catch (Exception e) {
            System.out.println(getClass()+"	Sequencer Device not supported"+e+")");
            System.exit(1);
        }

        try {
            theSequencer.open();
        } catch (Exception e) {
            System.out.println(getClass()+"Cannot open Sequencer Device");
            System.exit(1);
        }

        // Without this listener meta is never called, so the sequence view would not scroll and
        // skip requests would never be applied.
        if (!theSequencer.addMetaEventListener(this)) {
            System.out.println(getClass()+"	Could not register MetaEventListener - there will be problems with scrolling! ");
        }

        // theInstruments stays null when there is no default soundbank; the table then shows
        // program numbers instead of names.
        if (theSynthesizer.getDefaultSoundbank() != null)
            theInstruments = theSynthesizer.getDefaultSoundbank().getInstruments();
        else
            System.out.println(getClass()+"	Could not find default soundbank - no instruments will be  visable/available!");

        // The first text area is built from whatever sequence the core holds after init;
        // setSequenceScroll replaces it once a project is loaded.
        sequenceTextArea = createSequenceTextArea();
        sequenceScrollPane.setViewportView(sequenceTextArea);
        centre();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {
        // Every widget is created first, then configured and wired to a private handler; no
        // sequencer call happens here, because the sequencer does not exist yet.
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        openDnaFileMI = new JMenuItem();
        closeDnaFileMI = new JMenuItem();
        jSeparator1 = new JSeparator();
        saveMidiFileMI = new JMenuItem();
        saveMidiFileAsMI = new JMenuItem();
        jSeparator2 = new JSeparator();
        exitMI = new JMenuItem();
        sequenceMenu = new JMenu();
        pasteMenuItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        primaryMappingMenuItem = new JMenuItem();
        secondaryMappingItem = new JMenuItem();
        helpMenu = new JMenu();
        aboutMenuItem = new JMenuItem();
        instrumentPanel = new JPanel();
        lineComboBox = new JComboBox();
        instrumentScrollPane = new JScrollPane();
        instrumentJTable = new JTable();
        buttonPanel = new JPanel();
        rewindB = new JButton();
        playB = new JButton();
        pauseB = new JButton();
        stopB = new JButton();
        forwardB = new JButton();
        sequencePanel = new JPanel();
        tempoSlider = new JSlider();
        sequenceScrollPane = new JScrollPane();

        fileMenu.setText("File");
        openDnaFileMI.setToolTipText("Open a FASTA, GenBank, or EMBL DNA File ");
        openDnaFileMI.setText("Open Project");
        openDnaFileMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                openDnaFileHandler(event);
            }
        });
        fileMenu.add(openDnaFileMI);
        
        closeDnaFileMI.setToolTipText("Close current project");
        closeDnaFileMI.setText("Close Project");
        closeDnaFileMI.setEnabled(false);
        closeDnaFileMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                closeDnaFileHandler(event);
            }
        });
        fileMenu.add(closeDnaFileMI);
        fileMenu.add(jSeparator1);
        
        saveMidiFileMI.setToolTipText("Save the generated MIDI file in current directory and under the same name");
        saveMidiFileMI.setText("Save MIDI File");
        saveMidiFileMI.setEnabled(false);
        saveMidiFileMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveMidiFileHandler(event);
            }
        });
        fileMenu.add(saveMidiFileMI);

        saveMidiFileAsMI.setToolTipText("Save generated MIDI file under any name in any directory");
        saveMidiFileAsMI.setText("Save MIDI File As");
        saveMidiFileAsMI.setEnabled(false);
        saveMidiFileAsMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveAsMidiFileHandler(event);
            }
        });
        fileMenu.add(saveMidiFileAsMI);
        
        fileMenu.add(jSeparator2);
        
        exitMI.setToolTipText("Exit the program");
        exitMI.setActionCommand("exit");
        exitMI.setText("Exit");
        exitMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                exitActionHandler(event);
            }
        });
        fileMenu.add(exitMI);
        menuBar.add(fileMenu);
        
        sequenceMenu.setName("Sequence and Mapping");
        sequenceMenu.setText("Edit");
        pasteMenuItem.setToolTipText("Paste a DNA sequence into a text window for generating a MIDI sequence");
        pasteMenuItem.setText("Paste Sequence");
        pasteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                pasteMenuHandler(event);
            }
        });
        sequenceMenu.add(pasteMenuItem);
        sequenceMenu.add(jSeparator3);
        primaryMappingMenuItem.setToolTipText("Adjust primary musical mapping for the conversion");
        primaryMappingMenuItem.setText("Set Primary Mapping");
        primaryMappingMenuItem.setEnabled(false);
        sequenceMenu.add(primaryMappingMenuItem);
        secondaryMappingItem.setToolTipText("Adjust the order of amino acid characteristic for the conversion");
        secondaryMappingItem.setText("Set Secondary Mapping");
        secondaryMappingItem.setEnabled(false);
        sequenceMenu.add(secondaryMappingItem);
        menuBar.add(sequenceMenu);
        
        helpMenu.setText("Help");
        helpMenu.setEnabled(true);
        aboutMenuItem.setToolTipText("About this program");
        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                aboutMenuHandler(event);
            }
        });
        helpMenu.add(aboutMenuItem);
        
        menuBar.add(helpMenu);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                exitForm(event);
            }
        });
        
        instrumentPanel.setLayout(new BorderLayout());
        
        instrumentPanel.setBorder(new TitledBorder("Instrument Selection"));
        lineComboBox.setMaximumRowCount(2);
        lineComboBox.setMaximumSize(new Dimension(130, 25));
        lineComboBox.addItem(new String("Top Line"));
        lineComboBox.addItem(new String("Bass Line"));
        
        lineComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                lineActionPerformed(event);
            }
        });
        instrumentPanel.add(lineComboBox, BorderLayout.NORTH);
        
        instrumentScrollPane.setMinimumSize(new Dimension(120, 180));
        instrumentScrollPane.setMaximumSize(new Dimension(2000, 180));
        instrumentJTable.setDoubleBuffered(true);
        instrumentJTable.setCellEditor(instrumentJTable.getCellEditor());
        instrumentJTable.setCellSelectionEnabled(true);
        // Read-only model that lays the 128 programs out column by column: cell (2, 3), under
        // Guitar, is program 3 * 8 + 2 = 26.
        instrumentJTable.setModel(new AbstractTableModel() {
            public Object getValueAt(int row,int column) {
                // Shows the soundbank name when a soundbank was found, otherwise the bare program
                // number as text.
                if (theInstruments != null)
                    return theInstruments[column * instrumentTableRows + row].getName();
                else
                    return Integer.toString(column * instrumentTableRows + row);
            }

            public int getColumnCount() {
                return instrumentTableCols;
            }

            public int getRowCount() {
                return instrumentTableRows;
            }

            public String getColumnName(int column) {
                return instrumentNames[column];
            }

            // The column type comes from row 0, which is a String in both branches of getValueAt.
            public Class getColumnClass(int column) {
                return getValueAt(0,column).getClass();
            }

            public boolean isCellEditable(int row,int column) {
                return (false);
            }

            // Edits are ignored; a choice is read from the selection by the mouse handler instead.
            public void setValueAt(Object value,int row,int column) { }
        });

        instrumentJTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
        // getColumn finds a column by its header value, so this loop relies on the 16 names being
        // distinct.
        for (int i = 0; i < instrumentNames.length; i++) {
            instrumentJTable.getColumn(instrumentNames[i]).setPreferredWidth(110);
        }
        
        // With auto-resize off, the 16 columns of 110 pixels keep their width and the scroll pane
        // scrolls sideways.
        instrumentJTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        instrumentJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The instrument choice is taken on mouse release, after the table has updated its
        // selection for the click.
        instrumentJTable.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent event) {
                tableMouseReleasedHandler(event);
            }
        });
        instrumentScrollPane.setViewportView(instrumentJTable);
        instrumentPanel.add(instrumentScrollPane, BorderLayout.CENTER);
        getContentPane().add(instrumentPanel, BorderLayout.NORTH);
        
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        
        // Icons are loaded by file name, relative to the working directory.
        rewindB.setIcon(new ImageIcon("reverse.gif"));
        rewindB.setActionCommand("stop");
        rewindB.setText("Rewind");
        rewindB.setEnabled(false);
        rewindB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                rewindActionHandler(event);
            }
        });
        
        buttonPanel.add(rewindB);
        
        playB.setIcon(new ImageIcon("play.gif"));
        playB.setActionCommand("play");
        playB.setText("Play");
        playB.setEnabled(false);
        playB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                playActionHandler(event);
            }
        });
        
        buttonPanel.add(playB);
        
        pauseB.setIcon(new ImageIcon("pause.gif"));
        pauseB.setActionCommand("stop");
        pauseB.setText("Pause");
        pauseB.setEnabled(false);
        pauseB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                pauseActionHandler(event);
            }
        });
        
        buttonPanel.add(pauseB);
        
        stopB.setIcon(new ImageIcon("stop.gif"));
        stopB.setActionCommand("stop");
        stopB.setText("Stop");
        stopB.setEnabled(false);
        stopB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                stopActionHandler(event);
            }
        });
        
        buttonPanel.add(stopB);
        
        forwardB.setIcon(new ImageIcon("forward.gif"));
        forwardB.setActionCommand("stop");
        forwardB.setText("Forward");
        forwardB.setEnabled(false);
        forwardB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                forwardActionHandler(event);
            }
        });
        
        buttonPanel.add(forwardB);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        sequencePanel.setLayout(new BorderLayout());
        
        sequencePanel.setPreferredSize(new Dimension(512, 110));
        sequencePanel.setMinimumSize(new Dimension(512, 110));
        tempoSlider.setPreferredSize(new Dimension(128, 50));
        tempoSlider.setBorder(new TitledBorder(""));
        tempoSlider.setMinimumSize(new Dimension(128, 50));
        // The slider runs from the JSlider default minimum of 0 up to 225 BPM.
        tempoSlider.setMaximum(225);
        tempoSlider.setValue(128);
        // tb keeps the slider's border so that other handlers can retitle it.
        tb = (TitledBorder) tempoSlider.getBorder();
        tb.setTitle("Tempo (BPM) = " + (int) theConversionCore.getTempoInBPM());
        tempoSlider.setValue((int) theConversionCore.getTempoInBPM());
        // The listener is added only after the values above are set, so those setValue calls never
        // reach tempoStateChangeHandler, which uses theSequencer before the constructor has
        // created it.
        tempoSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                tempoStateChangeHandler(event);
            }
        });

        sequencePanel.add(tempoSlider, BorderLayout.NORTH);
        sequencePanel.add(sequenceScrollPane, BorderLayout.CENTER);
        getContentPane().add(sequencePanel, BorderLayout.CENTER);
        setJMenuBar(menuBar);
    }


    /**
     * Drops the current sequence and returns the window to its no-project state: transport buttons
     * off, close and save items off, title reset and the sequence view rebuilt.
     */
    private void closeDnaFileHandler(ActionEvent event) {
        // Closing while playing stops the music, as Stop does.
        playing = false;
        theSequencer.stop();
        // A blank but non-empty sequence keeps getNucSequence().length() above zero, which
        // setSequenceScroll divides by when it rebuilds the view.
        theConversionCore.setNucSequence("                                                                     ");
        theSequence = null;
        currentFile = null;
        super.setTitle("ProteinMusic");
        setButtonsNone();
        closeDnaFileMI.setEnabled(false);
        saveMidiFileMI.setEnabled(false);
        saveMidiFileAsMI.setEnabled(false);
        fileLoaded = false;
        setSequenceScroll();
        repaint();
    }

    /**
     * Forward asks for a jump of 9 positions; both skip buttons stay disabled until meta applies
     * the jump and enables them again, and a press while a jump is pending does nothing.
     */
    private void forwardActionHandler(ActionEvent event) {
        if (!positionChange) {
            forwardB.setEnabled(false);
            rewindB.setEnabled(false);
            changeSequencePosition(9);
        }
    }

    /**
     * One button toggles between pausing and resuming; setButtonsTogglePause runs before playing
     * flips, so it sees the state being left.
     */
    private void pauseActionHandler(ActionEvent event) {
        if ((theSequencer != null) && (theSequence != null)) {
            setButtonsTogglePause();
            // Pausing enables the tempo slider again, so the tempo can be changed while stopped.
            if (playing) {
                tempoSlider.setEnabled(true);
                theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
                playing = false;
                theSequencer.stop();
            } else {
                theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
                playing = true;
                // Resuming takes the tempo from the slider, which may have moved during the pause,
                // and applies it before start.
                theConversionCore.setTempoInBPM(tempoSlider.getValue());
                theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
                theSequencer.start();
            }
        }
    }

    /**
     * Same as forward with a step of -9; a target at or below zero sends the position back to the
     * start.
     */
    private void rewindActionHandler(ActionEvent event) {
        if (!positionChange) {
            forwardB.setEnabled(false);
            rewindB.setEnabled(false);
            changeSequencePosition(-9);
        }
    }

    /**
     * Only a dialog result of 1 proceeds. The pasted text is filtered through ProteinMusicIO,
     * converted and loaded into the sequencer, and only after that succeeds are the controls
     * enabled.
     */
    private void pasteMenuHandler(ActionEvent event) {
        if (pasteDialog.showDnaPasteDialog() == 1) {
            pastedString  = theProteinMusicIO.getSequenceFromString(pasteDialog.getTextField());
            // A null or too-short result leaves the current project untouched, as in
            // openDnaFileHandler.
            if ((pastedString == null) || (pastedString.length() < 3)) {
                System.out.println(getClass()+"	No DNA sequence in the pasted text");
                return;
            }
            try {
                theConversionCore.setNucSequence(pastedString);
                repaint();
                theSequence = theConversionCore.convertNucSequence(this);
                theSequencer.setSequence(theSequence);
                // The view starts again at position 0 for the new sequence.
                actualAAPosition = 0.0;
            } catch (Exception e) {
                System.out.println(getClass()+"	Cannot set sequence to sequencer ("+e+")");
                repaint();
                return;
            }
            // A placeholder name gives both save handlers a base name, so a pasted project saves
            // as noname.mid.
            currentFile = new File("noname.mid");
            super.setTitle(currentFile.getName());
            setButtonsStartPlay();
            closeDnaFileMI.setEnabled(true);
            saveMidiFileMI.setEnabled(true);
            saveMidiFileAsMI.setEnabled(true);
            fileLoaded = true;
            setSequenceScroll();
            repaint();
        }
    }

    private void aboutMenuHandler(ActionEvent event) {
        aboutDialog.showAboutDialog();
    }

    /**
     * The guard ignores any change while playing; otherwise the title, the core and the sequencer
     * all take the new value at once.
     */
    private void tempoStateChangeHandler(ChangeEvent event) {
        if (!playing) {
            ((TitledBorder) tempoSlider.getBorder()).setTitle("Tempo (BPM) = " + tempoSlider.getValue());
            theConversionCore.setTempoInBPM(tempoSlider.getValue());
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
        }
    }

    /**
     * Switching between Top Line and Bass Line retitles the slider border; whichever line is
     * chosen, the border ends with the tempo title and the slider at the core's tempo.
     */
    private void lineActionPerformed(ActionEvent event) {
        switch (lineComboBox.getSelectedIndex()) {
            case 0:
                tb.setTitle("Volume = " + theConversionCore.getTopLineVolume());
                break;
            case 1:
                tb.setTitle("Volume = " + theConversionCore.getBassLineVolume());
                break;
        }
        tb = (TitledBorder) tempoSlider.getBorder();
        tb.setTitle("Tempo in BPM = " + (int) theConversionCore.getTempoInBPM());
        tempoSlider.setValue((int) theConversionCore.getTempoInBPM());
    }

    /**
     * Converts the sequence again so the file reflects the core's current state, proposes the base
     * name with .mid in the last directory, and writes only if the user approves the save dialog;
     * a failed write is only printed.
     */
    private void saveAsMidiFileHandler(ActionEvent event) {
        repaint();
        theSequence = theConversionCore.convertNucSequence(this);
        if (currentDirectory!= null)
            fileChooser.setCurrentDirectory(currentDirectory);
        // The base name is cut at the first dot: gene.v2.fasta becomes gene, and noname.mid
        // becomes noname.
        String baseName = currentFile.getName();
        if (baseName.indexOf('.') > -1)
            baseName = baseName.substring(0, baseName.indexOf('.'));
        fileChooser.setSelectedFile(new File((baseName + ".mid")));
        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            currentMidiFile = fileChooser.getSelectedFile();
            try {
                // Type 1 is the multi-track Standard MIDI File format.
                MidiSystem.write(theSequence, 1, currentMidiFile);
            } catch (Exception e) {
                System.out.println(getClass()+"	Could not write MIDI file ("+e+")");
            }
        }
        repaint();
    }

    private void saveMidiFileHandler(ActionEvent event) {
        repaint();
        // Reconverts before writing, as Save As does, but asks for no file name.
        theSequence = theConversionCore.convertNucSequence(this);
        String baseName = currentFile.getName();
        if (baseName.indexOf('.') > -1)
            baseName = baseName.substring(0, baseName.indexOf('.'));
        // The file goes into currentDirectory, which only openDnaFileHandler sets, or into the
        // working directory before any open, and is overwritten without a prompt.
        String directory = (currentDirectory != null) ? currentDirectory.getPath() : System.getProperty("user.dir");
        // Example: currentDirectory /data and currentFile seq.fasta give /data/seq.mid.
        currentMidiFile = new File(directory + System.getProperty("file.separator") + baseName + ".mid");
        try {
            MidiSystem.write(theSequence, 1, currentMidiFile);
        } catch (Exception e) {
            System.out.println(getClass()+"	Could not write MIDI file ("+e+")");
        }
    }

    /**
     * Rebuilds the loaded sequence in place and, if it was playing, resumes from the tick where it
     * stopped; the slider border is retitled with the selected line's volume.
     */
    private void volumeStateChanged(ChangeEvent event) {
        long tickPosition = 0;
        // The tick is read after stop so the resume point matches where sound ended; when not
        // playing it stays 0 and is not used.
        if (playing) {
            theSequencer.stop();
            tickPosition = theSequencer.getTickPosition();
        }

        switch (lineComboBox.getSelectedIndex()) {
            case 0:
                tb.setTitle("Volume = " + theConversionCore.getTopLineVolume());
                break;
            case 1:
                tb.setTitle("Volume = " + theConversionCore.getBassLineVolume());
                break;
        }

        if (fileLoaded) {
            theConversionCore.updateInstrumentSettings();
            try {
                theSequencer.setSequence(theSequence);
            } catch (Exception e) {
                System.out.println(getClass()+"\n"+e);
                System.out.println(getClass()+"	Cannot set sequence to sequencer ("+e+")");
                return;
            }

        }
        // Tempo is reapplied after setSequence, before seeking and restarting.
        if (playing) {
            theConversionCore.setTempoInBPM(tempoSlider.getValue());
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
            theSequencer.setTickPosition(tickPosition);
            theSequencer.start();
        }
    }

    /**
     * Assigns the clicked cell's program to the line chosen in the combo box, then rebuilds the
     * sequence and puts the sequencer back at the tick it had, running or not.
     */
    private void tableMouseReleasedHandler(MouseEvent event) {
        long tickPosition = 0;
        // Running state and tick are captured first, before the sequencer is closed and its
        // sequence replaced.
        boolean running = theSequencer.isRunning();
        tickPosition = theSequencer.getTickPosition();

        // A running sequencer is closed and reopened before the sequence is swapped;
        // instrumentChanged makes the next meta event skip the end-of-sequence reset. Failing to
        // reopen ends the program.
        if (running) {
            instrumentChanged = true;
            theSequencer.close();
            try {
                theSequencer.open();
            } catch (Exception e) {
                System.out.println(getClass()+"	Cannot open Sequencer Device ("+e+")");
                System.exit(1);
            }
        }

        switch (lineComboBox.getSelectedIndex()) {
            case 0:
                // Program number = row + column * 8, the inverse of the model's layout: row 5 in
                // column 1, Chromatic Perc., is program 13.
                theConversionCore.setTopLineInstrumentNumber(instrumentJTable.getSelectedRow()+instrumentJTable.getSelectedColumn()*instrumentTableRows);
                break;
            case 1:
                theConversionCore.setBassLineInstrumentNumber(instrumentJTable.getSelectedRow()+instrumentJTable.getSelectedColumn()*instrumentTableRows);
                break;
        }

        if (fileLoaded) {
            theConversionCore.updateInstrumentSettings();
            try {
                theSequencer.setSequence(theSequence);
                theSequencer.setTickPosition(tickPosition);
                theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
            } catch (Exception e) {
                System.out.println(getClass()+"	Cannot set sequence to sequencer ("+e+")");
                return;
            }
        }

        if (running) {
            theConversionCore.setTempoInBPM(tempoSlider.getValue());
            theSequencer.start();
            theSequencer.setTickPosition(tickPosition);
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
        } else if (fileLoaded) {
            // When a project is loaded but stopped, a short start, seek and stop leaves the
            // sequencer at the old tick with the current tempo.
            theConversionCore.setTempoInBPM(tempoSlider.getValue());
            theSequencer.start();
            theSequencer.setTickPosition(tickPosition);
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
            theSequencer.stop();
        }
    }

    /**
     * Stop halts the sequencer but leaves its tick position as it is, so the next Play continues
     * from there unless the end was reached.
     */
    private void stopActionHandler(ActionEvent event) {
        if ((theSequencer != null) && (theSequence != null)) {
            setButtonsStartPlay();
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
            playing = false;
            theSequencer.stop();
        }
    }

    /**
     * Play always begins from a stopped sequencer; after the end check, the slider's tempo goes
     * into the core and is applied once the sequencer is running.
     */
    private void playActionHandler(ActionEvent event) {
        if ((theSequencer != null) && (theSequence != null)) {
            theSequencer.stop();
            // At its end the sequencer stays at the last tick, so Play starts it from the beginning.
            if (theSequencer.getTickPosition() >= theSequencer.getTickLength())
                theSequencer.setTickPosition(0);
            theConversionCore.setTempoInBPM(tempoSlider.getValue());
            setButtonsPlaying();
            playing = true;
            theSequencer.start();
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
        }
    }

    /**
     * Asks for a file, starting in the last used directory or the working directory, and reads its
     * nucleotides through ProteinMusicIO; the chooser's directory is remembered even if the file
     * then holds no sequence.
     */
    private void openDnaFileHandler(ActionEvent event) {
        int returnVal = -1;
        if (currentDirectory == null) {
            currentDirectory = new File(System.getProperty("user.dir"));
        }
        fileChooser.setCurrentDirectory(currentDirectory);
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            currentDirectory = fileChooser.getCurrentDirectory();
            File loadFile = fileChooser.getSelectedFile();
            repaint();
            String nucSequence = theProteinMusicIO.getSequenceFromFile(loadFile.getPath());
            // Without a whole codon there is nothing to convert, so the project stays as it was.
            if ((nucSequence == null) || (nucSequence.length() < 3)) {
                System.out.println(getClass()+"	No DNA sequence in "+loadFile.getName());
                return;
            }
            theConversionCore.setNucSequence(nucSequence);

            // The slider's tempo goes into the core before conversion, so the new sequence is
            // built with it.
            theConversionCore.setTempoInBPM(tempoSlider.getValue());
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
            theSequence = theConversionCore.convertNucSequence(this);
            actualAAPosition = 0.0;
            try {
                theSequencer.setSequence(theSequence);
            } catch (Exception e) {
                System.out.println(getClass()+"	Cannot set sequence to sequencer ("+e+")");
                return;
            }
            // Unlike paste, only Play is enabled here; the other transport buttons wait for
            // setButtonsPlaying.
            currentFile = fileChooser.getSelectedFile();
            super.setTitle(loadFile.getName());
            playB.setEnabled(true);
            closeDnaFileMI.setEnabled(true);
            saveMidiFileMI.setEnabled(true);
            saveMidiFileAsMI.setEnabled(true);
            fileLoaded = true;
            setSequenceScroll();
        }
    }

    /**
     * Exit from the menu closes the sequencer and ends with status 1; closing the window through
     * exitForm ends with status 0.
     */
    private void exitActionHandler(ActionEvent event) {
        theSequencer.close();
        System.exit(1);
    }

    /** Exit the Application */
    private void exitForm(WindowEvent event) {
        theSequencer.close();
        System.exit(0);
    }

    /**
     * @param args the command line arguments
     */

    public static void main(String[] args) {


        // All device and window setup happens in the constructor, so the frame is shown only once
        // the sequencer is open.
        new ProteinMusic().setVisible(true);
    }

    public void instrumentChange(int instrumentNumber) {

    }

    /**
     * Builds a read-only two-line text: the nucleotide sequence, and under it the amino-acid
     * letters each followed by two spaces, so in a monospaced font each letter sits under the
     * first base of its codon.
     */
    public JTextArea createSequenceTextArea() {
        Font theMonoSpacedFont = null;
        boolean gotFont = false;
        String theAACode = theConversionCore.getAminoAcidSequence();
        String theNucSequence = theConversionCore.getNucSequence();
        String theSpacedAACode = "";

        // Example: amino-acid code MK becomes "M  K  ", three columns per letter to match three
        // bases per codon.
        for (int i = 0; i < theAACode.length(); i++)
            theSpacedAACode = theSpacedAACode + theAACode.substring(i, i + 1) + "  ";
        final javax.swing.JTextArea textArea = new JTextArea(theNucSequence + "\n" + theSpacedAACode + "\n");
        // Takes the first installed font whose name contains MONOSPACED in any case or equals the
        // named sans mono font; if none matches, the default font remains and the columns may not
        // line up.
        Font[] theFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for (int i = 0; i < theFonts.length; i++) {
            if ((theFonts[i].getFontName().toUpperCase().indexOf("MONOSPACED") > -1) || (theFonts[i].getFontName().equalsIgnoreCase("BitstreamVeraSansMono-Bold"))) {
                gotFont = true;
                theMonoSpacedFont = theFonts[i];
                break;
            }
        }

        if (gotFont)
        {
            // deriveFont with a float argument sets the size to 14 points.
            textArea.setFont(theMonoSpacedFont.deriveFont(14f));
            textArea.revalidate();
        } else {
            System.out.println(getClass()+"	Could not find monospaced font.");
        }

        textArea.setEditable(false);
        return textArea;
    }


    /**
     * Replaces the sequence text with one built from the core's current sequence, computes how far
     * to scroll per meta event, hides both scroll bars and returns the view to the left edge.
     */
    public void setSequenceScroll() {
        sequenceTextArea = createSequenceTextArea();
        // scrollStep = text width / (bases * 2), in whole pixels: 3000 pixels for 150 bases gives
        // 3000 / 300 = 10, so each meta event moves the view 10 pixels.
        scrollStep = (int) sequenceTextArea.getPreferredSize().getWidth() / (theConversionCore.getNucSequence().length() * 2);
        sequenceScrollPane.setViewportView(sequenceTextArea);
        // With both bars hidden, the view moves only through meta and changeSequencePosition.
        sequenceScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        sequenceScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollJViewport = sequenceScrollPane.getViewport();
        scrollPosition = scrollJViewport.getViewPosition();
        scrollPosition.setLocation(0, 0);
        scrollJViewport.setViewPosition(scrollPosition);
        // pack resizes the frame around the new text area's preferred size.
        pack();
        sequenceScrollPane.repaint();
        repaint();
        scrollJViewport = sequenceScrollPane.getViewport();
        sequenceTextArea.getActions();

    }




    /**
     * Moves the playback position by steps units, stopping a running sequencer meanwhile. The new
     * tick is only stored; meta applies it on the next event, so a stopped sequencer keeps its
     * place until playback resumes.
     */
    private synchronized void changeSequencePosition(int steps) {
        if (playing)
            theSequencer.stop();
        long tempPosition;
        // The tick is computed from the position plus 3 units: at actualAAPosition 4.5 with
        // getNucTime 100, tempPosition = 4.5 * 100 + 100 * 3 = 750.
        tempPosition = (long) (actualAAPosition * theConversionCore.getNucTime() + theConversionCore.getNucTime() * 3);
        int seqLength = theConversionCore.getNucSequence().length();
        // The new position must be above 0 and no more than the sequence length in bases;
        // otherwise it goes back to the start.
        if (((actualAAPosition + steps) <= seqLength) && ((actualAAPosition + steps) > 0)) {
            actualAAPosition = actualAAPosition + steps;
            // Continuing the example with steps 9: tick 750 + 9 * 100 = 1650 and position 13.5.
            positionChangeInTicks = tempPosition + steps * theConversionCore.getNucTime();
            positionChange = true;
            // One position unit is 2 * scrollStep pixels, matching meta's scrollStep per half
            // unit; with scrollStep 10, position 13.5 puts the view at x = 270.
            scrollPosition.setLocation((int) (actualAAPosition * (scrollStep * 2)), (int) scrollPosition.getY());
            scrollJViewport.setViewPosition(scrollPosition);
            sequenceScrollPane.repaint();
        } else {
            actualAAPosition = 0.0;
            positionChangeInTicks = 0;
            positionChange = true;
            scrollPosition.setLocation((int) ((actualAAPosition) * (scrollStep * 2)), (int) scrollPosition.getY());
            scrollJViewport.setViewPosition(scrollPosition);
            sequenceScrollPane.repaint();
        }
        // Restarting picks up the slider's tempo, as Play does.
        if (playing) {
            theConversionCore.setTempoInBPM(tempoSlider.getValue());
            theSequencer.start();

            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
        }
    }


    /**
     * The sequencer calls this for every meta event, on its own thread rather than the Swing event
     * thread. Each event advances the position by half a step and the view by scrollStep pixels. A
     * pending jump from changeSequencePosition is applied here, and the skip buttons are enabled
     * again. Both methods hold the frame's lock, so a jump is not lost between the two threads.
     */
    public synchronized void meta(MetaMessage msg) {


        // Each event moves both position and view forward, even when a jump is pending, so the
        // view placed by changeSequencePosition is advanced by one more step.
        actualAAPosition = actualAAPosition + 0.5;
        // The skip buttons come back only once the stored tick has been applied.
        if (positionChange) {
            theSequencer.setTickPosition(positionChangeInTicks);
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
            forwardB.setEnabled(true);
            rewindB.setEnabled(true);
        }


        scrollPosition.setLocation((int) (scrollPosition.getX() + scrollStep), (int) (scrollPosition.getY()));
        scrollJViewport.setViewPosition(scrollPosition);
        // meta type 2 marks the end of the sequence
        if ((msg.getType() == 2) && (instrumentChanged == false)) {
            // End of sequence, unless an instrument change just restarted it: position, tempo and
            // buttons are reset and the text is rebuilt at the left edge.
            actualAAPosition = 0;
            theConversionCore.setTempoInBPM(tempoSlider.getValue());
            theSequencer.setTempoInBPM(theConversionCore.getTempoInBPM());
            playing = false;
            setSequenceScroll();
            setButtonsStartPlay();
        }
        sequenceScrollPane.repaint();
        // The flags are cleared on every event, so a jump or an instrument-change guard lasts for
        // one event only.
        instrumentChanged = false;
        positionChange = false;
        positionChangeInTicks = 0;
    }


    /**
     * Ready state: only Play and the tempo slider are enabled, and the slider is set back to the
     * core's tempo.
     */
    private void setButtonsStartPlay() {
        playB.setEnabled(true);
        stopB.setEnabled(false);
        pauseB.setEnabled(false);
        rewindB.setEnabled(false);
        forwardB.setEnabled(false);
        tempoSlider.setValue((int) theConversionCore.getTempoInBPM());
        tempoSlider.setEnabled(true);
    }

    /**
     * Playing state: every button except Play is enabled and the tempo slider is locked.
     */
    private void setButtonsPlaying() {
        playB.setEnabled(false);
        stopB.setEnabled(true);
        pauseB.setEnabled(true);
        rewindB.setEnabled(true);
        forwardB.setEnabled(true);
        tempoSlider.setEnabled(false);
    }

    /**
     * No-project state: all transport buttons are off and only the tempo slider stays usable.
     */
    private void setButtonsNone() {
        playB.setEnabled(false);
        stopB.setEnabled(false);
        pauseB.setEnabled(false);
        rewindB.setEnabled(false);
        forwardB.setEnabled(false);
        tempoSlider.setEnabled(true);
    }

    /**
     * Reads playing before the pause handler flips it: pausing leaves only Pause and the slider
     * enabled, and resuming restores the playing layout.
     */
    private void setButtonsTogglePause() {
        if (playing) {
            playB.setEnabled(false);
            stopB.setEnabled(false);
            pauseB.setEnabled(true);
            rewindB.setEnabled(false);
            forwardB.setEnabled(false);
            tempoSlider.setEnabled(true);
        } else {
            playB.setEnabled(false);
            stopB.setEnabled(true);
            pauseB.setEnabled(true);
            rewindB.setEnabled(true);
            forwardB.setEnabled(true);
            tempoSlider.setEnabled(false);
        }
    }

    /**
     * Places the frame in the middle of the screen from its current size: a 1920 × 1080 screen and
     * an 800 × 600 frame give (560, 240).
     */
    public void centre() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int)(screenSize.getWidth() - getSize().getWidth())/2, (int)(screenSize.getHeight() - getSize().getHeight())/2);
    }
}
