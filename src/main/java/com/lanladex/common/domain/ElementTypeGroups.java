package com.lanladex.common.domain;

/**
 * Byte sets of element type codes, passed to isOfTypes in ElementLink. linkTargetTypes contains
 * allExactLinkTypes.
 */
public interface ElementTypeGroups {
	
	public static final byte[] baseTypes = {
		15, 16, 17, 25, 26, 27};
	public static final byte[] exactLinkTypes = {
		12, 13};
	public static final byte[] extraTypes = {
		15, 18, 41, 42, 43, 53, 54, 52, 51};
	public static final byte[] extendedBaseTypes = {
		18, 15, 16, 17, 25, 26, 27};
	public static final byte[] linkTargetTypes = {
		18, 15, 16, 17, 12, 13, 11, 25, 26, 27};
	public static final byte[] allExactLinkTypes = {
		11, 12, 13};
	public static final byte[] highTypes = {
		53, 54, 52, 51, 41, 42, 43};
	public static final byte[] highestTypes = {
		53, 54, 52, 51};
	public static final byte[] coreTypes = {
		15, 26, 16, 17};

}
