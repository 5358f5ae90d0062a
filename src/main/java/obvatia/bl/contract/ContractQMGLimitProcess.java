package obvatia.bl.contract;

import obvatia.bl.AmountPerDay;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractProductQMGLimit;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dto.DTOTwoIntegers;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ContractQMGLimitProcess implements MethodObject
{
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDCustomer pdCustomer;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDContractProductPLPC pdContractProductPLPC;
	private IPDContractProductQMGLimit pdContractProductQMGLimit;

	/**
	 * Loads the active SDLs of all PLPCs of the contract product and QM group
	 * and sets the total for the given tab (0 = delivery amounts,
	 * 1 = circulating inventory, 2 = fixed rent).
	 * @param contractProductID
	 * @param tabNo
	 * @param qmgID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<StandardDeliveryLine> getAllStandardDeliveryLinesForContractProductAndTab(long contractProductID, int tabNo, long qmgID) throws ServerArchipelException
	{	
		// Each PLPC of the contract product and QM group gets its own total; lines of different
		// PLPCs never share one.
		List<Long> idList = pdContractProductPLPC.getPLPCIDForContractProductAndQMGroup(contractProductID, qmgID);
		
		ArrayList<StandardDeliveryLine> result = new ArrayList<>();
		
		for (Long plpcID : idList)
		{
			DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
			sdlLoadDTO.setId(plpcID);
			sdlLoadDTO.setLine(true);
			sdlLoadDTO.setLoadAditional(true);
			sdlLoadDTO.setOnlyActiveSDL(true);
			List<StandardDeliveryLine> activeSDLines = pdStandardDeliveryLine.loadAll(sdlLoadDTO);

			// The total is per PLPC, so every line of one PLPC carries the same value, not its own
			// contribution.
			int total = 0;
			switch (tabNo)
			{
			// Tab 0 sums every amount per day of every active line; lines without an amount list
			// add nothing.
			case 0 :
				total = activeSDLines.stream()
					.filter(sdl -> Objects.nonNull(sdl.getAllAmounts()))
					.mapToInt(sdl -> sdl.getAllAmounts().stream().mapToInt(a -> a.getAmount()).sum()).sum();
				break;
			case 1 :
				// Several lines can point to the same PLPD, and its rental quantity would be
				// counted once per line without this step; the deduplicated list is also what gets
				// returned.
				activeSDLines = removeDuplicateProductListPerDistributionPoints(activeSDLines);
				total= activeSDLines.stream()
					.mapToInt(sdl -> sdl.getProductListPerDistrPoint().getRentalQuantity()).sum();
				break;
			case 2 :
				total= activeSDLines.stream()
					.mapToInt(sdl -> sdl.getFixedRentQuantity()).sum();
				break;
			// An unknown tab returns at once with whatever earlier PLPCs added, which is an empty
			// list because the switch runs on the first PLPC.
			default :
				return result;
			}
			for (StandardDeliveryLine standardDeliveryLine : activeSDLines)
			{
				// The customer is taken from the distribution point chain and attached to the PLPC
				// so later grouping and error messages can read it.
				standardDeliveryLine.getProductListPerCustomer().setCustomer(standardDeliveryLine.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer());
				standardDeliveryLine.getProductListPerCustomer().getCustomer().setDefaultBU(pdCustomer.getCustomerDefaultBU(standardDeliveryLine.getProductListPerCustomer().getCustomer().getID()));
				// Future rental quantities are only loaded for the circulating inventory tab,
				// which is the only one that splits on them.
				if (tabNo == 1)
				{
					DTOTwoIntegers futureRQAQtys = pdRentalQuantityAdjustment.getFutureRentalQuantitiesForPLPD(standardDeliveryLine.getProductListPerDistrPoint().getID());
					standardDeliveryLine.getProductListPerDistrPoint().setFutureRentalQuantity(futureRQAQtys.getValue1());
					standardDeliveryLine.getProductListPerDistrPoint().setFuturePositiveRentalQuantity(futureRQAQtys.getValue2());					
				}
				standardDeliveryLine.setTotal(total);
			}
			result.addAll(activeSDLines);
		}
		return result;
	}

	/**
	 * Para evitar operar varias veces sobre la misma distribution entry comprobamos 
	 * y evitamos que se requiera dos veces el mismo plpd
	 * @param sdlines
	 */
	private List<StandardDeliveryLine> removeDuplicateProductListPerDistributionPoints(List<StandardDeliveryLine> sdlines)
	{
		// Keeps the first line seen for each PLPD ID and preserves the input order.
		List<StandardDeliveryLine> sdlinesDistinct = new ArrayList<>();
		HashSet<Long> plpdIDList = new HashSet<>();
		for (StandardDeliveryLine sdl : sdlines)
		{
			if(!plpdIDList.contains(sdl.getProductListPerDistrPoint().getID()))
			{
				plpdIDList.add(sdl.getProductListPerDistrPoint().getID());
				sdlinesDistinct.add(sdl);
			}
		}
		return sdlinesDistinct;
	}
	
	/**
	 * Updates Max Del Qty in two steps
	 * 1. updates amounts
	 * 2. save data in ContractProductQMGLimit table
	 * 
	 * @param sdlList
	 * @param contractProductQMGLimit
	 * @return
	 * @throws ServerArchipelException 
	 */
	public long createUpdateQMGLimitAndSetCustomerMaxStandardDeliveryAmount(List<StandardDeliveryLine> sdlList, ContractProductQMGLimit contractProductQMGLimit) throws ServerArchipelException 
	{
		// A null limit returns -1 and writes nothing, neither the amounts nor the limit row.
		if (contractProductQMGLimit == null)
			return -1;
		// Amounts are written before the limit row is stored; if a line update throws, the limit
		// is never saved.
		setCustomerMaxStandardDeliveryAmount(sdlList, contractProductQMGLimit);
		return createOrUpdateContractProductQMGLimit(contractProductQMGLimit);
	}
	
	/**
	 * Step 1
	 * @param sdlList
	 * @param contractProductQMGLimit
	 * @throws ServerArchipelException
	 */
	public void setCustomerMaxStandardDeliveryAmount(List<StandardDeliveryLine> sdlList, ContractProductQMGLimit contractProductQMGLimit) throws ServerArchipelException 
	{
		if (contractProductQMGLimit == null)
			return;
		// The maximum applies per customer, not to the whole list: each customer's lines share the
		// full maximum delivery quantity.
		Map<Long, List<StandardDeliveryLine>> map = createMapForCustomerSDL(sdlList);
		for(Map.Entry<Long, List<StandardDeliveryLine>> pair : map.entrySet())
		{
			updateAmountPerDayPerCustomer(pair.getValue(), contractProductQMGLimit.getMaxDeliveryQuantity());
		}
	}
	
	/**
	 * Creates in Maps the list of SDLs belonging to one customer  
	 * 
	 * @param sdlList
	 */
	public Map<Long, List<StandardDeliveryLine>> createMapForCustomerSDL(List<StandardDeliveryLine> sdlList)
	{
		// Every line must have a PLPC, otherwise grouping fails; map iteration order is
		// unspecified, so customers are processed in no fixed order.
		return sdlList.stream()
			.collect(Collectors.groupingBy(sdl -> sdl.getProductListPerCustomer().getCustomerID()));
	}

	/**
	 * Processes a single customer.
	 * @param sdlList
	 * @param maxAmount
	 * @throws ServerArchipelException 
	 */
	public void updateAmountPerDayPerCustomer(List<StandardDeliveryLine> sdlList, int maxAmount) throws ServerArchipelException 
	{
		// All lines are split in memory first and then stored one by one; a failure part way
		// leaves earlier lines already updated.
		setSplittedStandardDelAmountForAllSDLsPerCustomer(sdlList, maxAmount);
		for (StandardDeliveryLine sdl : sdlList)
		{
			try
			{
				pdStandardDeliveryLine.updateAmountPerDay(sdl);
			}
			catch(ServerArchipelException e)
			{
				// The exception is rethrown with the customer number so the failing customer can
				// be identified.
				e.setOriginalMessage("Error while processing customer: " + sdl.getProductListPerCustomer().getCustomer().getNumber());
				throw e;
			}
		}
	}

	/**
	 * Splits the maximum amount evenly over the fixed rental quantities of all SDLs.
	 * The remainder of the division is added to the last SDL of the list.
	 * @param sdlList
	 * @param maxAmount
	 */
	public void setSplittedFixedRentalQtyForAllSDLsPerCustomer(
			List<StandardDeliveryLine> sdlList,
			int maxAmount)
	{
		// An empty list divides by zero here. Example: 10 over 3 lines gives 3, 3 and 4, with the
		// last line taking the remainder.
		int splittedAmount = maxAmount / sdlList.size();
		int remainder = maxAmount % sdlList.size();
		sdlList.forEach(sdl -> sdl.setFixedRentQuantity(splittedAmount));
		if (remainder > 0)
		{
			sdlList.get(sdlList.size()-1)
				.setFixedRentQuantity(splittedAmount + remainder);
		}
	}
	
	public void setCustomerMaxFixedRentalQty(List<StandardDeliveryLine> sdlList, ContractProductQMGLimit contractProductQMGLimit) throws ServerArchipelException 
	{
		if (contractProductQMGLimit == null)
			return;
		// As with delivery amounts, each customer gets the full maximum billing quantity split
		// over their own lines.
		Map<Long, List<StandardDeliveryLine>> map = createMapForCustomerSDL(sdlList);
		for(Map.Entry<Long, List<StandardDeliveryLine>> pair : map.entrySet())
		{
			updateFixedRentalQtyPerCustomer(pair.getValue(), contractProductQMGLimit.getMaxBillingQuantity());
		}
	}
	
	/**
	 * Updates Max Fixed QTY per customer in two steps
	 * 1. updates fixed qty
	 * 2. save data in ContractProductQMGLimit table
	 * 
	 * @param sdlList
	 * @param contractProductQMGLimit
	 * @return
	 * @throws ServerArchipelException 
	 */
	public long createUpdateQMGLimitAndSetCustomerMaxFixedRentalQty(List<StandardDeliveryLine> sdlList, ContractProductQMGLimit contractProductQMGLimit) throws ServerArchipelException 
	{
		if (contractProductQMGLimit == null)
			return -1;
		setCustomerMaxFixedRentalQty(sdlList, contractProductQMGLimit);
		return createOrUpdateContractProductQMGLimit(contractProductQMGLimit);
	}
	
	/**
	 * Stores the setting for the limit in the ContractProductQMGLimit table.
	 * @param contractProductQMGLimit
	 * @return
	 * @throws ServerArchipelException
	 */
	public long createOrUpdateContractProductQMGLimit(ContractProductQMGLimit contractProductQMGLimit) throws ServerArchipelException 
	{
		if (contractProductQMGLimit == null)
			return -1;
		
		// An ID above zero means the row already exists and is stored; otherwise it is created and
		// the new ID is written back into the object.
		if (contractProductQMGLimit.getID() > 0)
			pdContractProductQMGLimit.store(contractProductQMGLimit);
		else
			contractProductQMGLimit.setID(pdContractProductQMGLimit.create(contractProductQMGLimit));
		return contractProductQMGLimit.getID();
	}

	/**
	 * Splits the fixed rental quantity and stores it for each SDL of a single customer.
	 * @param sdlList
	 * @param maxAmount
	 * @throws ServerArchipelException
	 */
	public void updateFixedRentalQtyPerCustomer(List<StandardDeliveryLine> sdlList, int maxAmount) throws ServerArchipelException 
	{
		setSplittedFixedRentalQtyForAllSDLsPerCustomer(sdlList, maxAmount);
		for (StandardDeliveryLine sdl : sdlList)
		{
			try
			{
				// Only the fixed rent quantity column of the line is written.
				pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "FIXEDRENTQUANTITY", sdl.getID(), sdl.getFixedRentQuantity(),2);
			}
			catch(ServerArchipelException e)
			{
				e.setOriginalMessage("Error while processing customer: " + sdl.getProductListPerCustomer().getCustomer().getNumber());
				throw e;
			}
		}
	}

	/**
	 * This method sets the amounts for limiting by the maximum amount defined.
	 * Since at this level a list of SDLs is processed and each SDL can have n 
	 * amounts, a counting of all amounts is required: thereafter the total amount
	 * will be splitted for each SDL and each amount per day. 
	 * In some situations, the splitting might be rest, that is, there might be some remainder.
	 * This remainder will be added to the amount of the last day with a needed amount, that is
	 * the last non-null amount on the list contained in the last SDL of the SDLList.
	 * @param sdlList
	 * @param maxAmount
	 */
	public void setSplittedStandardDelAmountForAllSDLsPerCustomer(
			List<StandardDeliveryLine> sdlList,
			int maxAmount)
	{
		if (sdlList.isEmpty())
			return;
		// The divisor is the count of all amount-per-day entries over all lines, not the number of
		// lines.
		int noDeliveryDays = sdlList.stream()
				.filter(sdl -> sdl.getAllAmounts() != null)
				.mapToInt(sdl -> sdl.getAllAmounts().size()).sum();
		// Lines without amounts, or with empty lists, leave the amounts unchanged rather than
		// dividing by zero.
		if (noDeliveryDays == 0 )
			return;
		// Example: 10 over 4 days gives 2 per day with remainder 2, so the last day ends up with
		// 4.
		int splittedAmount = maxAmount / noDeliveryDays;
		int remainder = maxAmount % noDeliveryDays;
		sdlList.stream()
			.filter(sdl -> Objects.nonNull(sdl.getAllAmounts()))
			.forEach(sdl -> sdl.getAllAmounts().forEach(amount -> 
			{
					// The old value is kept as the previous amount before it is overwritten.
					amount.setPreviousAmount(amount.getAmount());
					amount.setAmount(splittedAmount);
			}));
		if (remainder > 0)
			addRemainderOnLastNonNullAmountPerDay(sdlList, splittedAmount, remainder);
	}

	private void addRemainderOnLastNonNullAmountPerDay(List<StandardDeliveryLine> sdlList, int splittedAmount, int remainder)
	{
		// Searches backwards for the last line with a non-empty amount list, since trailing lines
		// may have none.
		for (int i = sdlList.size()-1 ; i >= 0 ; i--)
		{
			List<AmountPerDay> amounts = sdlList.get(i).getAllAmounts();
			if (amounts != null && !amounts.isEmpty())
			{
				amounts.get(amounts.size()-1).setAmount(splittedAmount + remainder);
				return;
			}
		}
	}

	/**
	 * Entry point: updates Max Circulating Inventory (RentalQuantity) 
	 * per customer in two steps
	 * 1. updates rental amounts
	 * 2. save data in ContractProductQMGLimit table
	 * 
	 * @param sdlList
	 * @param reasonCodeId
	 * @param contractProductQMGLimit
	 * @return
	 * @throws ServerArchipelException 
	 */
	public long createUpdateQMGLimitAndSetCustomerMaxCircInvQty(List<StandardDeliveryLine> sdlList, long reasonCodeId, ContractProductQMGLimit contractProductQMGLimit) throws ServerArchipelException 
	{
		if (contractProductQMGLimit == null)
			return -1;
		setCustomerMaxCircInvQty(sdlList, reasonCodeId, contractProductQMGLimit);
		return createOrUpdateContractProductQMGLimit(contractProductQMGLimit);
	}

	public void setCustomerMaxCircInvQty(List<StandardDeliveryLine> sdlList, long reasonCodeId, ContractProductQMGLimit contractProductQMGLimit) throws ServerArchipelException 
	{
		if (contractProductQMGLimit == null)
			return;
		Map<Long, List<StandardDeliveryLine>> map = createMapForCustomerSDL(sdlList);
		for(Map.Entry<Long, List<StandardDeliveryLine>> pair : map.entrySet())
		{
			createRentalQtyAdjustmentPerCustomer(pair.getValue(), contractProductQMGLimit.getMaxCirculatingInventory(), reasonCodeId);
		}
	}

	/**
	 * Calculates the amount for RentalQtyAdj for a list of SDLs for a single customer
	 * and create the adjustment.
	 * @param sdlList
	 * @param maxAmount
	 * @throws ServerArchipelException 
	 */
	public void createRentalQtyAdjustmentPerCustomer(List<StandardDeliveryLine> sdlList, int maxAmount, long reasonCodeId) throws ServerArchipelException 
	{
		if (sdlList.isEmpty())
			return;
		
		// Example: 10 over 3 PLPDs targets 3, 3 and 4; the last one also gets the remainder.
		int splittedAmount = maxAmount / sdlList.size();
		
		for (int i = 0 ; i < sdlList.size() ; i++)
		{
			// The current level counts the rental quantity plus future positive adjustments, so
			// already planned increases are not added again.
			int quantity = sdlList.get(i).getProductListPerDistrPoint().getRentalQuantity() + 
					sdlList.get(i).getProductListPerDistrPoint().getFuturePositiveRentalQuantity();
			if (i == sdlList.size()-1)
			{
				splittedAmount += maxAmount % sdlList.size(); //add the rest
			}
			// The adjustment is the difference from the target; a negative value lowers the
			// inventory, and zero creates nothing.
			int diff = splittedAmount - quantity;
			if (diff != 0)
			{
				try
				{
					// The quantity is applied as one adjustment dated today.
					createUpdateRentalQtyAdjustmentForQMG(sdlList.get(i).getProductListPerDistrPoint(), reasonCodeId, diff, "Quantity Management Maximum reset");
				}
				catch(ServerArchipelException e)
				{
					e.setOriginalMessage("Error while processing customer: " + sdlList.get(i).getProductListPerCustomer().getCustomer().getNumber());
					throw e;
				}
			}	
		}
	}

	/**
	 * Reads the reason code from the REASONCODEFORQMCIRCADJ setting
	 * and creates or updates the adjustment with it.
	 * @param plpd
	 * @param qty
	 * @throws ServerArchipelException
	 */
	public void createUpdateRentalQtyAdjustmentForQMG(ProductListPerDistributionPoint plpd, int qty, String remark) throws ServerArchipelException 
	{
		// The reason code comes from an application setting, not from the caller.
		String reasonCodeForQMCircAdj = AppServer.getStringSettingValue("REASONCODEFORQMCIRCADJ");
		long reasonCodeId = getReasonCodeIdByCode(reasonCodeForQMCircAdj);
		createUpdateRentalQtyAdjustmentForQMG(plpd, reasonCodeId, qty, remark);
	}

	/**
	 * Returns reasonCode ID for code.
	 * @param code
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getReasonCodeIdByCode(String code) throws ServerArchipelException
	{
		return HelperService.getIDByCode("REASONCODE", 
				"CODE", "REASONCODE_ID", code);
	}
	
	public void createUpdateRentalQtyAdjustmentForQMG(ProductListPerDistributionPoint plpd, long reasonCodeId, int qty, String remark) throws ServerArchipelException 
	{
		RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
		rqa.setProductListPerDistributionPoint(plpd);
		rqa.setReasonCode(new ReasonCode(reasonCodeId));
		rqa.setQuantity(qty);
		// Only the date part of today is kept, which is what makes a second call on the same day
		// hit the unique constraint.
		rqa.setAdjustmentDate(Date.valueOf(LocalDate.now()));
		rqa.setRemark(remark);
		try
		{
			pdRentalQuantityAdjustment.create(rqa,false);
		}
		catch(UniqueConstrainedException e)
		{
			long rqaID = pdRentalQuantityAdjustment.getUnique(rqa);
			pdRentalQuantityAdjustment.updateRQAForQMG(rqaID, qty, remark);
		}
	}

	/**
	 * Returns the max delivery quantity limit and the sum of amounts
	 * of the customer without the current SDLs.
	 * @param dtoPlpc
	 * @param currentSdlIds
	 * @return
	 * @throws ServerArchipelException
	 */
	public DTOTwoIntegers getMaxDelQtyAndSumOfAmountsExclCurrentSDL(DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException
	{
		// The second argument selects the kind of limit; 2 is used for max delivery quantity, 1
		// for fixed rent, 0 for circulating inventory.
		int limit = pdContractProductQMGLimit.getSpecifcLimit(dtoPlpc.getID(), 2);
		int sumOfAmounts = 0;
		// The sum is only queried when a positive limit exists; otherwise zero is returned with
		// it.
		if (limit > 0)
			sumOfAmounts = pdStandardDeliveryLine.getAmountSumPerCustomerExclCurrentSDL(dtoPlpc, currentSdlIds);
		return new DTOTwoIntegers(limit, sumOfAmounts);
	}
	
	public DTOTwoIntegers checkModifiedCirculatingInventoryAgainstQMG(Long rqaID, DTOProductListPerCustomer dtoPlpc) throws ServerArchipelException 
	{
		int maxCircInv = pdContractProductQMGLimit.getSpecifcLimit(dtoPlpc.getID(), 0);
		int actualSum = 0;	
		// The sum of adjustments is taken as of today; the given adjustment ID is passed along so
		// it can be left out of the sum.
		if (maxCircInv > 0)
			actualSum = pdRentalQuantityAdjustment.getSumRQAForQMGChecks(rqaID, dtoPlpc, Date.valueOf(LocalDate.now()));
		return new DTOTwoIntegers(maxCircInv, actualSum);
	}

	public DTOTwoIntegers getMaxFixRentalQtyAndSumOfQtiesExclCurrentSDL(DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException
	{
		int limit = pdContractProductQMGLimit.getSpecifcLimit(dtoPlpc.getID(), 1);
		int sumOfAmounts = 0;
		if (limit > 0)
			sumOfAmounts = pdStandardDeliveryLine.getBillQtySumPerCustomerExclCurrentSDL(dtoPlpc, currentSdlIds);
		return new DTOTwoIntegers(limit, sumOfAmounts);
	}

	/**
	 * Checks the circulating inventory for a PLPD by looking up the matching active PLPC.
	 * Returns zeros if there is none.
	 * @param rqaID
	 * @param plpd
	 * @return
	 * @throws ServerArchipelException 
	 */
	public DTOTwoIntegers checkModifiedCirculatingInventoryAgainstQMGNoPLPC(Long rqaID, ProductListPerDistributionPoint plpd) throws ServerArchipelException
	{
		DTOProductListPerCustomer dtoPlpc = buildDtoPLPCFromPLPD(plpd);
		// Without an active PLPC there is no limit, so 0 and 0 mean nothing to check.
		if(dtoPlpc == null)
			return new DTOTwoIntegers(0, 0);
		return checkModifiedCirculatingInventoryAgainstQMG(rqaID, dtoPlpc);
	}
	
	/**
	 * Checks if there are PLPCs matching the target PLPD.
	 * @param plpdp
	 * @return
	 * @throws ServerArchipelException
	 */
	private DTOProductListPerCustomer buildDtoPLPCFromPLPD(ProductListPerDistributionPoint plpdp) throws ServerArchipelException 
	{
		DTOProductListPerCustomer dtoPlpc = null;
		long customerID = plpdp.getDistributionPoint().getDepartment().getCustomer().getID();
		long productID = plpdp.getProduct().getID();
		long sizeID = plpdp.getSizeDefinition().getID();
		long fmID = plpdp.getFinishingMethod().getID();
		long plpcID = pdProductListPerCustomer.getActiveProductListPerCustomerID(customerID, productID, sizeID, fmID);
		if(plpcID > 0)
		{
			dtoPlpc = new DTOProductListPerCustomer(plpcID);
			dtoPlpc.setProductID(productID);
			dtoPlpc.setSizeDefinitionID(sizeID);
			dtoPlpc.setFinishingMethodID(fmID);
			dtoPlpc.setCustomerID(customerID);
		}
		return dtoPlpc;
	}
	
	// *** INTERFACE TO WEBX ***
	public DTOTwoIntegers getMaxDelQtyAndSumOfAmountsForWebX(RouteTransaction routeTransaction) throws ServerArchipelException 
	{
		DTOProductListPerCustomer dtoplpc =  getInfoForPLPCorPLPD(routeTransaction);	
		return getMaxDelQtyAndSumOfAmountsExclCurrentSDL(dtoplpc, new ArrayList<>());
	}	

	public  DTOProductListPerCustomer getInfoForPLPCorPLPD(RouteTransaction rt) throws ServerArchipelException 
	{
		long plpcID = 0;
		// For type 505 the PLPC ID travels in the transaction itself; for 507 it is looked up from
		// customer, product, size and finishing method. Any other type leaves the ID at 0.
		if(rt.getRouteTransactionType().getID() == 505L)
			plpcID = rt.getNumberValue3();
		else if(rt.getRouteTransactionType().getID() == 507L)
		{
			plpcID = pdProductListPerCustomer.getActiveProductListPerCustomerID(rt.getStop().getCustomer().getID(), 
					rt.getPlpc().getProduct().getID(), 
					rt.getPlpc().getSizeDefinition().getID(), 
					rt.getPlpc().getFinishingMethod().getID());
		}
		return buildDtoPLPC(plpcID, 
				rt.getStop().getCustomer().getID(),
				rt.getPlpc().getProduct().getID(), 
				rt.getPlpc().getSizeDefinition().getID(), 
				rt.getPlpc().getFinishingMethod().getID());
	}
	
	private DTOProductListPerCustomer buildDtoPLPC(long plpcID, long customerID, long productId, long sizeDefId, long finMethodID) 
	{
		DTOProductListPerCustomer dtoplpc = new DTOProductListPerCustomer(plpcID);
		dtoplpc.setCustomerID(customerID);
		dtoplpc.setProductID(productId);
		dtoplpc.setSizeDefinitionID(sizeDefId);
		dtoplpc.setFinishingMethodID(finMethodID);
		return dtoplpc;
	}

	public DTOTwoIntegers getMaxCircInvAndSumOfAmountsForWebX(RouteTransaction routeTransaction) throws ServerArchipelException 
	{
		DTOProductListPerCustomer dtoplpc =  getInfoForPLPCorPLPD(routeTransaction);	
		// -1 is passed as the adjustment ID, as no existing adjustment is being modified.
		return checkModifiedCirculatingInventoryAgainstQMG(-1L, dtoplpc);
	}

	public DTOTwoIntegers getBillQtyAndSumOfAmountsForWebX(RouteTransaction routeTransaction)throws ServerArchipelException 
	{
		DTOProductListPerCustomer dtoplpc =  getInfoForPLPCorPLPD(routeTransaction);	
		return getMaxFixRentalQtyAndSumOfQtiesExclCurrentSDL(dtoplpc, new ArrayList<>());
	}	
}
