package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/********************************************************************************************************/
/** Hierarchy Level				:	D.A.L. - Data Access Layer.
/** Type                        :	Delegate					
/** System						:	Archipel
/** Description					:	Persistent class that represents PeakUsers for a given server.
/*******************************************************************************************************/
@Repository
public final class PDPeakUsers extends PersistenceDelegate<PeakUsers> implements IPDPeakUsers {

	
	private final Object myFlag = new Object();
	
	public PDPeakUsers(){
 		CREATE = "insert into PEAKUSERS (PEAKUSERS_ID, logindate, applicationserver_id, peaksingletaskusers, peakfulltaskusers, taskusers) values (?, ?, ?, ?, ?, ?) ";
 		STORE = "update PEAKUSERS set peaksingletaskusers = ?, peakfulltaskusers = ?, taskusers = ?   where logindate = ? and applicationserver_id = ? ";
 		LOAD = "select PEAKUSERS_ID, logindate, peaksingletaskusers, peakfulltaskusers, taskusers from PEAKUSERS where logindate = ? and applicationserver_id = ? ";		
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList al = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		synchronized(myFlag){
			try {
				String sqlStatement = "select PeakUsers.PEAKUSERS_ID, PeakUsers.LoginDate, PeakUsers.TASKUSERS " +
									  "from PeakUsers " +
									  "where LoginDate = ? for update of PeakUsers.PEAKUSERS_ID NOWAIT";
			    // constructed part of the SQL WHERE clause
				String sqlWhere = getSQLWhere(sc); 
			    if (sqlWhere != null) {
			        // The criteria placeholders follow the login-date one, hence binding starts at
			        // index 2.
			        sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			    }
			    stmt = con.prepareStatement(sqlStatement);
			    stmt.setDate(1, ABSDateUtils.getTruncSysdate());
			    if (sqlWhere != null) {
			        // add binded values to the PreparedStatement and then execute the statement
			    	doBindVariables(2, stmt, sc);
			    }
			    rs = stmt.executeQuery();
			    // getFetchSize is only a hint for the initial capacity, and 0 is allowed.
			    al = new ArrayList(rs.getFetchSize());
			    while (rs.next()){
			    	PeakUsers peakusers = new PeakUsers();
			    	peakusers.fillDefaultValues();
			    	peakusers.setRowID(rs.getLong(1));
			       	peakusers.setLoginDate(rs.getDate(2));
			       	peakusers.setTaskusers(rs.getString(3));
			        al.add(peakusers);
			    }
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		} // end synchronized(myFlag)
		return al;
	}
	
	/*
	 * Retrieves the peakUsers records of today's login date that belong to an application server, i.e. only 
	 * the peak users rows for the active application servers.
	 */
	@Override
	public ArrayList<PeakUsers> getCollectionForLogin() throws ServerArchipelException {
		ArrayList<PeakUsers> al = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Only servers whose APPLICATIONSERVER.TIMESTAMP is within the last 360000 ms, which is 6
		// minutes, count as active, so stale servers drop out of the sums.
		Timestamp timestamp = ABSDateUtils.getDateTimePlusMillis(new Timestamp(System.currentTimeMillis()), -360000);
		
		try {
			String sqlStatement = "select PU.PEAKUSERS_ID, PU.LOGINDATE, PU.TASKUSERS\n"
								+ "  from PEAKUSERS PU, APPLICATIONSERVER APP\n"
								+ " where APP.APPLICATIONSERVER_ID = PU.APPLICATIONSERVER_ID\n"  
								+ "   and PU.LOGINDATE = ?\n" 
							    + "   and APP.TIMESTAMP >= ?";
			stmt = con.prepareStatement(sqlStatement);
		    stmt.setDate(1, ABSDateUtils.getTruncSysdate());
		    stmt.setTimestamp(2, timestamp);
		    rs = stmt.executeQuery();
		    al = new ArrayList<>(rs.getFetchSize());
		    while (rs.next()){
		    	PeakUsers peakusers = new PeakUsers();
		    	peakusers.fillDefaultValues();
		    	peakusers.setRowID(rs.getLong(1));
		       	peakusers.setLoginDate(rs.getDate(2));
		       	peakusers.setTaskusers(rs.getString(3));
		        al.add(peakusers);
		    }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/*
	 * The goal of this method is to update the totals for Peak users, based on the sum of all app servers peak users.
	 * For this, we retrieve the current peak users, total peak users, making sure that there is only one total peak users row for this day;
	 * we also compute the sum of all current users for the active servers, and then we update the totals for peak users.
	 */
	@Override
	public void updateTotalPeakUsers() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			Date sysDate = ABSDateUtils.getTruncSysdate();
			long peakSingle = 0L, peakFull = 0L;
			
			// 1. retrieves the current peak users total row, based on user's sysdate date = login date
			String sqlStatement = "SELECT peakusers.peakusers_id, peakusers.peaksingletaskusers, peakusers.peakfulltaskusers \n"
                                  + "FROM peakusers \n"
                                  + "WHERE NVL(peakusers.applicationserver_id, 0) = 0 \n"
                                  + "      AND peakusers.logindate = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, sysDate);
			
			rs = stmt.executeQuery();
			// if no such row, create it
			long id = -1;
			if (rs.next()) {
				id = rs.getLong(1);
				peakSingle = rs.getLong(2);
				peakFull = rs.getLong(3);
				// wasNull refers to the last column read, peakfulltaskusers. A null there makes
				// the row count as missing, and a totals row is added.
				if (rs.wasNull())
					id = - 1;
			} // end if
			rs.close();
			stmt.close();
			// addPeakUsersTotalsRow swallows a unique-constraint failure, so a row created
			// concurrently by another session is tolerated. The peaks restart from 0 in that case.
			if (id <= 0) {
				addPeakUsersTotalsRow();
				peakSingle = 0;
				peakFull = 0;
			} // end if
			
			// 2. compute the sum of all current users, for all servers, trus, initialized at 0
			long totalCurrentSingle = 0, totalCurrentFull = 0;

			// get all peak users rows for the active servers, based on login date
			ArrayList al = getCollectionForLogin();
			for (int i = 0; i < al.size(); i++) {
				PeakUsers peakUsers = (PeakUsers)al.get(i);
				// parse the user string and set the info locally, retrieved with decryption
				TaskUsers taskUsers = null;
				if (peakUsers.getTaskusers() == null || (peakUsers.getTaskusers() != null && peakUsers.getTaskusers().length() == 0))
					taskUsers = new TaskUsers();
				else
					taskUsers = getStringsFromTaskUsers(ABSCripto.decryptPassword(peakUsers.getTaskusers()));
				// the row id of the peak user might have changed; this might happen with the login and creating a new peakusers row at the same time;
				// by rolling back we prevent that the login and this method will modify the same peakusers record; otherwise DB exceptions will occur
				if (taskUsers.rowid == -1 || (taskUsers.rowid != -1 && taskUsers.rowid != peakUsers.getRowID())) {
					Transaction.rollback();
					return;
				} 
				totalCurrentSingle += taskUsers.cs;
				totalCurrentFull += taskUsers.cf;
			} // end for

			// now update the total peakusers table, comparing above computed total of current users with the current peak
			sqlStatement = "update PeakUsers set \n"
						   + " PeakUsers.Peaksingletaskusers = ? , PeakUsers.Peakfulltaskusers = ?  "
						   + "where nvl(PeakUsers.Applicationserver_Id,0) = 0\n"
						   + " and PeakUsers.Logindate = ?";
			stmt = con.prepareStatement(sqlStatement);
			// Peaks only grow: the stored value is the larger of the old peak and the new sum.
			if (totalCurrentSingle > peakSingle)
				stmt.setLong(1, totalCurrentSingle);
			else
				stmt.setLong(1, peakSingle);
			if (totalCurrentFull > peakFull)
				stmt.setLong(2, totalCurrentFull);
			else
				stmt.setLong(2, peakFull);
			stmt.setDate(3, sysDate);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
	}
	
	@Override
	public void loadInfo(PreparedStatement stmt, PeakUsers peakusers) throws Exception {
		int idx = 1;
	    stmt.setDate(idx++, ABSDateUtils.getTruncSysdate());
	    stmt.setLong(idx++, peakusers.getApplicationServer().getID());
	    ResultSet rs = null;
	    try {
	        rs = stmt.executeQuery();
	        if (!rs.next()) {
	            // The NO_DATA_FOUND error code is what internalStoreUsers tests to decide whether
	            // to create the row.
	            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	        }
	        idx = 1;
	        peakusers.setRowID(rs.getLong(idx++));
	       	peakusers.setLoginDate(rs.getDate(idx++));
	       	peakusers.setPeakSingleTaskUsers(rs.getInt(idx++));
	       	peakusers.setPeakFullTaskUsers(rs.getInt(idx++));
	       	peakusers.setTaskusers(rs.getString(idx++));
	    } finally {
			DbUtils.close(rs);
	    }
	}

	@Override
	public void loadDetails(PeakUsers peakusers) throws ServerArchipelException {
		if (peakusers.getApplicationServer() != null) 
			genericLoadInfo(peakusers.getApplicationServer());
	}

	public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception{
		int index = 1;
		long id = 0;
		
		PeakUsers peakusers = (PeakUsers) po;

		if (createOperation){
			// A new id is drawn only on create. On store the row is matched by today's date and
			// server, not by id, so store needs a non-null application server.
			id = getTableNextID(Transaction.getConnection(), "PEAKUSERS");
			peakusers.setID(id);
			peakusers.setRowID(id);
			// Bind order must follow CREATE: id, date, server, the three values. STORE binds the
			// three values first and then the date and server of its WHERE clause.
			stmt.setLong(index++, peakusers.getRowID());
			stmt.setDate(index++, ABSDateUtils.getTruncSysdate());
			if (peakusers.getApplicationServer() == null){
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			}else{
				stmt.setLong(index++, peakusers.getApplicationServer().getID());
			}
		}
		stmt.setLong(index++, peakusers.getPeakSingleTaskUsers());
		stmt.setLong(index++, peakusers.getPeakFullTaskUsers());
		stmt.setString(index++, peakusers.getTaskusers());
		if (!createOperation){
			stmt.setDate(index++, ABSDateUtils.getTruncSysdate());
			stmt.setLong(index++, peakusers.getApplicationServer().getID());
		}

	    int rows = stmt.executeUpdate();
	    // An update that matched no row is turned into NO_DATA_FOUND so callers see a missing row
	    // instead of a silent no-op.
	    if (!createOperation && rows == 0) {
	        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	    }
	    return id;
	}



	@Override
	protected void actionsAfterCreatePO(PeakUsers peakusers) throws ServerArchipelException {
		ApplicationServer as = peakusers.getApplicationServer();
		if (as != null)
			peakusers.setRowID(getRowID(as.getID()));		
	}

	@Override
	protected void actionsAfterStorePO(PeakUsers po) throws ServerArchipelException {
		actionsAfterCreatePO(po);
	}

	private long getRowID(long idApplicationServer) throws ServerArchipelException 
	{
		PreparedStatement stmt = null;
		Connection con = null;
		ResultSet rs = null;
		long info = -1;
		try 
		{
			con = Transaction.getConnection();
			stmt = con.prepareStatement("select PEAKUSERS_ID from PEAKUSERS where LOGINDATE = ? and APPLICATIONSERVER_ID = ? ");
			stmt.setDate(1, ABSDateUtils.getTruncSysdate());
			stmt.setLong(2, idApplicationServer);
			rs = stmt.executeQuery();
			if (!rs.next()) 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			info = rs.getLong(1);
		}
		catch (Exception ex) 
		{
			ExceptionHandlerServer.handle(ex);		
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				DbUtils.close(stmt);
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);				
			}
		}
		return info;
	}

