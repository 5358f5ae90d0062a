/*
 * Declares persistence for report parameters: sequence numbering, cleanup of all or of one
 * report-param id, loading for the print-report web service, and bulk creation. getSequenceNextVal
 * takes the caller's Connection, so the number is drawn on that caller's connection.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for ReportParam.
 */
public interface IPDReportParam extends IPersistenceDelegate<ReportParam> {
	/** Next value of the report-run sequence SEQ_REPORTPARAM on the given connection. */
	long getSequenceNextVal(Connection conn) throws Exception;
	/**
	 * Cleanup with no argument; the overload below narrows it to one report-param id.
	 */
	void cleanUpReportParam() throws ServerArchipelException;
	void cleanUpReportParam(long reportParamId) throws ServerArchipelException;
	/**
	 * Loads the parameters by report-run id for the print-report web service.
	 */
	ArrayList<ReportParam> loadReportParamsForPrintReportWebService(long reportRunId) throws ServerArchipelException;
	/**
	 * Stores the whole list and returns one long for the batch rather than one per parameter.
	 */
	long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException;
}
