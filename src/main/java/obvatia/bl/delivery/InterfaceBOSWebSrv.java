package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.product.Product;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the BOS web-service mappers that look products up by their code (InterfaceBOSProduct).
 */
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv {

  /** The product with the code, loaded; null when the code is empty or no product has it. */
  protected Product getProduct(String code) throws ServerArchipelException {
    // An empty code returns null without a lookup.
    if (!isNotNull(code))
      return null;
    long id;
    try {
      // A code that no product row has exhausts the result set, which counts as not found rather
      // than as an error.
      id = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", code);
    } catch (ExhaustedResultSetException ex) {
      return null;
    }
    Product product = new Product(id);
    pdProduct.loadInfo(product);
    return product;
  }

  /** True when the string is neither null nor empty. */
  protected boolean isNotNull(String value) {
    return value != null && !value.isEmpty();
  }
}
