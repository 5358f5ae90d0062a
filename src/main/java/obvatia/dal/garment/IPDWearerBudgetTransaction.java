/*
 * Persistence contract for WearerBudgetTransaction entities. It adds an issue-time budget update,
 * a batch run driven by a PlantProcess, a move of records from one wearer employment to another,
 * and a count of records for an employment.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.product.Product;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;

import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWearerBudgetTransaction extends IPersistenceDelegate<WearerBudgetTransaction> {

	/**
	 * The caller passes the budget value, the actual budget and reserved figures and the quantity
	 * already known; being void, it reports nothing back.
	 */
	void updateBudgetForIssue(long wearerEmploymentID, long productID, long workOrderNumber, int wearerGarmentBudgetValue, int actualBudget, int actualReserved, int quantity, boolean unique) throws ServerArchipelException;

	void processWearerBudget(PlantProcess plantprocess) throws ServerArchipelException;

	/**
	 * The source employment id comes first and the target second; swapping them moves in the
	 * opposite direction.
	 */
	void moveWearerBudget(long oldWearerEmploymentID, long newWearerEmploymentID) throws ServerArchipelException;

	int getNumberWearerBudgetTransRecords(long weID) throws ServerArchipelException;
}
