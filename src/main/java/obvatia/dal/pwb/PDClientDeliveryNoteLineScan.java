/*
 * Reads and writes rows of CLIENTDELNOTELINESCAN, where each row records one unique residential
 * item being scanned in on one client delivery note line and, optionally, scanned out on another.
 * The constructor supplies the inherited single-row SQL. create and store route through
 * createOrStore, and loadInfo and getCollection share setFieldsFromRS to map the first eleven
 * result columns. getCollection adds correlated subquery columns for the in and out notes, batches
 * and optional packing notes, and it reads them in a fixed order after those eleven. The remaining
 * lookups each find the latest scan for one item by highest scan ID or newest timestamp, or list
 * the items on one note line.
 */
package obvatia.dal.pwb;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Stay;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteLineDelItems;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring registers this as a repository bean; it keeps no state of its own beyond the SQL strings
 * set in the constructor.
 */
@Repository
public final class PDClientDeliveryNoteLineScan extends
		PersistenceDelegate<ClientDeliveryNoteLineScan> implements
		IPDClientDeliveryNoteLineScan {

	public PDClientDeliveryNoteLineScan() {
		// Column order here must match the bind order in createOrStore when creating: the ID goes
		// first, then the ten data columns.
		CREATE = "insert into CLIENTDELNOTELINESCAN (CLIENTDELNOTELINESCAN_ID, UNIQUERESIDENTIALITEM_LINK_ID, "
				+ "       INSCANCLIENTDELNOTELINE_ID, OUTSCANCLIENTDELNOTELINE_ID, "
				+ "       INSCANTIMESTAMP, OUTSCANTIMESTAMP, "
				+ "       DELAYED, SYSTEMUSER_ID, TIMESTAMP, BOXLOAD, DELIVERYEXCEPTION) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// When storing, the ten data columns are bound first and the ID goes last, as parameter
		// 11; createOrStore relies on this.
		STORE = "update CLIENTDELNOTELINESCAN "
				+ "set UNIQUERESIDENTIALITEM_LINK_ID = ?, "
				+ "    INSCANCLIENTDELNOTELINE_ID = ?,  "
				+ "    OUTSCANCLIENTDELNOTELINE_ID = ?, "
				+ "    INSCANTIMESTAMP = ?, "
				+ "    OUTSCANTIMESTAMP = ?,  "
				+ "    DELAYED = ?, "
				+ "    SYSTEMUSER_ID = ?, "
				+ "    TIMESTAMP = ?, "
				+ "    BOXLOAD = ?, "
				+ "    DELIVERYEXCEPTION = ? "
				+ "  where CLIENTDELNOTELINESCAN_ID = ?";
		// Selects the same eleven columns, in the same order, that setFieldsFromRS reads by
		// position.
		LOAD = "SELECT CLIENTDELNOTELINESCAN_ID, UNIQUERESIDENTIALITEM_LINK_ID, "
				+ "       INSCANCLIENTDELNOTELINE_ID, OUTSCANCLIENTDELNOTELINE_ID, "
				+ "       INSCANTIMESTAMP, OUTSCANTIMESTAMP, "
				+ "       DELAYED, SYSTEMUSER_ID, TIMESTAMP, BOXLOAD, DELIVERYEXCEPTION "
				+ " FROM CLIENTDELNOTELINESCAN where CLIENTDELNOTELINESCAN_ID = ? ";
		REMOVE = "delete from CLIENTDELNOTELINESCAN where clientdelnotelinescan_id = ?";
	}

	/**
	 * Builds one query joining each scan to the note line and note it was scanned through, filters
	 * it by the selection criteria, and maps each row into a scan with its in and out notes,
	 * batches, stay and an in-scan flag. With the client delivery note filter, each item is also
	 * filled with product data and flags.
	 */
	@Override
	public ArrayList<ClientDeliveryNoteLineScan> getCollection(
			SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final ArrayList<ClientDeliveryNoteLineScan> al = new ArrayList<ClientDeliveryNoteLineScan>();
		// Decides whether the two packing note columns are part of the SELECT; the reading loop
		// checks the same flag so that column positions stay aligned.
		final boolean hasRESIDENTDELNOTE = AppServer.getInstance().hasModule(
				ABSModules.RESIDENTDELNOTE);

		int idx;
		try {

			String hlpSql = "";
			boolean isFromClientDelNote = false;
			long delNoteID = -1;
			// The client delivery note filter is taken out of the criteria and written as a
			// hand-made clause with its own bind parameter. The caller's SelectionCriteria is
			// changed by this removal. The value must be a Long, or the cast fails into the outer
			// catch.
			if (sc.getConditionForField("FILTER_FOR_CLIENT_DELIVERY_NOTE") != null) {
				delNoteID = (Long) sc.getConditionForField(
						"FILTER_FOR_CLIENT_DELIVERY_NOTE").value;
				hlpSql = " and icn.clientdeliverynote_id = ? ";
				sc.removeCondition(sc
						.getConditionForField("FILTER_FOR_CLIENT_DELIVERY_NOTE"));
				isFromClientDelNote = true;
			}

			// Column layout after the eleven base columns: in-scan note ID, note number, batch ID
			// and batch number (12 to 15), then the same four for the out-scan (16 to 19). With
			// packing notes on, the packing note ID and number follow (20 and 21). Then come the
			// stay ID and the INSCAN flag. For example, with packing notes off, the stay is column
			// 20 and INSCAN is 21.
			String sqlStatement = "SELECT distinct cds.CLIENTDELNOTELINESCAN_ID," +
			"\n       cds.UNIQUERESIDENTIALITEM_LINK_ID," +
			"\n       cds.INSCANCLIENTDELNOTELINE_ID," +
			"\n       cds.OUTSCANCLIENTDELNOTELINE_ID," +
			"\n       cds.INSCANTIMESTAMP," +
			"\n       cds.OUTSCANTIMESTAMP," +
			"\n       cds.DELAYED," +
			"\n       cds.SYSTEMUSER_ID," +
			"\n       cds.TIMESTAMP," +
			"\n       cds.BOXLOAD," +
			"\n\t\t\t\tcds.DELIVERYEXCEPTION," +
/* Inscan */        "\n       (select icl.CLIENTDELIVERINOTE_ID from clientdeliverynoteline icl where cds.inscanclientdelnoteline_id = icl.clientdeliverynoteline_id ) iclientdeliverinote_id," +
			"\n       (select icn.CLIENTDELIVERYNOTENUMBER from clientdeliverynote icn, clientdeliverynoteline icl where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID and cds.inscanclientdelnoteline_id = icl.clientdeliverynoteline_id) iclientdeliverynotenumber," +
			"\n       (select icn.BATCH_ID from clientdeliverynote icn, clientdeliverynoteline icl where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID and cds.inscanclientdelnoteline_id = icl.clientdeliverynoteline_id) ibatch_id," +
			"\n       (select ib.BATCHNUMBER from clientdeliverynote icn, clientdeliverynoteline icl, batch ib where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID and cds.inscanclientdelnoteline_id = icl.clientdeliverynoteline_id and ib.batch_id = icn.batch_id) ibatchnumber," +
			
/* Outscan */       "\n       (select icl.CLIENTDELIVERINOTE_ID from clientdeliverynoteline icl where cds.outscanclientdelnoteline_id = icl.clientdeliverynoteline_id ) oclientdeliverinote_id," +
			"\n       (select icn.CLIENTDELIVERYNOTENUMBER from clientdeliverynote icn, clientdeliverynoteline icl where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID and cds.outscanclientdelnoteline_id = icl.clientdeliverynoteline_id) oclientdeliverynotenumber," +
			"\n       (select icn.BATCH_ID from clientdeliverynote icn, clientdeliverynoteline icl where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID and cds.outscanclientdelnoteline_id = icl.clientdeliverynoteline_id) obatch_id," +
			"\n       (select ib.BATCHNUMBER from clientdeliverynote icn, clientdeliverynoteline icl, batch ib where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID and cds.outscanclientdelnoteline_id = icl.clientdeliverynoteline_id and ib.batch_id = icn.batch_id) obatchnumber," +
			"\n" + 
			/* RDN */(hasRESIDENTDELNOTE ? 
        (
    	"       (select icn.PACKINGNOTE_ID from clientdeliverynote icn, clientdeliverynoteline icl where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID and cds.outscanclientdelnoteline_id = icl.clientdeliverynoteline_id) opackingnote_id,\n" 
    	+ "       (select ip.NOTENUMBER from clientdeliverynote icn, clientdeliverynoteline icl, packingnote ip where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID and cds.outscanclientdelnoteline_id = icl.clientdeliverynoteline_id and ip.packingnote_id = icn.packingnote_id) opackingnotenumber,\n"
         ) : "") +
      /* Stay_id */
      "       (select URI.STAY_ID from UNIQUERESIDENTIALITEM uri where cds.UNIQUERESIDENTIALITEM_LINK_ID = URI.UNIQUERESIDENTIALITEM_ID)," +
					"\n       case" +
	                "\r\n       	when 	CDS.INSCANCLIENTDELNOTELINE_ID =" +
	                "\r\n         			ICL.CLIENTDELIVERYNOTELINE_ID then" +
	                "\r\n        	'Y'" +
	                "\r\n        else" +
	                "\r\n        	'N'" +
	                "\r\n        end INSCAN " +
                     "\n   from CLIENTDELNOTELINESCAN cds, clientdeliverynoteline icl, clientdeliverynote icn" +
                     "\n  where icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID" +
                     "\n        and (cds.INSCANCLIENTDELNOTELINE_ID = ICL.CLIENTDELIVERYNOTELINE_ID or cds.outscanclientdelnoteline_id = icl.CLIENTDELIVERYNOTELINE_ID)\n";

			// The note clause is appended before any criteria clause, so its parameter is always
			// bind position 1.
			if (isFromClientDelNote) {
				sqlStatement += hlpSql;
			}
			// The criteria clause is joined with AND because the base statement already has a
			// WHERE.
			final String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (isFromClientDelNote) {
				stmt.setLong(1, delNoteID);
			}
			if (sqlWhere != null) {
				// Criteria binding starts at 2 when position 1 is taken by the note ID, and
				// otherwise at 1.
				doBindVariables(isFromClientDelNote ? 2 : 1, stmt, sc);
			}
			rs = stmt.executeQuery();

			// setFieldsFromRS returns 12, the first column after the base eleven, and every later
			// read advances idx from there.
			idx = 1;
			while (rs.next()) {
				ClientDeliveryNoteLineScan scan = new ClientDeliveryNoteLineScan();
				// With the note filter, the item is built as a UniqueResidentialItemProduct so
				// that product fields can be set on it further down.
				if (isFromClientDelNote) {
					idx = setFieldsFromRS(rs, scan, true);
				} else {
					idx = setFieldsFromRS(rs, scan);
				}
				// When the scan has no in-scan line, its four columns are skipped rather than
				// read, which keeps idx on the out-scan columns.
				if (scan.getInscanClientDeliveryNoteLine() != null) {
					scan.getInscanClientDeliveryNoteLine()
							.setClientDeliveryNote(
									new ClientDeliveryNote(rs.getLong(idx++)));
					scan.getInscanClientDeliveryNoteLine()
							.getClientDeliveryNote().setNoteNumber(
									rs.getLong(idx++));

					scan.getInscanClientDeliveryNoteLine()
							.getClientDeliveryNote().setBatch(
									new Batch(rs.getLong(idx++)));
					scan.getInscanClientDeliveryNoteLine()
							.getClientDeliveryNote().getBatch().setBatchNumber(
									rs.getLong(idx++));
				} else {
					idx++;
					idx++;
					idx++;
					idx++;
				}

				if (scan.getOutscanClientDeliveryNoteLine() != null) {
					scan.getOutscanClientDeliveryNoteLine()
							.setClientDeliveryNote(
									new ClientDeliveryNote(rs.getLong(idx++)));
					scan.getOutscanClientDeliveryNoteLine()
							.getClientDeliveryNote().setNoteNumber(
									rs.getLong(idx++));

					scan.getOutscanClientDeliveryNoteLine()
							.getClientDeliveryNote().setBatch(
									new Batch(rs.getLong(idx++)));
					scan.getOutscanClientDeliveryNoteLine()
							.getClientDeliveryNote().getBatch()
							.setBatchNumber(rs.getLong(idx++));
					// If the packing note ID is SQL NULL, its note number column is skipped so
					// that idx still lands on the stay column.
					if (hasRESIDENTDELNOTE) {
						long idPN = rs.getLong(idx++);
						if (!rs.wasNull()) {
							scan.getOutscanClientDeliveryNoteLine()
									.getClientDeliveryNote().setPackingNote(
											new PackingNote(idPN));
							scan.getOutscanClientDeliveryNoteLine()
									.getClientDeliveryNote().getPackingNote()
									.setNoteNumber(rs.getLong(idx++));
						} else {
							idx++;
						}
					}
				} else {
					// Skips the four out-scan columns, plus the two packing note columns when that
					// module is on, mirroring the read branch column for column.
					idx++;
					idx++;
					idx++;
					idx++;
					if (hasRESIDENTDELNOTE) {
						idx++;
						idx++;
					}
				}

				// The item was created in setFieldsFromRS, so it is non-null here. A NULL stay ID
				// reads as 0 through getLong.
				scan.getUniqueResidentialItem().setStay(
						new Stay(rs.getLong(idx++)));
				// INSCAN is 'Y' when the row was joined through the scan's in-scan line. The same
				// scan can come back once through its in line and once through its out line.
				scan.setInscanBelongsToCurrentClientDeliveryLine("Y"
						.equals(rs.getString(idx++)));

				// Picks the line that belongs to the filtered note: the out-scan line if its note
				// ID equals delNoteID, otherwise the in-scan line. It loads that line and copies
				// its product, size definition and finishing method onto the item.
				if (isFromClientDelNote) {
					ClientDeliveryNoteLine cdl = new ClientDeliveryNoteLine();
					if (scan.getOutscanClientDeliveryNoteLine() != null
							&& scan.getOutscanClientDeliveryNoteLine()
									.getClientDeliveryNote().getID() == delNoteID) {
						cdl = (ClientDeliveryNoteLine) scan
								.getOutscanClientDeliveryNoteLine().makeCopy();
					} else {
						cdl = (ClientDeliveryNoteLine) scan
								.getInscanClientDeliveryNoteLine().makeCopy();
					}

					// This cast holds only because setFieldsFromRS was called with
					// needResidItemProduct true in this branch.
					UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) scan
							.getUniqueResidentialItem();
					try {
						genericLoadInfo(urip, UniqueResidentialItem.class);
						if (cdl != null) {
							genericLoad(cdl);
							urip.setProduct(cdl.getProduct());
							urip.setSizeDefinition(cdl.getSizeDefinition());
							urip.setFinishingMethod(cdl.getFinishingMethod());
						}
						scan.setUniqueResidentialItem(urip);
					} catch (NoDataFoundException ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, "");
					}
					// Flags are loaded by item ID even when the load above found no data.
					scan.getUniqueResidentialItem()
							.setAllUniqueResidentialItemFlags(
									genericLoadAll(scan
											.getUniqueResidentialItem().getID(),
											UniqueResidentialItemFlag.class));

				}
				al.add(scan);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the list gathered so far is returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Maps the base columns with a plain UniqueResidentialItem.
	 */
	private int setFieldsFromRS(ResultSet rs, ClientDeliveryNoteLineScan scan)
			throws SQLException {
		return setFieldsFromRS(rs, scan, false);
	}

	/**
	 * Reads columns 1 to 11 in LOAD order and returns 12, the index of the next unread column. A
	 * NULL in-scan or out-scan line ID is detected with wasNull and leaves that line null, because
	 * getLong alone would give 0. DELAYED counts as true only for 'Y' or 'y'.
	 */
	private int setFieldsFromRS(ResultSet rs, ClientDeliveryNoteLineScan scan,
			boolean needResidItemProduct) throws SQLException {
		int idx = 1;
		scan.setID(rs.getLong(idx++)); // 1
		if (needResidItemProduct) {
			scan.setUniqueResidentialItem(new UniqueResidentialItemProduct(rs
					.getLong(idx++))); // 2
		} else {
			scan.setUniqueResidentialItem(new UniqueResidentialItem(rs
					.getLong(idx++))); // 2
		}
		long id = rs.getLong(idx++);
		if (rs.wasNull()) {
			scan.setInscanClientDeliveryNoteLine(null);
		} else {
			scan.setInscanClientDeliveryNoteLine(new ClientDeliveryNoteLine(id)); // 3
		}
		id = rs.getLong(idx++);
		if (rs.wasNull()) {
			scan.setOutscanClientDeliveryNoteLine(null);
		} else {
			scan.setOutscanClientDeliveryNoteLine(new ClientDeliveryNoteLine(id)); // 4
		}
		scan.setInscanTimestamp(rs.getTimestamp(idx++)); // 5
		scan.setOutscanTimestamp(rs.getTimestamp(idx++)); // 6
		scan.setDelayed("Y".equalsIgnoreCase(rs.getString(idx++))); // 7
		scan.setSystemUserID(rs.getLong(idx++)); // 8
		scan.setTimestamp(rs.getTimestamp(idx++)); // 9
		scan.setBoxLoad(rs.getInt(idx++)); // 10
		scan.setDeliveryException(rs.getInt(idx++)); // 11

		return idx;
	}

	/**
	 * Expects stmt to be prepared from LOAD with one ID parameter. A missing row becomes an
	 * SQLException carrying the NO_DATA_FOUND code. Only the result set is closed here; the
	 * statement belongs to the caller.
	 */
	@Override
	public void loadInfo(final PreparedStatement stmt, final ClientDeliveryNoteLineScan scan)
			throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, scan.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
			setFieldsFromRS(rs, scan);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(ClientDeliveryNoteLineScan po)
			throws ServerArchipelException {
	}

	/**
	 * Returns the newly assigned ID; see createOrStore.
	 */
	@Override
	public long create(final PreparedStatement stmt,
			final ClientDeliveryNoteLineScan po, final long sysUserID)
			throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Store discards the return value, which is always 0 on update.
	 */
	@Override
	public void store(final PreparedStatement stmt,
			final ClientDeliveryNoteLineScan po, final long sysUserID)
			throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Binds one scan to a CREATE or STORE statement and runs it. On create, the next table ID is
	 * fetched, bound at position 1 and set on the object before the insert runs, so fields take
	 * positions 2 to 11. On store, fields take positions 1 to 10 and the ID is bound at 11. The
	 * scan's item must be non-null. SYSTEMUSER_ID comes from sysUserID rather than from the scan,
	 * and TIMESTAMP is always the current time.
	 */
	public long createOrStore(final PreparedStatement stmt,
			final PersistentObject po, final long sysUserID,
			final boolean createOperation) throws Exception {
		long id = 0;
		int idx = 1;
		ClientDeliveryNoteLineScan scan = (ClientDeliveryNoteLineScan) po;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(),"CLIENTDELNOTELINESCAN");
			stmt.setLong(idx++, id);
			po.setID(id);
		}
		stmt.setLong(idx++, scan.getUniqueResidentialItem().getID());
		// Missing in or out lines are written as NUMERIC NULL, which setFieldsFromRS turns back
		// into null lines on read.
		if (scan.getInscanClientDeliveryNoteLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, scan.getInscanClientDeliveryNoteLine().getID());
		}

		if (scan.getOutscanClientDeliveryNoteLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, scan.getOutscanClientDeliveryNoteLine().getID());
		}

		stmt.setTimestamp(idx++, scan.getInscanTimestamp());
		stmt.setTimestamp(idx++, scan.getOutscanTimestamp());
		stmt.setString(idx++, scan.isDelayed() ? "Y" : "N");

		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(idx++, scan.getBoxLoad());
		stmt.setInt(idx++, scan.getDeliveryException());
		if (!createOperation) {
			stmt.setLong(idx, po.getID());
		}
		final int rows = stmt.executeUpdate();
		// An update that touches no row reports NO_DATA_FOUND. An insert's row count is not
		// checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/**
	 * Maps a criteria property key to an SQL expression for the getCollection query. Plain columns
	 * use that query's cds alias, and INSCANCLIENTDELNOTENUMBER uses its icn alias. The batch,
	 * out-note and packing note keys become correlated subqueries with their own sl, sn, sb and sp
	 * aliases, so they work whether or not the packing note columns were selected. An unknown key
	 * throws IllegalArgumentException.
	 */
	public static String getDBColumnByPropertyName(String property) {
		if (property.equals("UNIQUERESIDENTIALITEM_ID")) {
			return "cds.UNIQUERESIDENTIALITEM_LINK_ID";
		} else if (property.equals("DELAYED")) {
			return "cds.DELAYED";
		} else if (property.equals("INSCANCLIENTDELNOTELINE_ID")) {
			return "cds.INSCANCLIENTDELNOTELINE_ID";
		} else if (property.equals("INSCANCLIENTDELNOTENUMBER")) {
			return "icn.CLIENTDELIVERYNOTENUMBER";
		} else if (property.equals("INSCANTIMESTAMP")) {
			return "cds.INSCANTIMESTAMP";
		} else if (property.equals("INSCANBATCHNUMBER")) {
			return "(select sb.BATCHNUMBER from clientdeliverynoteline sl, clientdeliverynote sn, batch sb"
					+ " where sl.clientdeliverynoteline_id = cds.INSCANCLIENTDELNOTELINE_ID"
					+ " and sn.clientdeliverynote_id = sl.clientdeliverinote_id and sb.batch_id = sn.batch_id)";
		} else if (property.equals("OUTSCANCLIENTDELNOTELINE_ID")) {
			return "cds.OUTSCANCLIENTDELNOTELINE_ID";
		} else if (property.equals("OUTSCANCLIENTDELNOTENUMBER")) {
			return "(select sn.CLIENTDELIVERYNOTENUMBER from clientdeliverynoteline sl, clientdeliverynote sn"
					+ " where sl.clientdeliverynoteline_id = cds.OUTSCANCLIENTDELNOTELINE_ID"
					+ " and sn.clientdeliverynote_id = sl.clientdeliverinote_id)";
		} else if (property.equals("OUTSCANTIMESTAMP")) {
			return "cds.OUTSCANTIMESTAMP";
		} else if (property.equals("OUTSCANBATCHNUMBER")) {
			return "(select sb.BATCHNUMBER from clientdeliverynoteline sl, clientdeliverynote sn, batch sb"
					+ " where sl.clientdeliverynoteline_id = cds.OUTSCANCLIENTDELNOTELINE_ID"
					+ " and sn.clientdeliverynote_id = sl.clientdeliverinote_id and sb.batch_id = sn.batch_id)";
		} else if (property.equals("OUTSCANRDNNOTENUMBER")) {
			return "(select sp.NOTENUMBER from clientdeliverynoteline sl, clientdeliverynote sn, packingnote sp"
					+ " where sl.clientdeliverynoteline_id = cds.OUTSCANCLIENTDELNOTELINE_ID"
					+ " and sn.clientdeliverynote_id = sl.clientdeliverinote_id and sp.packingnote_id = sn.packingnote_id)";
		} else if (property.equals("DELIVERY_EXCEPTION")) {
			return "cds.DELIVERYEXCEPTION";
		} else {
			throw new IllegalArgumentException("Wrong column property "
					+ property);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		return getDBColumnByPropertyName(property);
	}

	/**
	 * Returns the batch of the highest-ID scan of the item that has an in-scan line whose note has
	 * a batch; the inner joins drop all other scans. It returns null when no such scan exists. The
	 * comment text starting with --+ is an optimizer hint on join order and indexes, and it does
	 * not change the result.
	 */
	@Override
	public Batch getInscanBatch(long uriID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			final String sqlStatement = " select --+ ordered index(a XIF3CLIENTDELNOTELINESCAN) index(b XPKCLIENTDELIVERYNOTELINE) index(c XIF3CLIENTDELIVERYNOTE) index(d XPKBATCH) \n "
					+ " c.batch_id from clientdelnotelinescan a , clientdeliverynoteline b, clientdeliverynote c,batch d where a.uniqueresidentialitem_link_id = ? and a.inscanclientdelnoteline_id = b.clientdeliverynoteline_id and b.clientdeliverinote_id = c.clientdeliverynote_id and c.batch_id = d.batch_id order by a.clientdelnotelinescan_id desc";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uriID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			} else {
				return new Batch(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScan(long uriID)
			throws ServerArchipelException {

		// MAX over no rows still yields one row holding NULL, which reads as 0, so
		// getCDLNScanForUriID returns null for an item that was never scanned.
		final String sqlStatement = " select max(a.clientdelnotelinescan_id) from clientdelnotelinescan a where a.uniqueresidentialitem_link_id = ? ";
		return getCDLNScanForUriID(uriID, sqlStatement);

	}

	/**
	 * Lists the items and delay records tied to one note line, as ID code, note number, delivery
	 * date and credit date.
	 */
	@Override
	public List<ClientDeliveryNoteLineDelItems> getClientDeliveryNoteLineDelItems(long clientDelNoteLineID, boolean delayed) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ClientDeliveryNoteLineDelItems> result = new ArrayList<ClientDeliveryNoteLineDelItems>();
		try {
			// With delayed true, the first half lists items scanned in on the line that are
			// flagged delayed or have no out-scan line, with the out note number if there is one.
			// The second half adds delay records kept for the line, with the note they were
			// delivered on, if any.
			String sqlStatementDelayed = " select uri.primaryid, cd.clientdeliverynotenumber, cds.outscantimestamp, null " + 
					" from clientdelnotelinescan cds " + 
                    "       left outer join ( " +
                    "           clientdeliverynoteline cdl join clientdeliverynote cd on cdl.clientdeliverinote_id = cd.clientdeliverynote_id " + 
                    "       ) on cds.outscanclientdelnoteline_id = cdl.clientdeliverynoteline_id " +
                    "       , uniqueresidentialitem uri " +
                    " where cds.inscanclientdelnoteline_id = ? " + 
                    "       and (cds.delayed = 'Y' or nvl(cds.outscanclientdelnoteline_id, 0) = 0) " + 
                    "       and cds.uniqueresidentialitem_link_id = uri.uniqueresidentialitem_id " +
                    " union all " + 
					" select null, cd.clientdeliverynotenumber, cdd.delivereddate, cdd.creditdate " + 
                    " from clientdelnotelinedelayed cdd " +
                    "       left outer join ( " +
                    "           clientdeliverynoteline cdl join clientdeliverynote cd on cdl.clientdeliverinote_id = cd.clientdeliverynote_id " +
                    "       ) on cdd.deliverdline_id = cdl.clientdeliverynoteline_id " + 
                    " where cdd.clientdeliverynoteline_id = ? ";
            // With delayed false, the first half lists delayed items scanned out on the line, with
            // their in-scan note number. The second half adds delay records delivered on this
            // line, with their original note number. Inner joins here drop rows without a matching
            // note.
            String sqlStatementDelivered = " select uri.primaryid, cd.clientdeliverynotenumber, cds.outscantimestamp, null " + 
					" from clientdelnotelinescan cds " + 
                    "       join ( " +
                    "           clientdeliverynoteline cdl join clientdeliverynote cd on cdl.clientdeliverinote_id = cd.clientdeliverynote_id " + 
                    "       ) on cds.inscanclientdelnoteline_id = cdl.clientdeliverynoteline_id " +
                    "       , uniqueresidentialitem uri " +
                    " where cds.outscanclientdelnoteline_id = ? " + 
                    "       and cds.delayed = 'Y' " + 
                    "       and cds.uniqueresidentialitem_link_id = uri.uniqueresidentialitem_id " +
                    " union all " + 
					" select null, cd.clientdeliverynotenumber, cdd.delivereddate, cdd.creditdate " + 
                    " from clientdelnotelinedelayed cdd " +
                    "       join ( " +
                    "           clientdeliverynoteline cdl join clientdeliverynote cd on cdl.clientdeliverinote_id = cd.clientdeliverynote_id " +
                    "       ) on cdd.clientdeliverynoteline_id = cdl.clientdeliverynoteline_id " + 
                    " where cdd.deliverdline_id = ?";
            
			if (delayed) {
				stmt = con.prepareStatement(sqlStatementDelayed);				
			} else {
				stmt = con.prepareStatement(sqlStatementDelivered);				
			}
			// Both statements have two placeholders, one per UNION ALL half, and both are bound to
			// the same line ID.
			stmt.setLong(1, clientDelNoteLineID);
			stmt.setLong(2, clientDelNoteLineID);			
			rs = stmt.executeQuery();
			// Item IDs are only a running count from 1 for this result, not database keys.
			long id = 1;
			Timestamp time = null;
			long noteNr = 0;
			while (rs.next()) {
				ClientDeliveryNoteLineDelItems line = new ClientDeliveryNoteLineDelItems(id++);
				int idx = 1;
				line.setIDCode(rs.getString(idx++));
				// The note number and both dates go through wasNull because the outer joins or the
				// literal null columns can leave them empty, and getLong would otherwise give 0.
				noteNr = rs.getLong(idx++);
				if (rs.wasNull()) {
					line.setNoteNumber(null);
				} else {
					line.setNoteNumber(noteNr);
				}
				time = rs.getTimestamp(idx++);
				if (rs.wasNull()) {
					line.setDelDate(null);
				} else {
					line.setDelDate(time);
				}
				time = rs.getTimestamp(idx++);
				if (rs.wasNull()) {
					line.setCreditDate(null);
				} else {
					line.setCreditDate(time);
				}
				result.add(line);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Returns the scan of the item with the newest TIMESTAMP, with only the ID, the in and out
	 * lines and their four scan and count quantities filled in. It returns null when the item has
	 * no scan. Only the first row is read.
	 */
	@Override
	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScanForSortDeviceScan(long uriID)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ClientDeliveryNoteLineScan scan = null;
		try {
			// Each line is outer-joined together with its note and batch as one unit, so a line
			// whose note has no batch contributes NULL quantities. The line ID itself comes from
			// cds, so it is still set even then. The WHERE on the item ID drops the rows that the
			// item outer join would otherwise keep.
			final String sqlStatement =
			        " SELECT cds.CLIENTDELNOTELINESCAN_ID,"
			        + "        cds.INSCANCLIENTDELNOTELINE_ID, "
			        + " ICL.QTYSCANNEDIN, ICL.QTYSCANNEDOUT, ICL.QTYCOUNTEDIN, ICL.QTYCOUNTEDOUT "
			        + " ,cds.OUTSCANCLIENTDELNOTELINE_ID "
			        + " ,OCL.QTYSCANNEDIN, OCL.QTYSCANNEDOUT, OCL.QTYCOUNTEDIN, OCL.QTYCOUNTEDOUT "
			        + " from CLIENTDELNOTELINESCAN cds "
			        + "         left outer join (CLIENTDELIVERYNOTELINE ICL join "
			        + "                                    (CLIENTDELIVERYNOTE icn join batch ib on icn.batch_id = ib.batch_id) "
			        + "                             on icn.CLIENTDELiverynote_id = icl.CLIENTDELIVERINOTE_ID) "
			        + "              ON cds.INSCANCLIENTDELNOTELINE_ID = ICL.CLIENTDELIVERYNOTELINE_ID "
			        + "         left outer join (CLIENTDELIVERYNOTELINE OCL join "
			        + "                                    (CLIENTDELIVERYNOTE ocn join batch ob on ocn.batch_id = ob.batch_id) "
			        + "                             on ocn.CLIENTDELIVERyNOTE_ID = ocl.CLIENTDELIVERINOTE_ID) "
			        + "              ON cds.OUTSCANCLIENTDELNOTELINE_ID = OCL.CLIENTDELIVERYNOTELINE_ID "
			        + "         left outer join UNIQUERESIDENTIALITEM on cds.UNIQUERESIDENTIALITEM_LINK_ID = UNIQUERESIDENTIALITEM.UNIQUERESIDENTIALITEM_ID "
			        + " where UNIQUERESIDENTIALITEM.UNIQUERESIDENTIALITEM_ID = ? "
			        + " order by cds.timestamp DESC ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uriID);
			rs = stmt.executeQuery();
			int idx = 1;
			if (rs.next()) {
				scan = new ClientDeliveryNoteLineScan(rs.getLong(idx++));
				long idInscan = rs.getLong(idx++);
				if (!rs.wasNull()) {
					scan.setInscanClientDeliveryNoteLine(new ClientDeliveryNoteLine(
					        idInscan));
					// NULL quantities read as 0 through getInt.
					scan.getInscanClientDeliveryNoteLine().setQtyScannedIn(rs.getInt(idx++));
					scan.getInscanClientDeliveryNoteLine().setQtyScannedOut(rs.getInt(idx++));
					scan.getInscanClientDeliveryNoteLine().setQtyCountedIn(rs.getInt(idx++));
					scan.getInscanClientDeliveryNoteLine().setQtyCountedOut(rs.getInt(idx++));
				} else {
					idx++;
					idx++;
					idx++;
					idx++;
				}
				long idOutscan = rs.getLong(idx++);
				if (!rs.wasNull()) {
					scan.setOutscanClientDeliveryNoteLine(new ClientDeliveryNoteLine(
					        idOutscan));
					scan.getOutscanClientDeliveryNoteLine().setQtyScannedIn(
					        rs.getInt(idx++));
					scan.getOutscanClientDeliveryNoteLine().setQtyScannedOut(
					        rs.getInt(idx++));
					scan.getOutscanClientDeliveryNoteLine().setQtyCountedIn(rs.getInt(idx++));
					scan.getOutscanClientDeliveryNoteLine().setQtyCountedOut(
					        rs.getInt(idx++));
				} else {
					idx++;
					idx++;
					idx++;
					idx++;
				}

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return scan;
	}

	/**
	 * Finds the highest-ID scan of the item that has been scanned in but not out, meaning the item
	 * is still open on an in-scan line.
	 */
	@Override
	public ClientDeliveryNoteLineScan getCDLNS(long uriID)
	        throws ServerArchipelException {

		final String sqlStatement = " select max(A.CLIENTDELNOTELINESCAN_ID) \n "
		        + " from CLIENTDELNOTELINESCAN A \n "
		        + "	where A.UNIQUERESIDENTIALITEM_LINK_ID = ? \n "
		        + "  and A.INSCANCLIENTDELNOTELINE_ID is not null \n "
		        + "  and A.OUTSCANCLIENTDELNOTELINE_ID is null ";
		return getCDLNScanForUriID(uriID, sqlStatement);

	}

	/**
	 * Runs a one-parameter query that returns a single scan ID, then loads that scan in full. It
	 * returns null when there is no row or when the ID is 0 or negative, which covers a NULL MAX.
	 * Errors go to ExceptionHandlerServer and return null if it does not throw.
	 */
	private ClientDeliveryNoteLineScan getCDLNScanForUriID(long uriID,
			String sqlStatement) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uriID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			long id = rs.getLong(1);
			if(id <= 0) return null;
			ClientDeliveryNoteLineScan cdnls = new ClientDeliveryNoteLineScan(id);
			loadInfo(cdnls);
			return cdnls;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns the in-scan timestamp of the item's highest-ID scan. The ordered subquery followed
	 * by ROWNUM = 1 picks exactly that row. The result is null when the item has no scans, or when
	 * that latest scan has no in-scan time; older scans are not consulted.
	 */
	@Override
	public Timestamp getLastInscanTimestamp(long uniqueResidentialItemID)
	        throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
			        "select A.INSCANTIMESTAMP"
			                + "\r\n  from (select CDNLS.INSCANTIMESTAMP, CDNLS.CLIENTDELNOTELINESCAN_ID"
			                + "\r\n          from CLIENTDELNOTELINESCAN CDNLS"
			                + "\r\n         where CDNLS.UNIQUERESIDENTIALITEM_LINK_ID = ?"
			                + "\r\n         order by CDNLS.CLIENTDELNOTELINESCAN_ID desc) A"
			                + "\r\n where ROWNUM = 1";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return rs.getTimestamp(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
