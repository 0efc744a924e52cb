import java.awt.Frame;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Core class translating nucleotide sequences to MIDI sequences.
 */
public class ConversionCore {
        
    /** 
     * The incoming nucleotide sequence, cut to a multiple of three.
     */
    private String inComingSequence = "DNA";
    
    /** 
     * Field representing the translated sequence of inComingSequence
     * in one letter acid code method (a string only containing letters)
     */
    private String aminoAcidSequence = "A";
    
    //============= mapping
    private Mapping mapping;
    
    /** 
     * This field stores a translated version of the inComingSequence
     * in terms of amino acids.<BR>
     * The length of this array is always inComingSequence.length()/3
     */
    public Codon[] codonSequence;
    
    /** 
     * As the incoming sequence is most probably a single long string this
     * field shows its length.
     */
    private int nucSeqLength = 0;
        
    //various constants related to the timing and conversion speed 
    private static float defaultTempoInBPM = 120;
    private static int defaultTempoInPPQ = 1500;
    /**
     * Evaluates in float: 1500 / 120 = 12.5 PPQ per BPM.
     */
    private static float defaultFactorPPQToBPM = defaultTempoInPPQ / defaultTempoInBPM;    
    private float tempoInBPM = defaultTempoInBPM;
    private int tempoInPPQ = defaultTempoInPPQ;        
    
    private Track topLineTrack;
    private Track bassLineTrack;
    private Track [] allTracks;
    
    //MIDI events, updated by changes to the instruments
    private MidiEvent topLineInstrumentMidi;
    /**
     * Each setting event is kept so that a later update can remove it from track 2 before adding
     * its replacement.
     */
    private MidiEvent bassLineInstrumentMidi;
    private MidiEvent topLineReverbMidi;
    private MidiEvent bassLineReverbMidi;
    private MidiEvent topLinePitchMidi;
    private MidiEvent bassLinePitchMidi;    
    private MidiEvent topLinePressureMidi;
    private MidiEvent bassLinePressureMidi;
    private MidiEvent topLineVolumeMidi;
    private MidiEvent bassLineVolumeMidi;
    
   //the sequence to play
    private javax.sound.midi.Sequence theSequence;
    
    //various instrument settings
    private int topLineInstrumentNumber = 0;
    private int bassLineInstrumentNumber = 0;
    private int topLineReverb = 64;
    private int bassLineReverb = 64;
    private int topLinePitch = 64;
    private int bassLinePitch = 64;
    private int topLinePressure = 64;
    private int bassLinePressure = 64;
    private int topLineVolume = 128;
    private int bassLineVolume = 255;

    
    
    public ConversionCore () {
    }
    
    /**
     * Must run before getCodonTime, getNucTime or convertNucSequence, which all read the mapping.
     */
    public void init () {
        mapping = new Mapping ();
        mapping.init ();        
    }
    
    public void setNucSequence(String s) {
        // Keeps the untrimmed length. For 10 nucleotides this stays 10, while 9 are kept and 3
        // codons are made.
        this.nucSeqLength = s.length();
        //set the inComingSequence to the cubed sequence...
        inComingSequence = new String (s.substring(0, nucSeqLength/3*3));
	
        // One slot per codon, filled by convertNucSequence.
        codonSequence=new Codon [inComingSequence.length()/3];
        aminoAcidSequence=new String();
    }
    
    public String getNucSequence() {
        return this.inComingSequence;
    }
    
    public String getAminoAcidSequence() {
        return this.aminoAcidSequence;
    }
    
    public int getNucSequenceLength() {
        return this.nucSeqLength;
    }
    
    public void setTopLineInstrumentNumber (int theInstrumentNumber) {
        topLineInstrumentNumber = theInstrumentNumber;
    }
    
    public int getTopLineInstrumentNumber () {
        return topLineInstrumentNumber;
    }
    
    public void setBassLineInstrumentNumber (int theInstrumentNumber) {
        bassLineInstrumentNumber = theInstrumentNumber;
    }
    
    public int getBassLineInstrumentNumber () {
        return bassLineInstrumentNumber;
    }
    
    public void setTopLinePressure (int theTopLinePressure) {
        topLinePressure = theTopLinePressure;
    }
    
