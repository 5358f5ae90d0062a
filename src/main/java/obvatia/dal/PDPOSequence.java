/*
 * Extends child persistence to objects carrying a short sequence number, and its batch store
 * recovers from key collisions by moving the colliding object to a free sequence. storeAll takes
 * one more than the highest sequence in the batch as the first free number, then inserts, updates
 * or deletes each object in sorted order. On a duplicate-key error the object is written under the
 * next free number, its original number is restored in memory, and it is queued. A final pass
 * updates each queued object with its original number. The class also offers a query for a
 * parent's next sequence value and an ascending comparator by sequence.
 */
package obvatia.dal;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class PDPOSequence<T extends  PersistentObject & IPOSequence> extends PDPOChild<T>{

  public PDPOSequence(String create, String store, String remove){
    super(create, store, remove);
  }


	@Override
	public  void storeAll ( long parentID, List<T> objectList ) throws ServerArchipelException {
		if ( objectList == null || objectList.isEmpty() )
			return;
		storeAll ( parentID, objectList, false );
	}


	@SuppressWarnings("unchecked")
	@Override
	public void storeAll( long parentID, List<T> objectList, boolean onlyInfo ) throws ServerArchipelException{
		if ( objectList == null || objectList.isEmpty() ) return;
		// Sorting runs deletes before updates and inserts, so sequence numbers held by deleted
		// rows are freed before other rows are written.
		Collections.sort(objectList, new ChildComparator() );


		Connection con = Transaction.getConnection();
		long sysUserID = getSysUserID();
		PreparedStatement stmtCreate = null ;
		PreparedStatement stmtStore = null ;
		PreparedStatement stmtRemove = null ;
		T poSeq = null ;
		try {
			stmtCreate = con.prepareStatement(CREATE);
			stmtStore = con.prepareStatement(STORE);
			stmtRemove = con.prepareStatement(REMOVE);

			ArrayList<T> conflicts = new ArrayList<T>();

			// For example, batch sequences 1, 4 and 2 give a maximum of 4, so the first collision
			// takes 5 and the next takes 6; objects flagged D also count toward the maximum.
			short nextSeq = 0;
			Iterator<T> it = objectList.iterator() ;
			// get the max sequence in the collection
			while (it.hasNext()) {
				poSeq = it.next() ;
				if (nextSeq<poSeq.getSequenceNumber()) nextSeq=poSeq.getSequenceNumber();
			}
			// then add one to get the next available sequence
			nextSeq++;
			it = objectList.iterator();

			while (it.hasNext()) {
				poSeq = it.next() ;
				switch ( poSeq.getDbFlag()) {
					case 'D' :
						actionsBeforeRemove( parentID, poSeq ) ;
						remove( stmtRemove, parentID, poSeq);
						break;

					case 'I':
						try {
							// Unlike the parent's batch, no before-create hook runs here and the
							// returned ID is not set on the object.
							create( stmtCreate, parentID, poSeq, sysUserID );
							if(!getSession().isConversion() && ! onlyInfo) actionsAfterCreate( poSeq);
						}
						catch(java.sql.SQLException sqle){
								// if it is an existing index, it means that it is occupied, take next avialable
							if ((sqle.getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX
							|| sqle.getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) ) {
									// remember the old sequence
									short savSeq = poSeq.getSequenceNumber();
									// If the insert under the free number also fails, that
									// exception escapes to the outer handler and aborts the batch.
									poSeq.setSequenceNumber(nextSeq);
									nextSeq++;
									create( stmtCreate, parentID, poSeq, sysUserID );
									//restore the old seq
									poSeq.setSequenceNumber(savSeq);
									// add to the conflicts
									conflicts.add(poSeq);
							}
							else throw sqle;
						}
						break;

					case 'U':
						try {
							if (!getSession().isConversion() && ! onlyInfo) actionsBeforeStore( poSeq );
							store( stmtStore, parentID, poSeq, sysUserID );
							if (!getSession().isConversion() && ! onlyInfo) actionsAfterStore( poSeq );
						}
						catch(java.sql.SQLException sqle){
							if ((sqle.getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX
							|| sqle.getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) ) {
								// remember the old sequence
								short savSeq = poSeq.getSequenceNumber();
								// On this retry path actionsAfterStore is not called here; it runs
								// for the queued object in the conflict pass instead.
								poSeq.setSequenceNumber(nextSeq);
								nextSeq++;
								// try with the next available sequence
								store( stmtStore, parentID, poSeq, sysUserID );
								//restore the old seq
								poSeq.setSequenceNumber(savSeq);
								// add to the conflicts
								conflicts.add(poSeq);
							}
							else throw sqle;
						}
						break;
				}
			}
			// Finally handle the conflicts (if any)
			it = conflicts.iterator();
			// Each queued object is updated back to its restored original sequence after every
			// other change; no retry applies here, so a number that is still taken fails the
			// batch.
			while (it.hasNext()) {
				poSeq = it.next() ;
				store( stmtStore, parentID, poSeq, sysUserID );
				if (!getSession().isConversion() && ! onlyInfo) actionsAfterStore( poSeq );
			}


		} catch (Exception ex) {
			// poSeq is the last object touched, which may be a queued conflict rather than an
			// object from the main loop.
			ExceptionHandlerServer.handle(ex, getErrorMessage(poSeq));
		} finally {
			try {
				if ( stmtCreate !=null) stmtCreate.close();
				if ( stmtStore !=null) stmtStore.close();
				if ( stmtRemove !=null) stmtRemove.close();
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}

	/**
	 * Returns max(seqColumn) + 1 over rows whose idColumnName equals id, or 1 when there are none;
	 * for example, existing values 1, 2 and 5 give 6. Table and column names are concatenated into
	 * the SQL and only id is bound; if handle returns normally, 0 is returned.
	 */
	public long getNextSequenceColumnValue(String tableName, String idColumnName,
			String seqColumn, long id)
			throws ServerArchipelException{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long seq = 0;
			try{
				conn = Transaction.getConnection();
				stmt = conn.prepareStatement("select coalesce(max("+seqColumn+"), 0)+1 from "+
				tableName+" where "+idColumnName+" = ?");
				stmt.setLong(1, id);
				rs = stmt.executeQuery();
				// An aggregate without GROUP BY always yields exactly one row, so the result of
				// next is not checked.
				rs.next();
				return rs.getLong(1);
			}catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
			finally{
				DbUtils.close(rs,stmt);
			}
		return seq;
	}


	/**
	 * Sorts by sequence number in ascending order, and equal sequences tie.
	 */
	public static class SequenceComparator implements Comparator<IPOSequence>  {

	/*
    * For sequences
    * return 1 if po1.SEQ > po2.SEQ
    */
    @Override
    public int compare(IPOSequence po1, IPOSequence po2){
        if (po1.getSequenceNumber() == po2.getSequenceNumber())
            return 0;

        if (po1.getSequenceNumber() < po2.getSequenceNumber())
            return -1;
        return 1;
    }
}
}
