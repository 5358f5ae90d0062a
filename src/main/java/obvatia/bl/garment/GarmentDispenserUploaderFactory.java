package obvatia.bl.garment;

import obvatia.bl.Main;

/**
 * The Class GarmentDispenserUploaderFactory.
 */
public class GarmentDispenserUploaderFactory {

    /** The instance. */
    private static GarmentDispenserUploaderFactory instance;
	
	/**
	 * Instantiates a new garment dispenser uploader factory.
	 */
	private GarmentDispenserUploaderFactory() {

	}
	
	/**
	 * Gets the single instance of GarmentDispenserUploaderFactory.
	 * @return single instance of GarmentDispenserUploaderFactory
	 */
	public static GarmentDispenserUploaderFactory getInstance() {
		
		// Lazy creation without synchronization; the factory holds no state, so a duplicate
		// instance from a race does no harm.
		if (instance == null) {
			instance = new GarmentDispenserUploaderFactory();
		}
		
		return instance;
	}
	
	/**
	 * Gets the GD interface.
	 * @param interfaceType the interface type
	 * @return the GD interface
	 */
	public GDUploader getGDInterface(int interfaceType) {
		
		GDUploader gdUploader = null;
		
		// Types 3 and 4 share one uploader, 5 has no case, and every other value goes to the
		// standard uploader, keeping the numbering aligned with the importer factory.
		switch(interfaceType) {
		
		case 1:
			gdUploader = Main.getBean(GDUploaderInterfaceLCT.class);
			break;
		case 2:
			gdUploader = Main.getBean(GDUploaderInterfaceKannegiesser.class);
			break;
		case 3:
		case 4:
			gdUploader = Main.getBean(GDUploaderInterfaceUnimat.class);
			break;
		case 6:
			gdUploader = Main.getBean(GDUploaderInterfaceWCN.class);
			break;
		default:
			gdUploader = Main.getBean(GDUploaderInterfaceABSStandard.class);
			break;
			
		}

		return gdUploader;
		
	}
	
}
