package obvatia.dal.garment;

import obvatia.bl.garment.StockValueFifo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * FIFO valuation layers (STOCKVALUEFIFO) of a grade reservation: what was received at which piece
 * value, and how much of it is still in stock.
 */
public interface IPDStockValueFifo extends IPersistenceDelegate<StockValueFifo> {

	/** The layers of the reservation with stock left, oldest first. */
	List<StockValueFifo> getOpenLayers(long stockReservationPerGradeID) throws ServerArchipelException;
}
