package obvatia.bl.garment;

import obvatia.bl.Main;

/**
 * The Class GarmentDispenserImporterFactory.
 */
public class GarmentDispenserImporterFactory {

    /** The instance. */
    private static GarmentDispenserImporterFactory instance;

	/**
	 * Instantiates a new garment dispenser importer factory.
	 */
	private GarmentDispenserImporterFactory() {
		
	}
	
	/**
	 * Gets the single instance of GarmentDispenserImporterFactory.
	 * @return single instance of GarmentDispenserImporterFactory
	 */
	public static GarmentDispenserImporterFactory getInstance() {
		// Lazy creation without synchronization, so concurrent first calls may each build an
		// instance; the factory holds no state, so any of them works.
		if (instance == null) {
			instance = new GarmentDispenserImporterFactory();
		}
		
		return instance;
	}
	
	/**
	 * Gets the GD interface.
	 * @param interfaceType the interface type
	 * @return the GD interface
	 */
	public GDImporter getGDInterface(int interfaceType) {
		GDImporter gdImporter = null;
		
		// Types 3 and 4 share one importer, 5 has no case, and every unlisted value, including 0
		// and negatives, falls back to the standard importer, so the result is never chosen as
		// null here.
		switch(interfaceType) {
		
		case 1:
			gdImporter = Main.getBean(GDImporterInterfaceLCT.class);
			break;
		case 2:
			gdImporter = Main.getBean(GDImporterInterfaceKannegiesser.class);
			break;			
		case 3:
		case 4:
			gdImporter = Main.getBean(GDImporterInterfaceUnimat.class);
			break;
		case 6:
			gdImporter = Main.getBean(GDImporterInterfaceWnC.class);
			break;
		default:
			gdImporter = Main.getBean(GDImporterInterfaceABSStandard.class);
			break;
		}
		
		return gdImporter;
	}
	
}
