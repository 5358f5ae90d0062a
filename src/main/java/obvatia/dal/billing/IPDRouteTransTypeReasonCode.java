/*
 * Declares a child persistence delegate for route transaction type reason codes and adds no
 * methods.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteTransTypeReasonCode;
import obvatia.dal.IPDPOChild;

public interface IPDRouteTransTypeReasonCode extends IPDPOChild<RouteTransTypeReasonCode> {
}
