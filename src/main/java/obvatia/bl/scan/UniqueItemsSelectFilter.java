package obvatia.bl.scan;

/**
 * GENERATED-DRAFT
 */
public class UniqueItemsSelectFilter {

  public static final Object poolItemsType = null; // TODO-GEN static

  public static final Object personalizedGarments = null; // TODO-GEN static

  public static final Object flagFilterItemsUnFlagged = null; // TODO-GEN static

  public static final Object flagFilterItemsPerWearer = null; // TODO-GEN static

  public static final Object filterType = null; // TODO-GEN static
}
