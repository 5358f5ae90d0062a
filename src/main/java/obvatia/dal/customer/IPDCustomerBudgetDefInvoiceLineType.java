/*
 * Declares the operations on a customer budget definition's invoice line types. It extends the
 * basic delegate rather than the typed one, so no entity type is fixed.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer budget def invoice line type records.
 */
public interface IPDCustomerBudgetDefInvoiceLineType extends IPersistenceDelegateBasic {

	/**
	 * Works on every line type of one budget definition.
	 */
	void deleteAllCustomerBudgetInvLineTypesPerCustomerBudgetDef(long customerbudgetdefinitionId) throws ServerArchipelException;
	ArrayList getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException;
	/**
	 * Takes a raw List, so the element types are not checked.
	 */
	void updateInvoiceLineTypesForCustomerBudget(List customerBudgetLineTypes) throws ServerArchipelException;
	boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, Date customerBudgetDefStartDate, Date customerBudgetDefEndDate) throws ServerArchipelException;
}