    public int getTopLinePressure () {
        return topLinePressure;
    }
    
    public void setTopLinePitch (int theTopLinePitch) {
        topLinePitch = theTopLinePitch;
    }
    
    public int getTopLinePitch () {
        return topLinePitch;
    }
    
    public void setTopLineReverb (int theTopLineReverb) {
        topLineReverb = theTopLineReverb;
    }
    
    public int getTopLineReverb () {
        return topLineReverb;
    }
    
    public void setTopLineVolume (int theTopLineVolume) {
        topLineVolume = theTopLineVolume;
    }
    
    public int getTopLineVolume () {
        return topLineVolume;
    }
    
    public void setBassLinePressure (int theBassLinePressure) {
        bassLinePressure = theBassLinePressure;
    }
    
    public int getBassLinePressure () {
        return bassLinePressure;
    }
    
    public void setBassLinePitch (int theBassLinePitch) {
        bassLinePitch = theBassLinePitch;
    }
    
    public int getBassLinePitch () {
        return bassLinePitch;
    }
    
    public void setBassLineReverb (int theBassLineReverb) {
        bassLineReverb = theBassLineReverb;
    }
    
    public int getBassLineReverb () {
        return bassLineReverb;
    }
    
    public void setBassLineVolume (int theBassLineVolume) {
        bassLineVolume = theBassLineVolume;
    }
    
    public int getBassLineVolume () {
        return bassLineVolume;
    }    
    
    /*
     * General MIDI Event creator
     *
     * @param command command as specified in MidiMessage
     * @param channel MIDI channel of the message
     * @param data1 data1 from MidiMessage
     * @param data2 data2 from MidiMessage
     * @param tick delay in MidiTicks - normally the beat to play the midi event on
     *
     * @return returns created MidiEvent or null if failed
     */
    public MidiEvent createShortMidiEvent(int command, int channel, int data1, int data2, long tick) {
        ShortMessage testMessage;
        MidiEvent testEvent;

        try
            {
            testMessage = new ShortMessage ();
            // ShortMessage rejects data bytes outside 0..127 with InvalidMidiDataException; in
            // that case null is returned.
            testMessage.setMessage (command, channel, data1, data2);
    
            testEvent = new MidiEvent (testMessage, tick);
            }
        catch (Exception e)
            {
            System.out.println (e);
            testEvent = null;
            }
    
        return testEvent;
    }
    
    /*
     * General MIDI Event creator
     *
     * @param command command as specified in MidiMessage
     * @param channel MIDI channel of the message
     * @param data1 data1 from MidiMessage
     * @param tick delay in MidiTicks - normally the beat to play the midi event on
     *
     * @return returns created MidiEvent or null if failed
     */
    public MidiEvent createShortMidiEvent(int command, int channel, int data1, long tick) {
        ShortMessage testMessage;
        MidiEvent testEvent;

        try
            {
            testMessage = new ShortMessage ();
            testMessage.setMessage (command, channel, data1, 0);
    
            testEvent = new MidiEvent (testMessage, tick);
            }
        catch (Exception e)
            {
            System.out.println (e);
            testEvent = null;
            }
    
        return testEvent;
    }    
    
    /*
     * @param type specified by MetaMessage 
     * @param s string to be used to create Meta Message 
     * @param tick delay
     *
     * @return returns created MidiEvent or null on failure
     */
    public MidiEvent createMetaMidiEvent(int type, String s, long tick) {
        MetaMessage metaMessage;
        MidiEvent testEvent;
        try
            {
            metaMessage = new MetaMessage ();
            // The length is taken in characters, which equals the byte count only for single-byte
            // text such as the labels used here.
            metaMessage.setMessage(type, s.getBytes(), s.length());
            testEvent = new MidiEvent (metaMessage, tick);
            }
        catch (Exception e)
            {
            System.out.println (e);
            testEvent = null;
            }

        return testEvent;
    }    
    
    public int getTempoInPPQ () {
        return tempoInPPQ;
    }
    
    
    public void setTempoInPPQ (int theTempoInPPQ) {
        tempoInPPQ = theTempoInPPQ;
        // 1000 PPQ gives 1000 / 12.5 = 80 BPM.
        tempoInBPM = tempoInPPQ / defaultFactorPPQToBPM;
    }
    
