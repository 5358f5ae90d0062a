package obvatia.dal.ors;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the OR labels queued per workstation (table ORLABELSPERWORKSTATION: a
 * quantity per workstation, product, size and finishing method; the object's id is the
 * workstation's). The collection takes the conditions "workstation" and "sterilizationrun" (the
 * labels of the products packed in that sterilisation run).
 */
@Repository
@Scope("prototype")
public class PDOrLabelsPerWorkstation extends PersistenceDelegate<OrLabelsPerWorkstation> implements IPDOrLabelsPerWorkstation {

	/**
	 * getCollection reads columns 1 to 10 by position. "where 0=0" lets every condition start with
	 * " and". The left joins keep queue rows whose product, size or finishing method row is
	 * absent; their codes then read as null.
	 */
	private static final String SELECT = "select OLW.WORKSTATION_ID, OLW.PRODUCT_ID, P.CODE, OLW.SIZEDEFINITION_ID, SD.CODE,"
			+ " OLW.FINISHINGMETHOD_ID, FM.CODE, OLW.QUANTITY, P.FABRIC_ID, FM.PRICEFACTOR from ORLABELSPERWORKSTATION OLW"
			+ " left join PRODUCT P on P.PRODUCT_ID = OLW.PRODUCT_ID"
			+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = OLW.SIZEDEFINITION_ID"
			+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = OLW.FINISHINGMETHOD_ID where 0=0";

	public PDOrLabelsPerWorkstation() {
		TABLE_FIELDS = "WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY";
	}

	@Override
	public ArrayList<OrLabelsPerWorkstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder(SELECT);
		ArrayList<Object> params = new ArrayList<>();
		// With no criteria, every row is returned. Conditions and params are added in the same
		// order, which keeps the placeholders aligned.
		SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField("sterilizationrun");
		if (co != null) {
			sql.append(" and OLW.PRODUCT_ID in (select UI.PRODUCT_ID from UNIQUEORPACKSTERILE S join UNIQUEITEM UI"
					+ " on UI.UNIQUEITEM_ID = S.UNIQUEITEM_ID where S.STERILIZATIONRUN_ID = ?)");
			params.add(co.value);
		}
		co = sc == null ? null : sc.getConditionForField("workstation");
		if (co != null) {
			sql.append(" and OLW.WORKSTATION_ID = ?");
			params.add(co.value);
		}
		sql.append(" order by OLW.WORKSTATION_ID, P.CODE, SD.CODE, FM.CODE");
		return rows(sql.toString(), rs -> {
			OrLabelsPerWorkstation l = new OrLabelsPerWorkstation(rs.getLong(1));
			Product p = new Product(rs.getLong(2));
			p.setCode(rs.getString(3));
			// the label shows the product's fabric (none when the product has none); the finishing method's price factor divides the quantity
			long fabricID = optLong(rs, 9);
			p.setFabric(fabricID < 0 ? null : new Fabric(fabricID));
			l.setProduct(p);
			SizeDefinition sd = new SizeDefinition(rs.getLong(4));
			sd.setCode(rs.getString(5));
			l.setSize(sd);
			FinishingMethod fm = new FinishingMethod(rs.getLong(6));
			fm.setCode(rs.getString(7));
			// Column 10 holds the price factor; it is read as an int.
			fm.setPriceFactor(rs.getInt(10));
			l.setFinishingMethod(fm);
			l.setQuantity(rs.getInt(8));
			return l;
		}, params.toArray());
	}

	@Override
	public void deleteForPrintLabels(long workstationID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// Removes only the queue row of this exact workstation, product, size and finishing
		// method.
		execute("delete from ORLABELSPERWORKSTATION where WORKSTATION_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and FINISHINGMETHOD_ID = ?", workstationID, productID, sizeDefinitionID, finishingMethodID);
	}

	/** Sets the quantity still to print for the workstation's product, size and finishing method. */
	@Override
	public void updateForPrintLabels(int quantity, long workstationID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// When no such row exists, nothing changes; no row is inserted.
		execute("update ORLABELSPERWORKSTATION set QUANTITY = ? where WORKSTATION_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?", quantity, workstationID, productID, sizeDefinitionID,
				finishingMethodID);
	}
}
