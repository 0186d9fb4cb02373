/*
 * Fixed sets of element type codes, held as byte arrays, that callers test element types against,
 * for example with ElementKey.isOfTypes in ElementLink. Many of the later constants are aliases
 * that refer to the same array object as an earlier group, so they share its contents. The arrays
 * are not sorted, and one code can appear in several groups.
 */
package com.lanladex.common.domain;

public interface ElementTypeGroups {
	
	public static final byte[] baseTypes = {
		15, 16, 17, 25, 26, 27};
	public static final byte[] exactLinkTypes = {
		12, 13};
	public static final byte[] extraTypes = {
		15, 18, 41, 42, 43, 53, 54, 52, 51};
	public static final byte[] extendedBaseTypes = {
		18, 15, 16, 17, 25, 26, 27};
	/**
	 * The types that ElementLink's constructors assert for a target: the extended base types plus
	 * 11, 12 and 13.
	 */
	public static final byte[] linkTargetTypes = {
		18, 15, 16, 17, 12, 13, 11, 25, 26, 27};
	/**
	 * exactLinkTypes plus 11. These are the same three codes that ElementLink's one-key
	 * constructor tests when it chooses type 4.
	 */
	public static final byte[] allExactLinkTypes = {
		11, 12, 13};
	/**
	 * Holds the same codes as extraTypes except 15 and 18.
	 */
	public static final byte[] highTypes = {
		53, 54, 52, 51, 41, 42, 43};
	/**
	 * A subset of highTypes that leaves out 41 to 43.
	 */
	public static final byte[] highestTypes = {
		53, 54, 52, 51};
	public static final byte[] coreTypes = {
		15, 26, 16, 17};

	/*
	 * The groups below are the sets the callers name. Type codes as the code uses them: 1 root,
	 * 2 group root, 11 user, 12 and 13 private and public group, 15 to 17 and 25 to 27 folders
	 * (folder, favorites, favorites folder, user folder, machine, trash), 18 file, 19 folder
	 * entry (link), 33 server, 34 world, 41 to 43 and 51 to 54 access entries of shared items.
	 */
	public static final byte[] SELF_OWNED_TYPES = {
		11, 12, 13, 33, 34};
	/**
	 * The only group that contains 29.
	 */
	public static final byte[] NODE_NAME_TYPES = {
		15, 16, 17, 25, 26, 27, 29, 11, 12, 13};
	public static final byte[] FOLDER_TYPES = baseTypes;
	public static final byte[] folderTypes = baseTypes;
	public static final byte[] typeGroupA = baseTypes;
	public static final byte[] SUBFOLDER_TYPES = coreTypes;
	public static final byte[] CHILD_TYPES = extendedBaseTypes;
	public static final byte[] CHILDREN = extendedBaseTypes;
	public static final byte[] childTypes = extendedBaseTypes;
	public static final byte[] REPORTABLE_TYPES = extendedBaseTypes;
	public static final byte[] typeGroupE = extendedBaseTypes;
	/**
	 * extendedBaseTypes with 19 added.
	 */
	public static final byte[] typeGroupD = {
		18, 19, 15, 16, 17, 25, 26, 27};
	public static final byte[] LINKED_TYPES = typeGroupD;
	public static final byte[] linkedTypes = typeGroupD;
	public static final byte[] containerTypes = typeGroupD;
	public static final byte[] targetTypes = typeGroupD;
	public static final byte[] COPYABLE_TYPES = {
		18, 19, 15, 16, 17};
	public static final byte[] REPLACEABLE_TYPES = {
		18, 19};
	public static final byte[] POSTABLE_TYPES = allExactLinkTypes;
	public static final byte[] TOLERATED_TYPES = {
		19, 51, 52, 53, 54};
	public static final byte[] ROOT_TYPES = SELF_OWNED_TYPES;
	/**
	 * The only group that contains 1.
	 */
	public static final byte[] TERMINAL_TYPES = {
		1, 25, 11, 12, 13};
	public static final byte[] USER_TYPES = allExactLinkTypes;
	public static final byte[] PRIMARY_KEY_TYPES = allExactLinkTypes;
	public static final byte[] SECONDARY_KEY_TYPES = baseTypes;
	public static final byte[] typeGroupB = allExactLinkTypes;
	public static final byte[] typeGroupF = allExactLinkTypes;
	public static final byte[] GROUPS = exactLinkTypes;
	public static final byte[] typeGroupI = exactLinkTypes;
	public static final byte[] accessTypes = extraTypes;
	public static final byte[] typeGroupG = highTypes;
	public static final byte[] typeGroupH = highestTypes;

}
