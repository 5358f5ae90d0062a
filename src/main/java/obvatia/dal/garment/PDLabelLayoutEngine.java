/*
 * Stores and reads LABELLAYOUTENGINE rows, each linking a label layout to a label print engine
 * within a plant and identified by those three IDs together. The constructor hands insert, update
 * and delete SQL to the PDPOChild base and sets LOAD and REMOVE_ALL, both filtered by layout ID,
 * which getParentID returns as the parent key. create and store both go through createOrStore,
 * whose bind order must follow those statements. The remaining queries look up an interface code
 * through a business unit's plant, and resolve a unique item's customer and label layout from the
 * V_UNIQUEORPACK view, with status and setting rules choosing the layout.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutEngine;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDLabelLayoutEngine extends PDPOChild<LabelLayoutEngine>
		implements IPDLabelLayoutEngine {

	public PDLabelLayoutEngine() {

		// Insert takes seven parameters in its column-list order; update sets four columns and
		// then matches the three key columns; delete matches the same three keys in the order
		// remove binds them.
		super(
				"insert into LABELLAYOUTENGINE "
				+ "(labellayout_id, labelprintengine_id, plant_id, defaultlabellayoutengine, "
				+ "systemuser_id, timestamp \t, interfacecode) "
				+ "values (?, ?, ?, ?, ?, ?, ?)",

				"update LABELLAYOUTENGINE "
				+ "set defaultlabellayoutengine = ?, systemuser_id = ?, \t"
				+ "timestamp = ?, interfacecode = ? "
				+ "where labellayout_id = ? "
				+ "and labelprintengine_id = ? "
				+ "and plant_id = ? ",

				"delete from LABELLAYOUTENGINE where labellayout_id = ? and labelprintengine_id = ? "
				+ "and plant_id = ? ");

		LOAD =  "select labellayout_id, labelprintengine_id, plant_id, "
					+ "defaultlabellayoutengine, systemuser_id, "
					+ "timestamp, interfacecode "
					+ "from labellayoutengine "
					+ "where labellayout_id = ? ";

		REMOVE_ALL = "delete from LABELLAYOUTENGINE where labellayout_id = ? ";
	}
	
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList loadAll(long labelLayoutID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList al = null;

		try {
			// Column order here differs from LOAD: plant_id is column 2 and labelprintengine_id is
			// column 3, and the reads below rely on that.
			String sqlStatement =
				"SELECT labellayout_id ,plant_id ,labelprintengine_id "
					 + ", defaultlabellayoutengine ,systemuser_id ,timestamp "
					 + ",interfacecode "
					 + "  FROM labellayoutengine "
					 + " WHERE labellayout_id = ? and plant_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, labelLayoutID);
			stmt.setLong(2, getSession().getCurrentBusinessUnit().getPlant().getID());

			rs = stmt.executeQuery();

			// The fetch size serves only as the initial capacity; the list grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {

				long printengine_id = rs.getLong(3);
				LabelLayoutEngine le = new LabelLayoutEngine(printengine_id);
				le.setLabelLayout(new LabelLayout(rs.getLong(1)));
				le.setPlant(new Plant(rs.getLong(2)));

				LabelPrintEngine lpe = new LabelPrintEngine(printengine_id);
				genericLoadInfo(lpe);

				le.setLabelPrintEngine(lpe);

				// Only "Y" marks the default engine; any other value, including null, reads as
				// false.
				le.setDefaultLabelLayoutEngine("Y".equals(rs.getString(4)));
				le.setSystemUserID(rs.getLong(5));
				le.setTimestamp(rs.getTimestamp(6));
				le.setInterfaceCode(rs.getString(7));

				al.add(le);
			}

		} catch (Exception e) {

			// If the handler returns instead of throwing, al is returned as it stands, which is
			// null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);

		}

		return al;
	}

	@Override
	public void load(LabelLayoutEngine po) throws ServerArchipelException {

	}

	/**
	 * Binds parameters by position for either statement. On create, indexes 1 to 3 take layout,
	 * print engine and plant, and 4 to 7 take the flag, user, current time and interface code. On
	 * store the same four values take 1 to 4, and the keys follow at 5 to 7 to match the update's
	 * where clause.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
			long sysUserID, boolean createOperation)
			throws SQLException {

		long id = 0;

		int index = 1;

		LabelLayoutEngine labellayoutengine = (LabelLayoutEngine) po;

		if (createOperation) {

			stmt.setLong(index++, labellayoutengine.getLabelLayout().getID());
			stmt.setLong(index++, labellayoutengine.getLabelPrintEngine().getID());
			stmt.setLong(index++, labellayoutengine.getPlant().getID());
		}

		stmt.setString(index++, labellayoutengine.isDefaultLabelLayoutEngine() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, labellayoutengine.getInterfaceCode());
		

		if (!createOperation) {

			stmt.setLong(index++, labellayoutengine.getLabelLayout().getID());
			stmt.setLong(index++, labellayoutengine.getLabelPrintEngine().getID());
			stmt.setLong(index++, labellayoutengine.getPlant().getID());

		}

		int rows = stmt.executeUpdate();

		// An update that matched no row is reported as an SQLException carrying the NO_DATA_FOUND
		// vendor code.
		if (!createOperation && rows == 0) {

			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		}

		// Always 0: the row is identified by the composite key bound above, so no generated ID is
		// read back.
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentID,
			LabelLayoutEngine po, long sysUserID)
					throws SQLException {

		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID,
			LabelLayoutEngine po, long sysUserID) throws SQLException {

		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po) {

		LabelLayoutEngine labellayoutengine = (LabelLayoutEngine) po;

		return labellayoutengine.getLabelLayout().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {

		return "PDLabelLayoutEngine";
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID,
			LabelLayoutEngine le) throws SQLException {


		// The layout key comes from parentID rather than from the object's own layout, so the
		// caller's parent ID decides which row is deleted.
		stmt.setLong(1, parentID);
		stmt.setLong(2, le.getLabelPrintEngine().getID());
		stmt.setLong(3, le.getPlant().getID());

		stmt.execute();
	}
	
	
	@Override
	public String getInterfaceCode(long labelLayoutID, long businessUnitID, long labelPrintEngineID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {

			// The join resolves the plant from the business unit ID; only the first matching row
			// is read, and null is returned when no row matches.
			String sqlStatement =
					"select LLE.INTERFACECODE from LABELLAYOUTENGINE LLE, BUSINESSUNIT BU " +
					"where LLE.LABELLAYOUT_ID = ? and LLE.LABELPRINTENGINE_ID = ? and LLE.PLANT_ID = BU.PLANT_ID " +
					"and BU.BUSINESSUNIT_ID = ? ";
			

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, labelLayoutID);
			stmt.setLong(2, labelPrintEngineID);
			stmt.setLong(3, businessUnitID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				return null;
			}

			return rs.getString(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}
	
	
	@Override
	public long getORSCustomer(UniqueItemPool ui) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {

			String sql = "SELECT v.customer_id FROM V_UNIQUEORPACK V WHERE V.uniqueitem_id = ?";
			

			stmt = con.prepareStatement(sql);
			stmt.setLong(1, ui.getID());

			rs = stmt.executeQuery();

			if (!rs.next()) {
				// -1 marks a unique item with no row in V_UNIQUEORPACK; the same value is returned
				// if the exception handler returns.
				return -1;
			}

			return rs.getLong(1);

			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return -1L;
	}
	
	/**
	 * Chooses a layout ID in a fixed order. The customer's delivery layout is used when it is set
	 * with a positive ID and the item has the delivered status. Otherwise, when PACKLABELPRINTING
	 * is above 0 and the item has the assembled status, the business unit's OR production layout
	 * is used if set, else the view's layout. In all other cases the view's layout is used, and -1
	 * means the view has no row. Example: setting 1, assembled status, production layout ID 0, so
	 * the view is queried.
	 */
	@Override
	public long getORSLabelLayoutID(UniqueItemPool ui, ProductListPerCustomer plpc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sql = "SELECT v.labellayout_id FROM V_UNIQUEORPACK V WHERE V.uniqueitem_id = ?";
			

			// The setting and both status IDs are fetched before any branch, even when the first
			// branch returns without using them.
			int settingPackLabelPrinting = AppServer.getIntSettingValue("PACKLABELPRINTING");
			long statusAssambled = AppServer.getInstance().getStatusID("OR", "20", getSession().getLocale());
			long statusDelivered = AppServer.getInstance().getStatusID("OR", "40", getSession().getLocale());

			// 5. verificar se existe label layout delivery no product list do customer,
			// que deverá ser utilizada quando as OR forem Delivered.
			if (plpc.getDeliveryLabelLayout() != null
					&& plpc.getDeliveryLabelLayout().getID() > 0
					&& ui.getStatus().getID() == statusDelivered) {

				return plpc.getDeliveryLabelLayout().getID();

			// 6. SETTING PACKLABELPRINTING -- qdo valor > 0 e a OR está montada, labellayout será
			// a labellayout de produção da OR do businessunit atual -- NA FALTA DISTO -- a
			// labellayout da view V_UNIQUEORPACK
			} else if (settingPackLabelPrinting > 0
					&& ui.getStatus().getID() == statusAssambled) {

				if (getSession().getCurrentBusinessUnit().getOrProductionLabelLayout() != null
						&& getSession().getCurrentBusinessUnit().getOrProductionLabelLayout().getID() > 0) {

					return getSession().getCurrentBusinessUnit().getOrProductionLabelLayout().getID();
				}

				stmt = con.prepareStatement(sql);
				stmt.setLong(1, ui.getID());

				rs = stmt.executeQuery();

				if (rs.next()) {
					return rs.getLong(1);
				} else {
					return -1;
				}

			} else {

				stmt = con.prepareStatement(sql);
				stmt.setLong(1, ui.getID());

				rs = stmt.executeQuery();

				if (!rs.next()) {
					return -1;
				}

				return rs.getLong(1);

			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1L;
	}

}
