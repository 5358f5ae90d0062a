package obvatia.diagnostics;

/**
 * Something that a Timer stops when its time is up.
 */
public interface Stoppable {

	/**
	 * Called on the Timer's own thread, at most once per Timer.
	 */
	public void stop();
}
