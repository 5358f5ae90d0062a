/*
 * Applies a list of edited cost-center special charges: entries flagged 'D' are removed and
 * entries flagged 'I' are bound to the given cost center and customer and then created. Afterwards
 * it returns the cost center's charges as reloaded from pdCostCenterSpecialCharge. Removals are
 * called through self(this) on a method marked REQUIRES_NEW with doCommit, while creations call
 * the data layer directly.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Service to process special charges from costcenter 
 *
 */
@Service
@Scope("prototype")
public class CostCenterSpecialChargeProcessor implements MethodObject {

    public IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;

    public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList
            specialCharges) throws ServerArchipelException {
        // A null list returns null without reloading; an empty list skips the loop but still
        // returns the reloaded charges.
        if (specialCharges == null) {
            return null;
        }

        Iterator it = specialCharges.iterator();
        while (it.hasNext()) {
            CostCenterSpecialCharge costCenterSpecialCharge = ((CostCenterSpecialCharge) it.next());
            // Entries with any other flag are left untouched.
            if (costCenterSpecialCharge.getDbFlag() == 'D') {
                self(this).innerRemoveCostCenterSpecialCharge(costCenterID, customerID, costCenterSpecialCharge);
            } else if (costCenterSpecialCharge.getDbFlag() == 'I') {
                // Cost center and customer are set only on inserts, from the method arguments
                // rather than the incoming objects.
                costCenterSpecialCharge.setCostCenter(new CostCenter(costCenterID));
                costCenterSpecialCharge.setCustomer(new Customer(customerID));
                pdCostCenterSpecialCharge.create(costCenterSpecialCharge);
            }
        }
        // The reload filters by cost center only, so charges of other customers on the same cost
        // center are included.
        return pdCostCenterSpecialCharge.getCostCenterSpecialCharges(costCenterID);
    }

    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void innerRemoveCostCenterSpecialCharge(long costCenterID, long customerID,
            CostCenterSpecialCharge costCenterSpecialCharge) throws ServerArchipelException {
        pdCostCenterSpecialCharge.removeCostCenterSpecialCharge(costCenterID, customerID, costCenterSpecialCharge.getID());
    }
}
