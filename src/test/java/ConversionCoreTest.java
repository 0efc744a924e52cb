/*
 * Exercises ConversionCore and Mapping: each test converts a DNA string through a core that setUp
 * builds fresh, then checks the amino acid string, the MIDI Sequence's tracks, channels and
 * program changes, the tempo conversions and the event builders' range checks. The messages helper
 * turns a track's short messages into "channel:data1" strings so that assertions compare plain
 * lists, and ProteinMusicTest reuses it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Before;
import org.junit.Test;

public class ConversionCoreTest {

    private ConversionCore core;

    @Before
    public void setUp() {
        core = new ConversionCore();
        core.init();
    }

    /**
     * Sets the sequence and then converts it, passing null to convertNucSequence, and returns the
     * Sequence built, which is null for an empty input.
     */
    private Sequence convert(String dna) {
        core.setNucSequence(dna);
        return core.convertNucSequence(null);
    }

    /** The short messages of a track with the given command, as "channel:data1". */
    static List<String> messages(Track track, int command) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < track.size(); i++) {
            MidiEvent event = track.get(i);
            if (event.getMessage() instanceof ShortMessage) {
                ShortMessage message = (ShortMessage) event.getMessage();
                if (message.getCommand() == command) {
                    found.add(message.getChannel() + ":" + message.getData1());
                }
            }
        }
        return found;
    }

    @Test
    public void translatesCodonsInEitherCase() {
        convert("ATGTTTAAATAG");
        // ATG, TTT and AAA give M, F and K, and the stop codon TAG gives "*".
        assertEquals("MFK*", core.getAminoAcidSequence());
        convert("atgtttaaatag");
        assertEquals("MFK*", core.getAminoAcidSequence());
    }

    @Test
    public void trimsToWholeCodons() {
        convert("ATGTTTAA");
        // Eight nucleotides hold two whole codons, so the trailing "AA" is dropped from the
        // sequence while the reported length stays 8.
        assertEquals("ATGTTT", core.getNucSequence());
        assertEquals(8, core.getNucSequenceLength());
        assertEquals("MF", core.getAminoAcidSequence());
    }

    @Test
    public void buildsThreeTracksWithNotesAndInstruments() {
        core.setTopLineInstrumentNumber(19);
        core.setBassLineInstrumentNumber(33);
        Sequence sequence = convert("ATGTTTAAATAG");
        Track[] tracks = sequence.getTracks();
        assertEquals(3, tracks.length);
        // one top line note per nucleotide on channel 2, its note fixed by the nucleotide
        List<String> top = messages(tracks[0], ShortMessage.NOTE_ON);
        assertEquals(12, top.size());
        // Positions 0 and 6 both hold A, so they share a note, while position 1 holds T and gets a
        // different one.
        assertEquals(top.get(0), top.get(6));
        assertTrue(!top.get(0).equals(top.get(1)));
        assertEquals(12, messages(tracks[0], ShortMessage.NOTE_OFF).size());
        // one bass note per amino acid on channel 1, none for the stop codon
        List<String> bass = messages(tracks[1], ShortMessage.NOTE_ON);
        assertEquals(3, bass.size());
        // M, F and K are three different amino acids, so each one gets its own bass note on
        // channel 1.
        assertEquals(3, bass.stream().filter(s -> s.startsWith("1:")).distinct().count());
        // Track 2 holds the instrument settings: program 19 on channel 2 for the top line, then
        // program 33 on channel 1 for the bass line.
        assertEquals(List.of("2:19", "1:33"), messages(tracks[2], ShortMessage.PROGRAM_CHANGE));
        // the default pitch setting of 64 bends neither line: 14-bit value 8192, the centre
        int bends = 0;
        for (int i = 0; i < tracks[2].size(); i++) {
            byte[] message = tracks[2].get(i).getMessage().getMessage();
            if ((message[0] & 0xF0) == ShortMessage.PITCH_BEND) {
                // The two data bytes carry the low and the high seven bits, so 8192 is data1 0
                // plus 128 times data2 64.
                assertEquals(8192, message[1] + 128 * message[2]);
                bends++;
            }
        }
        assertEquals(2, bends);

        core.setTopLineInstrumentNumber(5);
        core.setBassLineInstrumentNumber(6);
        core.changeInstruments();
        // tracks still refers to the Sequence built above, so changeInstruments is asserted to
        // rewrite that track's program changes in place.
        assertEquals(List.of("2:5", "1:6"), messages(tracks[2], ShortMessage.PROGRAM_CHANGE));
    }

    @Test
    public void emptySequenceGivesNoSequence() {
        assertNull(convert(""));
    }

    @Test
    public void convertsTempo() {
        core.setTempoInBPM(96);
        // Both directions keep a ratio of 12.5 PPQ per BPM: 96 gives 1200, 1000 gives 80, and the
        // default of 120 gives 1500.
        assertEquals(1200, core.getTempoInPPQ());
        core.setTempoInPPQ(1000);
        assertEquals(80f, core.getTempoInBPM(), 0f);
        core.setDefaultTempo();
        assertEquals(120f, core.getTempoInBPM(), 0f);
        assertEquals(1500, core.getTempoInPPQ());
    }

    @Test
    public void eventBuildersRejectInvalidData() {
        assertNotNull(core.createShortMidiEvent(ShortMessage.NOTE_ON, 1, 60, 100, 0));
        // Note 200 lies outside the 0..127 data range, so no event is built.
        assertNull(core.createShortMidiEvent(ShortMessage.NOTE_ON, 1, 200, 100, 0));
        ShortMessage program = (ShortMessage) core.createShortMidiEvent(ShortMessage.PROGRAM_CHANGE, 1, 19, 0).getMessage();
        assertEquals("1:19", program.getChannel() + ":" + program.getData1());
        assertNull(core.createShortMidiEvent(ShortMessage.PROGRAM_CHANGE, 1, 128, 0));
        assertEquals(2, core.createMetaMidiEvent(2, "end", 5).getMessage().getMessage()[1]);
    }

    @Test
    public void everyCodonMapsToExactlyOneRow() {
        Mapping mapping = new Mapping();
        mapping.init();
        String bases = "ACGT";
        for (int i = 0; i < 64; i++) {
            // i counts from 0 to 63 in base four, one digit per codon position: i = 27 gives the
            // digits 1, 2 and 3, which is "CGT".
            String codon = "" + bases.charAt(i / 16) + bases.charAt(i / 4 % 4) + bases.charAt(i % 4);
            int rows = 0;
            for (String[] row : CodonConstants.CODONS) {
                rows += List.of(row).contains(codon) ? 1 : 0;
            }
            assertEquals(codon, 1, rows);
            // The lowercase triplet checks that the lookup ignores case; each of the 64 triplets,
            // the stop codons included, must return a Codon that codes for it.
            Codon coding = mapping.getCodonMappingFor(codon.toLowerCase());
            assertTrue(codon, coding.isCoding(codon));
        }
    }

    @Test
    public void codonMainPrintsItsAminoAcid() {
        assertEquals("p", ProteinMusicIOTest.printedBy(() -> Codon.main(new String[0])));
        // a Codon of fewer than six codons leaves the other slots out
        Codon codon = new Codon(new String[] {"TTT", "GGG"}, "p");
        assertFalse(codon.isCoding("AAA"));
        assertEquals("p\tTTT\tGGG\t\n", codon.toString());
    }
}
