/*
 * Keeps a customer's budget-protection settings consistent with the records that depend on them.
 * It turns the protection flags into an eight-digit garment-insurance code and carries the changes
 * on to distribution-point and PLPC protection records. enforceCustomerBudgetProtection converts a
 * contract component into customer protection, picks insert, update or delete, runs the same
 * pre-store cascade, saves the insurance code, and then writes or removes the customer protection
 * row. Product changes go to the PLPC linen records only when the product's stored protection
 * values actually differ.
 */
package obvatia.bl.customer;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBudgetProtection;
import obvatia.dal.customer.IPDDistribPointBgProtection;
import obvatia.dal.customer.IPDPLPCBudgetProtection;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class BudgetProtectionHelper implements MethodObject{
	
	
	IPDDistribPointBgProtection pdDistribPointBgProtection;
	IPDPLPCBudgetProtection pdPLPCBudgetProtection;
	IPDProduct pdProduct;
	IPDCustomerBudgetProtection pdCustomerBudgetProtection;
	IPDCustomer pdCustomer;
	
	/**
	 * The old protection is read before any store call, so it must run before the customer
	 * protection row itself is saved, or the comparison would see the new values as the old ones.
	 */
	public void actionsBeforeStoreCustomer(Customer customer) throws ServerArchipelException {

		// A non-zero value makes the PLPC store calls apply the customer values directly and skips
		// the PLPC create step further down.
		int ssBPAUTOSETPLPCFROMCUST = AppServer.getIntSettingValue("BPAUTOSETPLPCFROMCUST");

		CustomerBudgetProtection customerBGProtection = customer.getCustomerBudgetProtection();

		// A pending delete gives 11111111, which is the same code the encoding gives when every
		// flag is unselected.
		if (customerBGProtection.getDbFlag() == 'D') {
			// Insurance prompt of the customer
			customer.setGarmentInsurance(11111111);
		} else {
			customer.setGarmentInsurance(calculateCustomerGarmentInsuranceForBudgetProtection(customerBGProtection));
		}

		// retrieve old value
		CustomerBudgetProtection oldCustomerBGP = pdCustomerBudgetProtection
				.getCustomerBudgetProtection(customerBGProtection.getID());

		// store DPBudgetProtection
		pdDistribPointBgProtection.storeAllDPBudgetProtectionForCustomer(customerBGProtection, oldCustomerBGP);

		// store PLPCBudget,
		// if system setting 'Set PLPC Protection' set these values without
		// respect to any exceptions in the additional overview
		pdPLPCBudgetProtection.storeAllPLPCGarmentBudgetProtectionForCustomer(customerBGProtection, oldCustomerBGP,
				ssBPAUTOSETPLPCFROMCUST);
		pdPLPCBudgetProtection.storeAllPLPCLinenBudgetProtectionForCustomer(customerBGProtection, oldCustomerBGP,
				ssBPAUTOSETPLPCFROMCUST);

		// create new BP, if new department is added
		pdDistribPointBgProtection.createAllDPBudgetProtectionForCustomer(customerBGProtection);

		// if system setting 'Set PLPC Protection' set these values without
		// respect to any exceptions in the additional overview
		if (ssBPAUTOSETPLPCFROMCUST == 0) {
			pdPLPCBudgetProtection.createAllPLPCGarmentBudgetProtectionForCustomer(customerBGProtection);
			pdPLPCBudgetProtection.createAllPLPCLinenBudgetProtectionForCustomer(customerBGProtection);
		}
	}

	public void actionsBeforeStoreProduct(Product product) throws ServerArchipelException {
		// Reads the values currently stored for the product; a missing row counts as 0, so a
		// product with no stored values and zero settings causes no cascade.
		int oldProductMMPProtection = Optional.ofNullable(
				HelperService.getObjectByCode("PRODUCT", "MATERIALMAINTENANCEPROTECTION", 1,
						new String[] { "PRODUCT_ID" }, new Object[] { product.getID() }, Integer.class)).orElse(0);
		double oldMMPDefaultPercentage = Optional.ofNullable(
				HelperService.getObjectByCode("PRODUCT", "MMPDEFAULTPERCENTAGE", 1,
						new String[] { "PRODUCT_ID" }, new Object[] { product.getID() }, Double.class)).orElse(0d);

		// The PLPC linen records are rewritten only when the protection flag or the default
		// percentage changed; the doubles are compared exactly.
		if (oldProductMMPProtection != product.getMaterialMaintenanceProtection()
				|| oldMMPDefaultPercentage != product.getMMPDefaultPercentage()) {
			pdPLPCBudgetProtection.storeAllPLPCLinenBudgetProtectionForProduct(product.getID(),
					product.getMaterialMaintenanceProtection(), product.getMMPDefaultPercentage());
		}
	}

	/**
	 * Returns null when no customer protection is found for the distribution point's department;
	 * the distribution point must have a department.
	 */
	public DistribPointBgProtection getDistribPointBGProtectionFromCustomer(DistributionPoint dip)
			throws ServerArchipelException {
		DistribPointBgProtection distribPointBgProtection = null;

		CustomerBudgetProtection custBGProtection = pdCustomerBudgetProtection.getCustomerBGProtectionForDepartment(dip
				.getDepartment().getID());
		if (custBGProtection != null) {
			distribPointBgProtection = new DistribPointBgProtection();
			// Percentage settings become true when they are above zero; the other settings are
			// copied as flags.
			distribPointBgProtection
					.setMaterialMaintenance(custBGProtection.getMaterialMaintenancePercentage() > 0d ? true : false);
			distribPointBgProtection.setMaterialLoss(custBGProtection.getMaterialLossPercentage() > 0d ? true : false);
			distribPointBgProtection.setGarmentMaintenance(custBGProtection.isGarmentMaintenance());
			distribPointBgProtection.setGarmentSetup(custBGProtection.isGarmentSetup());
			distribPointBgProtection.setGarmentLoss(custBGProtection.isGarmentLoss());
			distribPointBgProtection.setGarmentRepair(custBGProtection.isGarmentRepair());
			distribPointBgProtection.setMBYOProtection(custBGProtection.getMBYOPercentage() > 0d ? true : false);
			distribPointBgProtection.setGarmentEmblem(custBGProtection.isGarmentEmblem());
		}

		return distribPointBgProtection;
	}

	/**
	 * Packs eight protection settings into one decimal digit each, with 2 for set and 1 for not
	 * set, so the code always has eight digits and fits in an int, the largest being 22222222.
	 * From left to right the digits are material maintenance, garment maintenance, setup, loss,
	 * repair, MBYO, emblem and material loss. For example, only garment maintenance and material
	 * loss set gives 12111112.
	 */
	public int calculateCustomerGarmentInsuranceForBudgetProtection(CustomerBudgetProtection customerBGProtecton) {
		int selected = 2;
		int unSelected = 1;

		ArrayList<Integer> resultList = new ArrayList<>(8);
		resultList.add(0, customerBGProtecton.getMaterialMaintenancePercentage() > 0d ? selected : unSelected);
		resultList.add(1, customerBGProtecton.isGarmentMaintenance() ? selected : unSelected);
		resultList.add(2, customerBGProtecton.isGarmentSetup() ? selected : unSelected);
		resultList.add(3, customerBGProtecton.isGarmentLoss() ? selected : unSelected);
		resultList.add(4, customerBGProtecton.isGarmentRepair() ? selected : unSelected);
		resultList.add(5, customerBGProtecton.getMBYOPercentage() > 0d ? selected : unSelected);
		resultList.add(6, customerBGProtecton.isGarmentEmblem() ? selected : unSelected);
		resultList.add(7, customerBGProtecton.getMaterialLossPercentage() > 0d ? selected : unSelected);

		return resultList.get(0) * 10000000 + resultList.get(1) * 1000000 + resultList.get(2) * 100000
				+ resultList.get(3) * 10000 + resultList.get(4) * 1000 + resultList.get(5) * 100
				+ resultList.get(6) * 10 + resultList.get(7);
	}

	
	/**
	 * A null contract component gives an empty protection, which deletes an existing record or
	 * inserts an empty one, and in that case the method returns null.
	 */
	public CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException{


		CustomerBudgetProtection customerBudgetProtection = convertToCustomerBudgetProtection(contractComponentBgProtection);
		customerBudgetProtection.setID(customerID);

		// Check customer budget profile: if already exist, set the operation to
		// 'update' (or 'delete' when no contract component is given)
		// otherwise set the operation to 'insert'
		boolean existsCustomerBudgetPRotection = pdCustomerBudgetProtection.existsCustomerBudgetProtection(customerID);

		if (existsCustomerBudgetPRotection) {
			customerBudgetProtection.setDbFlag(contractComponentBgProtection != null ? 'U' : 'D');
		} else {
			customerBudgetProtection.setDbFlag('I');
		}
		// A customer holding only the ID and the new protection is enough for the cascade; only
		// the garment insurance column is written back to the customer.
		Customer customer = new Customer(customerID);
		customer.setCustomerBudgetProtection(customerBudgetProtection);
		actionsBeforeStoreCustomer(customer);
		pdCustomer.updateColumn("CUSTOMER", "GARMENTINSURANCE", customerID, customer.getGarmentInsurance());

		// The customer protection row is written last, after the cascade has read its old value.
		switch (customerBudgetProtection.getDbFlag()) {
		case 'D':
			pdCustomerBudgetProtection.remove(customerID);
			break; // remove existing CP
		case 'I':
			pdCustomerBudgetProtection.create(customerBudgetProtection);
			break; // insert new CP
		case 'U':
			pdCustomerBudgetProtection.storeInfo(customerBudgetProtection);
			break; // update existing CP
		}
		return contractComponentBgProtection != null ? customerBudgetProtection : null;
	}

	/**
	 * With a null input, every field keeps the default of a new CustomerBudgetProtection.
	 */
	private CustomerBudgetProtection convertToCustomerBudgetProtection(
			ContractComponentBgProtection contractComponentBgProtection) {
		
		CustomerBudgetProtection customerBudgetProtection  = new CustomerBudgetProtection();
		
		if(contractComponentBgProtection!=null){
			customerBudgetProtection.setMaterialMaintenancePercentage(contractComponentBgProtection.getMaterialMaintenancePercentage());
			customerBudgetProtection.setMaterialLossPercentage(contractComponentBgProtection.getMaterialLossPercentage());
			customerBudgetProtection.setGarmentMaintenance(contractComponentBgProtection.isGarmentMaintenance());
			customerBudgetProtection.setGarmentLoss(contractComponentBgProtection.isGarmentLoss());
			customerBudgetProtection.setGarmentLossPercentage(contractComponentBgProtection.getGarmentLossPercentage());
			customerBudgetProtection.setGarmentRepair(contractComponentBgProtection.isGarmentRepair());
			customerBudgetProtection.setGarmentSetup(contractComponentBgProtection.isGarmentSetup());
			customerBudgetProtection.setMBYOPercentage(contractComponentBgProtection.getMBYOPercentage());
			customerBudgetProtection.setGarmentEmblem(contractComponentBgProtection.isGarmentEmblem());
		}
		return customerBudgetProtection;
	}



}
