package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.RaggedResidentialItem;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate of RaggedResidentialItem (table RAGGEDRESIDENTIALITEM, keyed by the id of
 * the residential item it was): the copy of an item and its product assignment kept when the item
 * is taken out of circulation (ragged).
 */
@Repository
@Scope("prototype")
public class PDRaggedResidentialItem extends PersistenceDelegate<RaggedResidentialItem> implements IPDRaggedResidentialItem {

	public PDRaggedResidentialItem() {
		// The unique item's columns followed by its product assignment's, with the select aliases
		// stripped to plain column names.
		String fields = PDUniqueResidentialItem.FIELDS.replace("URI.", "") + ", "
				+ PDUniqueResidentialItemProduct.PRODUCT_FIELDS.replace("URIP.", "");
		TABLE_FIELDS = fields;
		// The 8 added placeholders must equal the number of product columns; readDataIntoObject's
		// return value uses the same 8.
		CREATE = "insert into RAGGEDRESIDENTIALITEM (" + fields + ") values (" + getParams(PDUniqueResidentialItem.NR_FIELDS + 8) + ")";
		REMOVE = "delete from RAGGEDRESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?";
		LOAD = "select " + fields + " from RAGGEDRESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, RaggedResidentialItem po, int start) throws SQLException {
		// The id is the first column, and readBase starts reading at the same index.
		po.setID(rs.getLong(start));
		PDUniqueResidentialItem.readBase(rs, start, po);
		// The product columns start right after the item's NR_FIELDS columns.
		PDUniqueResidentialItemProduct.readProduct(rs, start + PDUniqueResidentialItem.NR_FIELDS, po);
		return start + PDUniqueResidentialItem.NR_FIELDS + 8;
	}

	@Override
	public long create(PreparedStatement stmt, RaggedResidentialItem u, long sysUserID) throws Exception {
		// The ragged copy keeps the item's id. bindBase fills from parameter 2 and returns the
		// next index, where bindProduct goes on.
		stmt.setLong(1, u.getID());
		PDUniqueResidentialItemProduct.bindProduct(stmt, u, PDUniqueResidentialItem.bindBase(stmt, u, sysUserID, 2));
		stmt.executeUpdate();
		return u.getID();
	}
}
