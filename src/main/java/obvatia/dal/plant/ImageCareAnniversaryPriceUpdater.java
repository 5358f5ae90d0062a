/*
 * Supplies the image-care price details to AnniversaryPriceUpdaterBasic. These are a
 * CustomerImageCarePrice price object assigned after the base init, the update statement prepared
 * by AnniversaryPriceUpdatePDHelper, a message text, lookup of a price row id by its four key
 * columns, and key objects rebuilt from ids the base passes in. Being a prototype-scoped Spring
 * bean, each bean request gets its own instance and so its own price object.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype") 
public class ImageCareAnniversaryPriceUpdater extends AnniversaryPriceUpdaterBasic<CustomerImageCarePrice>{
	
	@Override
	@PostConstruct
	public void init(){
		// The base initialization runs first; the price object is assigned only after it.
		super.init();
		setPrice(new CustomerImageCarePrice());
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateImageCare(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_15");
	}
	
	@Override
	public long getIdByCode(CustomerImageCarePrice imageCarePrice) throws ServerArchipelException {
		// Column names and values pair up by position, and the key count passed on is
		// keyColumnNames.length, which is 4 here.
		String[] keyColumnNames = {"customer_id",
				"product_id","sizedefinition_id", "startdate"};
		Object[] keyColumnValues = { imageCarePrice.getCustomer().getID(),
				imageCarePrice.getProduct().getID(), imageCarePrice.getSizeDefinition().getID(), imageCarePrice.getStartDate() };

		long iD = HelperService.getIDByCode("CustomerImageCarePrice", "CustomerImageCarePrice_id", keyColumnNames.length,
				keyColumnNames, keyColumnValues);
		return iD;
	}

	@Override
	public void setFieldsFromResultSet(ResultSet rs, CustomerImageCarePrice imageCarePrice, long customerID, long secondLongValue, long thirdLongValue)
			throws SQLException {
		// The result set is not read here: the product, size definition and customer are id-only
		// objects built from the three longs passed in, in that order.
		imageCarePrice.setProduct(new Product(secondLongValue));
		imageCarePrice.setSizeDefinition(new SizeDefinition(thirdLongValue));
		imageCarePrice.setCustomer(new Customer(customerID));
	}
}
