/*
 * Declares the persistence contract for WorkOrderLineEmblemName and adds nothing to IPDPOChild.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblemName;

public interface IPDWorkOrderLineEmblemName extends obvatia.dal.IPDPOChild<WorkOrderLineEmblemName> {}
