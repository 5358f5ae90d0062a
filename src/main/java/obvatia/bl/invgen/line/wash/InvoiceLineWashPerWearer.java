/*
 * Builds wash invoice lines for one customer product entry: first one line per matching delivery
 * scan, then one summary line for any quantity left over. doGenerate works out a delivered
 * quantity and a billed quantity from the amounts per entry. For billing methods that bill only on
 * the billing day, it adds earlier deliveries on that day and bills nothing on other days. It then
 * walks the shared wash scan collection from custInvGen, merging, consuming and removing scans and
 * writing the reduced list back, so each scan is billed by only one entry.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineAmountsEnum;
import obvatia.bl.invgen.line.InvoiceLinePLPCAmounts;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineWashPerWearer extends AbstractInvoiceLineGenerator 
{
	
	/**
	 * Passes 2 and 0 to the base generator; 2 is the same number doGenerate uses for
	 * isInvoiceLineTypeDefined and for the per-type special charge lookup.
	 */
	InvoiceLineWashPerWearer(){super(2,0);}

	public void doGenerate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, List<PackingNote> deliveryNotes, int checkCOG, double price, double discount, TaxGroup taxGroup, HashMap<SpecialCharge, Double> custSpecChargeAmounts, List specialCharges) throws ServerArchipelException 
	{
		
        // Nothing is generated unless line type 2 is defined for this customer's invoice
        // generation.
        if (!custInvGen.isInvoiceLineTypeDefined(2)) return;
        
        ArrayList<DeliveryScan> deliveryScansForWash = (ArrayList<DeliveryScan>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYSCAN_FOR_WASH);
        boolean existsDeliveryScansForWash = false;
        
        Customer customer= invoiceHeader.getCustomer();
                
        boolean extend;
        
        // The amounts map gives the delivered total, the charge-washing (COG) delivered total and
        // a quantity to subtract from the plain total.
        InvoiceLinePLPCAmounts deliveredAmounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen, deliveryNotes, plpc);
        double deliveredAmount = (double) deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.DELIVEREDAMOUNT);
        double deliveredAmountCOG =  (double) deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.DELIVEREDAMOUNTCOG);
        double amountToMinus = (double) deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.AMOUNTTOMINUS);
        
        // extend is chosen in order: under bill-on-billing-day-only it is whether the invoice date
        // is a billing day for the entry; otherwise it is true when the US delivery-days setting
        // is on; otherwise it is whether the customer's payment method is 1.
        extend =  (settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod())) ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : (settingsAndModules.isDeliveryDaysUS() ? true : (customer.getPaymentMethod() == 1));
        
        int deliveredQty;
        int billedQty;
        // With checkCOG 2 only the COG amount counts; otherwise the amount to subtract is taken
        // off, e.g. 10 delivered minus 2 gives 8; the cast truncates any fraction.
        billedQty = deliveredQty =   (int) (checkCOG==2? deliveredAmountCOG: deliveredAmount-amountToMinus);
        
       // The billing-day flag for this entry is reset to false first, so it is true only when the
       // branch below ran for this invoice date.
       invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), false);

       if (plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) && settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()))
       {
           // On a billing day the quantities delivered for garment wash for this customer,
           // product, size and finishing method up to the invoice date are added to the billed
           // quantity.
           billedQty += pdInvoiceLine.sumOfDeliveredQtysForGarmentWash(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),plpc.getFinishingMethod().getID(),invoiceHeader.getInvoiceDate(),checkCOG);
           invoiceEntities.getBm4PlpcBillingDay().put(plpc.getID(), true);
       }

       // Under bill-on-billing-day-only, any day that is not a billing day bills zero, while
       // deliveredQty keeps its value.
       billedQty = settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()) ? (plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())?billedQty:0) : billedQty ;
        
        
       
		if (deliveryScansForWash !=null && !deliveryScansForWash.isEmpty() ) 
		{

			// Merging is done only when checkCOG is 0, where charged and uncharged scans are
			// billed together.
			if (checkCOG == 0) 
			{
				Iterator itScans = deliveryScansForWash.iterator();
				DeliveryScan prevScan=null;
				while (itScans.hasNext()) 
				{
					
					DeliveryScan scan = (DeliveryScan) itScans.next();
					// Only scans whose product, size and finishing method match this entry take
					// part in merging.
					if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, new Product(scan.getProductLink().getID()),new SizeDefinition(scan.getSizeDefinitionLink().getID()),new FinishingMethod(scan.getFinishingMethod().getID( )))) 
					{
						//The purpose of this code block is to combine delivery scans that have	common fields, but are separately billed for washing
						if (prevScan !=null 
								&& prevScan.getProductLink().getID() == scan.getProductLink().getID()
								&& prevScan.getSizeDefinitionLink().getID()== scan.getSizeDefinitionLink().getID()
								&& prevScan.getFinishingMethod().getID()==scan.getFinishingMethod().getID()
								&& (prevScan.getWearerEmploymentLink() == null ? scan.getWearerEmploymentLink() == null
										: scan.getWearerEmploymentLink() != null && prevScan.getWearerEmploymentLink().getID() == scan.getWearerEmploymentLink().getID())
								&& prevScan.isChargeWashing() != scan.isChargeWashing()) //these fields must be equal, then this scan should be collapsed into the previous scan
							{
						
							// Scans that match on product, size, finishing method and wearer but
							// differ in the charge-washing flag are merged: the later scan's
							// pieces go into the held scan and the later scan is removed. The next
							// matching scan then becomes the new held scan.
							prevScan.setTotalNumberOfPieces(scan.getTotalNumberOfPieces()+prevScan.getTotalNumberOfPieces());
							itScans.remove();
							prevScan=null;
						}
						else if (prevScan==null)
							prevScan=scan;
					}
				}

				// Writes the merged list back to the shared collection, so later generators see
				// the reduced scans.
				custInvGen.reduceDataToProcess(CustomerCollection.DELIVERYSCAN_FOR_WASH, deliveryScansForWash);
			}
			
			if (billedQty < 0 ) 
			{
				// A negative billed quantity, e.g. when amountToMinus exceeds the delivered
				// amount, is treated as zero.
				billedQty =0; 
			}
			
			Iterator itDel = deliveryScansForWash.iterator();
			DeliveryScan ds = null;
			// Under bill-on-billing-day-only the loop runs even at zero billed quantity, so every
			// matching scan still gets its own line (billed at zero when extend is false).
			while (itDel.hasNext() && (billedQty > 0 || settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod()))) 						//go through delivery scans
			{
				ds = (DeliveryScan) itDel.next();
				if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, new Product(ds.getProductLink().getID()), new SizeDefinition(ds.getSizeDefinitionLink().getID()), new FinishingMethod(ds.getFinishingMethod().getID()))) 
				{
					// checkCOG 1 takes only scans not charged for washing, 2 only charged ones,
					// and 0 takes all.
					if ((checkCOG == 1 && !ds.isChargeWashing())
							|| (checkCOG == 2 && ds.isChargeWashing()) || checkCOG == 0) 
					{
						
						// A scan whose employment link resolves to an employment without a wearer
						// is logged and skipped; it stays in the list for later generators.
						if (ds.getWearerEmploymentLink() != null && ds.getWearerEmploymentLink().getWearerEmployment() != null && ds.getWearerEmploymentLink().getWearerEmployment().getWearer()==null) 
						{
							logProductWithNoValidWearer(plpc.getProduct(), ds.getSizeDefinitionLink().getSizeDefinition(), ds.getFinishingMethod());
						}
						else
						{
							int billTotalQuantity = ds.getTotalNumberOfPieces();
							InvoiceLineProduct washInvoiceLine = createProductInvoiceLineUS(invoiceHeader,plpc.getProduct(),ds.getSizeDefinitionLink().getSizeDefinition(),plpc.getFinishingMethod(),plpc.getCustomCode(),plpc.getCustomDescription(),
									plpc.getBillingMethod(),plpc.getSoilCountMethod(),
									price, discount,
									ds.getTotalNumberOfPieces(), settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod())?(extend?billTotalQuantity:0):ds.getTotalNumberOfPieces(), 0, extend,
									taxGroup,
									PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(2)), 
									custSpecChargeAmounts,plpc.getCurrentPriceValue(3),true,
									plpc.getProcessBU_ID(),
									plpc, false);
							
							// Subtype 1 marks a per-wearer scan line; COG lines are then given
							// subtype 15.
							washInvoiceLine.setInvoiceLineSubType(1L);
							if (checkCOG == 2) 
							{
								washInvoiceLine.setInvoiceLineSubType(15L);
							}
							
							washInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
							washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

							if (ds.getWearerEmploymentLink() != null) 
							{
								washInvoiceLine.setWearerEmployment(new WearerEmployment(ds.getWearerEmploymentLink().getID()));
								pdWearerEmploymentLink.loadRelatedInfoForInvoice(washInvoiceLine.getWearerEmployment());
							}
							
							invoiceHeader.getInvoiceLines().add(washInvoiceLine);					
							// The wearer of the line is only dereferenced when the scan has a
							// wearer employment link.
							custInvGen.write_debugMessage(6, "DeliveryScans:  " + ",Wearer=" +(washInvoiceLine.getWearerEmployment() != null ? washInvoiceLine.getWearerEmployment().getWearer().getWearerNumber() : null)
									+ " ,Quantity=" + ds.getTotalNumberOfPieces());
	
							
							// Each scan line uses up its pieces from the running totals, floored
							// at zero. With 10 billed and scans of 4 and 3, 3 is left for the
							// summary line; a scan of 12 leaves 0 and ends the loop.
							billedQty -=  billTotalQuantity;
							billedQty  = (billedQty >0?billedQty :0);
							
							deliveredAmountCOG -= (double) (billTotalQuantity);
							deliveredAmountCOG  = (deliveredAmountCOG >0?deliveredAmountCOG :0);
							

							deliveredAmount -= (double) (billTotalQuantity);
							deliveredAmount  =(deliveredAmount >0?deliveredAmount :0);
							
	
							// The billed scan is removed so that no other entry bills it again.
							itDel.remove();
	
							existsDeliveryScansForWash=true;
						}
					}
				}
			}
			custInvGen.reduceDataToProcess(CustomerCollection.DELIVERYSCAN_FOR_WASH, deliveryScansForWash);
		}
	
		// A summary line is made for any billed quantity still left, or, when no scan line was
		// made, for a positive delivery while extend is false.
		if ((billedQty > 0 || (!existsDeliveryScansForWash && deliveredQty>0 && !extend)) )
	
		{
			// With the AUSCUSTOM module, an entry whose size code is "*" is logged instead of
			// billed.
			if (AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM) && "*".equals(plpc.getSizeDefinition().getCode()))
			{
				logProductWithNoValidSize(plpc.getProduct(), plpc.getSizeDefinition());
			}
			else
			{
				InvoiceLineProduct washInvoiceLine = createProductInvoiceLineUS(invoiceHeader,plpc.getProduct(),plpc.getSizeDefinition(),plpc.getFinishingMethod(),plpc.getCustomCode(),plpc.getCustomDescription(),plpc.getBillingMethod(),plpc.getSoilCountMethod(),
						price, discount,
						(checkCOG==2? deliveredAmountCOG:deliveredAmount),  settingsAndModules.isBM4AndSSBm4BillOnBDayOnly(plpc.getBillingMethod())?(extend?billedQty:0):billedQty, 0, extend,
						taxGroup, 
						PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(2)), 
						custSpecChargeAmounts,plpc.getCurrentPriceValue(3),true,
						plpc.getProcessBU_ID(),
						plpc, false);
				washInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
				if (checkCOG == 2) 
				{
					washInvoiceLine.setInvoiceLineSubType(15L);
				}
				invoiceHeader.getInvoiceLines().add(washInvoiceLine);
			}
		}
				
	
	}
	
	/**
	 * Has no direct lines; all output comes from doGenerate.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException 
	{}


	
	

}