	@Override
	public long create(PreparedStatement stmt, PeakUsers po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, true);
	}

	@Override
	public void store(PreparedStatement stmt, PeakUsers po, long sysUserID)
			throws Exception {
		createOrStore(stmt, po, false);
	}
	
	/* 
	 * Stores the licensing info for the current app server: the peak users row of today is created for it,
	 * or loaded if it already exists, and then stored with the given licenses.
	 */
	@Override
	public void storeLicenses(long stl, long ftl) throws ServerArchipelException{
		ApplicationServer as = AppServer.getInstance().getRegisteredDBObject();
		PeakUsers pu = new PeakUsers();
		pu.fillDefaultValues();
		// 0, 0 used as default values for the new row to be created
		pu.setPeakSingleTaskUsers(0);
		pu.setPeakFullTaskUsers(0);
		pu.setCurrentSingleTaskUsers(0);
		pu.setCurrentFullTaskUsers(0);
		pu.setSingleTaskLicenses( (int)stl);
		pu.setFullTaskLicenses( (int)ftl);
		pu.setApplicationServer(as);
		try{
			// The inner handle call is expected to rethrow a unique-constraint failure as
			// UniqueConstrainedException, which means today's row already exists and is loaded
			// instead.
			try{
				create(pu, false);
			} catch(Exception ex){
				ExceptionHandlerServer.handle(ex, "system", "An exception has occured while trying to create a PeakUsers", true, false);
			}
		} catch(UniqueConstrainedException uce) {
			// the row already exists, so load it
			loadInfo(pu);
		}
		// Licences are set again because loadInfo may have replaced them with the stored values.
		pu.setSingleTaskLicenses( (int)stl);
		pu.setFullTaskLicenses( (int)ftl);
		try {
			// The current counts are reset to 0 together with the new licences, and the string is
			// bound to this row's id.
			pu.setTaskusers(ABSCripto.encryptPassword(getTaskUsersString(pu.getRowID(), 0, 0, (int)stl, (int)ftl)));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e," ");
		}

		
		store(pu);
	}
	
	/*
	 * This method adds a peak users rows that will contain the totals for peak users. This is useful as for each server we
	 * maintain a peak users records. Here we add the total peak users for all server by adding a peak users record with app server = NULL.
	 */
	@Override
	public void addPeakUsersTotalsRow() {
		// create a PeakUsers record for the totals across all servers
		PeakUsers puTotal = new PeakUsers();
		puTotal.setApplicationServer(null);
		puTotal.setTaskusers(null);		
		puTotal.setPeakSingleTaskUsers(0);
		puTotal.setPeakFullTaskUsers(0);
		puTotal.setCurrentSingleTaskUsers(0);
		puTotal.setCurrentFullTaskUsers(0);
		try {
			create(puTotal, false);
		} catch (UniqueConstrainedException e) {
			// nothing to do here
		} catch (Exception e) {
			ExceptionHandlerServer.addToLog("Error on creating row on peak users. Error message = " + e.getMessage());
		}
	}
	
	
	@Override
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException{
		try{
			internalStoreUsers(singleUsers, fullUsers);
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}

	}

	private void internalStoreUsers(long singleUsers, long fullUsers) throws Exception{
		PeakUsers pu = new PeakUsers();
		pu.fillDefaultValues();
		pu.setApplicationServer(AppServer.getInstance().getRegisteredDBObject());
		
		// First try a load of the peakUsers info for the given app server; in case there is NO_DATA_FOUND,
		// store the licensing info through the server manager, then load again the peakUsers info 
		Connection conn = null;
	    PreparedStatement stmt = null;
	    try {
	    	conn = Transaction.getConnection();
	        stmt = conn.prepareStatement(LOAD);
	        loadInfo(stmt, pu);
	    } catch(SQLException sqle){
	    	// Only a missing row is recovered from: the licences are stored first, which creates
	    	// today's row, and it is then loaded again. Any other SQL error propagates.
	    	if (sqle.getErrorCode() != ExceptionHandlerServer.NO_DATA_FOUND) 
	    		throw sqle;
			ServerMgr.getInstance().storePeakUsersLicenses();
			loadInfo(pu);
	    } finally {
			DbUtils.close(stmt);
	    }	    
	    
		// parse the user string and set the info locally, retrieved with decryption
		TaskUsers tu = null;
		if(pu.getTaskusers() == null || (pu.getTaskusers() != null && pu.getTaskusers().length() == 0))
			tu = new TaskUsers();
		else
			tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(pu.getTaskusers()));
		pu.setSingleTaskLicenses(tu.sl);
		pu.setFullTaskLicenses(tu.fl);
		pu.setCurrentSingleTaskUsers(singleUsers);
		pu.setCurrentFullTaskUsers(fullUsers);
		// Only the current counts change; licences are kept from the decoded string. An empty
		// string yields 0 licences.
		pu.setTaskusers(ABSCripto.encryptPassword(getTaskUsersString(pu.getRowID(), singleUsers, fullUsers, pu.getSingleTaskLicenses(), pu.getFullTaskLicenses())));

		store(pu);
	}
	
	/*
	 * Checks that the task users info of the app server's peak users row belongs to that row (otherwise -3),
	 * and adds the new user to the current users and, if needed, to the peak users of its task type.
	 */
	private int isPeakUserPerAppServerValid(PeakUsers pu, boolean isSingleTaskSysUser ) throws Exception{
		int val =1;
		long peakSingle = pu.getPeakSingleTaskUsers();
		long peakFull = pu.getPeakFullTaskUsers();
		TaskUsers tu = null;
		if(pu.getTaskusers() == null || (pu.getTaskusers() != null && pu.getTaskusers().length() == 0))
			tu = new TaskUsers();
		else
			tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(pu.getTaskusers()));
		
		// Returning -3 happens before any counters are touched, so the caller can stop without
		// storing a half-updated row.
		if(tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != pu.getRowID()))
		{ // recompute of licenses is needed
			val = -3;
			return val;
		}
			
		long currentSingle = tu.cs;
		pu.setCurrentSingleTaskUsers(currentSingle);
		
		long currentFull = tu.cf;
		pu.setCurrentFullTaskUsers(currentFull);
		long totalSingleLic  = tu.sl;
		pu.setSingleTaskLicenses(totalSingleLic);
		
		long totalFullLic  = tu.fl;
		pu.setFullTaskLicenses(totalFullLic);

			if(isSingleTaskSysUser){
				// The new user is counted in the current users, and the peak is raised if this is
				// the highest value seen today.
				long newCurrentSingleTaskUsers = currentSingle + 1;
				pu.setCurrentSingleTaskUsers(newCurrentSingleTaskUsers);
				if(newCurrentSingleTaskUsers > peakSingle)
					pu.setPeakSingleTaskUsers(newCurrentSingleTaskUsers);
			}
			else{
				long newCurrentFullTaskUsers = currentFull + 1;
				pu.setCurrentFullTaskUsers(newCurrentFullTaskUsers);
				if(newCurrentFullTaskUsers > peakFull)
					pu.setPeakFullTaskUsers(newCurrentFullTaskUsers);
			}
			pu.setTaskusers(ABSCripto.encryptPassword(getTaskUsersString(pu.getRowID(), pu.getCurrentSingleTaskUsers(), pu.getCurrentFullTaskUsers(), pu.getSingleTaskLicenses(), pu.getFullTaskLicenses())));
		return val;
	}	
	
	/*
	 * This is a double check for the connection possibility: the current users of all active app servers are summed up
	 * and compared with the licenses, -1 meaning the full task licenses are exceeded and -2 the total licenses.
	 */
	private int isConnectionPossible(boolean isSingleTaskSysUser, boolean beforeStore)throws Exception{
		int val =1;
		long totalCurrentSingle = 0, totalCurrentFull = 0, totalSingleLicense = 0, totalFullLicense = 0;
		// get all peak users rows for the active servers, based on login date
		ArrayList<PeakUsers> al = getCollectionForLogin();
		// With no active server rows today there is nothing to compare, so the connection is
		// allowed.
		if (al == null || al.isEmpty())
			return val;
		for (int i = 0; i < al.size(); i++) {
			PeakUsers peakUsers = al.get(i);
			// parse the user string and set the info locally, retrieved with decryption
			TaskUsers taskUsers = null;
			if (peakUsers.getTaskusers() == null || (peakUsers.getTaskusers() != null && peakUsers.getTaskusers().length() == 0))
				taskUsers = new TaskUsers();
			else
				taskUsers = getStringsFromTaskUsers(ABSCripto.decryptPassword(peakUsers.getTaskusers()));
			// the row id of the peak user might have changed; recompute of licenses is needed
			if (taskUsers.rowid == -1 || (taskUsers.rowid != -1 && taskUsers.rowid != peakUsers.getRowID())) {
				val = -3;
				return val;
			} 
			totalCurrentSingle += taskUsers.cs;
			totalCurrentFull += taskUsers.cf;
			// get the total licenses at the client, only first server row
			if (totalSingleLicense + totalFullLicense == 0) {
				totalSingleLicense += taskUsers.sl;
				totalFullLicense += taskUsers.fl;
			} // end if 
		} // end for
		
		// Before the store, the new user is not yet counted, so reaching the limit (>=) already
		// refuses. After the store it is included, so only exceeding it (>) refuses. Example: 5
		// full licenses, 5 current full users: before-store gives -1, after-store gives 1.
		if((beforeStore && !isSingleTaskSysUser && totalCurrentFull >= totalFullLicense)
				|| (!beforeStore && !isSingleTaskSysUser && totalCurrentFull > totalFullLicense))
		{
			val = -1;
			return val;
		}
		
		if ((beforeStore && totalCurrentSingle + totalCurrentFull >= totalSingleLicense + totalFullLicense) ||
			(!beforeStore && totalCurrentSingle + totalCurrentFull > totalSingleLicense + totalFullLicense)){
			val = -2;
			return val;
		}
		
		return val;
	}
	
	@Override
	public int checkLogin(boolean isSingleTaskSysUser) throws Exception{
		// Serialises logins on this JVM so the load, increment and store of this server's row do
		// not interleave between threads. Other servers are kept apart only by the database.
		synchronized(myFlag){
			int val =1;
			PeakUsers pu = new PeakUsers();
			pu.fillDefaultValues();
			pu.setApplicationServer(AppServer.getInstance().getRegisteredDBObject());
			
			// 1. retrieve info from peak users for this app server
			loadInfo(pu, false);
			
			// 2. check for the validity of peakusers for this app server
			val = isPeakUserPerAppServerValid(pu, isSingleTaskSysUser);
			if(val != 1)
				return val;
			
			// 3. do a first check on connection possibility, before the update of this app server's row
			isConnectionPossible(isSingleTaskSysUser, true);
			
			// 4. update peakusers for this app server with the new client connection
			storeInfo(pu);
			
			// 5. update the totals for peak users, for all app servers
			updateTotalPeakUsers();

			// 6. finally check connection possibility, now including the new client connection
			val = isConnectionPossible(isSingleTaskSysUser, false);
			
			return val;
		}//fin synchronized
	}

	@Override
	public ArrayList getPeakUsers(String serverName, int serverPort,
			Date dateFrom) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "SELECT peakusers.logindate, peakusers.peaksingletaskusers,peakusers.peakfulltaskusers, peakusers.taskusers, peakusers.PEAKUSERS_ID, a.applicationserver_id, a.serverkey " +
							  "FROM peakusers , applicationserver a " +
							  "WHERE peakusers.applicationserver_id=a.applicationserver_id " +
							  "AND peakusers.logindate >= ? " +
							  "AND a.servername=? " +
							  "AND a.serverport=? ";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, dateFrom);
			stmt.setString(2,serverName.toUpperCase());
			stmt.setInt(3,serverPort);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PeakUsers pu = new PeakUsers();
				pu.setLoginDate(rs.getDate(1));
				pu.setPeakSingleTaskUsers(rs.getInt(2));
				pu.setPeakFullTaskUsers(rs.getInt(3));
				String sTaskUsers = rs.getString(4);
				if (rs.wasNull())
					sTaskUsers = null;
				// parse the user string and set the info locally, retrieved with decryption
				TaskUsers tu = null;
				if(sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0))
					tu = new TaskUsers();
				else
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
				long rowid = rs.getLong(5);
				// A string from another row is shown as all zeros instead of stale figures.
				if(tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != rowid)){ // recompute of licenses is needed
					tu.cs = tu.cf = tu.sl = tu.fl = 0;
				}
					
				pu.setCurrentSingleTaskUsers(tu.cs);
				pu.setCurrentFullTaskUsers(tu.cf);
				pu.setSingleTaskLicenses(tu.sl);
				pu.setFullTaskLicenses(tu.fl);
				pu.setApplicationServer(new ApplicationServer(rs.getLong(6)));
				pu.getApplicationServer().setServerKey(rs.getString(7));
				pu.getApplicationServer().setServerName(serverName);
				pu.getApplicationServer().setServerPort(serverPort);
				dataArray.add(pu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}

	

	@Override
	public ArrayList getActualPeakUsers() throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "SELECT peakusers.logindate,\n"
							  + "       peakusers.peaksingletaskusers,\n"
							  + "       peakusers.peakfulltaskusers,\n"
							  + "       peakusers.taskusers,\n"
							  + "       peakusers.PEAKUSERS_ID,\n"
							  + "       a.applicationserver_id,\n"
							  + "       a.serverkey,a.servername," 
							  + "       a.serverport \n" 
							  + "  FROM peakusers, applicationserver a\n"
							  + " WHERE peakusers.applicationserver_id = a.applicationserver_id\n"
							  + "   AND peakusers.logindate = ?\n"
							  + "   and nvl(peakusers.applicationserver_id,0) !=0";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSDateUtils.getTruncSysdate());
			rs = stmt.executeQuery();
			while (rs.next()) {
				PeakUsers pu = new PeakUsers();
				pu.setLoginDate(rs.getDate(1));
				pu.setPeakSingleTaskUsers(rs.getInt(2));
				pu.setPeakFullTaskUsers(rs.getInt(3));
				String sTaskUsers = rs.getString(4);
				if (rs.wasNull())
					sTaskUsers = null;
				// parse the user string and set the info locally, retrieved with decryption
				TaskUsers tu = null;
				if(sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0))
					tu = new TaskUsers();
				else
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));

				pu.setCurrentSingleTaskUsers(tu.cs);
				pu.setCurrentFullTaskUsers(tu.cf);
				pu.setSingleTaskLicenses(tu.sl);
				pu.setFullTaskLicenses(tu.fl);
				pu.setApplicationServer(new ApplicationServer(rs.getLong(6)));
				pu.getApplicationServer().setServerKey(rs.getString(7));
				pu.getApplicationServer().setServerName(rs.getString(8));
				pu.getApplicationServer().setServerPort(rs.getInt(9));
				dataArray.add(pu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}
	
	@Override
	public ArrayList getHistoryPeakUsers(Date datefrom) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "SELECT peakusers.logindate,\n"
							  + "       peakusers.peaksingletaskusers,\n"
							  + "       peakusers.peakfulltaskusers,\n"
							  + "       peakusers.taskusers,\n"
							  + "       peakusers.PEAKUSERS_ID\n"
							  + "  FROM peakusers\n"
							  + " WHERE peakusers.logindate >= ?\n"
							  + "   and nvl(peakusers.applicationserver_id,0)=0";
		try {
			PeakUsers currentpu = getCurrentPeakUsers(AppServer.getInstance().getApplicationServerName(),
													  AppServer.getInstance().getApplicationServerPort());
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, datefrom);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PeakUsers pu = new PeakUsers();
				pu.setLoginDate(rs.getDate(1));
				pu.setPeakSingleTaskUsers(rs.getInt(2));
				pu.setPeakFullTaskUsers(rs.getInt(3));
				
				// History rows take their licence figures from this server's current row, because
				// the totals row stores no taskusers string.
				pu.setSingleTaskLicenses(currentpu.getSingleTaskLicenses());
				pu.setFullTaskLicenses(currentpu.getFullTaskLicenses());

				String sTaskUsers = rs.getString(4);
				if (rs.wasNull())
					sTaskUsers = null;
				// parse the user string and set the info locally, retrieved with decryption
				TaskUsers tu = null;
				if(sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0))
					tu = new TaskUsers();
				else
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
				
				pu.setCurrentSingleTaskUsers(tu.cs);
				pu.setCurrentFullTaskUsers(tu.cf);
				dataArray.add(pu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}

	@Override
	public ArrayList<Integer> getDataForLicenseScreen()throws ServerArchipelException{
		ArrayList<Integer> dataArray = new ArrayList<Integer>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		int currentsingle = 0;
		int currentfull = 0;
		int licensesingle = 0;
		int licensefull = 0;
		int peaksingle = 0;
		int peakfull = 0;
		try{
	
		String sqlStatement ="SELECT peakusers.taskusers\n"
		    +"  FROM peakusers, applicationserver a\n"
		    +" WHERE peakusers.applicationserver_id = a.applicationserver_id\n"
		    +"   and peakusers.logindate = ?\n"
		    +"   and nvl(peakusers.applicationserver_id,0)!=0";
		
		stmt = con.prepareStatement(sqlStatement);
		
		stmt.setDate(1, ABSDateUtils.getTruncSysdate());
		rs=stmt.executeQuery();
		//compute current user single and current user full
		while(rs.next()){
			String sTaskUsers = rs.getString(1);
			if (rs.wasNull())
				sTaskUsers = null;
			// parse the user string and set the info locally, retrieved with decryption
			TaskUsers tu = null;
			if(sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0))
				tu = new TaskUsers();
			else{
				tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
			}
			currentsingle += tu.cs;
			currentfull += tu.cf;
			// Licences are overwritten on each row, not summed, so the last server row wins; all
			// rows are expected to hold the same licences.
			licensesingle = tu.sl;
			licensefull = tu.fl;
		}
		rs.close();
		stmt.close();

		//get peak values
		sqlStatement = "SELECT peakusers.peaksingletaskusers,\n"
					   + "       peakusers.peakfulltaskusers\n"
					   + "  FROM peakusers\n"
					   + " WHERE  peakusers.logindate = ?\n"
					   + "   and nvl(peakusers.applicationserver_id,0)=0";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setDate(1, ABSDateUtils.getTruncSysdate());
		rs=stmt.executeQuery();
		if(rs.next()){
			peaksingle = rs.getInt(1);
			peakfull = rs.getInt(2);
		}
		
		// The order of the result is fixed: licence single, licence full, current single, current
		// full, peak single, peak full. Returns null if an error is handled without rethrowing.
		dataArray.add(licensesingle);
		dataArray.add(licensefull);
		dataArray.add(currentsingle);
		dataArray.add(currentfull);
		dataArray.add(peaksingle);
		dataArray.add(peakfull);

		return dataArray;
		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return null;
	}
	
	@Override
	public PeakUsers getCurrentPeakUsers(String serverName, int serverPort) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PeakUsers pu = new PeakUsers();

		String sqlStatement = "SELECT peakusers.logindate, peakusers.peaksingletaskusers,peakusers.peakfulltaskusers,  peakusers.taskusers, peakusers.PEAKUSERS_ID, a.applicationserver_id, a.serverkey " +
							  "FROM peakusers , applicationserver a " +
							  "WHERE peakusers.applicationserver_id = a.applicationserver_id " +
							  "AND peakusers.logindate = ? " +
							  "AND a.servername=? " +
							  "AND a.serverport=? ";


		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSDateUtils.getTruncSysdate());
			stmt.setString(2,serverName.toUpperCase());
			stmt.setInt(3,serverPort);
			rs = stmt.executeQuery();
			// When no row matches, an empty PeakUsers with no application server is returned, not
			// null.
			if(rs.next()) {
				pu.setLoginDate(rs.getDate(1));
				pu.setPeakSingleTaskUsers(rs.getInt(2));
				pu.setPeakFullTaskUsers(rs.getInt(3));
				String sTaskUsers = rs.getString(4);
				if (rs.wasNull())
					sTaskUsers = null;
				// parse the user string and set the info locally, retrieved with decryption
				TaskUsers tu = null;
				if(sTaskUsers == null || (sTaskUsers != null && sTaskUsers.length() == 0))
					tu = new TaskUsers();
				else
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
				long rowid = rs.getLong(5);
				if(tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != rowid)){ // recompute of licenses is needed
					tu.cs = tu.cf = tu.sl = tu.fl = 0;
				}

				pu.setCurrentSingleTaskUsers(tu.cs);
				pu.setCurrentFullTaskUsers(tu.cf);
				pu.setSingleTaskLicenses(tu.sl);
				pu.setFullTaskLicenses(tu.fl);
				pu.setApplicationServer(new ApplicationServer(rs.getLong(6)));
				pu.getApplicationServer().setServerKey(rs.getString(7));
				pu.getApplicationServer().setServerName(serverName);
				pu.getApplicationServer().setServerPort(serverPort);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return pu;		
	}
	
	/**
	 * Decoded form of the taskusers column. A default instance, rowid -1 and all counts 0, stands
	 * for an empty or null column, and rowid -1 is what the consistency checks treat as "recompute
	 * needed".
	 */
	private static class TaskUsers{
		public TaskUsers(){}
		private long rowid = -1;
		private int cs = 0;
		private int cf = 0;
		private int sl = 0;
		private int fl = 0;		
		
		@Override
		public String toString(){
			return "currentSingle: "+cs+" currentFull: "+cf+" licenseSingle: "+sl+" licenseFull: "+fl;
		}
	}
	
	/*
	 * Each PeakUsers entry has the following form:
	 * rowid, current single users, current full users, single task licenses, full task licenses.
	 * This method builds that string, which is stored in the db. 
	 */
	private static String getTaskUsersString(long rowid, long cs, long cf, long sl, long fl){
		// The field order must match getStringsFromTaskUsers exactly. Prefixing the row id lets
		// readers detect a string that was copied from a different PEAKUSERS row.
		return rowid + "-" + cs + "-" + cf + "-" + sl + "-" + fl;
	}

	/*
	 * The aim is to parse from a tasks string the different values concerning users and licensing 
	 */
	private static TaskUsers getStringsFromTaskUsers(String tu){
		// Parses the "rowid-cs-cf-sl-fl" form built by getTaskUsersString, e.g. "42-3-1-10-5"
		// gives rowid 42, 3 current single, 1 current full, 10 single licenses, 5 full licenses.
		// More than four '-' overflows arr with an ArrayIndexOutOfBoundsException, and a negative
		// number's minus sign is taken as a separator, so every field must be non-negative.
		String[] arr = new String[5];
		int arrIndex = 0;
		int lastPos = 0;
		for(int i=0; i<tu.length(); i++)
			if(tu.charAt(i) == '-'){
				arr[arrIndex++] = tu.substring(lastPos, i);
				lastPos = i + 1;
			}
		// The text after the last '-' is always the fifth field. With fewer than four separators,
		// some of arr[0..3] stay null and the parse below throws.
		arr[4] = tu.substring(lastPos, tu.length());
		TaskUsers taskUsers = new TaskUsers();
		taskUsers.rowid = Long.parseLong(arr[0]);
		taskUsers.cs = Integer.parseInt(arr[1]);
		taskUsers.cf = Integer.parseInt(arr[2]);
		taskUsers.sl = Integer.parseInt(arr[3]);
		taskUsers.fl = Integer.parseInt(arr[4]);
		return taskUsers;
	}
}
