/*
 * Drives the ProteinMusic window end to end: each test builds and shows a new frame and loads a
 * sequence, either by pasting into PasteDialog or by answering a JFileChooser. It then clicks menu
 * items and buttons and reads the title, the text view, the scroll position, the sequencer and the
 * program changes. Every Swing call runs on the event dispatch thread through onEdt, and waitFor
 * polls there until playback or a dialog reaches the awaited state. Modal dialogs are opened with
 * invokeLater so the test thread can answer them; failures there are kept in thrown and rethrown
 * by end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window's jobs, driven through its menus, buttons, selector, table and slider. */
public class ProteinMusicTest {

    /** 61 codons, some 30 seconds of playing at 120 BPM. */
    private static final String LONG = ">long\n" + "ATGTTTAAA".repeat(20) + "TAG\n";
    private static final String SHORT = ">short\nATGTTTAAATAG\n";
    /** What the sequence view shows for SHORT: the nucleotides, the amino acids under their codons. */
    private static final String SHORT_VIEW = "ATGTTTAAATAG\nM  F  K  *  \n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ProteinMusic frame;
    /** What an action started with invokeLater threw. */
    private final AtomicReference<Throwable> thrown = new AtomicReference<>();

    @Before
    public void start() {
        frame = new ProteinMusic();
        frame.setVisible(true);
    }

    @After
    public void end() throws Exception {
        // Reads the private sequencer and synthesizer by reflection and closes them, so that no
        // MIDI device is left open while the next test builds its frame.
        sequencer().close();
        ((Synthesizer) field(frame, "theSynthesizer")).close();
        // Disposing every window also removes dialogs left showing by a test that failed.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
        // Checked last, after cleanup, so that a failure inside an invokeLater action still fails
        // the test that started it.
        if (thrown.get() != null) {
            throw new AssertionError(thrown.get());
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // in ProteinMusic and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Sequencer sequencer() throws Exception {
        return (Sequencer) field(frame, "theSequencer");
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        List<T> result = new ArrayList<>();
        Exception[] failure = new Exception[1];
        // invokeAndWait blocks until the call has run on the event dispatch thread; an Exception
        // thrown by the call is carried back and rethrown on the test thread, and the one-element
        // list carries its result, null included.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return result.get(0);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms, evaluating the condition on the event dispatch thread, and fails with
        // the description after 60 seconds.
        for (long end = System.currentTimeMillis() + 60000; !onEdt(condition); Thread.sleep(50)) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
        }
    }

    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            // Text is matched only on buttons, because it is read through AbstractButton; a null
            // text takes the first component of the type in a depth-first search.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JMenuItem menuItem(String text) {
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = frame.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                // getItem gives null for a separator, which this check skips.
                if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                    return menu.getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private JButton button(String text) {
        return find(frame.getContentPane(), JButton.class, text);
    }

    private void click(AbstractButton button) throws Exception {
        // A disabled button ignores doClick, so this check makes a click that would be ignored
        // fail instead of passing silently.
        assertTrue(button.getText() + " enabled", onEdt(button::isEnabled));
        onEdt(() -> press(button));
    }

    private static int press(AbstractButton button) {
        // Returns 0 so that the click fits a Callable and an int array slot in viewAround.
        button.doClick();
        return 0;
    }

    /** Waits for a showing window that is of the type or holds one, and returns it. */
    private static Window dialog(Class<? extends Component> type) throws Exception {
        AtomicReference<Window> dialog = new AtomicReference<>();
        waitFor(type.getName(), () -> {
            for (Window window : Window.getWindows()) {
                // The last showing match wins; a JFileChooser is found inside the dialog that
                // holds it.
                if (window.isShowing() && (type.isInstance(window) || find(window, type, null) != null)) {
                    dialog.set(window);
                }
            }
            return dialog.get() != null;
        });
        return dialog.get();
    }