    public float getTempoInBPM () {
        return tempoInBPM;
    }
    
    public void setDefaultTempo () {
        tempoInBPM = defaultTempoInBPM;
        tempoInPPQ = defaultTempoInPPQ;
    }
    
    public void setTempoInBPM (float theTempoInBPM) {
        tempoInBPM = theTempoInBPM;
        // 96 BPM gives 1200 PPQ. The cast truncates any fraction.
        tempoInPPQ = (int)(tempoInBPM * defaultFactorPPQToBPM);
    }
    
    /**
     Changes the instruments in the sequence...
     */
    public void changeInstruments () {
        
        // Track 2 exists only after convertNucSequence has built theSequence.
        Track bassandtop = theSequence.getTracks () [2];
        
        bassandtop.remove (topLineInstrumentMidi);
	bassandtop.remove (bassLineInstrumentMidi);
	
	// ShortMessage keeps only the high nibble of the command, so the +2 has no effect; the channel
	// argument alone selects channel 2. All setting events sit at tick 1000.
	topLineInstrumentMidi = createShortMidiEvent
	    (ShortMessage.PROGRAM_CHANGE + 2, 2,
	     getTopLineInstrumentNumber (), 0, 1000);
	bassandtop.add (topLineInstrumentMidi);
	
	bassLineInstrumentMidi = createShortMidiEvent
	    (ShortMessage.PROGRAM_CHANGE + 1, 1,
	     getBassLineInstrumentNumber (), 0, 1000);
	bassandtop.add (bassLineInstrumentMidi);
    }
    
    /**
     Adds at the beginning of the file settings defined by the user...
     */
    public void updateInstrumentSettings () {
        // Needs theSequence with at least three tracks, so it runs only after convertNucSequence
        // has created them.
        Track bassandtop = theSequence.getTracks () [2];
        
        //remove the old settings, if any...
        bassandtop.remove (topLineInstrumentMidi);
	// Only the program changes are removed here. Pressure and pitch events from an earlier call
	// stay in the track next to the new ones.
	bassandtop.remove (bassLineInstrumentMidi);

        
	topLineInstrumentMidi = createShortMidiEvent
	    (ShortMessage.PROGRAM_CHANGE + 2, 2,
	     getTopLineInstrumentNumber (), 0, 1000);
	bassandtop.add (topLineInstrumentMidi);
        
        //pressure
        topLinePressureMidi = createShortMidiEvent
	    (ShortMessage.CHANNEL_PRESSURE, 2,
	     getTopLinePressure (), 0, 1000);
	// Channel pressure uses one data byte, so the 0 in data2 is not sent.
	bassandtop.add (topLinePressureMidi);
	
        //pitch
        topLinePitchMidi = createShortMidiEvent
	    (ShortMessage.PITCH_BEND, 2,
	     0, getTopLinePitch (), 1000);
	// Pitch bend takes its LSB from data1 and its MSB from data2, so the setting goes in data2:
	// 64 gives the 14-bit bend value 8192, the centre.
	bassandtop.add (topLinePitchMidi);
        
        
	bassLineInstrumentMidi = createShortMidiEvent
	    (ShortMessage.PROGRAM_CHANGE + 1, 1,
	     getBassLineInstrumentNumber (), 0, 1000);
	bassandtop.add (bassLineInstrumentMidi);
        
        //pressure
        bassLinePressureMidi = createShortMidiEvent
	    (ShortMessage.CHANNEL_PRESSURE, 1,
	     getBassLinePressure (), 0, 1000);
	bassandtop.add (bassLinePressureMidi);
        
        //pitch
        bassLinePitchMidi = createShortMidiEvent
	    (ShortMessage.PITCH_BEND, 1,
	     0, getBassLinePitch (), 1000);
	bassandtop.add (bassLinePitchMidi);

    }
    
       /**
     * Returns General Time Of a Codon, which is three Nucleotide Times.
     */
    public int getCodonTime () {
        // Needs init() to have created the mapping.
        return mapping.getGeneralCodonTime ();
    }
    
