package crypto.asn1;

import P.g_2;

/**
 * Each constant name spells its dotted identifier with underscores, e.g. oid_1_3_14_3_2_26 holds
 * "1.3.14.3.2.26".
 */
public interface AlgorithmOids
{
	final g_2 oid_1_3_14_3_2_2 = new g_2("1.3.14.3.2.2");
	final g_2 oid_1_3_14_3_2_3 = new g_2("1.3.14.3.2.3");
	final g_2 oid_1_3_14_3_2_4 = new g_2("1.3.14.3.2.4");
	final g_2 oid_1_3_14_3_2_6 = new g_2("1.3.14.3.2.6");
	final g_2 oid_1_3_14_3_2_7 = new g_2("1.3.14.3.2.7");
	final g_2 oid_1_3_14_3_2_8 = new g_2("1.3.14.3.2.8");
	final g_2 oid_1_3_14_3_2_9 = new g_2("1.3.14.3.2.9");
	final g_2 oid_1_3_14_3_2_17 = new g_2("1.3.14.3.2.17");
	final g_2 oid_1_3_14_3_2_26 = new g_2("1.3.14.3.2.26");
	final g_2 oid_1_3_14_3_2_27 = new g_2("1.3.14.3.2.27");
	final g_2 oid_1_3_14_3_2_29 = new g_2("1.3.14.3.2.29");
	final g_2 oid_1_3_14_7_2_1_1 = new g_2("1.3.14.7.2.1.1");
}
