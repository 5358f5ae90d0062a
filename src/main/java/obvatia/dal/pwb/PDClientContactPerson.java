/*
 * Reads and writes client contact persons in the CLIENTCONTACTPERSON table, where each row belongs
 * to one client. The insert, update and delete SQL are handed to the PDPOChild base at
 * construction, and create and store only bind values into the statement they are given. Hook
 * methods write the linked address before the contact row. After a contact is saved as the invoice
 * contact, they clear that flag on the client's other contacts. The read methods map columns to
 * ClientContactPerson fields and load the address separately when ADDRESS_ID is not null.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientContactPerson extends PDPOChild<ClientContactPerson> implements IPDClientContactPerson {

	public PDClientContactPerson() {
		// The column lists in these SQL strings fix the parameter order that createOrStore binds,
		// so any column change must be made in both places.
		super( getSQLInsert(), getSQLUpdate(), getSQLDelete() );
	}
	
	@Override
	public ArrayList<ClientContactPerson> loadAll( long parentID ) throws ServerArchipelException {
		// Builds a list of the client's contacts in the order the database returns them, since the
		// query has no ORDER BY; a client without contacts gives an empty list.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ClientContactPerson> al = null;
		
		try {
			String loadAll =
				getSQLSelectAll() ;
			stmtLoadAll = con.prepareStatement( loadAll );
			stmtLoadAll.setLong( 1, parentID );
			
			rs = stmtLoadAll.executeQuery();
			al  = new ArrayList<ClientContactPerson>();
			
			while ( rs.next() ) {
				// The index restarts at 1 for each row and follows getSQLSelectAll's 14 columns in
				// order.
				int index = 1;
				ClientContactPerson clientcontactperson = new ClientContactPerson( rs.getLong( index++ ) );
				clientcontactperson.setClientID( rs.getLong( index++ ) );
				clientcontactperson.setNumber( rs.getLong( index++ ) );
				clientcontactperson.setName( rs.getString( index++ ) );
				clientcontactperson.setPhone( rs.getString( index++ ) );
				clientcontactperson.setMobilePhone( rs.getString( index++ ) );
				clientcontactperson.setFax( rs.getString( index++ ) );
				clientcontactperson.setEmail( rs.getString( index++ ) );
				// Only the exact string "Y" gives true; "N", lowercase "y" and NULL all give
				// false.
				clientcontactperson.setInvoiceContactPerson( "Y".equals( rs.getString( index++ ) ) );
				// getLong returns 0 for SQL NULL, so wasNull is what separates a missing address
				// from an address with ID 0.
				long id1 = rs.getLong( index++ );
				if ( rs.wasNull() ) {
					clientcontactperson.setAddress( null );
				} else {
					clientcontactperson.setAddress( new Address( id1 ) );
					// Each contact that has an address costs one more load through
					// genericLoadInfo.
					genericLoadInfo( clientcontactperson.getAddress() );
				}
				clientcontactperson.setContactType( rs.getByte( index++ ) );
				clientcontactperson.setSystemUserID( rs.getLong( index++ ) );
				clientcontactperson.setTimestamp( rs.getTimestamp( index++ ) );
				clientcontactperson.setSendInvoiceBy( rs.getInt( index++ ) );
				
				al.add( clientcontactperson );
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		} finally {
			try {
				DbUtils.close( rs );
				if ( stmtLoadAll != null ) stmtLoadAll.close();
			} catch ( Exception e ) {
				ExceptionHandlerServer.handle( e );
			}
		}
		return al;
	}
	
	@Override
	public void load( ClientContactPerson clientcontactperson ) throws ServerArchipelException {
		// Fills the passed object in place from the row whose ID the object already carries.
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = getSQLSelectOneRecord() ;
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, clientcontactperson.getID() );
			index++;

			rs = stmt.executeQuery();
			// A missing row becomes an SQLException with NO_DATA_FOUND, which goes through the
			// same handler as any other failure.
			if (!rs.next())
				throw new SQLException( "","", ExceptionHandlerServer.NO_DATA_FOUND );
			
			// Column 1 is the ID the object already has, so reading starts at column 2 and then
			// mirrors loadAll.
			index = 2; // prescoci ID
			clientcontactperson.setClientID( rs.getLong( index++ ) );
			clientcontactperson.setNumber( rs.getLong( index++ ) );
			clientcontactperson.setName( rs.getString( index++ ) );
			clientcontactperson.setPhone( rs.getString( index++ ) );
			clientcontactperson.setMobilePhone( rs.getString( index++ ) );
			clientcontactperson.setFax( rs.getString( index++ ) );
			clientcontactperson.setEmail( rs.getString( index++ ) );
			clientcontactperson.setInvoiceContactPerson( "Y".equals( rs.getString( index++ ) ) );
			long id2 = rs.getLong( index++ );
			if ( rs.wasNull() ) {
				clientcontactperson.setAddress( null );
			} else {
				clientcontactperson.setAddress( new Address( id2 ) );
				genericLoadInfo( clientcontactperson.getAddress() );
			}
			clientcontactperson.setContactType( rs.getByte( index++ ) );
			clientcontactperson.setSystemUserID( rs.getLong( index++ ) );
			clientcontactperson.setTimestamp( rs.getTimestamp( index++ ) );
			clientcontactperson.setSendInvoiceBy( rs.getInt( index++ ) );
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		} finally {
			DbUtils.close( rs, stmt );
		}
	}
	

	
	/**
	 * Example of the binding order: on create the ID is parameter 1, parentID is 2 and
	 * SENDINVOICEBY is 14, which fills the 14 insert placeholders. On update parentID is 1,
	 * SENDINVOICEBY is 13 and the ID is 14, for the WHERE clause.
	 */
	public long createOrStore( PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation ) throws SQLException {
		long id = 0;
		ClientContactPerson clientcontactperson = (ClientContactPerson)po;
		
		int index = 1;
		if ( createOperation ) {
			try {
				// The new ID is fetched before the insert; any failure is replaced by an
				// SQLException carrying the localized message.
				id = getTableNextID ( Transaction.getConnection() ,"CLIENTCONTACTPERSON");
			} catch (Exception ex) {
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
			}
			// The ID is written back to the object, so actionsAfterCreate can exclude this row by
			// po.getID().
			clientcontactperson.setID( id );
			
			// insert starts with the ID column, update has it last
			stmt.setLong( 1, clientcontactperson.getID() );
			index++;
		}
		
		// CLIENT_ID is taken from the parentID argument, not from the object's own client ID.
		stmt.setLong( index++, parentID );
		stmt.setLong( index++, clientcontactperson.getNumber() );
		stmt.setString( index++, clientcontactperson.getName() );
		stmt.setString( index++, clientcontactperson.getPhone() );
		stmt.setString( index++, clientcontactperson.getMobilePhone() );
		stmt.setString( index++, clientcontactperson.getFax() );
		stmt.setString( index++, clientcontactperson.getEmail() );
		stmt.setString( index++, ( clientcontactperson.isInvoiceContactPerson() ? "Y" : "N" ) );
		// A null address is stored as SQL NULL, which the read methods turn back into a null
		// address.
		if( clientcontactperson.getAddress() == null ) {
			stmt.setNull( index++, Types.NUMERIC );
		} else {
			stmt.setLong( index++, clientcontactperson.getAddress().getID() );
		}
		stmt.setByte( index++, clientcontactperson.getContactType() );
		stmt.setLong( index++, sysUserID );
		
		// The stored timestamp is the current server clock at write time, not the object's
		// timestamp.
		stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) ); 
		stmt.setInt( index++, clientcontactperson.getSendInvoiceBy() );
		if ( !createOperation ) {
			// The last placeholder of the update is the WHERE id.
			stmt.setLong( index++, po.getID() );
		}
		
		int rows = stmt.executeUpdate();
		// Zero updated rows means the contact no longer exists; the insert's row count is not
		// checked.
		if ( !createOperation && rows == 0 ) throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		
		// Stays 0 on store, because only create assigns an ID.
		return id;
	}
	
	@Override
	public long getMaxCPNumber( long clientID ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select max(contactpersonnumber) from clientcontactperson where client_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, clientID );
			
			rs = stmt.executeQuery();
			// MAX with no matching rows still returns one row holding NULL, which getLong reads as
			// 0.
			rs.next();
			return rs.getLong( 1 );
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
			// If the handler returns normally, the caller gets 0, the same value as for a client
			// without contacts.
			return 0;
		} finally {
			DbUtils.close( rs, stmt );
		}
	}
	
	@Override
	public long create( PreparedStatement stmt, long parentID, ClientContactPerson po, long sysUserID ) throws SQLException {
		return createOrStore( stmt, parentID, po, sysUserID, true );
	}
	
	@Override
	public void store( PreparedStatement stmt, long parentID, ClientContactPerson po, long sysUserID ) throws SQLException{ 
		createOrStore( stmt, parentID, po, sysUserID, false ); 
	}

	@Override
	public long getParentID( PersistentObject po ) {
		ClientContactPerson clientcontactperson = (ClientContactPerson)po;
		// The parent of a contact is its client.
		return clientcontactperson.getClientID();
	}
	
	@Override
	public String getErrorMessage( PersistentObject po ) {
		ClientContactPerson clientcontactperson = (ClientContactPerson)po;
		return "Client Contact Person";
	}
	
	/**
	 * loadAll reads these columns by position.
	 */
	private static String getSQLSelectAll() {
		return 
		"select " +
			"CLIENTCONTACTPERSON_ID, CLIENT_ID, CONTACTPERSONNUMBER, NAME, PHONE, " +
			"MOBILEPHONE, FAX, EMAIL, INVOICECONTACTPERSON, ADDRESS_ID, " +
			"CONTACTTYPE, SYSTEMUSER_ID, TIMESTAMP, SENDINVOICEBY " +
			"from " +
			"CLIENTCONTACTPERSON " +
		"where CLIENT_ID=?";
	}
	
	private static String getSQLSelectOneRecord() {
		return
		"select " +
			"CLIENTCONTACTPERSON_ID, CLIENT_ID, CONTACTPERSONNUMBER, NAME, PHONE, " +
			"MOBILEPHONE, FAX, EMAIL, INVOICECONTACTPERSON, ADDRESS_ID, " +
			"CONTACTTYPE, SYSTEMUSER_ID, TIMESTAMP, SENDINVOICEBY " +
			"from " +
			"CLIENTCONTACTPERSON " + 
		"where CLIENTCONTACTPERSON_ID = ?";
	}

	/**
	 * getParams(14) must produce as many placeholders as there are listed columns.
	 */
	private static String getSQLInsert() {
		return
		"insert into CLIENTCONTACTPERSON " +
		"(" +
			"CLIENTCONTACTPERSON_ID, CLIENT_ID, CONTACTPERSONNUMBER, " +
			"NAME, PHONE, MOBILEPHONE, FAX, EMAIL, INVOICECONTACTPERSON, " + 
			"ADDRESS_ID, CONTACTTYPE, SYSTEMUSER_ID, TIMESTAMP, SENDINVOICEBY " +
		") values ( " + getParams( 14 ) + " )";
	}

	/**
	 * The ID moves into the WHERE clause, so each value is bound one position earlier than in the
	 * insert.
	 */
	private static String getSQLUpdate() {
		return
		"update CLIENTCONTACTPERSON set " +
			"CLIENT_ID = ?, CONTACTPERSONNUMBER = ?, NAME = ?, PHONE = ?, MOBILEPHONE = ?, " +
			"FAX = ?, EMAIL = ?, INVOICECONTACTPERSON = ?, ADDRESS_ID = ?, CONTACTTYPE = ?, " + 
			" SYSTEMUSER_ID = ?, TIMESTAMP = ?, SENDINVOICEBY = ?  " +
		"where CLIENTCONTACTPERSON_ID = ? "; 
	}
	
	private static String getSQLDelete() {
		return
		"delete from " +
			"CLIENTCONTACTPERSON " +
		"where CLIENTCONTACTPERSON_ID = ? ";
	}
	
	private static String getLockAndGetUpdateInfo() {
		return
		"select SYSTEMUSER_ID, TIMESTAMP " + 
		"from CLIENTCONTACTPERSON where CLIENTCONTACTPERSON_ID = ? for update ";
	}
	
	@Override
	protected void actionsBeforeCreate( ClientContactPerson ccp ) throws ServerArchipelException {
		// The address is created first, so its new ID is already set when createOrStore binds
		// ADDRESS_ID.
		if ( ccp.getAddress() != null )
			ccp.getAddress().setID( genericCreate( ccp.getAddress() ) );
	}

	@Override
	protected void actionsBeforeStore( ClientContactPerson ccp ) throws ServerArchipelException {
		if ( ccp.getAddress() != null ) {
			// An ID of -1 marks an address not yet in the database, so it is created; any other ID
			// is updated in place.
			if ( ccp.getAddress().getID() == -1 ) {
				ccp.getAddress().setID( genericCreate( ccp.getAddress() ) );
			} else {
				genericStore( ccp.getAddress() );
			}
		}
	}
	
	@Override
	protected void actionsAfterStore(ClientContactPerson po) throws ServerArchipelException {
		// Storing applies the same invoice-contact reset as creating.
		actionsAfterCreate( po );
	}

	@Override
	protected void actionsAfterCreate( ClientContactPerson po ) throws ServerArchipelException {
		// only one invoice contact person per client: reset the others
		if ( po.isInvoiceContactPerson() ) {
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			try {
				// Example: client 7 has contacts 10, 11 and 12, and 11 is saved as invoice
				// contact. Rows 10 and 12 then get 'N', SENDINVOICEBY 0 and ADDRESS_ID null. Their
				// address rows are not deleted here.
				String sqlStatement = 
					"update CLIENTCONTACTPERSON set INVOICECONTACTPERSON = 'N', SENDINVOICEBY = 0, ADDRESS_ID = null " +
					"where CLIENT_ID = ? and CLIENTCONTACTPERSON_ID != ? ";
				stmt = con.prepareStatement( sqlStatement );
				// This uses the client ID held on the object, which createOrStore did not itself
				// write to the row.
				stmt.setLong( 1, po.getClientID() );
				stmt.setLong( 2, po.getID() );
				
				stmt.executeUpdate();
	
			} catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			} finally {
				DbUtils.close( stmt );
			}
		}
	}
	
	@Override
	public ClientContactPerson getContactPersonForType( long clientID, int contactType ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ClientContactPerson cp = null;
		
		try {
			String sqlStatement = 
				"SELECT CLIENTCONTACTPERSON_ID, CONTACTPERSONNUMBER, NAME, PHONE, MOBILEPHONE, EMAIL, " +
				"INVOICECONTACTPERSON, FAX, ADDRESS_ID, SENDINVOICEBY " +
				"FROM CLIENTCONTACTPERSON WHERE CLIENT_ID = ? ";
			if ( contactType != -1 )
				sqlStatement += "AND CONTACTTYPE = ? ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, clientID );
			if ( contactType != -1 )
				stmt.setInt( 2, contactType );
			
			rs = stmt.executeQuery();
			
			if ( rs.next() ) {
				cp = new ClientContactPerson( rs.getLong( 1 ) );
				cp.setNumber( rs.getInt( 2 ) );
				cp.setName( rs.getString( 3 ) );
				cp.setPhone( rs.getString( 4 ) );
				cp.setMobilePhone( rs.getString( 5 ) );
				cp.setEmail( rs.getString( 6 ) );
				cp.setInvoiceContactPerson( "Y".equals( rs.getString( 7 ) ) );
				cp.setFax( rs.getString( 8 ) );
				long id2 = rs.getLong( 9 );
				if ( rs.wasNull() ) {
					cp.setAddress( null );
				} else {
					cp.setAddress( new Address( id2 ) );
					genericLoadInfo( cp.getAddress() );
				}
				cp.setSendInvoiceBy( rs.getInt( 10 ) );
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		} finally {
			DbUtils.close( rs, stmt );
		}
		return cp;
	}
	
	@Override
	public ClientContactPerson getInvoiceContactPerson( long clientID ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ClientContactPerson cp = null;
		
		try {
			String sqlStatement = "SELECT CLIENTCONTACTPERSON_ID FROM CLIENTCONTACTPERSON WHERE CLIENT_ID = ? AND INVOICECONTACTPERSON = 'Y' ";
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, clientID );
			
			rs = stmt.executeQuery();
			
			// Only the first flagged row is used; the reset in actionsAfterCreate keeps the other
			// rows written through this class at 'N'.
			if ( rs.next() ) {
				cp = new ClientContactPerson( rs.getLong( 1 ) );
				loadInfo( cp );
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		} finally {
			DbUtils.close( rs, stmt );
		}
		return cp;
	}
}
