package obvatia.dal.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;

import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of PlantProductSizeSettings (table PLANTPRODUCTSIZESETTINGS: per plant, product and size). All statements keep the column order of TABLE_FIELDS.
 */
@Repository
@Scope("prototype")
public class PDPlantProductSizeSettings extends PersistenceDelegate<PlantProductSizeSettings> implements IPDPlantProductSizeSettings {

	private static final String TABLE_FIELDS = "PLANTPRODUCTSIZESETTINGS_ID, PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID, PACKINGAMOUNT, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDPlantProductSizeSettings() {
		CREATE = "insert into PLANTPRODUCTSIZESETTINGS (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update PLANTPRODUCTSIZESETTINGS set PLANT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PACKINGAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPRODUCTSIZESETTINGS_ID = ?";
		REMOVE = "delete from PLANTPRODUCTSIZESETTINGS where PLANTPRODUCTSIZESETTINGS_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from PLANTPRODUCTSIZESETTINGS where PLANTPRODUCTSIZESETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTSIZESETTINGS where PLANTPRODUCTSIZESETTINGS_ID = ? for update";
	}

	private static int bindValues(PreparedStatement stmt, PlantProductSizeSettings o, long sysUserID, int col) throws SQLException {
		stmt.setLong(col++, o.getPlantID());
		stmt.setLong(col++, o.getProductID());
		stmt.setLong(col++, o.getSizeDefinitionID());
		if (o.getPackingAmount() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setDouble(col++, o.getPackingAmount()); }
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	private static int read(ResultSet rs, PlantProductSizeSettings o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		o.setPlantID(rs.getLong(col++));
		o.setProductID(rs.getLong(col++));
		o.setSizeDefinitionID(rs.getLong(col++));
		{ double v = rs.getDouble(col++); o.setPackingAmount(rs.wasNull() ? null : v); }
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public long create(PreparedStatement stmt, PlantProductSizeSettings o, long sysUserID) throws Exception {
		long id = o.getID() > 0 ? o.getID() : getTableNextID(Transaction.getConnection(), "PLANTPRODUCTSIZESETTINGS");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, o, sysUserID, 2);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PlantProductSizeSettings o, long sysUserID) throws Exception {
		int col = bindValues(stmt, o, sysUserID, 1);
		stmt.setLong(col, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProductSizeSettings o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantProductSizeSettings o, int startIndex) throws SQLException {
		return read(rs, o, startIndex);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "plantID":
			return "PLANTPRODUCTSIZESETTINGS.PLANT_ID";
		case "productID":
			return "PLANTPRODUCTSIZESETTINGS.PRODUCT_ID";
		case "sizeDefinitionID":
			return "PLANTPRODUCTSIZESETTINGS.SIZEDEFINITION_ID";
		case "packingAmount":
			return "PLANTPRODUCTSIZESETTINGS.PACKINGAMOUNT";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<PlantProductSizeSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantProductSizeSettings> al = new ArrayList<PlantProductSizeSettings>();
		try {
			String sql = "select " + TABLE_FIELDS + " from PLANTPRODUCTSIZESETTINGS ";
			String where = sc == null ? null : getSQLWhere(sc);
			if (where != null) {
				sql += "where " + where;
			}
			stmt = con.prepareStatement(sql + " order by PLANTPRODUCTSIZESETTINGS.PLANT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProductSizeSettings o = new PlantProductSizeSettings();
				read(rs, o, 1);
				al.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The settings of the product size in the plant; null when the plant has none. */
	@Override
	public PlantProductSizeSettings getUnique(long plantID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		long id = Math.max(0, id("select PLANTPRODUCTSIZESETTINGS_ID from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ? and PRODUCT_ID = ? "
				+ "and SIZEDEFINITION_ID = ?", plantID, productID, sizeDefinitionID));
		if (id <= 0) {
			return null;
		}
		PlantProductSizeSettings settings = new PlantProductSizeSettings(id);
		load(settings);
		return settings;
	}

}
