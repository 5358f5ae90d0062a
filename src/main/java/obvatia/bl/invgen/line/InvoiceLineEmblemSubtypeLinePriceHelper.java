package obvatia.bl.invgen.line;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class will be used every time generating subtype labels. It is created by a factory which picks the class
 * based on the label layout price system setting.
 * (@see obvatia.bl.invgen.line.InvoiceLineEmblemSubtypeLinePriceHelperFactory#getHelper(AbstractCustomerInvoiceGenerator, InvoiceHeader))
 *
 */
@Service
@Scope("prototype")
public class InvoiceLineEmblemSubtypeLinePriceHelper {
    
    protected IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;   
    
    protected IPDLabelLayoutPrice pdLabelLayoutPrice;

    /** InvoiceGenerator which handles logging, ... */
    protected AbstractCustomerInvoiceGenerator<?> custInvGen;

    /** Invoice that is currently generated */
    protected InvoiceHeader invoiceHeader;

    /**
     * Holds the price for customerLabelLayoutPriceType 1; stays null when no code label layout is
     * set or no price is found.
     */
    protected IPOPrice poPriceCodeDefaultLOG ; // Price defined for the default Code LabelLayout per Customer

    /**
     * Holds the price for customerLabelLayoutPriceType 2; stays null under the same conditions as
     * the code price.
     */
    protected IPOPrice poPriceNameDefaultLOG ; // Price defined for the default Name LabelLayout per Customer

    /**
     * Must run before getFinalPrice, since it stores the generator and header that getPOPrice
     * reads and fills both cached prices.
     */
    protected void computePricesFromDatabase(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        this.custInvGen = custInvGen;
        this.invoiceHeader = invoiceHeader;
        // Retrieve the unique price per label layout
        poPriceCodeDefaultLOG = getPOPrice(1);
        poPriceNameDefaultLOG = getPOPrice(2);
    }

    /**
     * Types 1 and 4 resolve the customer's code label layout, 2 and 6 the name layout; any other
     * type logs a debug message and returns null. The customer-specific price is tried first and
     * the label layout's own price is the fallback, both taken at the invoice end date.
     */
    protected IPOPrice getPOPrice(int customerLabelLayoutPriceType) throws ServerArchipelException {
        IPOPrice poPrice = null;
        LabelLayout labelLayout = null;

        switch(customerLabelLayoutPriceType)
        {
            case 1:
            case 4:
            {
                labelLayout = invoiceHeader.getCustomer().getCodeLabelLayout();
                break;
            }
            case 2:
            case 6:
            {
                labelLayout = invoiceHeader.getCustomer().getNameLabelLayout();
                break;
            }
            default: custInvGen.write_debugMessage(2, "Getting price is not implemented for customerLabelLayoutPriceType = " + customerLabelLayoutPriceType) ; return poPrice;
        }
        // This might be null : don't need a default label for invoicing...
        if (labelLayout != null) {
            poPrice = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), customerLabelLayoutPriceType, true);
            if (poPrice == null) {
                custInvGen.write_debugMessage(2, "CustomerLabelLayoutPrice not defined for label layout " + labelLayout.getCode()) ;
                poPrice = pdLabelLayoutPrice.getActualPrice(labelLayout.getID(), invoiceHeader.getEndDate());
                if (poPrice == null) {
                    custInvGen.write_debugMessage(2, "LabelLayoutPrice not defined for label layout " + labelLayout.getCode());
                }
            }
            // use label layout price also if no customer price
            if (poPrice != null) {
                custInvGen.write_debugMessage(2, "Price for label layout " + labelLayout.getCode() + "=" + poPrice.getPrice());
            }
        } else {
            // Only types 1 and 4 count as code labels here, so type 6 is reported as a name label.
            boolean codeLabel = (customerLabelLayoutPriceType == (1) || customerLabelLayoutPriceType == 4) ;
            custInvGen.writeErrorLOG("There are "+(codeLabel ? "Code":"Name")+" labels that should be invoiced but "+(codeLabel ? "Code":"Name")+" Label is not defined per Customer");
        }
        return poPrice;
    }
    
    /**
     * Returns the price of the print queue's label type, or null if none is known.
     */
    public Double getFinalPrice(PrintQueue printQueue) {
        Double result = null;
        // Only label types 1 and 2 get a price; any other type, or a missing cached price, yields
        // null.
        int labeltype  = printQueue.getLabelLayout().getLabelType();
        if (labeltype == 1 && poPriceCodeDefaultLOG != null) {
            result = poPriceCodeDefaultLOG.getPrice();
        }
        if (labeltype == 2 && poPriceNameDefaultLOG != null) {
            result = poPriceNameDefaultLOG.getPrice();
        }
        return result;
    }

}
