/*
 * Contract for the finishing methods of a batch. Besides the base operations typed to
 * BatchFinishingMethod, its calls take a batch id, usually with a workstation id. Four calls
 * change state and return nothing, three return a yes/no answer, and one returns an int status for
 * a list of batch ids.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.plant.IPDPlantDepartmentFinMethod;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.pwb.Batch;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.applicationaccess.Workstation;

import obvatia.bl.pwb.BatchFinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBatchFinishingMethod extends IPersistenceDelegate<BatchFinishingMethod> {

	/**
	 * One int result covers the whole list of batch ids passed in.
	 */
	int getOutscanStatusForBatches(List<Long> batchesIDs) throws ServerArchipelException;

	/**
	 * Besides batch and workstation, it takes the id of a finishing method tied to a scanned item
	 * and the int status to apply.
	 */
	void setCurrentFinishingMethodsToInProgress(long batchID, long workstationID, long uriFinishingMethodID, int status) throws ServerArchipelException;

	void setBatchFinishingMethodsToCompleted(long batchID, long workstationID) throws ServerArchipelException;

	boolean canCloseBatch(long batchID) throws ServerArchipelException;

	boolean isBatchClosedForThisWorkstation(long batchID, long workstationID) throws ServerArchipelException;

	/**
	 * Unlike the other calls, this takes a finishing method id and a workstation id and no batch.
	 */
	boolean isFinishingMethodAllowedOnCurrentPlantDepartment(long finishingMethodID, long workstationID) throws ServerArchipelException;

	void markAllFinishingMethodsAsCompleted(long batchID) throws ServerArchipelException;

	/**
	 * Creates a row only where none exists yet, so calling it twice for the same batch and
	 * workstation creates nothing new.
	 */
	void createBatchFinishingMethodsIfNotExists(long batchID, long workstationID) throws ServerArchipelException;
}
