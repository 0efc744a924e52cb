/**
 * Implemented by a user interface that is told when the instrument selection changes.
 */
public interface InstrumentTableUserInterface {

    public void instrumentChange (int instrumentNumber);
}
