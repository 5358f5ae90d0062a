/*
 * Builds rent invoice lines for customer products that use billing method 6 and merchandise type
 * 1. For each such product entry, doProcessBM6 first bills the standard-delivery rent quantity.
 * doProcessBM6OneTimeOrdering then bills any BM6 one-off deliveries at a multiplied price. Both
 * pass through createRentLine, which validates the data, builds and numbers the line, adds it to
 * the header and may add an auto-replacement line after it. doProcessBM6 sets the bExtend and
 * delSchemeCode fields that createRentLine reads, so it must run before the one-off pass, which
 * reuses those values.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.invgen.line.InvoiceLineAmountsEnum;
import obvatia.bl.invgen.line.InvoiceLinePLPCAmounts;
import obvatia.bl.invgen.line.InvoiceLineService;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * InvoiceLineRentBM6: determines the invoice lines for rent on billing
 * method 6
 *
 */
@Service
@Scope("prototype")
public class InvoiceLineRentBM6 extends AbstractInvoiceLineRentGenerator
{
   /**
    * Constructs invoice line generator
    */
   InvoiceLineRentBM6()
   {
      // Line type 1 with sub type 0 is the same rent type that is checked in
      // doGenerateDirectLines.
      super(1, 0);
   }

   @Override
   public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
         throws ServerArchipelException
   {
      // Nothing is generated when rent line type 1 is not set up for this customer's invoice
      // generation.
      if(!custInvGen.isInvoiceLineTypeDefined(1))
         return;

      InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();

      if((plpc.getBillingMethod() == 6) && plpc.getProduct().getTypeOfMerchandise() == 1)
      {
         doProcessBM6(plpc, invoiceHeader, invoiceEntities);
         // The one-off pass comes second because it depends on the extend and scheme fields set by
         // doProcessBM6.
         doProcessBM6OneTimeOrdering(plpc, invoiceHeader, invoiceEntities);
      }
   }

