/**
 * Holds the codons coding for one amino acid, together with
 * the timings used to play that amino acid.
 */
public class Codon implements CodonConstants {
    

    /**
     * Holds at most six codons; setCodons throws ArrayIndexOutOfBoundsException for more. Slots
     * left unset hold "", which isCoding matches with no codon and toString leaves out.
     */
    public String[] codingCodons = {"", "", "", "", "", ""};
    public String aminoAcid = "";
    private int size = -1;
    
    //contains aminoacid timing objects
    private java.util.Vector aminoAcidTimings;
    
    public Codon() {
        super();
        aminoAcidTimings = new java.util.Vector ();
    }
    
    public Codon(String[] codons, String aa) {
        super();
        setCodons(codons);
        setAminoAcid(aa);
        aminoAcidTimings = new java.util.Vector ();
    }

    /**
     Sets the codons coding for this amino acid.
     */
    public void setCodons(String[] codons) {
        for(int i=0;i<codons.length;i++) {
                codingCodons[i] = new String(codons[i]);
        }
    }    
    
    public String[] getCodons() {
        return this.codingCodons;
    }
    
    public void setAminoAcid(String aa) {
        // Throws NullPointerException for a null name.
        this.aminoAcid = new String(aa);
    }
    
    public String getAminoAcid() {
        return this.aminoAcid;
    }
    
    public void addAminoAcidTiming (AminoAcidTimeAttributes aminoAcidTimeAttributes) {
        aminoAcidTimings.add (aminoAcidTimeAttributes);
    }
    
    public AminoAcidTimeAttributes getAminoAcidTiming (int theNumber) {
        AminoAcidTimeAttributes aminoAcidTimeAttributes;
        
        try {
            // Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0..size-1,
            // which this turns into a null result.
            aminoAcidTimeAttributes = (AminoAcidTimeAttributes)aminoAcidTimings.get (theNumber);
        }
        catch (ArrayIndexOutOfBoundsException arrayOutOfBoundException) {
            aminoAcidTimeAttributes = null;
        }

        
        return aminoAcidTimeAttributes;
    }
    
    public int getNumberOfAminoAcidTimings () {
        return aminoAcidTimings.size ();
    }
    
    /**
     * Only 0, 1 and 2 are accepted; other values are ignored, and the size stays -1 until a valid
     * one is set.
     */
    public void setSize(int s) {
        if(s>=0 && s<=2)
            this.size = s;
    }
    
    public int getSize() {
        return this.size;
    }
    
    public boolean isCoding(String nucSeq) {
        for(int i=0;i<codingCodons.length;i++) {
           
            // Matching ignores case, so "ttt" matches "TTT".
            if(codingCodons[i].equalsIgnoreCase(nucSeq)) {
                return true;
            }
        }
        return false;
    }
    
    public String toString() {
        String s = ""+this.getAminoAcid() + "\t";
        for(int i=0;i<codingCodons.length;i++) {
            // Empty slots are left out. The output is tab separated and ends with a newline.
            if(! codingCodons[i].equals(""))
            s+= codingCodons[i]+"\t";
        }
        return s+"\n";
    }
    
    public static void main(String args[]) {
        String[] s=new String[2];
        s[0]="TTT"; s[1]="GGG";
        Codon c = new Codon(s,"p");
        System.out.println(c.getAminoAcid());
    }
}