    /** Clicks a button that opens a modal dialog, and returns the dialog once it shows. */
    private Window clickForDialog(AbstractButton button, Class<? extends Component> type) throws Exception {
        // A modal dialog's setVisible does not return until the dialog closes, so the click is
        // queued with invokeLater; running it through onEdt would wait for the dialog to close.
        SwingUtilities.invokeLater(() -> {
            try {
                button.doClick();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        return dialog(type);
    }

    private void paste(String text, String answer) throws Exception {
        Window dialog = clickForDialog(menuItem("Paste Sequence"), PasteDialog.class);
        onEdt(() -> {
            find(dialog, JTextArea.class, null).setText(text);
            // answer is the text of the button to press, "Okay" or "Cancel".
            find(dialog, JButton.class, answer).doClick();
            return null;
        });
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    /** Answers a file chooser opened by the menu item with the given file. */
    private void choose(String menuItem, File file) throws Exception {
        Window dialog = clickForDialog(menuItem(menuItem), JFileChooser.class);
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, null);
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button had been pressed, so
            // the chooser's show call returns approval.
            chooser.approveSelection();
            return null;
        });
        waitFor("the chooser to close", () -> !dialog.isShowing());
    }

    private String view() throws Exception {
        return onEdt(() -> find(frame.getContentPane(), JTextArea.class, null).getText());
    }

    private int viewPosition() {
        // The text area sits in a scroll pane's viewport, whose x position is how far the view has
        // scrolled right; call this on the event dispatch thread.
        return ((JViewport) find(frame.getContentPane(), JTextArea.class, null).getParent()).getViewPosition().x;
    }

    private int viewX() throws Exception {
        return onEdt(this::viewPosition);
    }

    /** Clicks a button and gives the view's position just before and just after. */
    private int[] viewAround(String text) throws Exception {
        assertTrue(text + " enabled", onEdt(button(text)::isEnabled));
        // All three steps run in one task on the event dispatch thread, so no other task on that
        // thread can come between the reads and the click.
        return onEdt(() -> new int[] {viewPosition(), press(button(text)), viewPosition()});
    }

    /** Moves the tempo slider to the value and gives the slider's title. */
    private String setTempo(int value) throws Exception {
        return onEdt(() -> {
            JSlider slider = find(frame.getContentPane(), JSlider.class, null);
            slider.setValue(value);
            return ((TitledBorder) slider.getBorder()).getTitle();
        });
    }

    private String title() throws Exception {
        return onEdt(frame::getTitle);
    }

    /** Selects a line, then presses and releases the mouse on a cell of the instrument table. */
    private void chooseInstrument(String line, int row, int column) throws Exception {
        onEdt(() -> {
            find(frame.getContentPane(), JComboBox.class, null).setSelectedItem(line);
            JTable table = find(frame.getContentPane(), JTable.class, null);
            Rectangle cell = table.getCellRect(row, column, true);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                // The table numbers programs column by column, eight to a column: the cell at row
                // 3, column 2 is 2 * 8 + 3 = 19, as the program changes asserted below show.
                table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                    cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
            }
            return null;
        });
    }

    private static List<String> programChanges(Sequence sequence) {
        List<String> found = new ArrayList<>();
        for (Track track : sequence.getTracks()) {
            // Collects the "channel:data1" strings from every track, in track order.
            found.addAll(ConversionCoreTest.messages(track, ShortMessage.PROGRAM_CHANGE));
        }
        return found;
    }

    @Test
    public void startsWithItsControls() throws Exception {
        assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
        assertEquals("Edit", frame.getJMenuBar().getMenu(1).getText());
        assertEquals("Help", frame.getJMenuBar().getMenu(2).getText());
        JTable table = find(frame.getContentPane(), JTable.class, null);
        // Eight rows by 16 columns give one cell for each of the 128 programs.
        assertEquals(8, table.getRowCount());
        assertEquals(16, table.getColumnCount());
        assertEquals("Acoustic Grand Piano", table.getValueAt(0, 0));
        assertEquals("Church Organ", table.getValueAt(3, 2));
        assertEquals(2, find(frame.getContentPane(), JComboBox.class, null).getItemCount());
        assertEquals(120, find(frame.getContentPane(), JSlider.class, null).getValue());
        for (String text : new String[] {"Rewind", "Play", "Pause", "Stop", "Forward"}) {
            // No sequence is loaded yet, so none of the transport buttons can be used.
            assertFalse(text, button(text).isEnabled());
        }
    }

    @Test
    public void pasteConvertsTheText() throws Exception {
        paste(SHORT, "Okay");
        // A pasted sequence has no file, and the title shows "noname.mid".
        assertEquals("noname.mid", title());
        assertEquals(SHORT_VIEW, view());
        assertTrue(button("Play").isEnabled());
        assertTrue(menuItem("Save MIDI File").isEnabled());
    }

    @Test
    public void pasteCancelChangesNothing() throws Exception {
        paste(SHORT, "Okay");
        // Cancel must leave the loaded SHORT in place even though LONG was typed.
        paste(LONG, "Cancel");
        assertEquals("noname.mid", title());
        assertEquals(SHORT_VIEW, view());
    }

    @Test
    public void openReadsTheChosenFile() throws Exception {
        File file = folder.newFile("gene.fasta");
        Files.writeString(file.toPath(), SHORT);
        choose("Open Project", file);
        assertEquals("gene.fasta", title());
        assertEquals(SHORT_VIEW, view());
        assertTrue(button("Play").isEnabled());
        assertTrue(menuItem("Close Project").isEnabled());
    }

