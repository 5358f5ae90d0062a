/*
 * Persists child objects belonging to a parent row, using the CREATE, STORE and REMOVE statement
 * texts passed to the constructor, while subclasses bind parameters through the abstract
 * create/store overloads that take a parent ID. The single-object create, store and remove methods
 * prepare one statement on the transaction's connection, call the before/after hooks, and close
 * the statement in finally. storeAll sorts a batch so deletes come before updates and updates
 * before everything else, then dispatches each object by its DB flag over three statements
 * prepared once. Duplicate-key and primary-key SQL errors become UniqueConstrainedException when
 * unique-constraint logging is off, and other failures go to ExceptionHandlerServer. loadInfo
 * consults transaction cache 3 before and after a database load.
 */
package obvatia.dal;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This Class provides The functions to manage the LOAD,STORE,CREATE,REMOVE of EO_CHILD VO's.
 */

public abstract class PDPOChild<T extends  PersistentObject & IPOChild>
extends PersistenceDelegate<T>
implements IPDPOChild<T>{

	/**
	* Procedure to set the REMOVE_ALL variable.
	* It is not default required.
	*/
	protected String REMOVE_ALL = null;

	/**
	 * Only the three statement texts are set here; REMOVE_ALL stays null unless a subclass assigns
	 * it, and removeAll refuses to run without it.
	 */
	public  PDPOChild(String create, String store, String remove) {
		CREATE=create; STORE=store; REMOVE=remove;
	}

	@Override
	@Deprecated
	public void loadInfo(PreparedStatement stmt, T obj) throws Exception {
            // the statement hook of load(): loadInfo(obj) would come back here through load()
            super.loadInfo(stmt, obj);
	}
	@Override
	public void loadInfo(T obj) throws ServerArchipelException {
		// check cached object
		try {
			// On a cache hit the cached values are copied into obj by its ID and the method
			// returns without touching the database.
			if ( Transaction.isCaching() && AppServer.getCurrentTransaction().getCacheManager().getCache(3).isCached( obj ) ) {
				// obj found on cache, copy from cache
				AppServer.getCurrentTransaction().getCacheManager().getCache(3).copyValues(obj, obj.getID() );
				return;
			}
		} catch (Exception ex) {
			// A cache failure is only logged, so control falls through to the database load.
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}

		// If obj not found, load from database
		load(obj);

		// A freshly loaded object is added to cache 3 when caching is on; a failure here is only
		// logged and does not undo the load.
		try {
			if ( Transaction.isCaching() )
				AppServer.getCurrentTransaction().getCacheManager().getCache(3).addToCache( obj );
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}
}

	/**
	* to be used in extended classes which override loadInfo methods
	*/
	public void loadInfoFromPersistenceDelegate(T obj)  throws  ServerArchipelException {
		// Calls the inherited loadInfo directly, skipping the cache lookup and cache insertion
		// done by this class's override.
		super. loadInfo( obj ) ;
	}

	/**
	 * Updates the row with the parent ID from getParentID, but without the hooks or the timestamp
	 * check that store(T) performs.
	 */
	@Override
	public void storeInfo(T obj) throws  ServerArchipelException {
		Connection con = Transaction.getConnection();
		long sysUserID= getSysUserID() ;
		PreparedStatement stmt = null ;
		try {
			stmt = con.prepareStatement(STORE);
			store(stmt, getParentID(obj),obj,sysUserID);
		}
		catch( Exception sqle ) {
				// A duplicate-key or primary-key violation becomes UniqueConstrainedException
				// carrying the vendor error code as text only when unique-constraint logging is
				// off; otherwise it goes to the generic handler like any other error.
				if (!isLogUniqueConstrainedException()
					&& sqle instanceof SQLException
				    && (((SQLException) sqle).getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX
				       ||((SQLException)  sqle).getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
					throw new UniqueConstrainedException(""+((SQLException)  sqle).getErrorCode(),sqle.getMessage());
				}
			ExceptionHandlerServer.handle( sqle );
		}
        finally{
        	DbUtils.close(stmt);
        }
	}


	/**
	 * Inserts without running hooks and without changing the logging flag; the generated ID is
	 * written into po and then returned.
	 */
	@Override
	public long createInfo( T po ) throws  ServerArchipelException {
		Connection con = Transaction.getConnection();
		long sysUserID= getSysUserID();
			PreparedStatement stmt = null;
		try{
			stmt = con.prepareStatement(CREATE);
			long id = create(stmt, getParentID( po ), po, sysUserID);

			po.setID( id );
			return po.getID();
		}catch(Exception sqle) {
			if (!isLogUniqueConstrainedException()
				&& sqle instanceof SQLException
				&& (((SQLException) sqle).getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX
			    	||((SQLException)  sqle).getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
				throw new UniqueConstrainedException(""+((SQLException)  sqle).getErrorCode(),sqle.getMessage());
			}
			ExceptionHandlerServer.handle( sqle );
			// Reached only if handle returns normally; -1 signals that no row ID was obtained.
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public  void storeAll ( long parentID, List<T> objectList ) throws ServerArchipelException {
		if ( objectList == null || objectList.isEmpty() )
			return;
		// Delegates with onlyInfo false, so the before/after create and store hooks run unless the
		// session is a conversion.
		storeAll ( parentID, objectList, false );
	}

	@SuppressWarnings("unchecked")
	@Override
	public void storeAll ( long parentID, List<T> objectList, boolean onlyInfo ) throws ServerArchipelException {
		if ( objectList == null || objectList.isEmpty() )
			return;
		// Sorts the caller's list in place; for example, flags I, D, U end up as D, U, I.
		Collections.sort(objectList, new ChildComparator());

		Connection con = Transaction.getConnection();
		long   sysUserID = getSysUserID();
		PreparedStatement stmtCreate = null ;
		PreparedStatement stmtStore = null ;
		PreparedStatement stmtRemove = null ;
		IPOChild poChild = null ;
		T po = null ;
		try{
			stmtCreate = con.prepareStatement(CREATE);
			stmtStore = con.prepareStatement(STORE);
			stmtRemove = con.prepareStatement(REMOVE);
			Iterator<T> it = objectList.iterator();

			while (it.hasNext()) {
				po = it.next() ;
				poChild = (IPOChild) po ;
				switch ( poChild.getDbFlag()) {
					case 'D' :
						// The remove hook runs even in conversion sessions or with onlyInfo,
						// unlike the create and store hooks.
						actionsBeforeRemove(parentID, po);
						remove(stmtRemove, parentID, po) ;
						break;

					case 'I':
						// onlyInfo suppresses the hooks in the same way a conversion session does.
						if ( !getSession().isConversion() && ! onlyInfo) actionsBeforeCreate ( po );
						long id = create(stmtCreate, parentID, po, sysUserID);
						po.setID( id );
						if ( !getSession().isConversion() && ! onlyInfo) actionsAfterCreate ( po );
						break;

					case 'U':
						if ( !getSession().isConversion() && ! onlyInfo) actionsBeforeStore ( po );
						// The timestamp check runs before the update, and only when
						// LOCK_AND_GET_UPD_INFO is set.
						if (LOCK_AND_GET_UPD_INFO != null) checkTimestamp(po) ;
						store(stmtStore, parentID, po, sysUserID);
						if ( !getSession().isConversion() && ! onlyInfo) actionsAfterStore ( po );
						break;
				}
			}
		}
		catch(Exception sqle) {
			if (!isLogUniqueConstrainedException()
					&& sqle instanceof SQLException
			        && (((SQLException) sqle).getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX
			           ||((SQLException)  sqle).getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
				throw new UniqueConstrainedException(""+((SQLException)  sqle).getErrorCode(),sqle.getMessage());
			}
			// po holds the element being processed when the failure happened, so the message
			// describes that object; it is still null if preparing a statement failed.
			ExceptionHandlerServer.handle(sqle, getErrorMessage(po));
		} finally {
			// Close failures are only logged, so they never replace the outcome of the loop.
			try {
				if (stmtCreate != null) stmtCreate.close();
				if (stmtStore != null) stmtStore.close();
				if (stmtRemove != null) stmtRemove.close();
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}

	@Override
	public long create(T po) throws ServerArchipelException {
		// By default, unique-constraint errors go through the generic handler rather than becoming
		// UniqueConstrainedException.
		return create(po, true);
	}

	@Override
	public long create(T po, boolean logUniqueConstrainedException) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		long   sysUserID = getSysUserID();
		PreparedStatement stmt = null ;
		try{
			stmt = con.prepareStatement(CREATE) ;
			if ( !getSession().isConversion() ) actionsBeforeCreate ( po );
			// The stored flag reflects the caller's choice only while the insert runs, and it is
			// set back to true after a successful insert.
			setLogUniqueConstrainedException(logUniqueConstrainedException);
			long id = create( stmt, getParentID( po ), po, sysUserID );
			po.setID( id );
			setLogUniqueConstrainedException(true);
			if ( !getSession().isConversion() ) actionsAfterCreate ( po );
			return po.getID();
		}
		catch(Exception ex) {
			// Tests the parameter rather than the stored flag, so the caller's argument decides
			// whether a duplicate key becomes UniqueConstrainedException.
			if (!logUniqueConstrainedException && ex instanceof SQLException
					&& (((SQLException) ex).getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX
                	||((SQLException)  ex).getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
				throw new UniqueConstrainedException(""+((SQLException)  ex).getErrorCode(),ex.getMessage());
			}
			ExceptionHandlerServer.handle( ex );
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void store(T po) throws ServerArchipelException{
		// The timestamp check sits outside the try, so anything it throws reaches the caller
		// directly rather than through ExceptionHandlerServer.
		if (LOCK_AND_GET_UPD_INFO != null) checkTimestamp(po) ;
		Connection con = Transaction.getConnection();
		long   sysUserID = getSysUserID();
		PreparedStatement stmt = null ;
		try{
			stmt = con.prepareStatement(STORE) ;
			if ( !getSession().isConversion() ) actionsBeforeStore ( po );
			store( stmt, getParentID( po ), po, sysUserID );
			if ( !getSession().isConversion() ) actionsAfterStore ( po);
		}
		catch(Exception sqle) {
			if (!isLogUniqueConstrainedException()
				&& sqle instanceof SQLException
				&& (((SQLException) sqle).getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX
			        ||((SQLException)  sqle).getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
				throw new UniqueConstrainedException(""+((SQLException)  sqle).getErrorCode(),sqle.getMessage());
			}
			ExceptionHandlerServer.handle( sqle );
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Returns null; child collections are not read through selection criteria here.
	 */
	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc)  throws ServerArchipelException { return null; }


	/**
	 * Bridges the parent-less signature to the abstract one by deriving the parent ID from the
	 * object.
	 */
	@Override
	public long create( PreparedStatement stmt, T po, long sysUserID ) throws Exception {
		return create( stmt, getParentID( po ), po, sysUserID );
	}
	/**
	 * Implementations bind po and parentID to the CREATE statement, execute it and return the new
	 * row ID, which the callers write back with setID.
	 */
	protected abstract long create( PreparedStatement stmt, long parentID, T po, long sysUserID ) throws Exception;
	protected abstract void store ( PreparedStatement stmt, long parentID, T po, long sysUserID)  throws  Exception ;

	/**
	 * A no-op; every update in this class goes through the overload that takes a parent ID.
	 */
	@Override
	public  void store ( PreparedStatement stmt, T po, long sysUserID)  throws  Exception { }

	/**
	 * The hooks do nothing by default; subclasses override them to add work around each database
	 * write.
	 */
	protected void actionsAfterCreate( T po) throws ServerArchipelException {}
	protected void actionsAfterStore( T po) throws ServerArchipelException {}
	protected void actionsBeforeCreate( T po) throws ServerArchipelException {}
	protected void actionsBeforeStore( T po) throws ServerArchipelException {}
	protected void actionsBeforeRemove( long parentID, T po ) throws  ServerArchipelException {}
	protected abstract long getParentID( PersistentObject po );
	protected abstract String getErrorMessage( PersistentObject po );

	/**
	 * Binds only the object's ID, leaving parentID unused, and turns zero affected rows into a
	 * NO_DATA_FOUND SQLException, so deleting an absent row fails the whole batch.
	 */
	protected void remove( PreparedStatement stmt, long parentID, T po) throws SQLException {
		stmt.setLong(1, po.getID());
		int result = stmt.executeUpdate();
		if ( result < 1 ) {
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}
	}

        @Override
    	public void remove( T po ) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null ;
		try {
			stmt = con.prepareStatement( REMOVE ) ;
			// This hook runs regardless of conversion sessions, unlike the create and store hooks.
			actionsBeforeRemove( getParentID( po ), po );
			remove( stmt,  getParentID( po ), po );
		} catch ( Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
    }

    @Override
    public void removeAll(long parentID) throws ServerArchipelException{
		// With this overload, a parent that has no children is reported as an error.
		removeAll(parentID, true );
	}

    @Override
    public void removeAll(long parentID, boolean throwNoDataFound ) throws ServerArchipelException{
		// Thrown before any database work; being unchecked, it bypasses ExceptionHandlerServer.
		if ( REMOVE_ALL ==null ) {
			throw new UnsupportedOperationException ( "Procedure REMOVE_ALL not defined." );
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null ;
		try {
			stmt = con.prepareStatement ( REMOVE_ALL ) ;

			stmt.setLong(1, parentID);
			int result = stmt.executeUpdate();
			// Only when throwNoDataFound is true does deleting zero rows raise NO_DATA_FOUND; with
			// false, an empty parent is accepted.
			if ( result < 1 && throwNoDataFound) {
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}
		} catch ( Exception ex) {
			ExceptionHandlerServer.handle( ex );
		} finally {
			DbUtils.close(stmt);
		}
    }


	/**
	 * D sorts before U, and U before any other flag, while all flags other than D and U tie;
	 * because Collections.sort is stable, objects with equal rank keep their list order.
	 */
	public static class ChildComparator <T extends IPOChild> implements Comparator<T> {
		/* The deletions should be processed first,
		 * then the updates,
		 * then the inserts.
		 */

		@Override
		public int compare( T po1, T po2) {
			if (po1.getDbFlag() == po2.getDbFlag() ) {
				return 0;
			}
			if (po1.getDbFlag() == 'D'){
				return -1;
			}
			if (po2.getDbFlag() == 'D'){
				return 1;
			}
			if (po1.getDbFlag() == 'U'){
				return -1;
			}
			if (po2.getDbFlag() == 'U'){
				return 1;
			}
			return 0;
		}
	}//class ChildComparator
}
