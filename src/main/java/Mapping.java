/**
 * Maps nucleotides and codons to notes. Each nucleotide is one fixed note in the middle
 * register (the top line); each amino acid is one bass note, taken from its row in
 * CodonConstants, that lasts its codon (the bass line). The stop signal plays no note.
 */
public class Mapping implements CodonConstants {

    /**
     * Ticks of one codon: one beat at ConversionCore's 1500 PPQ, a multiple of three and after
     * the instrument settings at tick 1000.
     */
    private int generalCodonTime = 1500;
    private int lowestBassNote = 36;
    private String nucleotides = "acgt";
    private int[] nucleotideNotes = {57, 60, 67, 64};
    private Codon[] codons;

    public void init () {
        codons = new Codon [AMINO_ACIDS.length];
        for (int i = 0; i < AMINO_ACIDS.length; i++) {
            codons [i] = new Codon (CODONS [i], AMINO_ACIDS [i]);
            if (!AMINO_ACIDS [i].equals ("*")) {
                codons [i].addAminoAcidTiming (new AminoAcidTimeAttributes
                    (new MusicalNote (lowestBassNote + i), 0, generalCodonTime, 90, 64));
            }
        }
    }

    public int getGeneralCodonTime () {
        return generalCodonTime;
    }

    /**
     * Returns the Codon coding for the triplet, in either case, or null for none.
     */
    public Codon getCodonMappingFor (String codon) {
        for (int i = 0; i < codons.length; i++) {
            if (codons [i].isCoding (codon)) {
                return codons [i];
            }
        }
        return null;
    }

    public MusicalNote getNucMapping (String nucleotide, String codon) {
        return new MusicalNote (nucleotideNotes [nucleotides.indexOf (nucleotide.toLowerCase ())]);
    }
}