    @Test
    public void closeClearsTheProject() throws Exception {
        paste(LONG, "Okay");
        // Close is clicked while LONG is still playing.
        click(button("Play"));
        click(menuItem("Close Project"));
        // the music stops and the tempo can be set again
        assertFalse(sequencer().isRunning());
        assertEquals("Tempo (BPM) = 90", setTempo(90));
        assertEquals("ProteinMusic", title());
        assertFalse(view().contains("ATG"));
        assertFalse(button("Play").isEnabled());
        assertFalse(menuItem("Save MIDI File").isEnabled());
    }

    @Test
    public void saveAfterPasteWritesNonameInTheWorkingDirectory() throws Exception {
        // Save without a chosen file writes noname.mid in the working directory, so the file is
        // removed before and after the test to keep runs independent.
        File written = new File(System.getProperty("user.dir"), "noname.mid");
        written.delete();
        try {
            paste(SHORT, "Okay");
            click(menuItem("Save MIDI File"));
            assertEquals(3, MidiSystem.getSequence(written).getTracks().length);
        } finally {
            written.delete();
        }
    }

    @Test
    public void saveAsWritesTheChosenFile() throws Exception {
        paste(SHORT, "Okay");
        File file = new File(folder.getRoot(), "chosen.mid");
        choose("Save MIDI File As", file);
        // The saved file holds the three tracks that the conversion builds.
        assertEquals(3, MidiSystem.getSequence(file).getTracks().length);
    }

    @Test
    public void playScrollsAndStopStops() throws Exception {
        paste(LONG, "Okay");
        click(button("Play"));
        assertTrue(button("Stop").isEnabled());
        // Scrolling shows that playback has moved on before Stop is tried.
        waitFor("the view to scroll", () -> viewPosition() > 0);
        click(button("Stop"));
        assertFalse(sequencer().isRunning());
        assertTrue(button("Play").isEnabled());
    }

    @Test
    public void pauseStopsAndPauseAgainResumes() throws Exception {
        paste(LONG, "Okay");
        click(button("Play"));
        waitFor("the view to scroll", () -> viewPosition() > 0);
        click(button("Pause"));
        assertFalse(sequencer().isRunning());
        // While paused, Stop is disabled; the second Pause resumes playback, which the view
        // scrolling on past its paused position shows.
        assertFalse(button("Stop").isEnabled());
        int paused = viewX();
        click(button("Pause"));
        assertTrue(sequencer().isRunning());
        waitFor("the view to scroll on", () -> viewPosition() > paused);
    }

    @Test
    public void theEndResetsTheViewAndButtons() throws Exception {
        // longer than the view is wide, which scrolls only then; at the fastest tempo
        paste(">end\n" + "ATG".repeat(40) + "\n", "Okay");
        setTempo(225);
        click(button("Play"));
        // Forty ATG codons give 120 nucleotides; waiting until the view is past 40 pixels shows
        // that it scrolled before the end.
        waitFor("the view to scroll", () -> viewPosition() > 40);
        waitFor("the end", () -> button("Play").isEnabled());
        // the End of Track event that follows may move it one step on
        assertTrue(viewX() < 10);
        assertFalse(button("Stop").isEnabled());
        assertFalse(sequencer().isRunning());
        // Play after the end plays it again from its start
        click(button("Play"));
        // Less than half the tick length shows that playback restarted near its start instead of
        // staying at the end.
        assertTrue(sequencer().getTickPosition() < sequencer().getTickLength() / 2);
        waitFor("the view to scroll again", () -> viewPosition() > 40);
    }

    @Test
    public void noSequenceInPasteOrFileKeepsTheProject() throws Exception {
        File gene = folder.newFile("gene.fasta");
        Files.writeString(gene.toPath(), SHORT);
        choose("Open Project", gene);
        Sequence loaded = sequencer().getSequence();
        // An empty paste and a file with no sequence format must each leave the gene.fasta
        // project, and assertSame below shows that the sequencer kept the very Sequence it had.
        paste("", "Okay");
        File words = folder.newFile("words.txt");
        Files.writeString(words.toPath(), "two lines\nof words\n");
        choose("Open Project", words);
        assertEquals("gene.fasta", title());
        assertEquals(SHORT_VIEW, view());
        assertTrue(button("Play").isEnabled() && menuItem("Save MIDI File").isEnabled());
        assertSame(loaded, sequencer().getSequence());
    }

