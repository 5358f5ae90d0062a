package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.RaggedResidentialItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;

/**
 * Persistence delegate of RaggedResidentialItem (table RAGGEDRESIDENTIALITEM, keyed by the id of
 * the residential item it was): the copy of an item and its product assignment kept when the item
 * is taken out of circulation (ragged).
 */
@Repository
@Scope("prototype")
public class PDRaggedResidentialItem extends PersistenceDelegate<RaggedResidentialItem> implements IPDRaggedResidentialItem {

	public PDRaggedResidentialItem() {
		String fields = PDUniqueResidentialItem.FIELDS.replace("URI.", "") + ", "
				+ PDUniqueResidentialItemProduct.PRODUCT_FIELDS.replace("URIP.", "");
		TABLE_FIELDS = fields;
		CREATE = "insert into RAGGEDRESIDENTIALITEM (" + fields + ") values (" + getParams(PDUniqueResidentialItem.NR_FIELDS + 8) + ")";
		REMOVE = "delete from RAGGEDRESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?";
		LOAD = "select " + fields + " from RAGGEDRESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RaggedResidentialItem po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			PDUniqueResidentialItem.readBase(rs, 1, po);
			PDUniqueResidentialItemProduct.readProduct(rs, PDUniqueResidentialItem.NR_FIELDS + 1, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, RaggedResidentialItem u, long sysUserID) throws Exception {
		int i = 1;
		stmt.setLong(i++, u.getID());
		PDUniqueResidentialItem.setID(stmt, i++, u.getClient());
		PDUniqueResidentialItem.setID(stmt, i++, u.getStatus());
		PDUniqueResidentialItem.setID(stmt, i++, u.getStay());
		PDUniqueResidentialItem.setID(stmt, i++, u.getBusinessunit());
		stmt.setString(i++, u.getPrimaryid());
		stmt.setString(i++, u.getRemark());
		stmt.setInt(i++, u.getNumberOfRepairs());
		stmt.setInt(i++, u.getNumberOfRewashes());
		stmt.setDate(i++, u.getLastRepairDate());
		stmt.setDate(i++, u.getLastRewashDate());
		stmt.setDate(i++, u.getLastChangeDate());
		PDUniqueResidentialItem.setID(stmt, i++, u.getLastOutscanDelNote());
		stmt.setTimestamp(i++, u.getLastStayDate());
		stmt.setTimestamp(i++, u.getStatusChangeDate());
		stmt.setTimestamp(i++, u.getLastOutScanDate());
		PDUniqueResidentialItem.setID(stmt, i++, u.getLastStay());
		PDUniqueResidentialItem.setID(stmt, i++, u.getLastStatus());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		PDUniqueResidentialItem.setID(stmt, i++, u.getProduct());
		PDUniqueResidentialItem.setID(stmt, i++, u.getSizeDefinition());
		PDUniqueResidentialItem.setID(stmt, i++, u.getFinishingMethod());
		PDUniqueResidentialItem.setID(stmt, i++, u.getSpecificColor());
		PDUniqueResidentialItem.setID(stmt, i++, u.getSpecificWashingProcess());
		stmt.setDate(i++, u.getAssignDate());
		stmt.setTimestamp(i++, u.getLastInScanDate());
		stmt.setInt(i, u.getNumberOfWashes());
		stmt.executeUpdate();
		return u.getID();
	}
}
