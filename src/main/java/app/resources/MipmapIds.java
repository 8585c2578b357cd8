/*
 * Lists int identifiers as public static, non-final fields of an abstract class, split by upper or
 * lower letter and by a 0 suffix. Because the fields are non-final, callers get the value current
 * at run time, any class can change it, and the fields cannot label switch cases. Values run from
 * 2131231163 to 2131232587.
 */
package app.resources;

/**
 * Abstract and without a declared constructor, so it cannot be instantiated with new; its fields
 * are accessed through the class name.
 */
public abstract class MipmapIds
{
    /**
     * Unsuffixed upper values run from 2131232116 to 2131232177, following directly after
     * mipmapLowerZ at 2131232115 with no gap.
     */
    public static int mipmapUpperA = 2131232116;
    /**
     * Upper 0-suffixed entries stop at F0; they begin at 2131232424, one above mipmapLowerZ0, and
     * hold the largest values in the class.
     */
    public static int mipmapUpperA0 = 2131232424;
    public static int mipmapUpperB = 2131232117;
    public static int mipmapUpperB0 = 2131232425;
    public static int mipmapUpperC = 2131232138;
    public static int mipmapUpperC0 = 2131232426;
    public static int mipmapUpperD = 2131232140;
    public static int mipmapUpperD0 = 2131232446;
    public static int mipmapUpperE = 2131232141;
    public static int mipmapUpperE0 = 2131232566;
    public static int mipmapUpperF = 2131232142;
    public static int mipmapUpperF0 = 2131232587;
    public static int mipmapUpperG = 2131232143;
    public static int mipmapUpperH = 2131232145;
    public static int mipmapUpperI = 2131232146;
    public static int mipmapUpperJ = 2131232147;
    public static int mipmapUpperK = 2131232148;
    public static int mipmapUpperL = 2131232149;
    public static int mipmapUpperM = 2131232150;
    public static int mipmapUpperN = 2131232153;
    public static int mipmapUpperO = 2131232154;
    public static int mipmapUpperP = 2131232155;
    public static int mipmapUpperQ = 2131232156;
    public static int mipmapUpperR = 2131232160;
    public static int mipmapUpperS = 2131232162;
    public static int mipmapUpperT = 2131232163;
    public static int mipmapUpperU = 2131232164;
    public static int mipmapUpperV = 2131232165;
    public static int mipmapUpperW = 2131232166;
    public static int mipmapUpperX = 2131232175;
    public static int mipmapUpperY = 2131232176;
    public static int mipmapUpperZ = 2131232177;
    
    /**
     * Unsuffixed lower values hold the smallest numbers and rise with the letter, but not evenly:
     * mipmapLowerK at 2131231359 is followed by mipmapLowerL at 2131232100, a jump of 741.
     */
    public static int mipmapLowerA = 2131231163;
    /**
     * Lower 0-suffixed values run 2131232178 to 2131232423; the first is one above mipmapUpperZ,
     * so the four groups ordered by value are lower, upper, lower 0, upper 0, each ending one
     * below the next.
     */
    public static int mipmapLowerA0 = 2131232178;
    public static int mipmapLowerB = 2131231202;
    public static int mipmapLowerB0 = 2131232179;
    public static int mipmapLowerC = 2131231204;
    public static int mipmapLowerC0 = 2131232180;
    public static int mipmapLowerD = 2131231218;
    public static int mipmapLowerD0 = 2131232200;
    public static int mipmapLowerE = 2131231231;
    public static int mipmapLowerE0 = 2131232201;
    public static int mipmapLowerF = 2131231255;
    public static int mipmapLowerF0 = 2131232202;
    public static int mipmapLowerG = 2131231257;
    public static int mipmapLowerG0 = 2131232203;
    public static int mipmapLowerH = 2131231258;
    public static int mipmapLowerH0 = 2131232204;
    public static int mipmapLowerI = 2131231329;
    public static int mipmapLowerI0 = 2131232205;
    public static int mipmapLowerJ = 2131231341;
    public static int mipmapLowerJ0 = 2131232206;
    public static int mipmapLowerK = 2131231359;
    public static int mipmapLowerK0 = 2131232207;
    public static int mipmapLowerL = 2131232100;
    public static int mipmapLowerL0 = 2131232208;
    public static int mipmapLowerM = 2131232101;
    public static int mipmapLowerM0 = 2131232209;
    public static int mipmapLowerN = 2131232102;
    public static int mipmapLowerN0 = 2131232210;
    public static int mipmapLowerO = 2131232103;
    public static int mipmapLowerO0 = 2131232211;
    public static int mipmapLowerP = 2131232104;
    public static int mipmapLowerP0 = 2131232212;
    public static int mipmapLowerQ = 2131232105;
    public static int mipmapLowerQ0 = 2131232213;
    public static int mipmapLowerR = 2131232106;
    public static int mipmapLowerR0 = 2131232291;
    public static int mipmapLowerS = 2131232107;
    public static int mipmapLowerS0 = 2131232328;
    public static int mipmapLowerT = 2131232108;
    public static int mipmapLowerT0 = 2131232342;
    public static int mipmapLowerU = 2131232109;
    public static int mipmapLowerU0 = 2131232343;
    public static int mipmapLowerV = 2131232110;
    public static int mipmapLowerV0 = 2131232418;
    public static int mipmapLowerW = 2131232111;
    public static int mipmapLowerW0 = 2131232419;
    public static int mipmapLowerX = 2131232112;
    public static int mipmapLowerX0 = 2131232421;
    /**
     * mipmapLowerY is 2131232114, two above mipmapLowerX, since 2131232113 is not assigned here.
     */
    public static int mipmapLowerY = 2131232114;
    public static int mipmapLowerY0 = 2131232422;
    public static int mipmapLowerZ = 2131232115;
    public static int mipmapLowerZ0 = 2131232423;
}
