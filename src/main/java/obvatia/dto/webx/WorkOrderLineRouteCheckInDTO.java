/*
 * Serializable class with no fields, only an explicit empty constructor.
 */
package obvatia.dto.webx;


public class WorkOrderLineRouteCheckInDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;


	public WorkOrderLineRouteCheckInDTO() {
	}

}
