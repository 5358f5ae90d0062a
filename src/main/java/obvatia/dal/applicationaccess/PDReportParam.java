/*
 * Persists report parameters in the REPORTPARAM table through JDBC, using the connection obtained
 * from Transaction. createReportParams is the working write path: it draws one sequence value,
 * prepares the insert once and runs create for every parameter, so all rows of a batch share one
 * reportparam_id and commit together. That id is what loadReportParamsForPrintReportWebService
 * reads back and what cleanUpReportParam(long) deletes. The no-argument cleanUpReportParam removes
 * rows by age, using the timestamp column that create stamps. The generic load, collection and
 * store hooks are left empty.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDReportParam extends PersistenceDelegate<ReportParam> implements IPDReportParam{

	public PDReportParam(){
		// The column list names 28 columns and getParams is given 28. create binds positions 1 to
		// 28 in this same order, so adding a column means changing the list, the count and the
		// bindings together.
		CREATE = "insert into REPORTPARAM (reportparam_id, number_value, string_value, copy_number, number_value1, number_value2"						
			+", number_value3, number_value4, number_value5, date_value1, date_value2, systemuser_id, timestamp, number_value6, string_value1"
			+", string_value2, string_value3, string_value4, date_value3, date_value4, date_value5, number_value7 , string_value5"
			+", string_value6, string_value7, string_value8, number_value8, number_value9 ) "						
			+" values (" + getParams(28) + ")";
		REMOVE = "delete from REPORTPARAM where reportparam_id = ? ";
	}
	
	@Override
	public PreparedStatement prepareCreateStatement(Connection conn) throws SQLException {
		return conn.prepareStatement(CREATE);
	}
	
	@Override
	public long create(PreparedStatement stmt, ReportParam reportParam, long sysUserID) throws Exception {
		stmt.setLong(1, reportParam.getID());
		stmt.setLong(2, reportParam.getNumberValue());
		stmt.setString(3, reportParam.getStringValue());
		stmt.setInt(4, reportParam.getCopyNumber());
		stmt.setLong(5, reportParam.getNumber1Value());
		stmt.setLong(6, reportParam.getNumber2Value());
		// Positions 7, 9, 14, 22, 27 and 28 are bound as doubles, the other numeric columns as
		// longs, and copy_number as an int.
		stmt.setDouble(7, reportParam.getNumber3Value());
		stmt.setLong(8, reportParam.getNumber4Value());
		stmt.setDouble(9, reportParam.getNumber5Value());
		stmt.setDate(10, reportParam.getDateValue1());
		stmt.setDate(11, reportParam.getDateValue2());
		stmt.setLong(12, sysUserID);
		// The insert time stamped here is what the age-based cleanUpReportParam compares against.
		stmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(14, reportParam.getNumber6Value());
		stmt.setString(15, reportParam.getStringValue1());
		stmt.setString(16, reportParam.getStringValue2());
		stmt.setString(17, reportParam.getStringValue3());
		stmt.setString(18, reportParam.getStringValue4());
		stmt.setDate(19, reportParam.getDateValue3());
		stmt.setDate(20, reportParam.getDateValue4());
		stmt.setDate(21, reportParam.getDateValue5());
		stmt.setDouble(22, reportParam.getNumber7Value());
		stmt.setString(23, reportParam.getStringValue5());
		stmt.setString(24, reportParam.getStringValue6());
		stmt.setString(25, reportParam.getStringValue7());
		stmt.setString(26, reportParam.getStringValue8());
		stmt.setDouble(27, reportParam.getNumber8Value());
		stmt.setDouble(28, reportParam.getNumber9Value());

		stmt.execute();

		return reportParam.getID();
	}

	
	@Override
	public long getSequenceNextVal(Connection conn) throws Exception {
		return super.getSequenceNextVal(conn, "SEQ_REPORTPARAM");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReportParam obj) throws Exception {
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) {
		return null;
	}

	/** Not supported; always returns -1. */
	@Override
	public long create(ReportParam reportParam)throws ServerArchipelException {
		return -1L;
	}

	@Override
	public void cleanUpReportParam() throws ServerArchipelException{
		Connection conn = null;
		PreparedStatement stmt = null;
		try{
			conn = Transaction.getConnection();
			// The database evaluates the bound current time minus 2, so the age unit is whatever
			// its timestamp arithmetic uses. No commit or rollback is issued here.
			stmt = conn.prepareStatement("delete from reportparam where timestamp < ? - 2");
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			// Only the statement is closed; the connection obtained from Transaction is left open.
			try{ DbUtils.close(stmt); }catch(Exception ex) {}
		}
	}
	
	
	@Override
	public void cleanUpReportParam(long reportParamId) throws ServerArchipelException{
		Connection conn = null;
		PreparedStatement stmt = null;
		try{
			conn = Transaction.getConnection();
			// Removes every row of one batch, since createReportParams gives all rows of a batch
			// the same reportparam_id.
			stmt = conn.prepareStatement("delete from reportparam where reportparam_id = ?");
			stmt.setLong(1, reportParamId);
			stmt.executeUpdate();
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}finally{
			try{ DbUtils.close(stmt); }catch(Exception ex) {}
		}
	}

	@Override
    @SuppressWarnings("resource")
	public ArrayList<ReportParam> loadReportParamsForPrintReportWebService(long reportRunId) throws ServerArchipelException {
		ArrayList<ReportParam> ret = null;
		// Non-positive ids return null rather than an empty list, so callers must handle both.
		if(reportRunId <= 0L)
			return ret;
		
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			con = Transaction.getConnection();
			String sqlStatement=
					 "SELECT r.number_value, r.number_value2, r.string_value, r.string_value1, r.string_value2 \n"
					+"FROM reportparam r \n"
					+"WHERE r.reportparam_id = ?";
			st = con.prepareStatement(sqlStatement);
			int idx = 1;
			st.setLong(idx++, reportRunId);

			rs = st.executeQuery();
			// The fetch size is only a capacity hint, not the row count; the list grows as rows
			// are added.
			ret = new ArrayList<ReportParam>(rs.getFetchSize());
			ReportParam r = null;
			while (rs.next()) {
				idx = 1;
				// Columns are read in select order, with idx reset for each row. number_value goes
				// to the constructor, then number_value2, string_value, string_value1 and
				// string_value2 go to their setters.
				r = new ReportParam(rs.getLong(idx++));
				
				r.setNumber2Value(rs.getLong(idx++));
				r.setStringValue(rs.getString(idx++));
				r.setStringValue1(rs.getString(idx++));
				r.setStringValue2(rs.getString(idx++));
				
				ret.add(r);
			}	
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				DbUtils.close(rs, st);
			}catch(Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		// If ExceptionHandlerServer.handle returns instead of throwing, a failure before the list
		// is built yields null, and a failure mid-read yields the rows read so far.
		return ret;
	}

	@Override
    @AbsTransactional(doCommit=true,propagation = AbsPropagation.REQUIRES_NEW)
	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
		long result = -1L;
		// Null or empty input returns -1 without touching the connection or the sequence.
		if(reportParams == null || reportParams.isEmpty())
			return result;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Transaction.getConnection();
			long sysUserID = getSysUserID();
			// A single sequence value is drawn for the whole batch and every parameter gets it as
			// its ID. Example: three parameters and a sequence value of 501 give three rows with
			// reportparam_id 501, and 501 is returned.
			long nextSeq = getSequenceNextVal(conn);
			stmt = prepareCreateStatement(conn);
			for(ReportParam reportParam : reportParams) {
				reportParam.setID(nextSeq);
				create(stmt, reportParam,sysUserID);
			}
			Transaction.commit();
			result = nextSeq;
		}catch(Exception e) {
			// Any failure rolls back all inserts of the batch and returns -1, so a caller never
			// receives an id for partly written rows.
			Transaction.rollback();
			ExceptionHandlerServer.handle(e);
			return -1L;
		}finally{
			DbUtils.close(stmt);
		}
		return result;
	}

	@Override
	@Deprecated
	public void store(PreparedStatement stmt, ReportParam obj, long sysUserID) throws Exception {
	}

}
