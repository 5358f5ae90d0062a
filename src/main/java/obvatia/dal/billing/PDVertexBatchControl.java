/*
 * Reads and writes VERTEXBATCHCONTROL rows, each one tax calculation batch with a status and a
 * plant, and updates invoice tax status for the invoices in a batch. The constructor fills the
 * inherited CREATE, STORE, REMOVE and LOAD strings, and loadInfo, create and store bind parameters
 * in the column order of those strings. getCollection builds the list query and can add a criteria
 * clause. The other public methods run their own statements on the connection from
 * Transaction.getConnection(). When one of these catches an exception it passes it to
 * ExceptionHandlerServer.handle; if that returns, the method returns null or 0.
 */
package obvatia.dal.billing;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.billing.VertexBatchControl;
import obvatia.bl.session.AppServer;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Db connector for VertexBatchControl POJO, used to manage vertex tax calculation batches.
 */

@Repository
public final class PDVertexBatchControl extends PersistenceDelegate<VertexBatchControl> implements IPDVertexBatchControl {

	/** Constructs a PDVertexBatchControl */
	public PDVertexBatchControl() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}

	@Override
	public ArrayList<VertexBatchControl> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<VertexBatchControl> al = null;
		try
		{
			// The base query ends in "where 0 = 0", so a criteria clause can always be appended
			// with AND.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a where clause exists, because the base query has no
			// placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size serves only as the list's starting capacity.
			al = new ArrayList<VertexBatchControl>(rs.getFetchSize());
			while (rs.next())
			{
				int index = 1;
				VertexBatchControl vertexbatchcontrol = new VertexBatchControl();
				vertexbatchcontrol.setBatchID(rs.getLong(index++));
				vertexbatchcontrol.setBatchStatus(rs.getInt(index++));
				// Column 4 is a subquery kept to one log row by ROWNUM < 2; a batch with no log
				// rows yields null, so it is not marked as a distribution batch.
				vertexbatchcontrol.setPlantID(rs.getLong(index++));
				// the message type of the batch's first transaction log entry marks a distribution batch
				vertexbatchcontrol.setDistributionBatch("DISTRIBUTETAX".equals(rs.getString(index)) ? true : false);
				al.add(vertexbatchcontrol);
			}
		}
		catch(Exception e){
			// If the handler returns, al is null when the failure came before the query ran, or
			// otherwise holds the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	@Override
	public void loadInfo(PreparedStatement stmt, VertexBatchControl vertexBatchControl) throws SQLException {
		int index = 1;
		ResultSet rs = null;
		try
		{
			// Binding BATCHID leaves index at 2, so the reads below skip column 1 and take
			// BATCHSTATUS from column 2 and PLANT_ID from column 3.
			stmt.setLong(index++, vertexBatchControl.getBatchID());
			rs = stmt.executeQuery();
			if (rs.next())
			{
				vertexBatchControl.setBatchStatus(rs.getInt(index++));
				vertexBatchControl.setPlantID(rs.getLong(index));
			}
			else
				throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		finally
		{
			DbUtils.close(rs);
		}
		
	}

	/**
	 * On create the insert binds BATCHID, BATCHSTATUS, PLANT_ID as parameters 1 to 3; on store the
	 * update binds BATCHSTATUS, PLANT_ID, BATCHID. Only create returns the new id; store returns
	 * 0.
	 */
	private long createOrStore(PreparedStatement stmt, VertexBatchControl vertexBatchControl, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation)
		{
			// The new id is written back to the object, so the caller's instance carries the key
			// that was inserted.
			id = getTableNextID(Transaction.getConnection(), "VERTEXBATCHCONTROL");
			vertexBatchControl.setBatchID(id);
			stmt.setLong(index++, vertexBatchControl.getBatchID());
		}
		stmt.setInt(index++,vertexBatchControl.getBatchStatus());
		stmt.setLong(index++,vertexBatchControl.getPlantID());
		if (!createOperation)
			stmt.setLong(index, vertexBatchControl.getBatchID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND; the insert count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, VertexBatchControl vertexBatchControl, long sysUserID) throws Exception {
		return createOrStore(stmt, vertexBatchControl, true);
		
	}

	@Override
	public void store(PreparedStatement stmt, VertexBatchControl vertexBatchControl, long sysUserID) throws Exception {
		createOrStore(stmt, vertexBatchControl, false);
		
	}

	
	/**
	 * The four selected columns are read in this order by getCollection.
	 */
	private static String getSQLSelectAll() {
		return " select VBC.BATCHID," +
				"        VBC.BATCHSTATUS," +
				"        VBC.PLANT_ID," +
				"        (select VTL.MESSAGETYPE" +
				"           from VERTEXTRANSACTIONLOG VTL" +
				"          where VTL.BATCHID = VBC.BATCHID" +
				"            and ROWNUM < 2)" +
				"   from VERTEXBATCHCONTROL VBC" +
				"  where 0 = 0 ";
	}
	
	private static String getSQLSelectOneRecord() {
		return " select BATCHID, BATCHSTATUS, PLANT_ID " +
			   " from VERTEXBATCHCONTROL " +
	           " where BATCHID = ? ";
	}

	private static String getSQLInsert() {
		return " insert into VERTEXBATCHCONTROL " +
		 	   " (BATCHID, BATCHSTATUS, PLANT_ID) " +
		 	   " values ( " + getParams(3) + " )";
	}

	private static String getSQLUpdate() {
		return " update VERTEXBATCHCONTROL " +
			   " set  BATCHSTATUS = ?, PLANT_ID = ? " +
			   "  where BATCHID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from VERTEXBATCHCONTROL where BATCHID = ? ";
	}
	
	@Override
    public String getDBColumnByProperty(String property)
	{
		// These two property names map to columns of the same name; any other name is resolved by
		// the superclass.
		if (property.equals("BATCHSTATUS"))
			return "BATCHSTATUS";
		if (property.equals("PLANT_ID"))
			return "PLANT_ID";
		return super.getDBColumnByProperty(property);
	}


	@Override
	public int updateInvoiceHeaderTaxStatusToFailed(VertexBatchControl vbc, String invoiceStatus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(getSQLStmtForInvoiceHeaderUpdateStatus());
			// invoiceStatus "1" sets tax status 3; any other value sets 6.
			stmt.setInt(1, "1".contentEquals(invoiceStatus) ? 3 : 6);
			// "LD" is the RTRIM character set, so trailing L and D characters are stripped from
			// the log's document number before it is compared with the invoice number, e.g.
			// "10045L" matches invoice "10045".
			stmt.setString(2, "LD");
			stmt.setInt(3, 1);
			// The status id is looked up for "IN" and invoiceStatus in the session locale and must
			// equal the invoice's STATUS_ID.
			stmt.setLong(4, AppServer.getInstance().getStatusID(
			        "IN", invoiceStatus, getSession().getLocale()));
			stmt.setInt(5, 4);
			stmt.setLong(6, vbc.getBatchID());
			// Returns the number of INVOICEHEADEREXTRAINFO rows changed.
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}


	/**
	 * Placeholders in order: tax status, trim set, document type, invoice status id, log status,
	 * batch id.
	 */
	private String getSQLStmtForInvoiceHeaderUpdateStatus() {
		String sqlStatement =   "update INVOICEHEADEREXTRAINFO IHE\n" +
								"    set IHE.TAXSTATUS = ?\n" +
								"  where exists (select 1\n" +
								"           from VERTEXTRANSACTIONLOG VTL, INVOICEHEADER IH\n" +
								"          where RTRIM(VTL.DOCUMENTNUMBER, ?) = IH.INVOICENUMBER\n" +
								"            and IH.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID\n" +
								"            and IH.DOCUMENTTYPE = ?\n" +
								"            and IH.STATUS_ID = ? " +
										"            and VTL.STATUS = ?\n" +
										"            and VTL.BATCHID = ?)";
		return sqlStatement;
	}


	@Override
	public void updateVertexBatchControlStatus(long batchID, int status) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update VERTEXBATCHCONTROL VBC\n" +
								  "   set VBC.BATCHSTATUS = ?\n" +
								  " where VBC.BATCHID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, status);
			stmt.setLong(2, batchID);
			// The update count is ignored, so an unknown batch id changes nothing and raises no
			// error.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public POUpdateInfo lockAndGetUpdateInfo(VertexBatchControl vertexBatchControl) throws ServerArchipelException {
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// "for update" locks the row until the surrounding transaction ends; the result holds
			// the batch id and null, or is null when no row exists.
			String sqlStatement = " select BATCHID " +
								  " from VERTEXBATCHCONTROL " +
								  " where BATCHID = ? " +
								  " for update ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, vertexBatchControl.getBatchID());
			rs = stmt.executeQuery();
			if (rs.next())
			{
				return new POUpdateInfo(rs.getLong(1), null);
			}
			else
				return null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
