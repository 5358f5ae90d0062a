/*
 * Ties a general user instruction to one dialog, optionally for one customer, and records whether
 * it is displayed automatically. As an IPOChild row it carries a dbFlag like the other child rows
 * here.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class UserInstructionPerScreen extends PersistentObject implements obvatia.bl.IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no initializer, so it starts as the zero char, whereas WebMenuGroup and WorkflowStep
	 * start their dbFlag as a blank.
	 */
	private char dbFlag;
	private GeneralUserInstruction generalUserInstruction;
	private Dialogs dialog;
	private Customer customer;
	private boolean automaticDisplay;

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

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isAutomaticDisplay() {
		return automaticDisplay;
	}

	public void setAutomaticDisplay(boolean automaticDisplay) {
		this.automaticDisplay = automaticDisplay;
	}

}
