package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class UserInstructionPerScreen extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private char dbFlag;
	private GeneralUserInstruction generalUserInstruction;

	public UserInstructionPerScreen() {
	}

	public UserInstructionPerScreen(long id) {
		setID(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public GeneralUserInstruction getGeneralUserInstruction() {
		return generalUserInstruction;
	}

	public void setGeneralUserInstruction(GeneralUserInstruction generalUserInstruction) {
		this.generalUserInstruction = generalUserInstruction;
	}

}
