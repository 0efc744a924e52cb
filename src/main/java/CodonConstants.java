/**
 * The standard genetic code. AMINO_ACIDS holds the 20 amino acids in one letter code and the
 * stop signal "*"; the same row of CODONS holds the codons coding for it, six slots a row, with
 * "" in the empty slots.
 */
public interface CodonConstants {

    public static final String[] AMINO_ACIDS = {
        "A", "R", "N", "D", "C", "Q", "E", "G", "H", "I",
        "L", "K", "M", "F", "P", "S", "T", "W", "Y", "V", "*"};

    public static final String[][] CODONS = {
        {"GCT", "GCC", "GCA", "GCG", "", ""},
        {"CGT", "CGC", "CGA", "CGG", "AGA", "AGG"},
        {"AAT", "AAC", "", "", "", ""},
        {"GAT", "GAC", "", "", "", ""},
        {"TGT", "TGC", "", "", "", ""},
        {"CAA", "CAG", "", "", "", ""},
        {"GAA", "GAG", "", "", "", ""},
        {"GGT", "GGC", "GGA", "GGG", "", ""},
        {"CAT", "CAC", "", "", "", ""},
        {"ATT", "ATC", "ATA", "", "", ""},
        {"TTA", "TTG", "CTT", "CTC", "CTA", "CTG"},
        {"AAA", "AAG", "", "", "", ""},
        {"ATG", "", "", "", "", ""},
        {"TTT", "TTC", "", "", "", ""},
        {"CCT", "CCC", "CCA", "CCG", "", ""},
        {"TCT", "TCC", "TCA", "TCG", "AGT", "AGC"},
        {"ACT", "ACC", "ACA", "ACG", "", ""},
        {"TGG", "", "", "", "", ""},
        {"TAT", "TAC", "", "", "", ""},
        {"GTT", "GTC", "GTA", "GTG", "", ""},
        {"TAA", "TAG", "TGA", "", "", ""}};
}
