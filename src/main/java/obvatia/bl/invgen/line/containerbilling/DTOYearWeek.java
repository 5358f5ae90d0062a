/*
 * Holds a week number and its year as two plain int fields, serializable, with no range checks or
 * link between the two.
 */
package obvatia.bl.invgen.line.containerbilling;

import java.io.Serializable;

/**
 * DTOYearWeek.
 */
public class DTOYearWeek implements Serializable {

  private static final long serialVersionUID = 1L;

  private int week;
  private int year;

  public int getWeek() {
    return week;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

}
