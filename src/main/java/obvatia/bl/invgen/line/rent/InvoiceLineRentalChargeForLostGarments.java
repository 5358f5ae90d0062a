/*
 * Adds a single rental charge line of subtype 49 for lost garments to the invoice of one
 * product-list entry. The caller sets the quantity, size and wearer through the setters before
 * generation runs. With the US delivery-days setting, the handling charges setting decides whether
 * the line is made; otherwise only payment method 1 makes it. The line is built with the inherited
 * price and special charges, numbered, parented to line type index 1, and appended to the invoice
 * header's lines.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineRentalChargeForLostGarments extends AbstractInvoiceLineGenerator_PLPCbased {    
    /**
     * Passed as both quantity arguments of the line, and it stays 0 unless it is set before
     * generation.
     */
    private int            billQuantity;
    /**
     * This size is used on the line instead of the product-list entry's own size definition.
     */
    private SizeDefinition sizeDefinition;
    /**
     * Attached to the created line; it may be null if never set.
     */
    private WearerEmployment wearerEmployment;
    
    
  /**
   * Line type 1 with subtype 49.
   */
  protected InvoiceLineRentalChargeForLostGarments(){
      super(1, 49);
  }
  
  public void setBillQuantity(int billQuantity){
      this.billQuantity=billQuantity;
  }
  
  public void setSizeDefinition(SizeDefinition sizeDefinition){
      this.sizeDefinition=sizeDefinition;    
  }
  

  @Override
  protected String getClassName(){
      // Name returned to the base class for this generator.
      return "RENTAL_CHARGE_FOR_LOST_GARMENTS";
  }
  
  
  /**
   * Creates the line only when invoice line type 1 is defined for the customer and the reduction
   * rule below allows it.
   */
  @Override
  protected void doGenerateDirectLines(ProductListPerCustomer plpc,InvoiceHeader invoiceHeader) throws ServerArchipelException {

      //Reductions for HandlingCharges for DirectInvoice customer
      int directInvoiceHandlingCharges=settingsAndModules.getDirectInvoiceHandlingCharges();
      boolean createRentalReduction;
      if (settingsAndModules.isDeliveryDaysUS()) {

          // Setting 0 always creates the line. Setting 1 creates it for merchandise type 1 or 2
          // unless lines of that type are to be skipped. Setting 2 creates it only when the entry
          // is billed on the invoice date. Any other value creates none.
          createRentalReduction = (
                  //handling charges setting 0: always
                  (directInvoiceHandlingCharges==0) || 

                  //setting 1: linen or garment, unless lines of that kind are skipped
                  (directInvoiceHandlingCharges==1 
                          && ( 
                                  (plpc.getProduct().getTypeOfMerchandise()==1 && !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen()) 
                                  || 
                                  (plpc.getProduct().getTypeOfMerchandise()==2 && !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm())
                          ))

                          ||

                          //setting 2: only when billed on the invoice date
                          (directInvoiceHandlingCharges==2 &&  plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())));
      } else {
          // Outside the US delivery-days setting, only customers with payment method 1 get the
          // line.
          createRentalReduction=(customer.getPaymentMethod()==1);
      }
      
      if (custInvGen.isInvoiceLineTypeDefined(1) && createRentalReduction) {
          custInvGen.write_debugMessage(4
                  , "Create Rental line for loss qty: Product=" + plpc.getProduct().getCode() 
                       +
                       ", SizeDef=" + plpc.getSizeDefinition().getCode() 
                       + 
                       ", FinMeth=" + plpc.getFinishingMethod().getCode() 
                       + 
                       ", BilledQty=" + billQuantity + ", Price=" + price + ", InvoiceLineSubType= " + invoiceLineSubType);
    
          
          // The special charges are the generator's own, merged with the customer's specific
          // charges for line type 1.
          InvoiceLineProduct invoiceLine=this.createProductInvoiceLineUS(invoiceHeader,
              plpc.getProduct(),
              sizeDefinition,
              plpc.getFinishingMethod(),
              plpc.getCustomCode(),
              plpc.getCustomDescription(),
              plpc.getBillingMethod(),
              plpc.getSoilCountMethod(),
              price, 
              0.0,
              0.0,
              billQuantity, 
              billQuantity, 
              true, taxGroup, 
              PersistentObject.union(specialCharges,
                  (List)invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(1)),
                  custSpecChargeAmounts,
                  plpc.getCurrentPriceValue(2),
                  true,
                  plpc.getProcessBU_ID(), plpc,false);
          
          // The subtype is set again on the line, and the wearer is attached from the setter.
          invoiceLine.setInvoiceLineSubType(49L);
          invoiceLine.setWearerEmployment(wearerEmployment);
          
          // Takes the next line number from the shared invoice entities and advances the counter.
          invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

          //assign a parent to the line
          invoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
          // The line is added to the header here, after it has been numbered and given its parent
          // type.
          invoiceHeader.getInvoiceLines().add(invoiceLine);
      }
  }


	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
