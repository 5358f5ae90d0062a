package obvatia.dal.pwb;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLTXSortSessionLocation extends IPersistenceDelegateBasic {

}
