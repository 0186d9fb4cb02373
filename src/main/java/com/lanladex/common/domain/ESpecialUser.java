/*
 * Fixes a set of user element keys, some taken from ElementKey constants and some parsed from
 * strings, and answers whether a given key belongs to that set. The keys are created when the enum
 * class initializes, so if any creation throws, the whole enum fails to load.
 */
package com.lanladex.common.domain;

public enum ESpecialUser {
    DOMINIK(ElementKey.DOMINIK),
    LUZIUS(ElementKey.LUZIUS),
    ROGER(ElementKey.ROGER),
    FABIUS(ElementKey.FABIUS),
    OONA(ElementKey.OONA),
    SUSHI(ElementKey.SUSHI),
    CAROLA(ElementKey.CAROLA),
    DARIO(ElementKey.DARIO),
    THOMAS(ElementKey.THOMAS),
    ALEX(ElementKey.ALEX),
    
    NMAT(ElementKey.createFromString("4573,6351,11")),
    BAGELCAT(ElementKey.createFromString("781,15192,11")),
    BERND_GOTTSCHLICH(ElementKey.createFromString("294367,234427,11")),
    PASCALHERBERT(ElementKey.createFromString("2434,5881,11")),
    SUKRIM(ElementKey.createFromString("147,1437,11")),
    DEATHBOB(ElementKey.createFromString("1,10920,11")),
    POSATIV(ElementKey.createFromString("191,25989,11")),
    TSUKASA(ElementKey.createFromString("6059,16526,11")),
    SLUG104(ElementKey.createFromString("1,57881,11")),
    VANMASH(ElementKey.createFromString("2281,29677,11")),
    DARIUSZ(ElementKey.createFromString("2671,86521,11")),
    GTAVARES(ElementKey.createFromString("51,9844,11")),
    IOSTREAM(ElementKey.createFromString("1066,18500,11")),
    DIMETCHARLENE(ElementKey.createFromString("1,7413,11")),
    JCMAG(ElementKey.createFromString("1,10868,11")),
    WILDPROVIDER(ElementKey.createFromString("41,67402,11")),
    RUFLIN(ElementKey.createFromString("4731,4965,11")), 
    LORDANTONY(ElementKey.createFromString("1,147743,11")), 
    RAWKUS(ElementKey.createFromString("1,514,11")), 
    TREBOR(ElementKey.createFromString("1,33447,11")), 
    MASSIMOMUZZI(ElementKey.createFromString("1,79967,11")), 
    FRANCODALMOLIN(ElementKey.createFromString("9649,462,11")), 
    JELE(ElementKey.createFromString("1,7472,11")), 
    NOSTAR(ElementKey.createFromString("13,35020,11"));
    
    /**
     * Does a linear scan over all constants with ElementKey.equals, so membership follows that
     * method's notion of equality, and the cost grows with the number of constants.
     */
    public static boolean isSpecialUser(ElementKey user) {
        for (ESpecialUser spulo : ESpecialUser.values()) {
            if (spulo.key.equals(user)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Assigned once per constant by the constructor; declaring it after isSpecialUser has no
     * effect on that.
     */
    private ElementKey key;

    private ESpecialUser(ElementKey key) {
        this.key = key;
    }
}
