package obvatia.bl.delivery;

import java.util.List;

/**
 * GENERATED-DRAFT
 */
public class ValidateExchangeCart {

  public long getPickupDay(List<ExchangeCartSchedule> list) {
    // TODO-GEN
    return 0;
  }
}
