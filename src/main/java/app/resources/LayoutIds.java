/*
 * Exposes int identifiers as public static fields of an abstract class, in four groups: upper
 * letters, upper letters with a 0 suffix, lower letters, and lower letters with a 0 suffix. The
 * fields are not final, so they are not constant expressions; reads happen at run time, a field
 * may be reassigned from any class, and none can be a switch case label. All values lie between
 * 2130903094 and 2130904326.
 */
package app.resources;

/**
 * Abstract with no declared constructor, so it cannot be instantiated with new but may still be
 * subclassed.
 */
public abstract class LayoutIds
{
    /**
     * Although declared first, the unsuffixed upper group, 2130903457 to 2130903952, ranks second
     * in value, above every unsuffixed lower entry; layoutLowerZ at 2130903454 sits just below
     * layoutUpperA.
     */
    public static int layoutUpperA = 2130903457;
    /**
     * Only A0 through F0 exist for the upper letters; their values, 2130904237 to 2130904326, are
     * the highest in the class.
     */
    public static int layoutUpperA0 = 2130904237;
    public static int layoutUpperB = 2130903494;
    public static int layoutUpperB0 = 2130904250;
    public static int layoutUpperC = 2130903525;
    public static int layoutUpperC0 = 2130904267;
    public static int layoutUpperD = 2130903616;
    public static int layoutUpperD0 = 2130904278;
    public static int layoutUpperE = 2130903617;
    public static int layoutUpperE0 = 2130904322;
    public static int layoutUpperF = 2130903840;
    public static int layoutUpperF0 = 2130904326;
    public static int layoutUpperG = 2130903872;
    public static int layoutUpperH = 2130903873;
    public static int layoutUpperI = 2130903876;
    public static int layoutUpperJ = 2130903886;
    public static int layoutUpperK = 2130903887;
    public static int layoutUpperL = 2130903892;
    public static int layoutUpperM = 2130903894;
    public static int layoutUpperN = 2130903897;
    public static int layoutUpperO = 2130903902;
    public static int layoutUpperP = 2130903904;
    public static int layoutUpperQ = 2130903907;
    public static int layoutUpperR = 2130903908;
    public static int layoutUpperS = 2130903909;
    public static int layoutUpperT = 2130903910;
    public static int layoutUpperU = 2130903944;
    public static int layoutUpperV = 2130903947;
    public static int layoutUpperW = 2130903948;
    public static int layoutUpperX = 2130903950;
    public static int layoutUpperY = 2130903951;
    public static int layoutUpperZ = 2130903952;
    
    /**
     * Unsuffixed lower values start at 2130903094, the smallest in the class, and rise with the
     * letter.
     */
    public static int layoutLowerA = 2130903094;
    /**
     * Lower 0-suffixed values start at 2130903953, one above layoutUpperZ, and end at
     * layoutLowerZ0 = 2130904219, still below layoutUpperA0 = 2130904237, so numeric order is
     * lower, upper, lower 0, upper 0.
     */
    public static int layoutLowerA0 = 2130903953;
    public static int layoutLowerB = 2130903102;
    public static int layoutLowerB0 = 2130903954;
    public static int layoutLowerC = 2130903127;
    public static int layoutLowerC0 = 2130903958;
    public static int layoutLowerD = 2130903160;
    public static int layoutLowerD0 = 2130903959;
    public static int layoutLowerE = 2130903162;
    public static int layoutLowerE0 = 2130903960;
    public static int layoutLowerF = 2130903163;
    public static int layoutLowerF0 = 2130903962;
    public static int layoutLowerG = 2130903164;
    public static int layoutLowerG0 = 2130903963;
    public static int layoutLowerH = 2130903165;
    public static int layoutLowerH0 = 2130903965;
    public static int layoutLowerI = 2130903217;
    public static int layoutLowerI0 = 2130903966;
    public static int layoutLowerJ = 2130903232;
    public static int layoutLowerJ0 = 2130903989;
    public static int layoutLowerK = 2130903247;
    public static int layoutLowerK0 = 2130903990;
    public static int layoutLowerL = 2130903250;
    public static int layoutLowerL0 = 2130903993;
    public static int layoutLowerM = 2130903280;
    /**
     * Between layoutLowerL0 at 2130903993 and layoutLowerM0 at 2130904054 the values jump by 61,
     * so the suffixed series is not contiguous.
     */
    public static int layoutLowerM0 = 2130904054;
    public static int layoutLowerN = 2130903286;
    public static int layoutLowerN0 = 2130904122;
    public static int layoutLowerO = 2130903287;
    public static int layoutLowerO0 = 2130904124;
    public static int layoutLowerP = 2130903289;
    public static int layoutLowerP0 = 2130904147;
    public static int layoutLowerQ = 2130903291;
    public static int layoutLowerQ0 = 2130904148;
    public static int layoutLowerR = 2130903305;
    public static int layoutLowerR0 = 2130904149;
    public static int layoutLowerS = 2130903307;
    public static int layoutLowerS0 = 2130904150;
    public static int layoutLowerT = 2130903314;
    public static int layoutLowerT0 = 2130904151;
    public static int layoutLowerU = 2130903321;
    public static int layoutLowerU0 = 2130904152;
    public static int layoutLowerV = 2130903327;
    public static int layoutLowerV0 = 2130904153;
    public static int layoutLowerW = 2130903450;
    public static int layoutLowerW0 = 2130904154;
    public static int layoutLowerX = 2130903452;
    public static int layoutLowerX0 = 2130904178;
    public static int layoutLowerY = 2130903453;
    public static int layoutLowerY0 = 2130904205;
    public static int layoutLowerZ = 2130903454;
    public static int layoutLowerZ0 = 2130904219;
}
