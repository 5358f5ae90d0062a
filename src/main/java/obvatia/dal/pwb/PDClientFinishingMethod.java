package obvatia.dal.pwb;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.product.FinishingMethod;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Reads the finishing methods that residential clients have for a product
 * (CLIENTPRODFINISHINGMETHOD), with their descriptions in a language.
 */
@Repository
@Scope("prototype")
public class PDClientFinishingMethod extends PersistenceDelegate<PersistentObject> implements IPDClientFinishingMethod {

	/**
	 * The finishing methods of the product for the client (clientID > 0), or for any client of
	 * the customer; each once, ordered by code, described in the language (its code when it has
	 * no description there).
	 */
	@Override
	public List<FinishingMethod> getFinishingMethodsPerClient(long customerID, long productID, long languageID, long clientID)
			throws ServerArchipelException {
		// Parameters follow the order of the placeholders: language for the description subselect,
		// then product, customer, and client twice. A clientID of 0 or below turns the client
		// filter off. distinct keeps each method once when several clients of the customer have
		// it.
		return rows("select distinct FM.FINISHINGMETHOD_ID, FM.CODE, coalesce((select D.DESCRIPTION from FINISHINGMETHOD_DESC D"
				+ " where D.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and D.LANGUAGE_ID = ?), FM.CODE) from CLIENTPRODFINISHINGMETHOD CFP"
				+ " join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = CFP.FINISHINGMETHOD_ID join CLIENT C on C.CLIENT_ID = CFP.CLIENT_ID"
				+ " where CFP.PRODUCT_ID = ? and C.CUSTOMER_ID = ? and (CFP.CLIENT_ID = ? or ? <= 0) order by FM.CODE", rs -> {
					FinishingMethod fm = new FinishingMethod(rs.getLong(1));
					fm.setCode(rs.getString(2));
					fm.setDescription(rs.getString(3));
					return fm;
				}, languageID, productID, customerID, clientID, clientID);
	}
}
