/*
 * Reads and writes the MATCARRYUNIT table, which holds one row per container keyed by CONTAINER_ID
 * with usage, used-by-app and load-status numbers plus the last user and change time. The
 * constructor fills the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO strings.
 * create, store and loadInfo only bind values into statements already prepared from those strings,
 * so their bind order must match the column order of the SQL builders. Every other method prepares
 * its own statement on the connection from Transaction.getConnection, passes any exception to
 * ExceptionHandlerServer.handle and closes only the statement and result set, never the
 * connection. Most updates stamp the session user's ID and the current time.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.MatCarryUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.msl.MatCarryUnitScanDTO;
import obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.ra.MatCarryUnitContentDTO;
import obvatia.dto.ra.MatCarryUnitDTO;
import obvatia.dto.ra.MatIDDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDMatCarryUnit extends PersistenceDelegate<MatCarryUnit> implements IPDMatCarryUnit {

    /**
     * Takes the container ID as its only bind parameter.
     */
    private static final String SQL_DELETE =
        " delete from MATCARRYUNIT where CONTAINER_ID = ? ";

    /**
     * The statements set here must agree with the bind order used below: the insert binds
     * CONTAINER_ID first, while the update and the single-row select bind it last or alone.
     */
    public PDMatCarryUnit() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = SQL_DELETE;
        LOAD    = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Appends the criteria's WHERE fragment to the select-all statement and maps each row to a
     * MatCarryUnit; with no matching rows the list is empty.
     */
    @Override
	public ArrayList<MatCarryUnit> getCollection(SelectionCriteria sc)
		throws ServerArchipelException {

        Connection con  = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
        ArrayList<MatCarryUnit> al = new ArrayList<>();

        try {
        	String sqlStatement = getSQLSelectAll();

        	String sqlWhere = getSQLWhere(sc);
        	// getSQLSelectAll ends in "where 0 = 0", so any fragment can simply be joined with
        	// AND.
        	if (sqlWhere != null) {
        		sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        	}

        	stmt = con.prepareStatement(sqlStatement);

        	// Placeholders exist only in the appended fragment, so there is nothing to bind when
        	// it is null.
        	if (sqlWhere != null) {
        		doBindVariables(stmt, sc);
        	}

        	rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				// Reads columns in getSQLSelectAll order: ID, usage, used-by-app, load status,
				// user ID, timestamp.
				MatCarryUnit matCarryUnit = new MatCarryUnit(rs.getLong(index++));
				matCarryUnit.setUsage(rs.getInt(index++));
				matCarryUnit.setUsedByApp(rs.getInt(index++));
				matCarryUnit.setLoadStatus(rs.getInt(index++));
				matCarryUnit.setSystemUserID(rs.getLong(index++));
				matCarryUnit.setTimestamp(rs.getTimestamp(index++));
                al.add(matCarryUnit);
			}
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // If handle returns instead of throwing, the caller gets whatever rows were added before
        // the failure.
        return al;
    }

	/**
	 * Expects stmt to be prepared from LOAD, whose only placeholder is the container ID, and fills
	 * every other field of the given object from the one matching row.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, MatCarryUnit matCarryUnit) throws SQLException {
		int index = 1;
		ResultSet rs = null;

		try {

			stmt.setLong(index++, matCarryUnit.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND rather than leaving the object unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Result columns are numbered from 1 independently of bind parameters, so the counter
			// restarts here.
			index = 1;
			matCarryUnit.setUsage(rs.getInt(index++));
			matCarryUnit.setUsedByApp(rs.getInt(index++));
			matCarryUnit.setLoadStatus(rs.getInt(index++));
			matCarryUnit.setSystemUserID(rs.getLong(index++));
			// The timestamp is the fifth and last column, so index is not advanced.
			matCarryUnit.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Binds one MatCarryUnit into either the insert or the update statement, whose CONTAINER_ID
	 * sits at opposite ends. On create the order is 1 ID, 2 usage, 3 used-by-app, 4 load status, 5
	 * user, 6 timestamp. On store it is 1 usage through 5 timestamp, then 6 ID. The written user
	 * is the sysUserID argument, not the object's own user ID. The written time is always now, not
	 * the object's timestamp. The returned value is the object's own ID, so the caller must set it
	 * before a create.
	 */
	public long createOrStore(PreparedStatement stmt, MatCarryUnit matCarryUnit, final long sysUserID, final boolean createOperation) throws SQLException {

        int index = 1;
        int rows;

        if (createOperation) {

            stmt.setLong(index++, matCarryUnit.getID());
        }

        stmt.setInt(index++, matCarryUnit.getUsage());
        stmt.setInt(index++, matCarryUnit.getUsedByApp());
        stmt.setInt(index++, matCarryUnit.getLoadStatus());
        stmt.setLong(index++, sysUserID);
        // Uses the current time, so the object's timestamp field is never written back.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index, matCarryUnit.getID());
        }

        rows = stmt.executeUpdate();
		// Only the update is checked for zero affected rows. Storing a unit with no row fails with
		// NO_DATA_FOUND instead of succeeding silently.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return matCarryUnit.getID();
	}

	/**
	 * Insert path; returns the ID already held by matCarryUnit.
	 */
	@Override
    public long create(PreparedStatement stmt, MatCarryUnit matCarryUnit, final long sysUserID) throws SQLException {
        return createOrStore(stmt, matCarryUnit, sysUserID, true);
    }

    /**
     * Update path; throws NO_DATA_FOUND when no row has this container ID.
     */
    @Override
    public void store(PreparedStatement stmt, MatCarryUnit matCarryUnit, final long sysUserID) throws SQLException {
        createOrStore(stmt, matCarryUnit, sysUserID, false);
    }

    /**
     * The always-true "0 = 0" condition lets getCollection append criteria with AND without
     * checking whether a WHERE clause is already present.
     */
    private static String getSQLSelectAll() {

        return
            " select CONTAINER_ID, "
        +   "USAGE, "
        +   "USEDBYAPP, "
        +   "LOADSTATUS, "
        +   "SYSTEMUSER_ID, "
        +   "TIMESTAMP "
        +   "   from MATCARRYUNIT "
		+   "  where 0 = 0 ";
    }

    /**
     * CONTAINER_ID is left out of the select list because loadInfo already has it. The five
     * columns are read in this order.
     */
    private static String getSQLSelectOneRecord() {

        return
            " select USAGE, "
        +   "USEDBYAPP, "
        +   "LOADSTATUS, "
        +   "SYSTEMUSER_ID, "
        +   "TIMESTAMP " + "  "
        +   "	from MATCARRYUNIT "
		+   "  where CONTAINER_ID = ? ";
    }

    /**
     * The six columns take the first six placeholders in the order createOrStore binds them, with
     * the ID first.
     */
    private static String getSQLInsert() {

        return
            " insert into MATCARRYUNIT (CONTAINER_ID, USAGE, USEDBYAPP, LOADSTATUS, SYSTEMUSER_ID, TIMESTAMP ) "
        +   " values ("              + getParams(6) + ")";
    }

    /**
     * CONTAINER_ID is the sixth and last placeholder, matching createOrStore's update path.
     */
    private static String getSQLUpdate() {

        return
            "update MATCARRYUNIT "
        +   "   set USAGE = ?, "
        +   "USEDBYAPP = ?, "
        +   "LOADSTATUS = ?, "
        +   "SYSTEMUSER_ID = ?, "
        +   "TIMESTAMP = ? "
        +   " where CONTAINER_ID = ? ";
    }

    /**
     * "for update" locks the selected row until the surrounding transaction ends. It returns the
     * two columns that every write in createOrStore rewrites.
     */
    private static String getLockAndGetUpdateInfo() {

        return
            " select SYSTEMUSER_ID, TIMESTAMP "
        +   "   from MATCARRYUNIT "
        +   "  where CONTAINER_ID = ? "
        +   " for update ";
    }

	/**
	 * The query finds a row only when the unit exists, has USEDBYAPP 0 and has no
	 * MATCARRYUNITCONTENTS rows, and the method returns the negation. For example, a unit with
	 * USEDBYAPP 0 and no contents gives false. The same unit with one content row gives true, and
	 * so does a container with no MATCARRYUNIT row at all. If handle returns after an exception,
	 * the result is false.
	 */
	@Override
	public boolean isPalletLoaded(long containerID) throws ServerArchipelException {

		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement =
				"select 1\r\n" +
				"  from MATCARRYUNIT M\r\n" +
				" where M.USEDBYAPP = ?\r\n" +
				"   and M.CONTAINER_ID = ?\r\n" +
				"   and not exists (select 1\r\n" +
				"          from MATCARRYUNITCONTENTS MCUC\r\n" +
				"         where MCUC.CONTAINER_ID = M.CONTAINER_ID)";

			stmt = con.prepareStatement(sqlStatement);

			// The first placeholder is the USEDBYAPP value compared against, bound as 0.
			stmt.setLong(1, 0L);
			stmt.setLong(2, containerID);

			rs = stmt.executeQuery();
			return !rs.next();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}

	/**
	 * Deletes by container ID. A container without a row is not an error, because zero affected
	 * rows are not checked.
	 */
	@Override
	public void removeMatCarryUnitForContainerID(long containerID) throws ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement =
				"delete from MATCARRYUNIT MCU where MCU.CONTAINER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, containerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns true when a row exists for the container. If handle returns after an exception, the
	 * result is false.
	 */
	@Override
	public boolean existsMatCarryUnitForContainerID(long containerID) throws ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement =
				"select 1 from MATCARRYUNIT MCU where MCU.CONTAINER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, containerID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}

	/**
	 * The trailing "USAGE <> ?" clause, bound to the same value as the new usage, makes the update
	 * skip a row that already has that usage. In that case the user and timestamp keep their old
	 * values. A missing row is also skipped silently.
	 */
	@Override
	public void changeMatCarryUnitUsage(long matCarryUnitID, int usageValue) throws  ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;

		try {

			String sqlStatement = "update MATCARRYUNIT MCU\r\n" +
				"   set MCU.USAGE = ?, MCU.SYSTEMUSER_ID = ?, MCU.TIMESTAMP = ?\r\n" +
				" where MCU.CONTAINER_ID = ?\r\n" +
				"   and MCU.USAGE <> ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, usageValue);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, matCarryUnitID);
			stmt.setInt(index, usageValue);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns true only when both containers have rows with a non-zero USAGE, both have at least
	 * one MATCARRYUNITCONTENTS row, and the two usages differ. For example, usages 1 and 2, both
	 * with contents, give true. Usages 1 and 0 give false. Passing the same ID twice always gives
	 * false, because a usage cannot differ from itself.
	 */
	@Override
	public boolean areContainersUsedAndHaveDifferentUsage(long matCarryUnit1ID, long matCarryUnit2ID) throws ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;

		try {

			String sqlStatement =
				"select 1\r\n" +
				"  from MATCARRYUNIT MCU\r\n" +
				" where MCU.CONTAINER_ID = ?\r\n" +
				"   and MCU.USAGE <> ?\r\n" +
				"   and exists (select 1\r\n" +
				"          from MATCARRYUNIT MCU2\r\n" +
				"         where MCU2.CONTAINER_ID = ?\r\n" +
				"           and MCU2.USAGE <> ?\r\n" +
				"           and MCU2.USAGE <> MCU.USAGE\r\n" +
				"           and exists\r\n" +
				"         (select 1\r\n" +
				"                  from MATCARRYUNITCONTENTS MCUC2\r\n" +
				"                 where MCUC2.CONTAINER_ID = MCU2.CONTAINER_ID))\r\n" +
				"   and exists (select 1\r\n" +
				"          from MATCARRYUNITCONTENTS MCUC\r\n" +
				"         where MCUC.CONTAINER_ID = MCU.CONTAINER_ID)";

			stmt = con.prepareStatement(sqlStatement);

			// Binds in placeholder order: outer ID, outer excluded usage 0, inner ID, inner
			// excluded usage 0.
			stmt.setLong(index++, matCarryUnit1ID);
			stmt.setInt(index++, 0);

			stmt.setLong(index++, matCarryUnit2ID);
			stmt.setInt(index, 0);

			rs = stmt.executeQuery();
			return rs.next();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}

	/**
	 * Same skip-if-unchanged pattern as changeMatCarryUnitUsage, applied to LOADSTATUS: the status
	 * is bound both as the new value and in the "<> ?" guard.
	 */
	@Override
	public void updateLoadedStatus(final long matCarryUnitID, final int statusNumber) throws ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;

		try {

			String sqlStatement =
				"update MATCARRYUNIT MCU\r\n" +
				"   set MCU.LOADSTATUS = ?, MCU.SYSTEMUSER_ID = ?, MCU.TIMESTAMP = ?\r\n" +
				" where MCU.CONTAINER_ID = ?\r\n" +
				"   and MCU.LOADSTATUS <> ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, statusNumber);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, matCarryUnitID);
			stmt.setInt(index, statusNumber);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Builds one MatCarryUnitDTO per route control and container pair, with one content entry per
	 * joined UNIQUEITEM row. Only containers whose DATEINACTIVE is today or later are included.
	 * Rows are sorted by route control and container, so rows for the same DTO arrive together.
	 * For example, rows (7, 10, A), (7, 10, B), (7, 11, null) produce container 10 with contents A
	 * and B and container 11 with an empty list.
	 */
	@Override
	public List<MatCarryUnitDTO> getMatCarryUnitListDetails(final List<Long> routeControIDsList) throws ServerArchipelException {

		List<MatCarryUnitDTO> matCarryUnitDTOs = new ArrayList<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;

		try {
			String sqlStatement =
				"select RC.ROUTECONTROL_ID,\r\n" +
					"       C.CONTAINER_ID,\r\n" +
					"       C.CONTAINERTYPE_ID,\r\n" +
					"       C.PRIMARYID,\r\n" +
					"       SC.SECONDARYID,\r\n" +
					"       UI.PRIMARYID,\r\n" +
					"       MCUC.STOP_ID,\r\n" +
					"       UI.UNIQUEITEM_ID,\r\n" +
					"       SUI.SECONDARYID,\r\n" +
					"       UI.PRODUCT_ID,\r\n" +
					"       UI.SIZEDEFINITION_ID,\r\n" +
					"       UI.RELATEDCUSTOMER_ID,\r\n" +
					"       (select PS.THEORETICALWEIGHT\r\n" +
					"          from PRODUCTSIZE PS\r\n" +
					"         where PS.PRODUCT_ID = UI.PRODUCT_ID\r\n" +
					"           and PS.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID),\r\n" +
					"       P.THEORETICALWEIGHT \r\n" +
					"  from MATCARRYUNIT MCU\r\n" +
					"  left join ROUTECONTROLCONTAINER RCC\r\n" +
					"    on MCU.CONTAINER_ID = RCC.CONTAINER_ID\r\n" +
					"  left join ROUTECONTROL RC\r\n" +
					"    on RCC.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" +
					"  join CONTAINER C\r\n" +
					"    on (MCU.CONTAINER_ID = C.CONTAINER_ID and C.DATEINACTIVE >= ?)\r\n" +
					"  left join MATCARRYUNITCONTENTS MCUC\r\n" +
					"    on MCUC.CONTAINER_ID = MCU.CONTAINER_ID\r\n" +
					"  left join UNIQUEITEM UI\r\n" +
					"    on MCUC.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID\r\n" +
					"  left join PRODUCT P\r\n" +
					"    on P.PRODUCT_ID = UI.PRODUCT_ID\r\n" +
								"	left join SECONDARYCONTAINER SC\r\n" +
								"    on SC.CONTAINER_ID = C.CONTAINER_ID" +
								"  left join SECONDARYUNIQUEITEM SUI " +
								"    on SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID " +
								" where "
					+ prepareConditionsForSqlInSplitted("RC.ROUTECONTROL_ID ", routeControIDsList, routeControIDsList.size())
					+ " order by RCC.ROUTECONTROL_ID, RCC.CONTAINER_ID";

			stmt = con.prepareStatement(sqlStatement);

			// Only parameter 1, the date inside the CONTAINER join, is bound here.
			stmt.setObject(1, LocalDate.now());

			rs = stmt.executeQuery();
			// These hold the pair of the previous row. The first row is compared against -1
			// values.
			long lastRouteControlID = -1L;
			long lastContainerID = -1L;

			while (rs.next()) {
				index = 1;
				long routeControlID = rs.getLong(index++);
				long containerID = rs.getLong(index++);

				// For a repeated pair, skips the container type, container primary ID and
				// secondary container ID columns: index moves from 3 to 6, where the content
				// columns start.
				if (lastRouteControlID == routeControlID && lastContainerID == containerID) {
					index = index + 3;
				} else {
					MatCarryUnitDTO mcu = new MatCarryUnitDTO();
					mcu.setContainerID(containerID);
					mcu.setContainerTypeID(rs.getLong(index++));
					// Usage 1 and status 0 are fixed here and are not read from the database.
					mcu.setUsage(1);
					mcu.setIdCode(rs.getString(index++));
					mcu.setSecondaryIdCode(rs.getString(index++));
					mcu.setStatus(0);
					mcu.setRouteID(routeControlID);
					mcu.setMatCarryUnitContentList(new ArrayList<>());
					matCarryUnitDTOs.add(mcu);

					lastRouteControlID = routeControlID;
					lastContainerID = containerID;
				}

				String matCarryUnitContentIDCode = rs.getString(index++);
				// A null item primary ID means the left join found no content for this container.
				// The DTO is kept with an empty content list.
				if (!rs.wasNull()) {
					MatCarryUnitContentDTO matCarryUnitContentDTO = new MatCarryUnitContentDTO();
					matCarryUnitContentDTO.setIdCode(matCarryUnitContentIDCode);
					matCarryUnitContentDTO.setStopID(rs.getLong(index++));
					MatIDDTO matIDDTO = new MatIDDTO();
					matIDDTO.setIdCode(matCarryUnitContentDTO.getIdCode());
					matIDDTO.setUniqueItemID(rs.getLong(index++));
					matIDDTO.setSecondaryIdCode(rs.getString(index++));
					matIDDTO.setProductID(rs.getLong(index++));
					matIDDTO.setSizeID(rs.getLong(index++));
					matIDDTO.setRelatedCustomerID(rs.getLong(index++));
					matIDDTO.setStatus(0);
					double productSizeWeight = rs.getDouble(index++);
					// getDouble returns 0 for SQL NULL, so a missing or zero product-size weight
					// falls back to the product's theoretical weight in the last column.
					matIDDTO.setWeight(productSizeWeight == 0 ? rs.getDouble(index) : productSizeWeight);
					matCarryUnitContentDTO.setMatIDDTO(matIDDTO);
					// Appends to the most recent DTO. Because of the sort order, that DTO always
					// belongs to the current row's pair.
					matCarryUnitDTOs.get(matCarryUnitDTOs.size() - 1).getMatCarryUnitContentList().add(matCarryUnitContentDTO);
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return matCarryUnitDTOs;
	}

	/**
	 * Lists unique items whose distribution point matches a stop of the given route controls. A
	 * match means the stop's delivery point, or, when the stop has no delivery point, a department
	 * belonging to the stop's customer. Stops with the two excluded status values are skipped, and
	 * only products with one of the two allowed put-up types are returned. There is no DISTINCT,
	 * so an item can appear once for each stop it matches.
	 */
	@Override
	public List<MatIDDTO> getAllMatsThatAreAtCustomer(List<Long> routeControIDsList) throws ServerArchipelException {
		List<MatIDDTO> matIDDTOList = new ArrayList<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;

		try {
			String sqlStatement =
				"select UI.UNIQUEITEM_ID,\r\n" +
					"       UI.PRODUCT_ID,\r\n" +
					"       UI.SIZEDEFINITION_ID,\r\n" +
					"       UI.RELATEDCUSTOMER_ID,\r\n" +
					"       UI.PRIMARYID,\r\n" +
					"       SUI.SECONDARYID,\r\n" +
					"       (select PS.THEORETICALWEIGHT\r\n" +
					"          from PRODUCTSIZE PS\r\n" +
					"         where PS.PRODUCT_ID = UI.PRODUCT_ID\r\n" +
					"           and PS.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID),\r\n" +
					"       P.THEORETICALWEIGHT\r\n" +
					"  from ROUTECONTROL RC\r\n" +
					"  left join STOP S\r\n" +
					"    on S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID, DISTRIBUTIONPOINT DP\r\n" +
					"  left join DEPARTMENT D\r\n" +
					"    on DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
					"  left join UNIQUEITEM UI\r\n" +
					"    on DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID\r\n" +
					"  left join PRODUCT P\r\n" +
					"    on UI.PRODUCT_ID = P.PRODUCT_ID\r\n" +
					"  left join SECONDARYUNIQUEITEM SUI\r\n" +
					"    on SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID\r\n" +
					" where "
					+ prepareConditionsForSqlInSplitted("RC.ROUTECONTROL_ID ", routeControIDsList, routeControIDsList.size()) +
					"   and S.STATUS not in (?, ?)\r\n" +
					"   and (DP.DELIVERYPOINT_ID = S.DELIVERYPOINT_ID or\r\n" +
					"       (S.DELIVERYPOINT_ID is null and D.CUSTOMER_ID = S.CUSTOMER_LINK_ID))\r\n" +
					"   and P.PUTUPTYPE in (?, ?)\r\n";
			stmt = con.prepareStatement(sqlStatement);
			// Binds stop statuses 1 and 2 for the "not in" list, then put-up types 2 and 4 for the
			// "in" list, in placeholder order.
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 2);
			stmt.setInt(index, 4);

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				MatIDDTO matIDDTO = new MatIDDTO();
				matIDDTO.setUniqueItemID(rs.getLong(index++));
				matIDDTO.setProductID(rs.getLong(index++));
				matIDDTO.setSizeID(rs.getLong(index++));
				matIDDTO.setRelatedCustomerID(rs.getLong(index++));
				matIDDTO.setIdCode(rs.getString(index++));
				matIDDTO.setSecondaryIdCode(rs.getString(index++));
				// Every item returned here gets status 1, while getMatCarryUnitListDetails sets 0.
				matIDDTO.setStatus(1);
				double productSizeWeigh = rs.getDouble(index++);
				// Uses the same weight fallback as getMatCarryUnitListDetails: the product weight
				// is used when the product-size weight is zero or null.
				matIDDTO.setWeight(productSizeWeigh == 0 ?
					rs.getDouble(index++) : productSizeWeigh);
				matIDDTOList.add(matIDDTO);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return matIDDTOList;
	}

	/**
	 * Returns null when the container has no MATCARRYUNIT row. Otherwise only usage and
	 * used-by-app are filled, and the other fields keep their defaults.
	 */
	@Override
	public MatCarryUnit getMatCarryUnitBasedOnContainerID(long containerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MatCarryUnit matCarryUnit = null;

		try {
			String sqlStatement =
				"select MCU.USAGE, MCU.USEDBYAPP\r\n" +
					" from MATCARRYUNIT MCU\r\n" +
					" where MCU.CONTAINER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, containerID);
			rs = stmt.executeQuery();
			int index = 1;
			if (rs.next()) {
				matCarryUnit = new MatCarryUnit(containerID);
				matCarryUnit.setUsage(rs.getInt(index++));
				matCarryUnit.setUsedByApp(rs.getInt(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return matCarryUnit;
	}

	/**
	 * Sets usage and used-by-app and resets LOADSTATUS to 0, but only when the unit has no
	 * MATCARRYUNITCONTENTS rows. For a loaded unit, nothing changes and no error is raised.
	 */
	@Override
	public void changeUsageAndUsedByAppWhenEmpty(long containerID, int usage, int usedByApp) throws ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;

		try {

			String sqlStatement = "update MATCARRYUNIT MCU\r\n" +
				"   set MCU.USAGE         = ?,\r\n" +
				"       MCU.USEDBYAPP     = ?,\r\n" +
				"       MCU.LOADSTATUS    = ?,\r\n" +
				"       MCU.SYSTEMUSER_ID = ?,\r\n" +
				"       MCU.TIMESTAMP     = ?\r\n" +
				" where MCU.CONTAINER_ID = ?\r\n" +
				"   and not exists (select 1\r\n" +
				"          from MATCARRYUNITCONTENTS MCUC\r\n" +
				"         where MCUC.CONTAINER_ID = MCU.CONTAINER_ID)\r\n";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt (index++, usage);
			stmt.setInt (index++, usedByApp);
			stmt.setInt (index++, 0);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index, containerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Looks up a scanned code as either the container's primary ID or a secondary ID, and joins
	 * the optional carry-unit row. Only the first matching row is used; if the code matches
	 * nothing, null is returned. The shipment-list ID is bound first because its subquery appears
	 * in the select list, before the WHERE clause.
	 */
	@Override
	public MatCarryUnitScanDTO getMatCarryUnitScanInfoForMSL(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		MatCarryUnitScanDTO mcu = null;
		int index = 1;

		try {

			String sqlStatement =
				" select C.CONTAINER_ID,\r\n" +
				"        MCU.CONTAINER_ID,\r\n" +
				"        C.OWNERBUSINESSUNIT_ID,\r\n" +
				"        C.USEDBYOTHERBU,\r\n" +
				"        C.DATEACTIVE,\r\n" +
				"        C.DATEINACTIVE,\r\n" +
				"        (select count(SMLM.SHIPMENTLISTMATLINE_ID)\r\n" +
				"           from SHIPMENTLISTMATLINE SMLM\r\n" +
				"          where SMLM.CONTAINER_ID = C.CONTAINER_ID\r\n" +
				"            and SMLM.SHIPMENTLISTMAT_ID = ?) as SHIPMENTLISTMATLINES,\r\n" +
				"        MCU.USAGE,\r\n" +
				"        MCU.USEDBYAPP,\r\n" +
				"        (select count(MCUC.MATCARRYUNITCONTENTS_ID)\r\n" +
				"           from MATCARRYUNITCONTENTS MCUC\r\n" +
				"          where MCUC.CONTAINER_ID = C.CONTAINER_ID) as MCUCONTENTS\r\n,\t\t\t\t\tC.PRIMARYID\r\n" +
				"   from CONTAINER C\r\n" +
				"   left outer join SECONDARYCONTAINER SC\r\n" +
				"     on C.CONTAINER_ID = SC.CONTAINER_ID\r\n" +
				"   left outer join MATCARRYUNIT MCU\r\n" +
				"     on C.CONTAINER_ID = MCU.CONTAINER_ID\r\n" +
				"  where (C.PRIMARYID = ? or SC.SECONDARYID = ?)";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong  (index++, request.getShipmentListMat().getID());
			stmt.setString(index++, request.getIdCode());
			// The same code is bound twice, once for the primary ID and once for the secondary ID.
			stmt.setString(index, request.getIdCode());
			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 1;
				mcu = new MatCarryUnitScanDTO();
				mcu.setContainerID(rs.getLong(index++));
				// When the container has no MATCARRYUNIT row, the left-joined ID is NULL and
				// getLong yields 0.
				mcu.setMcuContainerID(rs.getLong(index++));
				mcu.setContainerOwnerBuID(rs.getLong(index++));
				// Only the exact string "Y" counts as true. NULL and any other value give false.
				mcu.setContainerUsedByOtherBu("Y".equals(rs.getString(index++)));
				mcu.setDateActive(rs.getObject(index++, LocalDate.class));
				mcu.setDateInactive(rs.getObject(index++, LocalDate.class));
				// Counts as already scanned when this container has at least one line on the
				// requested shipment list.
				mcu.setAlreadyScanned(rs.getInt(index++) > 0);
				mcu.setMcuUsage(rs.getInt(index++));
				mcu.setUsedByApp(rs.getInt(index++));
				// Counts as empty when it has zero MATCARRYUNITCONTENTS rows, which is also the
				// result for a container without a carry-unit row.
				mcu.setMcuEmpty(rs.getInt(index++) == 0);
				mcu.setPrimaryID(rs.getString(index));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return mcu;
	}

	/**
	 * Same skip-if-unchanged pattern as changeMatCarryUnitUsage, applied to USEDBYAPP.
	 */
	@Override
	public void updateMatCarryUnitUsageByApp(long containerID, int usedByApp) throws ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;

		try {

			String sqlStatement =
				"update MATCARRYUNIT MCU\r\n" +
				"   set MCU.USEDBYAPP = ?, MCU.SYSTEMUSER_ID = ?, MCU.TIMESTAMP = ?\r\n" +
				" where MCU.CONTAINER_ID = ?\r\n" +
				"   and MCU.USEDBYAPP <> ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, usedByApp);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, containerID);
			stmt.setInt(index, usedByApp);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns one entry per line of the shipment list, sorted by line primary ID in descending
	 * order. The container type description is in the session user's language. Because
	 * MATCARRYUNIT is outer-joined, a line without a carry-unit row yields container ID 0 and null
	 * usage strings.
	 */
	@Override
	public List<obvatia.dto.msl.MatCarryUnitDTO> getMatCarryUnitsForMSL(long shipmentListMatID) throws ServerArchipelException {
		Connection con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<obvatia.dto.msl.MatCarryUnitDTO> matCarryUnitList = new ArrayList<>();
		int index = 1;

		try {

			String sqlStatement =
				"select MCU.CONTAINER_ID, SLML.PRIMARYID, CD.DESCRIPTION, MCU.USAGE, MCU.USEDBYAPP\r\n" +
					"  from SHIPMENTLISTMATLINE SLML\r\n" +
					"  join SHIPMENTLISTMAT SLM\r\n" +
					"    on SLML.SHIPMENTLISTMAT_ID = SLM.SHIPMENTLISTMAT_ID\r\n" +
					"  left outer join MATCARRYUNIT MCU\r\n" +
					"    on MCU.CONTAINER_ID = SLML.CONTAINER_ID\r\n" +
					"  left outer join CONTAINER C\r\n" +
					"    on C.CONTAINER_ID = SLML.CONTAINER_ID\r\n" +
					"  left outer join CONTAINERTYPE_DESC CD\r\n" +
					"    on (C.CONTAINERTYPE_ID = CD.CONTAINERTYPE_ID and CD.LANGUAGE_ID = ?)\r\n" +
					" where SLM.SHIPMENTLISTMAT_ID = ?\r\n" +
					" order by SLML.PRIMARYID DESC";

			stmt = con.prepareStatement(sqlStatement);

			// The language placeholder sits in the join condition, before the WHERE placeholder,
			// so it is bound first.
			stmt.setLong(index++, getSession().getSysUserProfile().getLanguage().getID());
			stmt.setLong(index, shipmentListMatID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				obvatia.dto.msl.MatCarryUnitDTO matCarryUnitDTO = new obvatia.dto.msl.MatCarryUnitDTO();
				matCarryUnitDTO.setContainerID(rs.getLong(index++));
				matCarryUnitDTO.setPrimaryIDCode(rs.getString(index++));
				matCarryUnitDTO.setContainerTypeDesc(rs.getString(index++));
				// Usage and used-by-app are read as strings, unlike the int getters used elsewhere
				// in this class.
				matCarryUnitDTO.setUsage(rs.getString(index++));
				matCarryUnitDTO.setUseByApp(rs.getString(index));
				matCarryUnitList.add(matCarryUnitDTO);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return matCarryUnitList;
	}

	/**
	 * For every container on the shipment list's lines, sets USEDBYAPP from 1 to 0 and stamps the
	 * user and time. Units with any other USEDBYAPP value are left untouched.
	 */
	@Override
	public void updateMatCarryUnitForClose(long shipmentListMatID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		int index = 1;
		try {
			con = Transaction.getConnection();
			String sqlStatement = "update MATCARRYUNIT MCU\r\n" +
				"   set MCU.USEDBYAPP = ?, MCU.SYSTEMUSER_ID = ?, MCU.TIMESTAMP = ?\r\n" +
				" where MCU.USEDBYAPP = ?\r\n" +
				"   and MCU.CONTAINER_ID in\r\n" +
				"       (select SLML.CONTAINER_ID\r\n" +
				"          from SHIPMENTLISTMATLINE SLML\r\n" +
				"         where SLML.SHIPMENTLISTMAT_ID = ?)";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, 0);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setInt(index++, 1);
			stmt.setLong(index, shipmentListMatID);
			stmt.executeUpdate();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Resets LOADSTATUS to 0 for the list's containers whose USEDBYAPP is 1. USEDBYAPP itself is
	 * not changed, so calling this before updateMatCarryUnitForClose still finds those rows.
	 */
	@Override
	public void updateMatCarryUnitForComplete(long shipmentListMatID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		int index = 1;
		try {
			con = Transaction.getConnection();
			String sqlStatement = "update MATCARRYUNIT MCU\r\n" +
				"   set MCU.LOADSTATUS = ?, MCU.SYSTEMUSER_ID = ?, MCU.TIMESTAMP = ?\r\n" +
				" where MCU.USEDBYAPP = ?\r\n" +
				"   and MCU.CONTAINER_ID in\r\n" +
				"       (select SLML.CONTAINER_ID\r\n" +
				"          from SHIPMENTLISTMATLINE SLML\r\n" +
				"         where SLML.SHIPMENTLISTMAT_ID = ?)";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, 0);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setInt(index++, 1);
			stmt.setLong(index, shipmentListMatID);
			stmt.executeUpdate();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Unlike the other single-field updates, there is no guard against unchanged values, so the
	 * user and timestamp are rewritten on every call. The matCarryUnitID argument is matched
	 * against CONTAINER_ID.
	 */
	@Override
	public void changeMatCarryUnitUsedByAppAndUsage(long matCarryUnitID, int usedByApp, int usage) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			String sqlStatement =
				"update MATCARRYUNIT MCU\r\n" +
				"   set MCU.USEDBYAPP = ?,  MCU.USAGE = ?, MCU.SYSTEMUSER_ID = ?, MCU.TIMESTAMP = ?\r\n" +
				" where MCU.CONTAINER_ID = ?\r\n";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, usedByApp);
			stmt.setInt(index++, usage);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index, matCarryUnitID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
