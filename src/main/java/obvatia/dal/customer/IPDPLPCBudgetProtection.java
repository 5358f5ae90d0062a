/*
 * Declares persistence for PLPCBudgetProtection records, read by customer id plus an int type or
 * by budget id, with a per-budget list of MmpSpecificPercentage. Writes come in garment and linen
 * pairs. The create variants take one CustomerBudgetProtection. The store variants also take a
 * second CustomerBudgetProtection named last and an int. Each method declares
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.MmpSpecificPercentage;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDPLPCBudgetProtection extends IPersistenceDelegate<PLPCBudgetProtection> {
    List<PLPCBudgetProtection> getPLPCBudgetProtected(long customerId, int type) throws ServerArchipelException;

    PLPCBudgetProtection getPLPCBudgetProtection(long budgetId) throws ServerArchipelException;

    List<MmpSpecificPercentage> getPLPCMaterialProtectionPercentage(long budgetId) throws ServerArchipelException;

    void storeAllPLPCGarmentBudgetProtectionForCustomer(CustomerBudgetProtection customerBudgetProtection, CustomerBudgetProtection last, int GarmentActualBudgetForAccessory) throws ServerArchipelException;

    void storeAllPLPCLinenBudgetProtectionForCustomer(CustomerBudgetProtection customerBudgetProtection, CustomerBudgetProtection last, int UniformBudgetProtectionForCustomer) throws ServerArchipelException;

    void createAllPLPCGarmentBudgetProtectionForCustomer(CustomerBudgetProtection customerBudgetProtection) throws ServerArchipelException;

    void createAllPLPCLinenBudgetProtectionForCustomer(CustomerBudgetProtection customerBudgetProtection) throws ServerArchipelException;

    /**
     * Works per customer and type with a single double percentage, not with a
     * CustomerBudgetProtection object.
     */
    void storeAllPLPCLinenBudgetProtectionForProduct(long customerId, int type, double mmpDefaultPercentage) throws ServerArchipelException;

    /**
     * Returns a primitive double, so a result always comes back unless the exception is thrown.
     */
    double getMBYOPercentage(long customerId) throws ServerArchipelException;

    void updatePLPCLinenBudgetProtectionForRouteAssistant(long customerId, PLPCBudgetProtection budgetProtection) throws ServerArchipelException;
}
