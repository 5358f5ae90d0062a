/*
 * Declares the persistence contract for WorkflowStep as child rows of a parent id. It loads steps
 * by parent, optionally only the active ones, and stores a whole list for a parent. It also gives,
 * for each object, its parent id and an error message.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import javax.annotation.PostConstruct;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.bl.applicationaccess.WorkflowStep;
import obvatia.bl.applicationaccess.WorkflowStepDlg;
import obvatia.bl.applicationaccess.WorkflowStepInst;
import obvatia.bl.applicationaccess.WorkflowStepRpt;
import obvatia.bl.applicationaccess.WorkflowStepText;
import obvatia.bl.applicationaccess.WorkflowStepUrl;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSSystemUtils;

/**
 * Persistence delegate for WorkflowStep.
 */
public interface IPDWorkflowStep extends IPDPOChild<WorkflowStep> {
	void initialize();
	ArrayList<WorkflowStep> loadAll(long parentID) throws ServerArchipelException;
	/**
	 * The onlyActive flag selects the narrower load; the one-argument form takes no such flag.
	 */
	ArrayList<WorkflowStep> loadAll(long parentID, boolean onlyActive) throws ServerArchipelException;
	long getParentID(PersistentObject po);
	String getErrorMessage(PersistentObject po);
	/**
	 * Stores the given steps under parentID in one call.
	 */
	void storeAll(long parentID, List<WorkflowStep> objectList) throws ServerArchipelException;
}
