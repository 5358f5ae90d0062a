package obvatia.bl.invgen.cust;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.ABSModules;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads, once per invoice run, the system settings and licensed modules that steer invoice
 * generation for one plant. Values are read on first use and then kept, so a run sees one consistent
 * set of settings even if they are changed while it runs.
 */
public class InvoiceSettingAndModulesReader implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Plant plant;
  /**
   * Keys carry a type prefix (MODULE:, INT:, BOOL:, STR:), so one name read as two types keeps two
   * separate entries.
   */
  private final Map<String, Object> cache = new HashMap<>();

  public InvoiceSettingAndModulesReader(Plant plant) {
    this.plant = plant;
  }

  public Plant getPlant() {
    return plant;
  }

  // ---- generic access ---------------------------------------------------------------------

  public boolean hasModule(ABSModules module) {
    Object v = cache.get("MODULE:" + module);
    // A null entry means not read yet. False is cached like true, so a missing module is asked
    // only once.
    if (v == null) {
      v = Boolean.valueOf(AppServer.getInstance().hasModule(module));
      cache.put("MODULE:" + module, v);
    }
    return ((Boolean) v).booleanValue();
  }

  public int getIntSystemSetting(String name) {
    Object v = cache.get("INT:" + name);
    if (v == null) {
      // A failed read becomes an unchecked exception and nothing is cached, so the next call reads
      // the setting again.
      try {
        v = Integer.valueOf(AppServer.getInstance().getIntSettingValue(plant, name));
      } catch (ServerArchipelException e) {
        throw new IllegalStateException("System setting " + name + " cannot be read", e);
      }
      cache.put("INT:" + name, v);
    }
    return ((Integer) v).intValue();
  }

  public boolean getBooleanSystemSetting(String name) {
    Object v = cache.get("BOOL:" + name);
    if (v == null) {
      try {
        v = Boolean.valueOf(AppServer.getInstance().getBooleanSettingValue(plant, name));
      } catch (ServerArchipelException e) {
        throw new IllegalStateException("System setting " + name + " cannot be read", e);
      }
      cache.put("BOOL:" + name, v);
    }
    return ((Boolean) v).booleanValue();
  }

  public String getStringSystemSetting(String name) {
    // containsKey, not a null check, so a setting that reads as null is cached too and not read
    // again.
    if (!cache.containsKey("STR:" + name)) {
      try {
        cache.put("STR:" + name, AppServer.getInstance().getStringSettingValue(plant, name));
      } catch (ServerArchipelException e) {
        throw new IllegalStateException("System setting " + name + " cannot be read", e);
      }
    }
    return (String) cache.get("STR:" + name);
  }

  // ---- settings ---------------------------------------------------------------------------

  public int getDEBUG_LEVEL() {
    return getIntSystemSetting("DEBUG_LEVEL");
  }

  /** US style: delivery days per customer, route controls and extended (taxable) lines. */
  public boolean isDeliveryDaysUS() {
    return getBooleanSystemSetting("DELIVERYDAYS_US");
  }

  public boolean isSettlementActive() {
    return getBooleanSystemSetting("SETTLEMENTACTIVE");
  }

  public boolean isSplitSoilTickets() {
    return getBooleanSystemSetting("SPLITSOILTICKETS");
  }

  public boolean isUseTurnoverGroup() {
    return getBooleanSystemSetting("USETURNOVERGROUP");
  }

  /** "US" for US sales tax (states, counties, cities); otherwise VAT. */
  public String getTaxDefinition() {
    return getStringSystemSetting("TAXDEFINITION");
  }

  public int getWeeksWarnLossCharge() {
    return getIntSystemSetting("WEEKSWARNLOSSCHARGE");
  }

  /** Credit squeeze goes to AR (credit squeeze type 1) instead of an invoice line. */
  public boolean isCreditSqueezeToAR() {
    // Any other credit squeeze type, 0 included, counts as not to AR.
    return getIntSystemSetting("CREDITSQUEEZETYPE") == 1;
  }

  public boolean isFullUseDeliveryNote() {
    return getBooleanSystemSetting("FULLUSEDELIVERYNOTE");
  }

  /**
   * True for a billing method 4 (billed on delivery days) line when the system setting says such
   * lines are billed on their billing day only.
   */
  public boolean isBM4AndSSBm4BillOnBDayOnly(int billingMethod) {
    // The billing method is checked first, so the setting is only read for billing method 4.
    return billingMethod == 4 && getBooleanSystemSetting("BM4BILLONBILLINGDAYONLY");
  }

  public int getSettingEmblemsOnSalesNote() {
    return getIntSystemSetting("EMBLEMSONSALESNOTE");
  }

  public int getDirectInvoiceHandlingCharges() {
    return getIntSystemSetting("DIRECTINVOICEHANDLINGCHARGES");
  }

  /**
   * True when the rent of this invoice is billed in advance for a subscription: both the in-advance
   * corrections module and BDE are on, the invoice bills a next (in-advance) period and it has
   * product lines to bill. The weeks of the current period are then only billed when the previous
   * invoice did not already bill them in advance, i.e. when there is no previous in-advance
   * invoice or its in-advance period ends before the last week end of this period.
   */
  public boolean isRentInAdvanceSubscriptions(java.util.ArrayList<java.sql.Date> helperDates, obvatia.bl.billing.InvoiceHeader previousIH,
      java.util.ArrayList plpcs, obvatia.bl.billing.InvoiceHeader invoiceHeader) {
    // Without both modules, nothing else is looked at.
    if (!hasModule(ABSModules.CORRECTIONSINVOICESINADVANCE) || !hasModule(ABSModules.BDE)) {
      return false;
    }
    if (plpcs == null || plpcs.isEmpty() || invoiceHeader == null || invoiceHeader.getNextPeriodStartDate() == null) {
      return false;
    }
    // Without a previous in-advance invoice or helper dates, the current weeks were not billed in
    // advance yet, so the answer is true.
    if (previousIH == null || previousIH.getNextPeriodEndDate() == null || helperDates == null || helperDates.isEmpty()) {
      return true;
    }
    // The last helper date is taken as the last week end. The comparison is strict, so an
    // in-advance period that ends exactly on that date gives false.
    return previousIH.getNextPeriodEndDate().before(helperDates.get(helperDates.size() - 1));
  }

  public boolean isZeroLines() {
    return getBooleanSystemSetting("INVOICEZEROLINES");
  }

  public boolean isSsCogEnabled() {
    return getBooleanSystemSetting("COGENABLED");
  }

  public boolean isRecordPassiveTruckStock() {
    return getBooleanSystemSetting("RECORDPASSIVETRUCKSTOCK");
  }

  public boolean isRecOnSiteInventory() {
    return getBooleanSystemSetting("RECORDONSITEINVENTORY");
  }

  public boolean isNETPRICEONINVOICE() {
    return getBooleanSystemSetting("NETPRICEONINVOICE");
  }

  public int getInvoiceInsuranceMethod() {
    return getIntSystemSetting("INVOICEINSURANCEMETHOD");
  }

  public String getDatabaseCode() {
    return getStringSystemSetting("DATABASECODE");
  }

  public boolean isSsChargeWashChangesWeek() {
    return getBooleanSystemSetting("CHARGEWASHCHANGESWEEK");
  }

  public boolean isInvoicePerActivity() {
    return hasModule(ABSModules.INVOICEPERACTIVITY);
  }

  public boolean isFreeOfChargeInCplPerDate() {
    return getBooleanSystemSetting("FREEOFCHARGEINCPLPERDATE");
  }

  /**
   * The database code is compared exactly and case-sensitively; a null code gives false.
   */
  public boolean isForCompanyLLG() {
    return "LLG".equals(getDatabaseCode());
  }

  public boolean isForCompanyEUT() {
    return "EUT".equals(getDatabaseCode());
  }

  public boolean isForCompanyARW() {
    return "ARW".equals(getDatabaseCode());
  }

  public boolean isCustomerBNL() {
    return "BNL".equals(getDatabaseCode());
  }

  /** Only invoice the business units the customer is invoiced by. */
  public boolean isCheckInvoicedBU() {
    return getBooleanSystemSetting("CHECKINVOICEDBU");
  }

  public boolean isBpGarmentEmblemProtection() {
    return getBooleanSystemSetting("BPGARMENTEMBLEMPROTECTION");
  }

  public int getlossChargeInventoryType() {
    return getIntSystemSetting("LOSSCHARGEINVENTORYTYPE");
  }

  public int getSsSpcChargePerDelNot() {
    return getIntSystemSetting("SPECIALCHARGEPERDELIVERYNOTE");
  }

  public int getSoilTicketCopySystemSetting() {
    return getIntSystemSetting("SOILTICKETCOPIES");
  }

  public int getLossForPoolMethod() {
    return getIntSystemSetting("LOSSFORPOOLMETHOD");
  }

  public int getInvoicePriceDeterminationMethod() {
    return getIntSystemSetting("INVOICEPRICEDETERMINATION");
  }

  public int getInsuranceLossWarningSS() {
    return getIntSystemSetting("INSURANCELOSSWARNING");
  }

  public int getInAdvancePriceDate() {
    return getIntSystemSetting("INADVANCEPRICEDATE");
  }

  /**
   * The integer setting is widened to double.
   */
  public double getCoefficientCalculationSS() {
    return getIntSystemSetting("COEFFICIENTCALCULATION");
  }

  // ---- modules ----------------------------------------------------------------------------

  public boolean isModuleTrade() {
    return hasModule(ABSModules.TRADE);
  }

  public boolean isModuleSRCRENT() {
    return hasModule(ABSModules.RENTBASEDONMAX);
  }

  public boolean isModulePWBBasis() {
    return hasModule(ABSModules.PWBBASIS);
  }

  public boolean isModuleHeavySoil() {
    return hasModule(ABSModules.HEAVYSOIL);
  }

  /**
   * Despite the module prefix, this and the next one are read from system settings, not licensed
   * modules.
   */
  public boolean isModuleDeliveredQtyPerInventory() {
    return getBooleanSystemSetting("DELIVEREDQTYPERINVENTORY");
  }

  public boolean isModuleCUSTOMERAUDITREPORTS() {
    return getBooleanSystemSetting("CUSTOMERAUDITREPORTS");
  }

  public boolean isModuleBM2Excess() {
    return hasModule(ABSModules.BM2EXCESS);
  }

  public boolean isModuleBudgetProtection() {
    return hasModule(ABSModules.BUDGETPROTECTION);
  }

  public boolean isModuleBudgetProtectionMLP() {
    // Both the module and the system setting must be on.
    return hasModule(ABSModules.BUDGETPROTECTION) && getBooleanSystemSetting("BUDGETPROTECTIONMLP");
  }

  public boolean hasUnderUseModule() {
    return hasModule(ABSModules.UNDERUSE);
  }
}
