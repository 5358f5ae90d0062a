package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The events of the automatic flag types, which the flag cache and the lost-item queries look up. */
class AutomaticFlagTest {

  @Test
  void everyTypeHasItsOwnEventAndUnknownTypesHaveNone() {
    // A set keeps only distinct events, so two types sharing one event would leave fewer than 42
    // and fail the count.
    Set<String> events = new HashSet<>();
    for (int type = 1; type <= AutomaticFlag.NUMBER_OF_TYPES; type++)
      events.add(AutomaticFlag.getEvent(type));
    assertEquals(42, events.size());
    assertEquals("Quit wearer", AutomaticFlag.getEvent(1));
    assertNull(AutomaticFlag.getEvent(0));
    assertNull(AutomaticFlag.getEvent(43));
  }
}