    @Test
    public void forwardAndRewindMoveViewAndPlayback() throws Exception {
        paste(LONG, "Okay");
        click(button("Play"));
        waitFor("the view to scroll", () -> viewPosition() > 0);
        long tick = sequencer().getTickPosition();
        int[] moved = viewAround("Forward");
        // Forward moves the view more than 10 pixels at once, within the same task as the click.
        assertTrue(moved[2] > moved[0] + 10);
        waitFor("the jump", () -> button("Rewind").isEnabled());
        // The position must exceed the earlier one by more than 9 * 500 = 4500 ticks, which is
        // three codons of 1500 ticks.
        assertTrue(sequencer().getTickPosition() > tick + 9 * 500);
        int[] back = viewAround("Rewind");
        assertTrue(back[2] < back[0] - 10);
    }

    @Test
    public void tempoSliderSetsTheTempo() throws Exception {
        paste(LONG, "Okay");
        assertEquals("Tempo (BPM) = 90", setTempo(90));
        click(button("Play"));
        // The sequencer itself plays at the slider's tempo, to within 0.01 BPM.
        assertEquals(90f, sequencer().getTempoInBPM(), 0.01f);
    }

    @Test
    public void instrumentsGoToTheirLines() throws Exception {
        paste(SHORT, "Okay");
        // By the column-by-column numbering, row 3, column 2 is program 19 for the bass line on
        // channel 1, and row 1, column 0 is program 1 for the top line on channel 2.
        chooseInstrument("Bass Line", 3, 2);
        chooseInstrument("Top Line", 1, 0);
        List<String> playing = programChanges(sequencer().getSequence());
        assertTrue(playing.toString(), playing.contains("1:19") && playing.contains("2:1"));
        File file = new File(folder.getRoot(), "instruments.mid");
        choose("Save MIDI File As", file);
        // The saved file holds exactly one program change per line, the top line first.
        assertEquals(List.of("2:1", "1:19"), programChanges(MidiSystem.getSequence(file)));
    }

    @Test
    public void instrumentChosenBeforeLoadingTakesEffect() throws Exception {
        // Row 4, column 1 is program 8 + 4 = 12; it is chosen before any sequence exists and must
        // still apply to the one pasted next.
        chooseInstrument("Bass Line", 4, 1);
        paste(SHORT, "Okay");
        assertTrue(programChanges(sequencer().getSequence()).contains("1:12"));
    }

    private static void assertAboutShows(AboutDialog dialog) throws Exception {
        // Waits until the page text holds "GenBank", then closes the dialog with its Okay button.
        waitFor("About.html", () -> find(dialog, JEditorPane.class, null).getText().contains("GenBank"));
        onEdt(() -> {
            find(dialog, JButton.class, "Okay").doClick();
            return null;
        });
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void aboutShowsTheAboutPage() throws Exception {
        assertAboutShows((AboutDialog) clickForDialog(menuItem("About"), AboutDialog.class));
    }

    @Test
    public void aboutDialogMainShowsItAlone() throws Exception {
        SwingUtilities.invokeLater(() -> AboutDialog.main(new String[0]));
        AboutDialog dialog = (AboutDialog) dialog(AboutDialog.class);
        Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        assertTrue(onEdt(() -> screen.contains(dialog.getBounds())));
        assertAboutShows(dialog);
        // with its owner disposed no window is left, so the program ends
        waitFor("its owner to be disposed", () -> !dialog.getOwner().isDisplayable());
    }

    @Test
    public void instrumentTableShowsTheSynthesizersNames() throws Exception {
        InstrumentTable instrumentTable = new InstrumentTable();
        JTable table = find(instrumentTable, JTable.class, null);
        // Without a synthesizer, each cell shows its program number as text; setSynthesizer
        // replaces it with that synthesizer's instrument name.
        assertEquals("19", table.getValueAt(3, 2));
        instrumentTable.setSynthesizer(MidiSystem.getSynthesizer());
        assertEquals("Church Organ", table.getValueAt(3, 2));
        // laid out at its preferred size, the panel shows the rows
        JFrame window = new JFrame();
        onEdt(() -> {
            window.add(instrumentTable);
            window.pack();
            return null;
        });
        // Row 7 is the last of the eight rows.
        assertTrue(onEdt(() -> table.getVisibleRect().contains(table.getCellRect(7, 0, true))));
        // selecting a cell picks its program
        onEdt(() -> {
            // changeSelection selects the cell as a click would, and getInstrumentNumber then
            // reports its program, 2 * 8 + 3 = 19.
            table.changeSelection(3, 2, false, false);
            return null;
        });
        assertEquals(19, instrumentTable.getInstrumentNumber());
    }
}