   private void doProcessBM6OneTimeOrdering(
         ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
         InvoiceEntities invoiceEntities) throws ServerArchipelException
   {
      InvoiceLinePLPCAmounts deliveredAmounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen, deliveryNotes, plpc);
      // The BM6 delivered amount is unboxed from the amounts map, so that entry has to be present.
      double oneTimeDeliveredAmountsBM6 = (Double)deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.DELIVEREDAMOUNTBM6);
      double oneOffOrderingMultiplier = 0;
      // A line is made only for positive one-off quantities, so zero or negative deliveries
      // produce no line and mark no delivery notes as processed.
      if (oneTimeDeliveredAmountsBM6 > 0)
      {
         FactorsBM6 factorsBM6PLPCLevel = pdProductListPerCustomer.getBM6CurrentFactors(plpc.getID());
         // Any null in the factor, level or multiplier chain gives a multiplier of 0. For example,
         // a price of 2.50 with a multiplier of 1.5 is billed at 3.75 per unit.
         oneOffOrderingMultiplier = factorsBM6PLPCLevel != null && factorsBM6PLPCLevel.getLevelBM6() != null && factorsBM6PLPCLevel.getLevelBM6().getOneOffPriceMultiplier()!= null ? factorsBM6PLPCLevel.getLevelBM6().getOneOffPriceMultiplier().doubleValue() : 0;

         createRentLine(plpc, invoiceHeader, invoiceEntities, oneTimeDeliveredAmountsBM6, plpc.getCurrentPriceValue(2)*oneOffOrderingMultiplier, oneTimeDeliveredAmountsBM6);
         // The BM6 delivery notes are recorded as processed only after the line has been
         // attempted.
         invoiceEntities.getProcessedInvoiceEntities().getProcessedDeliveryNotes().addAll(deliveredAmounts.getDeliveryNotesBM6());
      }
   }

   protected int doProcessBM6(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
         InvoiceEntities invoiceEntities) throws ServerArchipelException
   {
      custInvGen.write_debugMessage(4, "Rent price normal");
      // The bill quantity comes from the standard delivery lines that are current on the invoice
      // date.
      int billQuantity = iLR_UtilityBean.calculateRentQtyFromSDL(custInvGen, invoiceHeader.getInvoiceDate(),
                                                         invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc));
      // These use the inherited standardDeliveryLines field, and the two results are stored for
      // createRentLine.
      bExtend = iLR_UtilityBean.isDelivered(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
      delSchemeCode = iLR_UtilityBean.calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
      //SRCRENT
      if(plpc.getProduct().getTypeOfMerchandise() == 1
          && custInvGen.getSettingOrModule().isModuleSRCRENT()
          && plpc.getSrcMethod() != 0
          && plpc.getSrcChargeRent() == 1
          && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))
      {
         // The auto-replace amount is added only when the SRCRENT module is active, the product
         // has a non-zero src method that charges rent, and it is billed on the invoice date.
         billQuantity += autoReplaceAmount;
      }
      createRentLine(plpc, invoiceHeader, invoiceEntities, billQuantity, plpc.getCurrentPriceValue(2), deliveredAmountIncludingNoCharge);
      return billQuantity;
   }

   protected void createRentLine(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
         InvoiceEntities invoiceEntities, double billQuantity, double priceRent, double deliveredQty) throws ServerArchipelException
   {
      InvoiceLineProduct rentInvoiceLine;
      HashMap<String, Integer> delAmountsPerScheme = custInvGen.getParam().getInvoiceLineRentInvoiceEntities().getDelAmountsPerScheme();
      if(invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(),
                                                    plpc.getFinishingMethod(),
                                                    price, billQuantity, "Rent",
                                                    invoiceHeader.getCustomer().getNumber() ))
      {

         // With US delivery days, extension follows whether the product is billed on the invoice
         // date; otherwise it follows whether the customer's payment method is 1.
         boolean extend = custInvGen.getSettingOrModule().isDeliveryDaysUS() ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1;

         // For BM6, this can only turn a true extend into false, never the reverse.
         if(plpc.getBillingMethod() == 6 && extend)
            extend = bExtend;
         // A zero quantity on a BM6 type-1 product adds no line, even when the check above passed.
         if(plpc.getBillingMethod() == 6 && plpc.getProduct().getTypeOfMerchandise() == 1 && billQuantity == 0)
            return;

         // The delivered quantity is printed only if the line is both delivered and the first
         // extended line, or if per-scheme delivery amounts exist; otherwise it is 0.
         rentInvoiceLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
                                                    plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(),
                                                    plpc.getBillingMethod(), plpc.getSoilCountMethod(),
                                                    priceRent,
                                                    discount,
                                                    bExtend && firstLineExtend || (delAmountsPerScheme != null && !delAmountsPerScheme.isEmpty()) ? deliveredQty : 0, billQuantity, plpc.getInventoryInCirc(),
                                                    extend,
                                                    taxGroup,
                                                    specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), true, plpc.getProcessBU_ID(), plpc,
                                                    false);
         rentInvoiceLine.setLineNumber((invoiceEntities.getAndIncrementLastLineNumber()));
         rentInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
         rentInvoiceLine.setDeliverySchemeCode(delSchemeCode);
         setSpecialSizeGroupPrice(rentInvoiceLine, plpc, invoiceHeader, 2);

         invoiceHeader.getInvoiceLines().add(rentInvoiceLine);

         // An auto-replacement line is added only under src method 4 and only when the rent line
         // just added is extended.
         if(plpc.getSrcMethod() == 4 && rentInvoiceLine.isExtend())
         {
           InvoiceLineRentAutoReplacement invoiceLineRentAutoReplacement = Main.getBean(InvoiceLineRentAutoReplacement.class);

           invoiceLineRentAutoReplacement.doProcessBasedOnRent(plpc, rentInvoiceLine, invoiceEntities, specialCharges, custSpecChargeAmounts, invoiceHeader);
       }
      }
   }

   @Override
   protected String getClassName()
   {
      return InvoiceLineService.class.getName();
   }
}
