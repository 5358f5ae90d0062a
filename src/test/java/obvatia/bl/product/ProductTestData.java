package obvatia.bl.product;

import static obvatia.ServerTestSupport.exec;

/** Rows for the product and contract tests, written straight into the server's in-memory database. */
public final class ProductTestData {

	private ProductTestData() {
	}

	/** A product with a code and an English (language 1) description. */
	public static void product(long id, String code, long productGroupID) throws Exception {
		// Each product is type of merchandise 1 and active. The group id is stored as given.
		exec("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE) values (?, ?, ?, 1, 'Y')", id, code, productGroupID);
		exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (?, 1, ?)", id, code + " description");
	}

	/** A size definition, offered for the product. */
	public static void size(long productID, long sizeID, String code) throws Exception {
		// merge, not insert, so several products can share one size definition id without a key
		// clash.
		exec("merge into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) key (SIZEDEFINITION_ID) values (?, ?)", sizeID, code);
		// The packing amount is always 10.
		exec("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, PACKINGAMOUNT) values (?, ?, 10)", productID, sizeID);
	}
}
