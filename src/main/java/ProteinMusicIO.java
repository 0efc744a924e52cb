/*
 * Reads a DNA sequence from a text file or string in FASTA, EMBL or NCBI layout and reduces it to
 * a plain string of a, t, g and c letters. getSequenceFromFile loads the whole file through the
 * shared reader field, then hands the text to getSequenceFromString, which picks a converter by
 * testing for each layout's markers. Each converter cuts out the sequence block, skips its first
 * line and keeps only those four letters, in their original case.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProteinMusicIO {
	
	/**
	 * Set only by getSequenceFromFile; getAsciiFile reads from it and needs it already open.
	 */
	BufferedReader inDnaReader = null;

	public ProteinMusicIO () {
		inDnaReader = null;
	}
	
	public String getSequenceFromFile (String fileName) {
		
		String fileContents = "";
		
		try {
			inDnaReader = new BufferedReader ( new FileReader (fileName) );
			try {
				// Closing in the finally block releases the file even when reading throws.
				fileContents = getAsciiFile();
			}
			finally {
				inDnaReader.close();
			}
		}
		catch ( Exception  e ) {
			// Any failure is only printed, so parsing still runs on whatever was read, which is ""
			// if the file could not be opened.
			System.out.println ( this.getClass() + "\n" + e );
		}
		
		// An empty or unreadable file gives "", since none of the layout tests match.
		return getSequenceFromString (fileContents);
	}
	
	
	public String getSequenceFromString (String text) {
		
		String sequence = "";
		
		// The tests are not exclusive, so a later match overwrites an earlier result: NCBI beats
		// EMBL, which beats FASTA.
		if (testForFasta(text)) {
			sequence = convertSequenceFromFastaString(text);			
		}
		
		if (testForEmbl(text))   {
			sequence = convertSequenceFromEmblString(text);		
		}
		if (testForNcbi(text)) {
			sequence = convertSequenceFromNcbiString(text);		
		}
				
		return sequence;
	}
	
	private String getAsciiFile() throws IOException {
		String inputLine = "";
		String tempSequenceString = "";
		
		boolean done = false ;
		do {
			inputLine = inDnaReader.readLine();
			if ( inputLine == null ) {
				done = true;
			}
			else {
				// readLine strips line endings, so each line gets "\n" back; the converters rely
				// on newlines to find and skip header lines.
				tempSequenceString = tempSequenceString + inputLine + "\n";
			}
		}
		while ( done == false );	
		
		return tempSequenceString;
		
	}
	
	
	
	/*****************************************************************************
	*																			 *
	*								Test FASTA input							 *
	*																			 *
	*******************************************************************************/
	
	private boolean testForFasta (String text) {
		if ( text != null && text.length() > 0 
				&& text.charAt(0) == '>')
				return true;
			else
				return false;
	}
	
	
	public String convertSequenceFromFastaString (String text) {
		
		String newText = "";
		String fastaBuffer = "";
		String parsedFasta = "";
		
		try {
			// Skips the header line. With no newline, indexOf gives -1, substring throws, and the
			// method returns null. The header lines of later records are dropped too.
			parsedFasta = text.substring (text.indexOf ("\n"), text.length()).replaceAll ("\n>[^\n]*", "");
		}
		catch (Exception e) {
			System.out.println ("ProteinMusicIO:	 Problems with FASTA sequence");
			return null;
		}
		// Digits, spaces and other letters such as N are dropped, so ">x\nAC gN\n" gives "ACg".
		for (int char2test=0; char2test<parsedFasta.length(); char2test++ ) {
			fastaBuffer = parsedFasta.substring(char2test, char2test+1);
			if ( fastaBuffer.equalsIgnoreCase("a")  
					|| fastaBuffer.equalsIgnoreCase("t")  
					|| fastaBuffer.equalsIgnoreCase("g")  
					|| fastaBuffer.equalsIgnoreCase("c") ) {
				newText = newText + fastaBuffer;
			}
		}

		return  newText;
	}
	
	/*****************************************************************************
	*																			 *
	*								Test EMBL input								 *
	*																			 *
	*******************************************************************************/
	
	private boolean testForEmbl (String text) {
		if ( text != null 
				&& text.length() > 0 
				&& text.indexOf("SQ   Sequence") > 0
				&& text.indexOf("//") > 0) {
				return true;
		}
		else {
			return false;
		}
	}
	
	
	public String convertSequenceFromEmblString (String text) {
		
		String newText = "";
		String ch = "";
		String subTextTemp = "";
		String subText = "";
		
		try {
			// Runs from the SQ marker to just before the first "//"; if that "//" comes before the
			// marker, substring throws and null is returned.
			subTextTemp = text.substring(text.indexOf("SQ   Sequence") , text.indexOf("//")-1);
			// Drops the SQ line itself, whose text, such as the c in "Sequence", would otherwise
			// pass the letter filter.
			subText = subTextTemp.substring (subTextTemp.indexOf ("\n"), subTextTemp.length());
		}
		catch (Exception e) {
			System.out.println ("ProteinMusicIO:	 Problems with FASTA sequence");
			return null;
		}
		for (int char2test=0; char2test<subText.length(); char2test++ ) {
			ch = subText.substring(char2test, char2test+1);
			if ( ch.equalsIgnoreCase("a")  
					|| ch.equalsIgnoreCase("t")  
					|| ch.equalsIgnoreCase("g")  
					|| ch.equalsIgnoreCase("c") ) {
				newText = newText + ch;
			}
		}
		
		return  newText;
	}
	
	
	
	/*****************************************************************************
	*																			 *
	*								Test NCBI input								 *
	*																			 *
	*******************************************************************************/
	
	
	private boolean testForNcbi (String text) {
		if ( text != null 
				&& text.length() > 0 
				&& text.indexOf("BASE COUNT") > 0
				&& text.indexOf("//") > 0) {
				return true;
		}
		else {
			return false;
		}
	}
	
	public String convertSequenceFromNcbiString (String text) {
		
		String newText = "";
		String ch = "";
		String subTextTemp = "";
		String subText = "";
		
		try {
			// lastIndexOf takes the final "//", so the block ends at the record's closing marker.
			subTextTemp = text.substring (text.indexOf("ORIGIN") , text.lastIndexOf("//")-1);
			int start = subTextTemp.indexOf( "\n" );
			// Skips the ORIGIN line; the position numbers on the sequence lines are removed by the
			// letter filter.
			subText = subTextTemp.substring( start , subTextTemp.length()); 
		}
		catch (Exception e) {
			System.out.println ("ProteinMusicIO:	 Problems with FASTA sequence");
			return null;
		}
		for (int char2test=0; char2test < subText.length(); char2test++ ) {
			ch = subText.substring(char2test, char2test+1);
			if ( ch.equalsIgnoreCase("a")  
					|| ch.equalsIgnoreCase("t")  
					|| ch.equalsIgnoreCase("g")  
					|| ch.equalsIgnoreCase("c") ) {
				newText = newText + ch;
			}
		}
		
		return  newText;
	}
	
	
	public static void main(String args[]) {
		ProteinMusicIO proteinMusicIO = new ProteinMusicIO();
		// Opens GENE.AA relative to the working directory; println shows "null" if the conversion
		// failed.
		String dna = proteinMusicIO.getSequenceFromFile("GENE.AA");
		System.out.println(dna);
	}

}
