/**
 * A musical note, held as its MIDI note number (0..127).
 */
public class MusicalNote {

    private int integerRepresentation;

    public MusicalNote (int theIntegerRepresentation) {
        integerRepresentation = theIntegerRepresentation;
    }

    public int getIntegerRepresentation () {
        return integerRepresentation;
    }
}
