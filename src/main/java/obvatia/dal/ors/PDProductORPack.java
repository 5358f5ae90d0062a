package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.ors.ExpirationCode;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.ors.DTOLabelsExecutor;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ProductORPack (table PRODUCTORPACK, keyed by PRODUCT_ID): the OR-pack
 * settings of a product (assembly label layout, expiration code, sterile flag, treatment type).
 * Also reads the OR labels that a workstation has queued (ORLABELSPERWORKSTATION) for printing.
 */
@Repository
@Scope("prototype")
public class PDProductORPack extends PersistenceDelegate<ProductORPack> implements IPDProductORPack {

	/**
	 * PRODUCT_ID is both the key and the link to the product. The seven columns must match
	 * getParams(7) and the offsets in readDataIntoObject.
	 */
	private static final String FIELDS = "PRODUCT_ID, ASSEMBLYLABELLAYOUT_ID, EXPIRATIONCODE_ID, STERILE, TREATMENTTYPE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDProductORPack() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "PRODUCTORPACK";
		CREATE = "insert into PRODUCTORPACK (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update PRODUCTORPACK set ASSEMBLYLABELLAYOUT_ID = ?, EXPIRATIONCODE_ID = ?, STERILE = ?, TREATMENTTYPE_ID = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCTORPACK where PRODUCT_ID = ?";
		LOAD = "select " + FIELDS + " from PRODUCTORPACK where PRODUCT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTORPACK where PRODUCT_ID = ? for update";
	}

	private long languageID() {
		// Gives -1 when there is no session or language. The description coalesces then fall back
		// to the code unless a description row exists for language -1.
		return getSession() != null && getSession().getCurrentLanguage() != null ? getSession().getCurrentLanguage().getID() : -1;
	}

	/**
	 * The OR labels queued on the workstation, one per product, size and finishing method, with
	 * their codes and descriptions in the session's language (the code when there is none).
	 */
	@Override
	public List<DTOLabelsExecutor> getDTOLabelsExecutorsForPrintLabels(long workstationID) throws ServerArchipelException {
		long lang = languageID();
		// The three language placeholders come before the workstation id, matching the argument
		// order lang, lang, lang, workstationID. The inner join on PRODUCT drops queue rows
		// without a product. Rows with quantity 0 or below are skipped.
		String sql = "select OLW.PRODUCT_ID, coalesce((select D.DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = OLW.PRODUCT_ID and D.LANGUAGE_ID = ?), P.CODE),"
				+ " OLW.SIZEDEFINITION_ID, SD.CODE, coalesce((select D.DESCRIPTION from SIZEDEFINITION_DESC D where D.SIZEDEFINITION_ID = OLW.SIZEDEFINITION_ID and D.LANGUAGE_ID = ?), SD.CODE),"
				+ " OLW.FINISHINGMETHOD_ID, FM.CODE, coalesce((select D.DESCRIPTION from FINISHINGMETHOD_DESC D where D.FINISHINGMETHOD_ID = OLW.FINISHINGMETHOD_ID and D.LANGUAGE_ID = ?), FM.CODE),"
				+ " OLW.QUANTITY"
				+ " from ORLABELSPERWORKSTATION OLW"
				+ " join PRODUCT P on P.PRODUCT_ID = OLW.PRODUCT_ID"
				+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = OLW.SIZEDEFINITION_ID"
				+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = OLW.FINISHINGMETHOD_ID"
				+ " where OLW.WORKSTATION_ID = ? and OLW.QUANTITY > 0 order by P.CODE, SD.CODE, FM.CODE";
		return rows(sql, rs -> {
			DTOLabelsExecutor le = new DTOLabelsExecutor();
			le.setProductID(rs.getLong(1));
			le.setProductDescription(rs.getString(2));
			le.setSizeDefinition(rs.getLong(3));
			le.setSizeCode(rs.getString(4));
			le.setSizeDesc(rs.getString(5));
			le.setFmID(rs.getLong(6));
			le.setFmCode(rs.getString(7));
			le.setFmDesc(rs.getString(8));
			le.setQuantity(rs.getInt(9));
			// the queue of a workstation names no delivery point
			le.setDeliveryPointID(-1);
			return le;
		}, lang, lang, lang, workstationID);
	}

	/**
	 * Fills the product (code, description in the session's language, fabric) and its OR-pack
	 * settings, with the expiration code's days.
	 */
	@Override
	public void loadProductAndProductORPackForPrintLabels(long productID, Product product, ProductORPack productORPack)
			throws ServerArchipelException {
		long lang = languageID();
		// The passed objects are filled in place; the values firstRow returns are not used.
		firstRow("select P.CODE, coalesce((select D.DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = P.PRODUCT_ID and D.LANGUAGE_ID = ?), P.CODE),"
				+ " P.FABRIC_ID from PRODUCT P where P.PRODUCT_ID = ?", rs -> {
					product.setCode(rs.getString(1));
					product.setDescription(rs.getString(2));
					long fabricID = optLong(rs, 3);
					product.setFabric(fabricID < 0 ? null : new Fabric(fabricID));
					return product;
				}, lang, productID);
		// The id is set before the query, so the pack carries the product id even when it has no
		// PRODUCTORPACK row.
		productORPack.setID(productID);
		// The left join still returns a pack without an expiration code; columns 5 to 7 are then
		// read only when the code is present.
		firstRow("select POP.ASSEMBLYLABELLAYOUT_ID, POP.EXPIRATIONCODE_ID, POP.STERILE, POP.TREATMENTTYPE_ID, EC.CODE,"
				+ " EC.EXPIRATIONDAYS, EC.STOCKEXPIRATIONDAYS from PRODUCTORPACK POP"
				+ " left join EXPIRATIONCODE EC on EC.EXPIRATIONCODE_ID = POP.EXPIRATIONCODE_ID where POP.PRODUCT_ID = ?", rs -> {
					read(rs, 1, productORPack);
					ExpirationCode ec = productORPack.getExpirationCode();
					if (ec != null) {
						ec.setCode(rs.getString(5));
						ec.setExpirationDays(rs.getInt(6));
						ec.setStockExpirationDays(rs.getInt(7));
					}
					return productORPack;
				}, productID);
	}

	/** The assembly label layout of the product's OR pack; -1 when it has none. */
	@Override
	public long getAssemblyLabelLayoutIDFromProductORPack(long productID) throws ServerArchipelException {
		return id("select ASSEMBLYLABELLAYOUT_ID from PRODUCTORPACK where PRODUCT_ID = ?", productID);
	}

	/** The days a pack of the product stays sterile (its expiration code's days); 0 when none. */
	@Override
	public int getDaySterileForProduct(long productID) throws ServerArchipelException {
		// Math.max turns a negative result from id into 0; for example, -1 becomes 0.
		return (int) Math.max(0, id("select EC.EXPIRATIONDAYS from PRODUCTORPACK POP join EXPIRATIONCODE EC"
				+ " on EC.EXPIRATIONCODE_ID = POP.EXPIRATIONCODE_ID where POP.PRODUCT_ID = ?", productID));
	}

	/** The treatment type of the product's OR pack; null when it has none. */
	@Override
	public TreatmentType getTreatmentTypeFromProductORPack(long productID) throws ServerArchipelException {
		long id = id("select TREATMENTTYPE_ID from PRODUCTORPACK where PRODUCT_ID = ?", productID);
		return id < 0 ? null : new TreatmentType(id);
	}

	/** Reads ASSEMBLYLABELLAYOUT_ID, EXPIRATIONCODE_ID, STERILE, TREATMENTTYPE_ID from column start on. */
	private static void read(ResultSet rs, int start, ProductORPack p) throws SQLException {
		// Reads four columns, start to start + 3; a negative id becomes a null reference.
		long id = optLong(rs, start);
		p.setAssemlyLabelLayout(id < 0 ? null : new LabelLayout(id));
		id = optLong(rs, start + 1);
		p.setExpirationCode(id < 0 ? null : new ExpirationCode(id));
		p.setSterile(rs.getInt(start + 2));
		id = optLong(rs, start + 3);
		p.setTreatmentType(id < 0 ? null : new TreatmentType(id));
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ProductORPack po, int i) throws SQLException {
		// Column i is PRODUCT_ID, i + 1 to i + 4 go through read, and i + 5 and i + 6 are the
		// audit columns. Returns i + 7.
		po.setID(rs.getLong(i));
		read(rs, i + 1, po);
		po.setSystemUserID(rs.getLong(i + 5));
		po.setTimestamp(rs.getTimestamp(i + 6));
		return i + 7;
	}

	/** The OR pack takes the id of its product. */
	@Override
	public long create(PreparedStatement stmt, ProductORPack p, long sysUserID) throws Exception {
		// The key is not generated; p must already hold its product's id before create is called.
		stmt.setLong(1, p.getID());
		// bindFields fills parameters 2 to 7, after the id.
		bindFields(stmt, p, sysUserID, 2);
		stmt.executeUpdate();
		return p.getID();
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ProductORPack p, long sysUserID, int index) throws SQLException {
		setRef(stmt, index++, p.getAssemlyLabelLayout());
		setRef(stmt, index++, p.getExpirationCode());
		stmt.setInt(index++, p.getSterile());
		setRef(stmt, index++, p.getTreatmentType());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}
}
