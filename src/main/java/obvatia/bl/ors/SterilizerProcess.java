/*
 * Persistent record with no fields of its own; a Sterilizer keeps a list of these in
 * allSterilizerProcesses.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * Data of a SterilizerProcess.
 */
public class SterilizerProcess extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public SterilizerProcess() {
	}

	public SterilizerProcess(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
