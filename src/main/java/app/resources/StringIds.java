/*
 * Publishes int identifiers as public static fields of an abstract class, in four groups: upper
 * letters, upper letters with a 0 suffix, lower letters and lower letters with a 0 suffix. The
 * fields are not final, so they are not compile-time constants; each read sees the value current
 * at run time, code in any class may overwrite one, and none may be used as a switch case label.
 * Values span 2131099780 to 2131100697.
 */
package app.resources;

/**
 * Declared abstract with no constructor, so no instance can be made with new, though a subclass
 * could still be declared.
 */
public abstract class StringIds
{
    /**
     * Unsuffixed upper values, 2131100118 to 2131100496, come after all unsuffixed lower values;
     * stringLowerZ is 2131100116, so 2131100117 falls between the two groups and is not assigned
     * in this class.
     */
    public static int stringUpperA = 2131100118;
    /**
     * Upper 0-suffixed entries run only from A0 to U0, leaving V through Z without a partner;
     * their values, 2131100631 to 2131100697, are the highest in the class.
     */
    public static int stringUpperA0 = 2131100631;
    public static int stringUpperB = 2131100133;
    public static int stringUpperB0 = 2131100632;
    public static int stringUpperC = 2131100168;
    public static int stringUpperC0 = 2131100643;
    public static int stringUpperD = 2131100170;
    public static int stringUpperD0 = 2131100645;
    public static int stringUpperE = 2131100172;
    public static int stringUpperE0 = 2131100650;
    public static int stringUpperF = 2131100173;
    public static int stringUpperF0 = 2131100655;
    public static int stringUpperG = 2131100266;
    public static int stringUpperG0 = 2131100661;
    public static int stringUpperH = 2131100371;
    public static int stringUpperH0 = 2131100664;
    public static int stringUpperI = 2131100389;
    public static int stringUpperI0 = 2131100666;
    public static int stringUpperJ = 2131100391;
    public static int stringUpperJ0 = 2131100670;
    public static int stringUpperK = 2131100399;
    public static int stringUpperK0 = 2131100671;
    public static int stringUpperL = 2131100400;
    public static int stringUpperL0 = 2131100672;
    public static int stringUpperM = 2131100403;
    public static int stringUpperM0 = 2131100673;
    public static int stringUpperN = 2131100406;
    public static int stringUpperN0 = 2131100674;
    public static int stringUpperO = 2131100474;
    public static int stringUpperO0 = 2131100676;
    public static int stringUpperP = 2131100475;
    public static int stringUpperP0 = 2131100682;
    public static int stringUpperQ = 2131100476;
    public static int stringUpperQ0 = 2131100689;
    public static int stringUpperR = 2131100482;
    public static int stringUpperR0 = 2131100690;
    public static int stringUpperS = 2131100485;
    public static int stringUpperS0 = 2131100691;
    /**
     * stringUpperT through stringUpperZ take consecutive values 2131100490 to 2131100496.
     */
    public static int stringUpperT = 2131100490;
    public static int stringUpperT0 = 2131100692;
    public static int stringUpperU = 2131100491;
    public static int stringUpperU0 = 2131100697;
    public static int stringUpperV = 2131100492;
    public static int stringUpperW = 2131100493;
    public static int stringUpperX = 2131100494;
    public static int stringUpperY = 2131100495;
    public static int stringUpperZ = 2131100496;
    
    /**
     * Unsuffixed lower values start at 2131099780, the smallest in the class, and rise with the
     * letter.
     */
    public static int stringLowerA = 2131099780;
    /**
     * Lower 0-suffixed values begin at 2131100497, one above stringUpperZ, and end at 2131100630,
     * one below stringUpperA0, so sorted by value the groups run lower, upper, lower 0, upper 0.
     */
    public static int stringLowerA0 = 2131100497;
    public static int stringLowerB = 2131099781;
    public static int stringLowerB0 = 2131100498;
    public static int stringLowerC = 2131099782;
    public static int stringLowerC0 = 2131100499;
    public static int stringLowerD = 2131099787;
    public static int stringLowerD0 = 2131100503;
    public static int stringLowerE = 2131099788;
    public static int stringLowerE0 = 2131100504;
    public static int stringLowerF = 2131099790;
    public static int stringLowerF0 = 2131100511;
    public static int stringLowerG = 2131099791;
    public static int stringLowerG0 = 2131100512;
    public static int stringLowerH = 2131099795;
    public static int stringLowerH0 = 2131100514;
    public static int stringLowerI = 2131099799;
    public static int stringLowerI0 = 2131100519;
    public static int stringLowerJ = 2131099800;
    public static int stringLowerJ0 = 2131100520;
    public static int stringLowerK = 2131099805;
    public static int stringLowerK0 = 2131100552;
    public static int stringLowerL = 2131099811;
    public static int stringLowerL0 = 2131100553;
    public static int stringLowerM = 2131099820;
    public static int stringLowerM0 = 2131100555;
    public static int stringLowerN = 2131099821;
    public static int stringLowerN0 = 2131100559;
    public static int stringLowerO = 2131099824;
    public static int stringLowerO0 = 2131100560;
    public static int stringLowerP = 2131099826;
    public static int stringLowerP0 = 2131100561;
    /**
     * stringLowerQ at 2131099827 and stringLowerR at 2131100103 differ by 276, the widest step in
     * the unsuffixed lower group.
     */
    public static int stringLowerQ = 2131099827;
    public static int stringLowerQ0 = 2131100572;
    public static int stringLowerR = 2131100103;
    public static int stringLowerR0 = 2131100573;
    public static int stringLowerS = 2131100104;
    public static int stringLowerS0 = 2131100574;
    public static int stringLowerT = 2131100105;
    public static int stringLowerT0 = 2131100575;
    public static int stringLowerU = 2131100106;
    public static int stringLowerU0 = 2131100576;
    public static int stringLowerV = 2131100107;
    public static int stringLowerV0 = 2131100577;
    public static int stringLowerW = 2131100108;
    public static int stringLowerW0 = 2131100599;
    public static int stringLowerX = 2131100109;
    public static int stringLowerX0 = 2131100601;
    public static int stringLowerY = 2131100112;
    public static int stringLowerY0 = 2131100619;
    public static int stringLowerZ = 2131100116;
    public static int stringLowerZ0 = 2131100630;
}
