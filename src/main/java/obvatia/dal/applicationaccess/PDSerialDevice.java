/*
 * Maps SerialDevice objects to rows of the SERIALDEVICE table, with columns such as baud rate,
 * parity, data and stop bits, init and verify strings, weight positions and sizes, alibi strings
 * and tare strings. The constructor sets the insert, load, update and delete SQL that the
 * inherited persistence delegate works with. The store, loadInfo and create overrides bind or read
 * the columns in exactly the order those strings list them. getCollection first selects only the
 * matching ids, then completes each device through the inherited loadInfo call.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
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

@Repository
public class PDSerialDevice extends PersistenceDelegate<SerialDevice> implements IPDSerialDevice  {

	public PDSerialDevice() {
		CREATE = "insert into SERIALDEVICE (serialdevice_id, brandtype, name, devicetype, baudrate, parity "
				+"\t, databits, stopbits, initstring, initchar1, initchar2, initchar3 "
				+"\t, verifystring, verifyposition, weightposition, weightstringsize, weightdecimals, endcharacter1 "
				+"\t, endcharacter2, alibiprinter, alibiinitstring, alibiendstring, alibiverifystring, accuracylevelweight "
				+"\t, tareinitstring, tareverifystring, weightseqnrposition, weightseqnrlength) values (" + getParams(28) + ") ";
		// Column 1 is serialdevice_id, so loadInfo starts reading at column 2 and the positions
		// run 2 to 28 in this order.
		LOAD = "select serialdevice_id, brandtype, name, devicetype, baudrate, parity "
				+"\t, databits, stopbits, initstring, initchar1, initchar2, initchar3 "
				+"\t, verifystring, verifyposition, weightposition, weightstringsize, weightdecimals, endcharacter1 "
				+"\t, endcharacter2, alibiprinter, alibiinitstring, alibiendstring, alibiverifystring, accuracylevelweight "
				+"\t, tareinitstring, tareverifystring, weightseqnrposition, weightseqnrlength from SERIALDEVICE where serialdevice_id = ? ";
		// Unlike CREATE, the id is the last parameter here, bound at 28 for the where clause. As a
		// result, store binds each field one position lower than create does.
		STORE = "update SERIALDEVICE set brandtype = ?, name = ?, devicetype = ?, baudrate = ?, "
				+" \tparity = ?, databits = ?, stopbits = ?, initstring = ?, initchar1 = ?, initchar2 = ?, " //10
				+" \tinitchar3 = ?, verifystring = ?, verifyposition = ?, weightposition = ?, weightstringsize = ?, weightdecimals = ?, " // 16
				+" \tendcharacter1 = ?, endcharacter2 = ?, alibiprinter = ?, alibiinitstring = ?, alibiendstring = ?, alibiverifystring = ?, " // 22
				+" \taccuracylevelweight = ?, tareinitstring = ?, tareverifystring = ?, weightseqnrposition = ?, weightseqnrlength = ?  " // 27
				+" where serialdevice_id = ? "; // 28
		REMOVE = "delete from SERIALDEVICE where serialdevice_id = ? ";
	}
	

	@Override
	public void store(PreparedStatement stmt, SerialDevice sd, long sysUserID) throws Exception {
		// A running index ties the binding order to the SET list. A new column needs its setter at
		// the matching place, with the id staying last.
		int index = 1; 
		stmt.setString	(index++, sd.getBrandtype());
		stmt.setString	(index++, sd.getName());
		stmt.setString	(index++, sd.getDevicetype());
		stmt.setInt		(index++, sd.getBaudrate());
		stmt.setString  (index++, sd.getParity());
		stmt.setInt		(index++, sd.getDatabits());
		stmt.setInt 	(index++, sd.getStopbits());
		stmt.setString  (index++, sd.getInitstring());
		stmt.setInt		(index++, sd.getInitchar1());
		stmt.setInt 	(index++, sd.getInitchar2());
		stmt.setInt 	(index++, sd.getInitchar3());
		stmt.setString  (index++, sd.getVerifystring());		
		stmt.setInt		(index++, sd.getVerifyposition());		
		stmt.setInt 	(index++, sd.getWeightposition());
		stmt.setInt 	(index++, sd.getWeightstringsize());		
		stmt.setInt 	(index++, sd.getWeightdecimals());
		stmt.setInt		(index++, sd.getEndchar1());
		stmt.setInt		(index++, sd.getEndchar2());		
		stmt.setString  (index++, sd.getAlibiprinter());
		stmt.setString  (index++, sd.getAlibiinitstring());
		stmt.setString  (index++, sd.getAlibiendstring());
		stmt.setString  (index++, sd.getAlibiverifystring());		
		stmt.setInt		(index++, sd.getAccuracylevelweight());		
		stmt.setString  (index++, sd.getTareinitstring());	
		stmt.setString  (index++, sd.getTareverifystring());	
		stmt.setInt  (index++, sd.getWeightSequencePosition());	
		stmt.setInt  (index++, sd.getWeightSequenceLength());			
		stmt.setLong	 (index++, sd.getID());

        int rows = stmt.executeUpdate();
        // No updated row means no device has this id; this is reported as an SQLException carrying
        // NO_DATA_FOUND instead of passing silently.
        if (rows == 0) {
            throw new SQLException("", "",
                    ExceptionHandlerServer.NO_DATA_FOUND);
        }
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc)throws ServerArchipelException {
		// The connection is taken outside the try, so a failure here propagates as is instead of
		// going through ExceptionHandlerServer.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			String sqlStatement = "SELECT SERIALDEVICE_ID"
								+" FROM SERIALDEVICE ";
			// A null where clause means no filter: the query returns every device id and no
			// variables are bound.
			String sqlWhere = getSQLWhere(sc);
		
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize()); 
			SerialDevice sd; 
			while (rs.next()) {
				sd = new SerialDevice(rs.getLong(1));
				// Each device is completed by a further loadInfo call for its id.
				loadInfo(sd);
				al.add(sd);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		// Returns null if the handler returns after a failure.
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SerialDevice sd) throws Exception {

		stmt.setLong(1, sd.getID());	
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            // A missing row raises NO_DATA_FOUND before any setter runs, so the device is left
            // untouched.
            if (!rs.next()) {
                throw new SQLException("", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }
			sd.setBrandtype(rs.getString(2));
			sd.setName(rs.getString(3));
			sd.setDevicetype(rs.getString(4));
			sd.setBaudrate(rs.getInt(5));
			sd.setParity(rs.getString(6));
			sd.setDatabits(rs.getInt(7));
			sd.setStopbits(rs.getInt(8));
			sd.setInitstring(rs.getString(9));
			sd.setInitchar1(rs.getInt(10));
			sd.setInitchar2(rs.getInt(11));
			sd.setInitchar3(rs.getInt(12));
			sd.setVerifystring(rs.getString(13));		
			sd.setVerifyposition(rs.getInt(14));		
			sd.setWeightposition(rs.getInt(15));
			sd.setWeightstringsize(rs.getInt(16));		
			sd.setWeightdecimals(rs.getInt(17));
			sd.setEndchar1(rs.getInt(18));
			sd.setEndchar2(rs.getInt(19));		
			sd.setAlibiprinter(rs.getString(20));
			sd.setAlibiinitstring(rs.getString(21));
			sd.setAlibiendstring(rs.getString(22));
			sd.setAlibiverifystring(rs.getString(23));
			sd.setAccuracylevelweight(rs.getInt(24));
			sd.setTareinitstring(rs.getString(25));
			sd.setTareverifystring(rs.getString(26));
			sd.setWeightSequencePosition(rs.getInt(27));
			sd.setWeightSequenceLength(rs.getInt(28));
        }finally{
        	// Only the result set is closed; the statement is left open for the caller that passed
        	// it in.
        	DbUtils.close(rs);
        }
	}

	@Override
	public long create(PreparedStatement stmt, SerialDevice sd, long sysUserID) throws Exception {
		long id = 0L;
		// The new id comes from getTableNextID on the transaction's connection, not from a
		// database sequence. It is written back to the device before the insert, so the caller
		// sees it on the object as well as in the return value.
		id = getTableNextID(Transaction.getConnection(), "SERIALDEVICE");
		stmt.setLong(1, id);
		sd.setID(id);
		stmt.setString	(2, sd.getBrandtype());
		stmt.setString	(3, sd.getName());
		stmt.setString	(4, sd.getDevicetype());
		stmt.setInt		(5, sd.getBaudrate());
		stmt.setString  (6, sd.getParity());
		stmt.setInt		(7, sd.getDatabits());
		stmt.setInt 	(8, sd.getStopbits());
		stmt.setString  (9, sd.getInitstring());
		stmt.setInt		(10, sd.getInitchar1());
		stmt.setInt 	(11, sd.getInitchar2());
		stmt.setInt 	(12, sd.getInitchar3());
		stmt.setString  (13, sd.getVerifystring());		
		stmt.setInt		(14, sd.getVerifyposition());		
		stmt.setInt 	(15, sd.getWeightposition());
		stmt.setInt 	(16, sd.getWeightstringsize());		
		stmt.setInt 	(17, sd.getWeightdecimals());
		stmt.setInt		(18, sd.getEndchar1());
		stmt.setInt		(19, sd.getEndchar2());		
		stmt.setString  (20, sd.getAlibiprinter());
		stmt.setString  (21, sd.getAlibiinitstring());
		stmt.setString  (22, sd.getAlibiendstring());
		stmt.setString  (23, sd.getAlibiverifystring());		
		stmt.setInt		(24, sd.getAccuracylevelweight());		
		stmt.setString  (25, sd.getTareinitstring());	
		stmt.setString  (26, sd.getTareverifystring());	
		stmt.setInt  (27, sd.getWeightSequencePosition());	
		stmt.setInt  (28, sd.getWeightSequenceLength());		

		// execute runs the insert; unlike store, no affected-row count is checked.
		stmt.execute();
		return id;
	}

	@Override
	public String getDBColumnByProperty(String propertyName) {
		// Any other property name throws IllegalArgumentException with the name in the message.
		// The comparison is case-sensitive, so Devicetype is rejected.
		if("devicetype".equals(propertyName))
			return "DEVICETYPE";
		else if(propertyName.equals("brandtype"))
			return "BRANDTYPE";
		throw new IllegalArgumentException("Wrong property : " + propertyName);
	}

}
