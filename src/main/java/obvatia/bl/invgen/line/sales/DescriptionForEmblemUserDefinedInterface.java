package obvatia.bl.invgen.line.sales;

/**
 * Marks the line generators whose emblem lines carry a user-defined description (the emblem text
 * instead of the emblem type's description).
 */
public interface DescriptionForEmblemUserDefinedInterface {
}
