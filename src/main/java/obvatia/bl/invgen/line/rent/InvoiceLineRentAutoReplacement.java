package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * generate rent/autoreplacement lines on invoice
 *
 */
@Service
@Scope("prototype")
public class InvoiceLineRentAutoReplacement extends AbstractInvoiceLineGenerator
{
   /**
    * Defaults to invoice line type 1 with sub type 0, the same pair the rent generator passes to
    * its super constructor.
    */
   InvoiceLineRentAutoReplacement()
   {
      this(1, 0);
   }

   /**
    * Constructs the rent line
    *
    * @param invoiceLineType the invoice line type of rent/autoreplacement
    * @param invoiceLineSubType the invoice line sub type
    */
   InvoiceLineRentAutoReplacement(int invoiceLineType, int invoiceLineSubType)
   {
      super(invoiceLineType, invoiceLineSubType);
   }

   /**
    * adds an auto replacement line based on the given rent line
    *
    * @param plpc
    * @param invoiceLine
    * @param invoiceEntities
    * @param specialCharges list of special charges for customer merged with
    *        product
    * @param custSpecChargeAmounts map of calculated amounts per special charge
    * @param invoiceHeader
    * @throws ServerArchipelException
    */
   protected void doProcessBasedOnRent(ProductListPerCustomer plpc,
                                       InvoiceLineProduct invoiceLine, InvoiceEntities invoiceEntities,
                                       List specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, InvoiceHeader invoiceHeader)
           throws ServerArchipelException
   {
      // only for src method 4 and when the rent line is extended
      if (plpc.getSrcMethod() == 4 && invoiceLine.isExtend())
      {
         // The new line is filled from the rent line, so the rent line must already carry its
         // customer product list entry before the fill call below.
         InvoiceLineProduct autoReplacementInvoiceLine = new InvoiceLineProduct();
         invoiceLine.setPLPC(plpc);
         BillingService billingService = Main.getBean(BillingService.class);
         billingService.fillPSFMInfoForInvoiceLine(invoiceLine, autoReplacementInvoiceLine);
         autoReplacementInvoiceLine.setLineNumber((invoiceEntities.getAndIncrementLastLineNumber()));
         // The parent line type is entry 1 of the line type list, matching the rent type this
         // generator is built with.
         autoReplacementInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));

         // The utility bean is resolved lazily, on the first call where it is still null, and
         // reused on later calls.
         if (invoiceLineUtilityBean == null)
         {
            invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
         }
         // Special charges are the product-level ones merged with the customer's charges stored
         // under key 8, then applied according to whether settlement is active.
         invoiceLineUtilityBean.addSpecialChargesToInvLine( autoReplacementInvoiceLine, PersistentObject
            .union(specialCharges, (List)invoiceEntities.getInvLineTypeCustSpecCharges(
               plpc.getCustomer()).get(8)), custSpecChargeAmounts,
               custInvGen.getSettingOrModule().isSettlementActive());

         // The auto replacement line takes the next line number and is appended after the rent
         // line it is based on.
         invoiceHeader.getInvoiceLines().add(autoReplacementInvoiceLine);
      }
   }

   /**
    * no direct lines are generated here
    *
    * @param invoiceHeader
    * @throws ServerArchipelException
    */
   @Override
   public void doGenerateDirectLines(InvoiceHeader invoiceHeader)
           throws ServerArchipelException
   {

   }
}
