/*
 * Declares no fields of its own: an id-only persistent object, built empty or with an id.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class GeneralUserInstructionExclPlantDep extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GeneralUserInstructionExclPlantDep() {
	}

	public GeneralUserInstructionExclPlantDep(long id) {
		setID(id);
	}

}
