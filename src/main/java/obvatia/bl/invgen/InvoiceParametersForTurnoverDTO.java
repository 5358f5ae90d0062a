/*
 * Carries the parameters of a turnover forecast run on top of the global ones: a business unit, a
 * forecast date, a range of week numbers in a year, and a skip flag. Plain getters and setters
 * that store values as given.
 */
package obvatia.bl.invgen;

import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.plant.BusinessUnit;

/**
 * InvoiceParametersForTurnoverDTO.
 */
public class InvoiceParametersForTurnoverDTO extends InvoiceParametersForGlobalUseDTO {

  private static final long serialVersionUID = 1L;

  private BusinessUnit businessUnit;
  private Date forecastDate;
  /**
   * Nothing here checks that fromWeekNo is at most toWeekNo or that either is a valid week of the
   * year; unset, both stay 0.
   */
  private int fromWeekNo;
  private int toWeekNo;
  private int year;
  /**
   * Stays false until set.
   */
  private boolean skip;

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public Date getForecastDate() {
    return forecastDate;
  }

  public void setForecastDate(Date forecastDate) {
    this.forecastDate = forecastDate;
  }

  public int getFromWeekNo() {
    return fromWeekNo;
  }

  public void setFromWeekNo(int fromWeekNo) {
    this.fromWeekNo = fromWeekNo;
  }

  public int getToWeekNo() {
    return toWeekNo;
  }

  public void setToWeekNo(int toWeekNo) {
    this.toWeekNo = toWeekNo;
  }

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public boolean isSkip() {
    return skip;
  }

  public void setSkip(boolean skip) {
    this.skip = skip;
  }

}
