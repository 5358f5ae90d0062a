/*
 * Stores a packing note's colli count and links its stop's containers to it, only when the
 * STORECONTAINERSTICKERS setting is 1. The main method gathers the stop's containers not yet
 * linked to a packing note, adds the colli already linked if asked, and adds one extra container.
 * It sums their sticker counts, saves that total on the note, then creates one link record per
 * container. The one-argument overload passes no extra container and skips the colli already
 * linked.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.delivery.IPDContainersPerStop;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteOperations implements MethodObject{

	private DeliveryService deliveryService;

	private IPDContainersPerStop pdContainersPerStop;
	private IPDPackingNote pdPackingNote;

	@PostConstruct
	private void initialize(){
	}
	

	public void updateColliAndLinkContainerToPN(PackingNote packNote, ContainersPerStop cp, boolean addExistingStickers) throws ServerArchipelException{
		if(AppServer.getIntSettingValue("STORECONTAINERSTICKERS") != 1) {
 			return;
		}
		List<ContainersPerStop> cps = new ArrayList<>();
		if(packNote.getStop() != null && packNote.getDistributionPoint() != null 
		&&	packNote.getStop().getID() != -1 && packNote.getDistributionPoint().getID() != -1) {
			
			// Runs only when stop and distribution point are both set and neither ID is -1;
			// otherwise the list stays empty.
			cps = pdContainersPerStop.getContainersPerStopNotLinkedToPN(packNote.getStop().getID(), packNote.getDistributionPoint().getID());
		}
		long existingColli = 0;
		if(addExistingStickers && packNote.getStop() != null && packNote.getDistributionPoint() != null) {
			existingColli = pdContainersPerStop.getNumberOfColliLinkedToPN(packNote.getStop().getID(), packNote.getDistributionPoint().getID(), packNote.getID());
		}
		
		long colli = existingColli;
		
		if(!cps.isEmpty()) {
			colli += cps.stream().mapToLong(c -> c.getNumberStickers()).sum();
		}
		
		// The extra container is counted only if the query did not already return it. Example: 2
		// linked colli plus unlinked containers with 3 and 4 stickers plus a new one with 5 gives
		// 14.
		if(null != cp && cps.stream().noneMatch(c -> c.getID() == cp.getID())) {
			cps.add(cp);
			colli += cp.getNumberStickers();
		}
		
		// A total of zero or less leaves both the note and the links unchanged.
		if(colli <= 0) {
			return;
		}
		packNote.setNumberOfColli(colli);
		pdPackingNote.updateNumberOfColli(packNote);
		
		List<Long> containerPerStopIDs = cps.stream().map(p -> p.getID()).collect(Collectors.toList());
		
		containerPerStopIDs.forEach(id -> createContainerStopPerPN(packNote, id));
		
	}
	
	private void createContainerStopPerPN(PackingNote packNote, Long id){
		ContainersPerPNStop cppns = new ContainersPerPNStop(id);
		cppns.setPackingNote(packNote);
		try{
			// A failed link is only logged, so the remaining links are still created and the saved
			// colli count stays.
			deliveryService.genericCreate(cppns);
		} catch(ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}
	
	public void updateColliAndLinkContainerToPN(PackingNote packNote)throws ServerArchipelException{
		updateColliAndLinkContainerToPN(packNote, null, false);
	}
	
}
