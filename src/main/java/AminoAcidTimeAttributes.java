/**
 * One note played for an amino acid. Times are in MIDI ticks, the play time counted from the
 * start of the codon; velocities are 0..127.
 */
public class AminoAcidTimeAttributes {

    private MusicalNote attribute;
    private int playTime;
    private int durationTime;
    private int velocityOnTime;
    private int velocityOffTime;

    public AminoAcidTimeAttributes (MusicalNote theAttribute, int thePlayTime, int theDurationTime,
                                    int theVelocityOnTime, int theVelocityOffTime) {
        attribute = theAttribute;
        playTime = thePlayTime;
        durationTime = theDurationTime;
        velocityOnTime = theVelocityOnTime;
        velocityOffTime = theVelocityOffTime;
    }

    public MusicalNote getAttribute () {
        return attribute;
    }

    public int getPlayTime () {
        return playTime;
    }

    public int getDurationTime () {
        return durationTime;
    }

    public int getVelocityOnTime () {
        return velocityOnTime;
    }

    public int getVelocityOffTime () {
        return velocityOffTime;
    }
}
