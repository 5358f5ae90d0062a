/*
 * Declares persistence for the link between plants and invoice frequencies. Its extra methods take
 * a plant ID and answer frequency questions for that plant, feed selection lists, or remove one
 * plant, frequency and document type link.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of PlantInvoiceFrequency rows; implemented by PDPlantInvoiceFrequency.
 */
public interface IPDPlantInvoiceFrequency extends IPersistenceDelegate<PlantInvoiceFrequency> {

  /**
   * Takes a document type next to the plant ID, as removePlantInvoiceFrequency does.
   */
  public InvoiceFrequency getMonthlyInvoiceFrequencyForStatementGenerationProcess(long plantId, int documentType) throws ServerArchipelException;
  public ArrayList getInfoForComboBox(SelectionCriteria sc) throws ServerArchipelException;
  public void removePlantInvoiceFrequency(long plantID, long invoiceFrequencyID, int documenttype) throws ServerArchipelException;
  public ArrayList getInvoiceFrequenciesForBDE(long plant_ID) throws ServerArchipelException;
  public InvoiceFrequency getSmallestInvoiceFrequencyForPlant(long plant_ID) throws ServerArchipelException;
  public boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long plant_ID) throws ServerArchipelException;
}
