/*
 * Holds one general user instruction: its code, its active and inactive dates, an end date for
 * automatic messages, and two lists of instructions and of per-screen entries.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class GeneralUserInstruction extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty rather than null; the getters return the list itself, so callers that
	 * add to it change this object, and a setter call swaps in whatever list it gets, null
	 * included. This one is a raw ArrayList, so elements of any type go in without a compile-time
	 * check.
	 */
	private ArrayList allInstructions = new ArrayList<>();
	private ArrayList<UserInstructionPerScreen> allScreens = new ArrayList<>();
	private String code;
	/**
	 * All three dates are java.sql.Date values that may stay null; nothing here checks that
	 * dateActive comes before dateInactive.
	 */
	private Date dateActive;
	private Date dateInactive;
	private Date endDateAutoMsg;

	public GeneralUserInstruction() {
	}

	public GeneralUserInstruction(long id) {
		setID(id);
	}

	public ArrayList getAllInstructions() {
		return allInstructions;
	}

	public void setAllInstructions(ArrayList allInstructions) {
		this.allInstructions = allInstructions;
	}

	public ArrayList<UserInstructionPerScreen> getAllScreens() {
		return allScreens;
	}

	public void setAllScreens(ArrayList<UserInstructionPerScreen> allScreens) {
		this.allScreens = allScreens;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public Date getEndDateAutoMsg() {
		return endDateAutoMsg;
	}

	public void setEndDateAutoMsg(Date endDateAutoMsg) {
		this.endDateAutoMsg = endDateAutoMsg;
	}

}