    /**
     * Returns General Time Of a Nucleotide, which is the Codon Time devided by three.
     */
    public int getNucTime () {
        return mapping.getGeneralCodonTime ()/3;
    }   
    
    /**
     convertNucSequence - IMPORTANT 
     Converts nucleotide sequence (inComingSequence) to MIDI using 
     * the parameters defined in the Mapping class
     
     @param a frame which is going to be the GUI
     @returns an initialized Sequence
     */
    public Sequence convertNucSequence (Frame frame) {

        Sequence sequence = null;
        
        
        /*
         * our position in each line when converting to midi
         */
        long tick=0;

        /*
         * per Codon, each nucleotide has this amount of ticks,
         * so the whole codon has three times this plus the beginning
         */
        int codonTime = mapping.getGeneralCodonTime ();
        // The first codon starts one codon time in, not at tick 0.
        tick=codonTime;
        
        /*
         * nucTime: length of one note in MIDI ticks
         */
        int nucTime = codonTime/3;

        /*
         * how long the note is played: 90% of nucTime
         */
        int noteOffOffset=Double.valueOf(nucTime*0.9).intValue();
	
        // An empty sequence produces no tracks and a null result.
        if (!this.inComingSequence.equals("")) {

            try {
                // The resolution is always the default 1500 ticks per quarter note, whatever
                // tempoInPPQ holds.
                sequence = new Sequence(Sequence.PPQ,defaultTempoInPPQ);
	        // Stored before updateInstrumentSettings, which reads tracks from theSequence.
	        theSequence = sequence;
            }
            
            catch (InvalidMidiDataException e){
                System.out.println("O o "+e);
            }

            sequence.createTrack();
            sequence.createTrack();
            // Three tracks: 0 holds the nucleotide notes, 1 the amino-acid notes, and 2 the
            // instrument settings.
            sequence.createTrack();

            allTracks=sequence.getTracks();
	
            /*
             * track for the nucleotide notes, the mapping one
             */
            Track singleTrack = allTracks[0];
            
            Track bassLine=allTracks[1];
            
            //the amino acid sequence is filled in the loop below
            this.aminoAcidSequence = "";
            
            int nucSequenceLength = inComingSequence.length();
            
            if (nucSequenceLength % 3 != 0) {
                System.out.println ("The Sequence length is " + nucSequenceLength + " and divided by three is " + nucSequenceLength/3);
            }
            else {
                
                // Must follow the track creation above, since it writes into track 2.
                this.updateInstrumentSettings ();

                /*
                 * Convert the sequence to a MIDI file.
                 */
                MusicalNote nucMapping;
                MusicalNote secondPosMapping;
                MusicalNote thirdPosMapping;                    
                                    
                // introducd this constant for higher readability
                final int nucNumbersPerCodon = 3;
                
                for (int i = 0; i < this.inComingSequence.length()/nucNumbersPerCodon; i++) {
                    
                    //the current codon
                    String codon = this.inComingSequence.substring (i * nucNumbersPerCodon, (i + 1) * nucNumbersPerCodon);

                    // The amino-acid loop below reads this entry, so the mapping has to return a
                    // codon for every triplet in the input.
                    codonSequence [i] = mapping.getCodonMappingFor (codon);
                    
                    nucMapping = mapping.getNucMapping
		        (this.inComingSequence.substring
		         (i * nucNumbersPerCodon, i * nucNumbersPerCodon + 1), codon);
		    secondPosMapping = mapping.getNucMapping 
		         (this.inComingSequence.substring
		         (i * nucNumbersPerCodon + 1, i * nucNumbersPerCodon + 2), codon);
                    
		    thirdPosMapping = mapping.getNucMapping
		        (this.inComingSequence.substring
		         (i * nucNumbersPerCodon + 2, i * nucNumbersPerCodon + 3), codon);

                    /*
                     * Here is the part of the program determining all the note events,
                     * that are sent out in the track. Of course, this works together with
                     * the instrument setup.
                     */
			
		    //note on events, one per nucleotide of the codon
		    singleTrack.add
		        (createShortMidiEvent
		         (ShortMessage.NOTE_ON, 2,
		          nucMapping.getIntegerRepresentation (),
		          100,
		          tick+nucTime*0));
		    // The first nucleotide of each codon is struck at velocity 100, the second and third
		    // at 70.
		    singleTrack.add
		        (createShortMidiEvent
		         (ShortMessage.NOTE_ON, 2,
		          secondPosMapping.getIntegerRepresentation (),
		          70,
		          tick+nucTime*1));
		    singleTrack.add
		        (createShortMidiEvent
		         (ShortMessage.NOTE_ON, 2,
		          thirdPosMapping.getIntegerRepresentation (),
		          70,
		          tick+nucTime*2));

		    //note off events, noteOffOffset after each note on
		    singleTrack.add
		        (createShortMidiEvent
		         (ShortMessage.NOTE_OFF, 2,
		          nucMapping.getIntegerRepresentation (),
		          100,
		          tick+(nucTime*0+noteOffOffset)));
		    singleTrack.add
		        (createShortMidiEvent
		         (ShortMessage.NOTE_OFF, 2,
		          secondPosMapping.getIntegerRepresentation (),
		          100,
		          tick+nucTime*1+(noteOffOffset)));
		    singleTrack.add
		        (createShortMidiEvent
		         (ShortMessage.NOTE_OFF, 2,
		          thirdPosMapping.getIntegerRepresentation (),
		          100,
		          tick+nucTime*2+(noteOffOffset)));

		
		    singleTrack.add (createMetaMidiEvent (1, "", tick+nucTime*0));
		    singleTrack.add (createMetaMidiEvent (1, "", tick+nucTime*1));
		    singleTrack.add (createMetaMidiEvent (1, "", tick+nucTime*2));
                    // These add text markers halfway through each note. nucTime/2 is divided
                    // first: a nucTime of 200 puts them at 100, 300 and 500, and a nucTime of 33
                    // puts them at 16, 48 and 80.
                    singleTrack.add (createMetaMidiEvent (1, "", tick+nucTime/2*1));
                    singleTrack.add (createMetaMidiEvent (1, "", tick+nucTime/2*3));
		    singleTrack.add (createMetaMidiEvent (1, "", tick+nucTime/2*5));
		
		
                    /*
                     * TRACK 2, an own one for the amino acids!
                     */
		
                    for (int y = 0; y < codonSequence [i].getNumberOfAminoAcidTimings (); y++) {
                        // Play times are relative to the codon's start tick. Each note-off falls
                        // at play time plus duration.
                        AminoAcidTimeAttributes tempAminoAcidTimeAttributes = 
                            codonSequence [i].getAminoAcidTiming (y);
                        //use channel 1 for amino acids
                        bassLine.add (createShortMidiEvent
                            (ShortMessage.NOTE_ON, 1, 
                             tempAminoAcidTimeAttributes.getAttribute ().getIntegerRepresentation (),
                             tempAminoAcidTimeAttributes.getVelocityOnTime (),
                             tick + tempAminoAcidTimeAttributes.getPlayTime ()));
                            
                        bassLine.add (createShortMidiEvent 
                            (ShortMessage.NOTE_OFF, 1,
                             tempAminoAcidTimeAttributes.getAttribute ().getIntegerRepresentation (),
                             tempAminoAcidTimeAttributes.getVelocityOffTime (),
                             tick + tempAminoAcidTimeAttributes.getPlayTime () + tempAminoAcidTimeAttributes.getDurationTime ()));
                        
                    }                        
		
                    /* IMPORTANT: Next Codon!
                     */
                    tick+=codonTime;
                    // One amino-acid entry is appended per codon, in sequence order.
                    this.aminoAcidSequence = this.aminoAcidSequence + codonSequence [i].getAminoAcid ();
                }
		/*
		 * Create the MetaMidiEvent META_I at end of file
		 */
                singleTrack.add
                    (createMetaMidiEvent (1, "next", tick));                    


            } //cube check if-then

            
            // The end marker, meta type 2, shares the final tick with the "next" marker.
            singleTrack.add (createMetaMidiEvent (2, "end", tick));
            
        } //inComingSequence check

        return sequence;
    }
    
    public static void main (String [] args) throws Exception {
    }
}
