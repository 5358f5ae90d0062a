/*
 * Accumulates invoice lines per cost center in lists and maps that the caller owns and that are
 * changed in place. Each insert-or-update call looks for the line whose cost center ID matches and
 * adds to its quantity, and in some variants to its amount and delivered quantity; when no line
 * matches, it appends a new one. The map variants first fetch the list for a key (a budget code, a
 * price, a ProductSizePrice or a KeyStructure), create the list when it is absent, update it and
 * store it back. processCostCenterInvoice prices a list's lines and returns their total, and the
 * summing methods total amounts or delivered quantities.
 */
package obvatia.bl.invgen.costcenter;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives a new instance for each bean lookup; the class has no fields, so instances
 * carry no state between calls.
 */
@Scope("prototype")
@Service
public class CostCenterInvoiceLineProcess implements MethodObject {
	CostCenterInvoiceLineProcess(){}
	
	 /**
	  * Resolves to the amount-carrying overload further down, passing quantity as the delivered
	  * quantity with updateDelQty false, so delivered quantity is never touched here.
	  */
	 public void insertOrUpdateCostCenterInvoice(List costCenterInvoiceLines, CostCenter costCenter, double quantity, double amount){
		 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, amount, quantity, false);
	 }

	 public void insertOrUpdateCostCenterInvoice(List<CostCenterInvoiceLine> costCenterInvoiceLines, CostCenter costCenter, double quantity){
		 // Reuses quantity as the delivered quantity, but with updateDelQty false that value is
		 // ignored.
		 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, quantity, false);
	 }
	 
	 public void insertOrUpdateCostCenterInvoice(List<CostCenterInvoiceLine> costCenterInvoiceLines, CostCenter costCenter, double quantity, double deliveredQty, boolean updateDelQty){
		 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, deliveredQty, updateDelQty, false);
	 }
	 
	 /**
	  * Only the first line with a matching cost center ID is updated before returning, so lists
	  * are expected to hold at most one line per cost center. The (int) casts truncate: a
	  * delivered quantity of 2.7 adds 2.
	  */
	 public void insertOrUpdateCostCenterInvoice(List<CostCenterInvoiceLine> costCenterInvoiceLines, CostCenter costCenter, double quantity, double deliveredQty, boolean updateDelQty, boolean removeZeroQtyLine){
		 CostCenterInvoiceLine costReportInfo;
		 Iterator<CostCenterInvoiceLine> it = costCenterInvoiceLines.iterator();
		 while (it.hasNext()) {
			costReportInfo = it.next();
			if(costReportInfo.getCostCenter().getID() == costCenter.getID()){
				costReportInfo.setQuantity(costReportInfo.getQuantity()+quantity);
				if(updateDelQty) 
					costReportInfo.setDeliveredQuantity(costReportInfo.getDeliveredQuantity()+(int)deliveredQty);
				// Removal goes through the iterator so the loop does not hit a
				// ConcurrentModificationException; the double test is exact, so 5 then -5 removes
				// the line, but drift such as 0.1+0.2-0.3 does not.
				if(removeZeroQtyLine && costReportInfo.getQuantity() == 0) 
					it.remove();
				return; 
			}
		}
		// removeZeroQtyLine is not checked on this path, so a first call with quantity 0 still
		// appends a line.
		costReportInfo = new CostCenterInvoiceLine();
		costReportInfo.setCostCenter(costCenter);
		costReportInfo.setQuantity(quantity);
		if(updateDelQty) costReportInfo.setDeliveredQuantity((int) deliveredQty);
		costCenterInvoiceLines.add(costReportInfo);
	 }
	 
	 /**
	  * Raw-list overload that delegates with useRound5 false.
	  */
	 public double processCostCenterInvoice(List costCenterInvoiceLines, double price, double discount, int decimals, int priceFactor, double coeff){
		 return processCostCenterInvoice(costCenterInvoiceLines,price, discount, decimals, priceFactor, false, coeff);
	 }
	 
	 public double processCostCenterInvoice(List<CostCenterInvoiceLine> costCenterInvoiceLines, double price, double discount, int decimals, int priceFactor, boolean useRound5, double coeff){
		 // A priceFactor of zero or less is treated as 1, which avoids dividing by zero in the
		 // line formula.
		 if(priceFactor <= 0)
			 priceFactor = 1;
		 
		 CostCenterInvoiceLine costReportInfo;
		 double amount = 0;
		 double amountLine;
		 if(costCenterInvoiceLines == null || costCenterInvoiceLines.isEmpty())
			 return amount;
		 Iterator<CostCenterInvoiceLine> it = costCenterInvoiceLines.iterator();
		 while (it.hasNext()) {
			costReportInfo = it.next();
			// When price equals -999.0 no line is priced, each keeps its previous amount, and the
			// method returns 0.
			if(price != -999.0d){
				// Example: price 10, coeff 1, priceFactor 2, quantity 3 and discount 20 give
				// 10*1/2*3 = 15, then 15*80/100 = 12.0, which is passed to ABSNumberUtils.round
				// with the given decimals.
				amountLine = ABSNumberUtils.round(price * coeff / priceFactor * costReportInfo.getQuantity()*(100 - discount)/ 100, decimals);
				if(useRound5)
					amountLine = ABSNumberUtils.round(amountLine, 0);
				costReportInfo.setAmount(amountLine);
				// The total adds the stored, already rounded amount, so it matches the sum of the
				// line amounts.
				amount+=costReportInfo.getAmount();
			}
		}
		return amount;
	 }
	 
	 /**
	  * The map is keyed by budget code. The put is needed only when the list was just created, and
	  * it is harmless for an existing list. Quantity doubles as the delivered quantity.
	  */
	 public void insertOrUpdateCostCenterInvoiceBudget(HashMap costCenterInvoiceLinesPerBudget, CostCenter costCenter, double quantity, boolean updateDelQty, String budgetCode){
		 ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerBudget.get(budgetCode);
		 if(costCenterInvoiceLines == null )
			 costCenterInvoiceLines = new ArrayList();
		 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, quantity, updateDelQty);
		 costCenterInvoiceLinesPerBudget.put(budgetCode, costCenterInvoiceLines);
	 }
	 
	 public void insertOrUpdateCostCenterInvoiceHT(HashMap<ProductSizePrice, ArrayList<CostCenterInvoiceLine>> costCenterInvoiceLinesPerProductSizePrice, CostCenter costCenter, double quantity , double price , double deliveredQty, long productID, long sizeID){		 
		 // A new key is built on each call, so HashMap finds an existing list only through
		 // ProductSizePrice's equals and hashCode. Because updateDelQty is false here,
		 // deliveredQty has no effect.
		 ProductSizePrice psp = new ProductSizePrice(productID, sizeID, price);
		 ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = costCenterInvoiceLinesPerProductSizePrice.get(psp);
		 if(costCenterInvoiceLines == null )
			 costCenterInvoiceLines = new ArrayList<CostCenterInvoiceLine>();
		 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, deliveredQty, false);
		 costCenterInvoiceLinesPerProductSizePrice.put(psp, costCenterInvoiceLines);
	 }

	/**
	 * Returns null for a null or empty input but an empty list when nothing matches, so callers
	 * must handle both. The result holds the same line objects, so changes to them show in the
	 * source list.
	 */
	public List<CostCenterInvoiceLine> extractCostCenterInvoice(List<CostCenterInvoiceLine> ar, long costCenterID) {
		if(ar == null || ar.isEmpty())
			return null;
		CostCenterInvoiceLine costCenterInvoiceLine;
		Iterator<CostCenterInvoiceLine> it = ar.iterator();
		List<CostCenterInvoiceLine> result = new ArrayList<CostCenterInvoiceLine>();
		while (it.hasNext()) {
			costCenterInvoiceLine = it.next();
			if(costCenterInvoiceLine.getCostCenter().getID() == costCenterID)
				result.add(costCenterInvoiceLine);
		}
		return result;
	}
	 
	 /**
	  * Same matching rule as the quantity-only version, but it also adds amount to the existing
	  * line or sets it on a new one. There is no zero-quantity removal here.
	  */
	 public void insertOrUpdateCostCenterInvoice(List costCenterInvoiceLines, CostCenter costCenter, double quantity, double amount, double deliveredQty, boolean updateDelQty){
		 CostCenterInvoiceLine costReportInfo;
		 Iterator it = costCenterInvoiceLines.iterator();
		 while (it.hasNext()) {
			costReportInfo = (CostCenterInvoiceLine) it.next();
			if(costReportInfo.getCostCenter().getID() == costCenter.getID()){
				costReportInfo.setQuantity(costReportInfo.getQuantity()+quantity);
				costReportInfo.setAmount(costReportInfo.getAmount()+amount);
				if(updateDelQty)
					costReportInfo.setDeliveredQuantity(costReportInfo.getDeliveredQuantity()+(int)deliveredQty); 
				return;
			}
		}
		costReportInfo = new CostCenterInvoiceLine();
		costReportInfo.setCostCenter(costCenter);
		costReportInfo.setQuantity(quantity);
		costReportInfo.setAmount(amount);
		if(updateDelQty)
			costReportInfo.setDeliveredQuantity((int)deliveredQty);
		costCenterInvoiceLines.add(costReportInfo);
	 }
	 
	 /**
	  * Sums stored amounts; a null list throws a NullPointerException when iterator() is called.
	  */
	 public double getTotalAmountCostCenterInvoiceLine(List costCenterLines){
		 double amount = 0;
		 CostCenterInvoiceLine costCenterInvoiceLines;
		 Iterator it = costCenterLines.iterator();
		 while (it.hasNext()) {
			costCenterInvoiceLines = (CostCenterInvoiceLine) it.next();
			amount+=costCenterInvoiceLines.getAmount();
		}
		return amount;
	 }

	 /**
	  * Keyed by budget, price and reference together. chargeExcess selects the capped update,
	  * which keeps quantities within minimumQty.
	  */
	 public void insertOrUpdateCostCenterInvoiceHTBudget(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity , double price , double deliveredQty, boolean updateDelQty, boolean chargeExcess, double minimumQty, String budget, String pnReference){
		 KeyStructure key = new KeyStructure(budget, price, pnReference);
		 ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);
		 if(costCenterInvoiceLines == null )
			 costCenterInvoiceLines = new ArrayList();
		 if(chargeExcess)
			 insertOrUpdateCostCenterInvoice_Excess(costCenterInvoiceLines, costCenter, quantity, deliveredQty, updateDelQty, minimumQty);
		 else 
			 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, deliveredQty, updateDelQty);
		 costCenterInvoiceLinesPerPrice.put(key, costCenterInvoiceLines);
	 }
	 
	 public void insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity , double amount , double price){		
		 // Resolves to the protected seven-argument overload, with deliveredQty set to quantity
		 // and updateDelQty false.
		 insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, costCenter, quantity, amount, price, quantity, false);
	 }
	 
	 protected void insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity , double amount , double price, double deliveredQty, boolean updateDelQty){		
		 // The double key is autoboxed to Double, so lookup uses Double.equals: 0.0 and -0.0
		 // select different lists.
		 ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(price);
		 if(costCenterInvoiceLines == null )
			 costCenterInvoiceLines = new ArrayList();
		 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, amount, deliveredQty, updateDelQty);
		 costCenterInvoiceLinesPerPrice.put(price, costCenterInvoiceLines);
	 }
	 
	 public void insertOrUpdateCostCenterInvoiceHTBudget(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity , double amount , double price, double deliveredQty, boolean updateDelQty, String budget, String pnReference){		 
		 KeyStructure key = new KeyStructure(budget, price, pnReference);
		 ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);
		 if(costCenterInvoiceLines == null )
			 costCenterInvoiceLines = new ArrayList();
		 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, amount, deliveredQty, updateDelQty);
		 costCenterInvoiceLinesPerPrice.put(key, costCenterInvoiceLines);
	 }
	 
	 public void insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity , double price){		 		
		 // Resolves to the eight-argument overload with chargeExcess false, so minimumQty 0 is
		 // never used.
		 insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, costCenter, quantity, price, quantity, false, false, 0);
	 }
	 
	 public void insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity , double price, double deliveredQty, boolean updateDelQty){		 		
		 insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, costCenter, quantity, price, deliveredQty, updateDelQty, false, 0);
	 }
	 
	 public void insertOrUpdateCostCenterInvoiceHT(HashMap costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity , double price, double deliveredQty, boolean updateDelQty, boolean chargeExcess, double minimumQty){		 
		 ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(price);
		 if(costCenterInvoiceLines == null )
			 costCenterInvoiceLines = new ArrayList();
		 if(chargeExcess)
			 insertOrUpdateCostCenterInvoice_Excess(costCenterInvoiceLines, costCenter, quantity, deliveredQty, updateDelQty, minimumQty);
		 else 
			 insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, deliveredQty, updateDelQty);
		 costCenterInvoiceLinesPerPrice.put(price, costCenterInvoiceLines);
	 }
	 
	 /**
	  * Caps quantities at minimumQty. With minimumQty 10, an existing 8 plus 5 gives 13, which
	  * becomes 10. An existing 8 minus 12 gives -4, which also becomes 10 because negative results
	  * are replaced by the cap too.
	  */
	 protected void insertOrUpdateCostCenterInvoice_Excess(ArrayList costCenterInvoiceLines, CostCenter costCenter, double quantity , double deliveredQty, boolean updateDelQty, double minimumQty){		 		   
		 CostCenterInvoiceLine costReportInfo;
		 Iterator it = costCenterInvoiceLines.iterator();
		 while (it.hasNext()) {
			costReportInfo = (CostCenterInvoiceLine) it.next();
			if(costReportInfo.getCostCenter().getID() == costCenter.getID()){
				costReportInfo.setQuantity( ((costReportInfo.getQuantity() + quantity) > minimumQty) 
											|| ((costReportInfo.getQuantity() + quantity) < 0)
											? 
												minimumQty
											: 	costReportInfo.getQuantity()+quantity);
				// Delivered quantity is capped only from above, after int truncation: 7 plus
				// (int)4.9 gives 11, which becomes 10. A negative result is kept.
				if(updateDelQty)
					costReportInfo.setDeliveredQuantity(((costReportInfo.getDeliveredQuantity()+(int)deliveredQty) > (int)minimumQty) 
														? 
															(int)minimumQty
														: 	costReportInfo.getDeliveredQuantity()+(int)deliveredQty); 
				return;
			}
		}
		costReportInfo = new CostCenterInvoiceLine();
		costReportInfo.setCostCenter(costCenter);
		costReportInfo.setQuantity( (quantity > minimumQty) || (quantity < 0)
									? 
										minimumQty
									: 	quantity);
		// On a new line the delivered quantity is stored without the cap.
		if(updateDelQty)
			costReportInfo.setDeliveredQuantity((int)deliveredQty);
		costCenterInvoiceLines.add(costReportInfo);
	 }
	 
	 /**
	  * Sums delivered quantities, not amounts, into a double; a null list throws when iterator()
	  * is called.
	  */
	 public double getDeliveredAmountCostCenterInvoiceLine(ArrayList costCenterLines){
		 double amount = 0;
		 CostCenterInvoiceLine costCenterInvoiceLines;
		 Iterator it = costCenterLines.iterator();
		 while (it.hasNext()) {
			costCenterInvoiceLines = (CostCenterInvoiceLine) it.next();
			amount+=costCenterInvoiceLines.getDeliveredQuantity();
		}
		return amount;
	 }
}
