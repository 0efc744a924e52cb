/*
 * Checks ProteinMusicIO's sequence readers on FASTA, GenBank and EMBL text written to temporary
 * files. It also checks their empty and null results for text and files they cannot read, and
 * compares its main method with GENE.AA in the working directory. printedBy captures what code
 * prints to System.out and is shared with ConversionCoreTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProteinMusicIOTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ProteinMusicIO io = new ProteinMusicIO();

    private String readFile(String contents) throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), contents);
        return io.getSequenceFromFile(file.getPath());
    }

    @Test
    public void readsEachFormatFromAFile() throws Exception {
        // The line breaks are joined, the N is dropped and each letter keeps its case.
        assertEquals("ATGttTAAAtag", readFile(">seq one\nATGttTNAAA\ntag\n"));
        // the header of a later record is no sequence
        assertEquals("ATGTTT", readFile(">one\nATG\n>two cat\nTTT\n"));
        // Only the bases after ORIGIN count; the position numbers and spaces are dropped up to the
        // closing "//".
        assertEquals("atgtttaaatag", readFile("LOCUS       TEST  12 bp    DNA\n"
            + "BASE COUNT        3 a      2 c      3 g      4 t\n"
            + "ORIGIN\n        1 atgtttaaat ag\n//\n"));
        // The bases follow the SQ line, and the trailing count of 12 is dropped.
        assertEquals("atgtttaaatag", readFile("ID   TEST; DNA; 12 BP.\n"
            + "SQ   Sequence 12 BP; 3 A; 2 C; 3 G; 4 T; 0 other;\n"
            + "     atgtttaaat ag                                                        12\n//\n"));
    }

    @Test
    public void errorPaths() {
        assertNull(io.getSequenceFromString(">header without newline"));
        assertEquals("", io.getSequenceFromString("no sequence format here\nACGT\n"));
        assertEquals("", io.getSequenceFromFile(new File(folder.getRoot(), "missing.fasta").getPath()));
    }

    @Test
    public void mainPrintsTheDnaOfGeneAa() throws Exception {
        String expected = io.getSequenceFromString(Files.readString(new File("GENE.AA").toPath()));
        assertEquals(75, expected.length());
        assertEquals(expected, printedBy(() -> ProteinMusicIO.main(new String[0])));
    }

    /** What the code prints to System.out, trimmed. */
    static String printedBy(Runnable code) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            code.run();
        } finally {
            // Restored in finally so that a failing run does not leave later tests writing into
            // the buffer.
            System.setOut(out);
        }
        return printed.toString().trim();
    }
}
