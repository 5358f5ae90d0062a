/*
 * Carries the state, county and city tax authorities as one plain serializable holder; city and
 * county share the CityCounty type, and all three start null.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * TaxAuthoritiesDTO.
 */
public class TaxAuthoritiesDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  private CityCounty city;
  private CityCounty county;
  private States state;

  public CityCounty getCity() {
    return city;
  }

  public void setCity(CityCounty city) {
    this.city = city;
  }

  public CityCounty getCounty() {
    return county;
  }

  public void setCounty(CityCounty county) {
    this.county = county;
  }

  public States getState() {
    return state;
  }

  public void setState(States state) {
    this.state = state;
  }

}
