/*
 * Declares UserInstructionPerScreen persistence on IPersistenceDelegate, keyed by customer and
 * dialog code: instruction maps, checks for defined instructions, automatic display flags and a
 * DTO of active customer and general instructions.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.wof.response.ActiveCustomerAndGeneralUserInstructionsDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

public interface IPDUserInstructionPerScreen extends IPersistenceDelegate<UserInstructionPerScreen> {

	/**
	 * Both getInstructionsPerScreen overloads return a raw HashMap; this one takes a Customer
	 * object, the other a customer id and a forGeneral flag.
	 */
	HashMap getInstructionsPerScreen(Customer customer, String dialogCode) throws ServerArchipelException;
	HashMap getInstructionsPerScreen(long customerID, String dialogCode, boolean forGeneral) throws ServerArchipelException;
	boolean hasUserInstructionsDefinedForDialog(long customerID, String dialogCode) throws ServerArchipelException;
	boolean isAutomaticUserDisplay(Customer customer, String dialogCode) throws ServerArchipelException;
	boolean isAutomaticGeneralDisplay(Customer customer, String dialogCode) throws ServerArchipelException;
    ActiveCustomerAndGeneralUserInstructionsDTO getActiveCustomerAndGeneralUserInstructions(long customerId) throws ServerArchipelException;

}
