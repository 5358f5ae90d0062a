/*
 * Declares the persistence operations for CompliancyTemplateLine objects on top of
 * IPersistenceDelegate: loading the lines under a parent id, in plain and detailed form, and a
 * yes/no check made for a template id.
 */
package obvatia.dal.contract;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.PersistentObject;

import java.util.List;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCompliancyTemplateLine extends IPersistenceDelegate<CompliancyTemplateLine> {

	// e.g. List<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAll(compliancyTemplateID);
	List<CompliancyTemplateLine> loadAll(long parentID) throws ServerArchipelException;

	/**
	 * Answers for a whole template id rather than for a single line.
	 */
	boolean isCompliancyTemplateLineRestrictedToMaintUser(long templateID) throws ServerArchipelException;

	/**
	 * Takes the same parent id as loadAll but returns an ArrayList, so callers get that concrete
	 * type.
	 */
	ArrayList<CompliancyTemplateLine> loadAllWithDetails(long parentID) throws ServerArchipelException;
}
