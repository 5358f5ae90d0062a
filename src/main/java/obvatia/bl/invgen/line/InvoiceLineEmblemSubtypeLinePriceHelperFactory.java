/*
 * Chooses and prepares the subtype label price helper for an invoice. The integer system setting
 * LABELLAYOUTPRICE, read for the plant of the current session's business unit, picks the class: 1
 * gives the Separate subclass, 2 the Specific subclass, and any other value the base helper. Each
 * branch gets a bean from Main and calls computePricesFromDatabase before returning it. Until that
 * call the helper's price fields stay null, and getFinalPrice would return null for every label.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * This is the connector of {@link InvoiceLineEmblemSubtypeLinePriceHelper} which will generate the correct creator
 *
 */
public final class InvoiceLineEmblemSubtypeLinePriceHelperFactory {
    /**
     * Private constructor, so the class is used only through the static getHelper.
     */
    private InvoiceLineEmblemSubtypeLinePriceHelperFactory(){}
    public static final InvoiceLineEmblemSubtypeLinePriceHelper getHelper(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        int systemSettingLabelLayoutPrice = AppServer.getInstance().getIntSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(),"LABELLAYOUTPRICE" );
        switch(systemSettingLabelLayoutPrice) {
            case 1:
            {
                InvoiceLineEmblemSubtypeLinePriceHelper priceHelper = Main.getBean(InvoiceLineEmblemSubtypeLinePriceHelperSeparate.class);
                priceHelper.computePricesFromDatabase(custInvGen,invoiceHeader);
                return priceHelper;
            }
            case 2:
            {
                InvoiceLineEmblemSubtypeLinePriceHelper priceHelper = Main.getBean(InvoiceLineEmblemSubtypeLinePriceHelperSpecific.class);
                priceHelper.computePricesFromDatabase(custInvGen,invoiceHeader);
                return priceHelper;
            }
            default: // Any other setting value gets the base helper
            {
                InvoiceLineEmblemSubtypeLinePriceHelper priceHelper = Main.getBean(InvoiceLineEmblemSubtypeLinePriceHelper.class);
                priceHelper.computePricesFromDatabase(custInvGen,invoiceHeader);
                return priceHelper;
            }            
        }
    }

}
