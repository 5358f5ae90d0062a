/*
 * Persists the settings of a product size per plant, a packing amount, in
 * PLANTPRODUCTSIZESETTINGS. The inherited create, store, remove, load and lock operations run the
 * templates set in the constructor. bindFields and readDataIntoObject convert between object and
 * row in TABLE_FIELDS order. getCollection lists the settings that criteria select, and
 * getDBColumnByProperty maps their property names to columns. getUnique finds the row of one
 * plant, product and size by its id, then loads it whole.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.PersistenceDelegate;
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
		ID_TABLE = "PLANTPRODUCTSIZESETTINGS";
		// Seven markers for the seven TABLE_FIELDS columns.
		CREATE = "insert into PLANTPRODUCTSIZESETTINGS (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		// The six columns bindFields binds come first, in its order; the id is bound last, for the
		// where clause.
		STORE = "update PLANTPRODUCTSIZESETTINGS set PLANT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PACKINGAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPRODUCTSIZESETTINGS_ID = ?";
		REMOVE = "delete from PLANTPRODUCTSIZESETTINGS where PLANTPRODUCTSIZESETTINGS_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from PLANTPRODUCTSIZESETTINGS where PLANTPRODUCTSIZESETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPRODUCTSIZESETTINGS where PLANTPRODUCTSIZESETTINGS_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PlantProductSizeSettings o, long sysUserID, int col) throws SQLException {
		// Plant, product and size are bound as plain longs, so an id of 0 is written as 0, not as
		// NULL.
		stmt.setLong(col++, o.getPlantID());
		stmt.setLong(col++, o.getProductID());
		stmt.setLong(col++, o.getSizeDefinitionID());
		// A null packing amount becomes SQL NULL, so it stays distinct from an amount of 0.
		if (o.getPackingAmount() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setDouble(col++, o.getPackingAmount()); }
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantProductSizeSettings o, int col) throws SQLException {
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
	public String getTableFields() {
		return TABLE_FIELDS;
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
		String where = getSQLWhere(sc);
		// Ordered by plant only, so the rows of one plant come in whatever order the database
		// returns.
		return rows("select " + TABLE_FIELDS + " from PLANTPRODUCTSIZESETTINGS " + (where != null ? "where " + where : "")
				+ " order by PLANTPRODUCTSIZESETTINGS.PLANT_ID", sc, rs -> {
			PlantProductSizeSettings o = new PlantProductSizeSettings();
			readDataIntoObject(rs, o, 1);
			return o;
		});
	}

	/** The settings of the product size in the plant; null when the plant has none. */
	@Override
	public PlantProductSizeSettings getUnique(long plantID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		// Any negative result of id is clamped to 0, so the check below has a single value that
		// means none.
		long id = Math.max(0, id("select PLANTPRODUCTSIZESETTINGS_ID from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ? and PRODUCT_ID = ? "
				+ "and SIZEDEFINITION_ID = ?", plantID, productID, sizeDefinitionID));
		if (id <= 0) {
			return null;
		}
		// The look-up yields only the id; load reads the rest of the row with a second query.
		PlantProductSizeSettings settings = new PlantProductSizeSettings(id);
		load(settings);
		return settings;
	}

}
