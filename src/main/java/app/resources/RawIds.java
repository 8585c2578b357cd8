/*
 * Holds thirty-three int identifiers as mutable public static fields, seven under upper letters A
 * to G and twenty-six under lower letters, valued 2131427500 to 2131427802.
 */
package app.resources;

public abstract class RawIds
{
    /**
     * The upper group, 2131427790 to 2131427802, lies above every lower entry even though it is
     * declared first; rawLowerZ is 2131427787.
     */
    public static int rawUpperA = 2131427790;
    public static int rawUpperB = 2131427792;
    public static int rawUpperC = 2131427793;
    public static int rawUpperD = 2131427799;
    public static int rawUpperE = 2131427800;
    public static int rawUpperF = 2131427801;
    public static int rawUpperG = 2131427802;
    
    public static int rawLowerA = 2131427500;
    public static int rawLowerB = 2131427501;
    public static int rawLowerC = 2131427504;
    public static int rawLowerD = 2131427505;
    public static int rawLowerE = 2131427507;
    public static int rawLowerF = 2131427508;
    public static int rawLowerG = 2131427509;
    public static int rawLowerH = 2131427510;
    public static int rawLowerI = 2131427511;
    public static int rawLowerJ = 2131427512;
    public static int rawLowerK = 2131427513;
    public static int rawLowerL = 2131427514;
    /**
     * rawLowerL at 2131427514 is followed by rawLowerM at 2131427761, a jump of 247; elsewhere in
     * the lower group neighbours differ by at most nine.
     */
    public static int rawLowerM = 2131427761;
    public static int rawLowerN = 2131427762;
    public static int rawLowerO = 2131427763;
    public static int rawLowerP = 2131427765;
    public static int rawLowerQ = 2131427766;
    public static int rawLowerR = 2131427767;
    public static int rawLowerS = 2131427768;
    public static int rawLowerT = 2131427777;
    public static int rawLowerU = 2131427778;
    public static int rawLowerV = 2131427779;
    public static int rawLowerW = 2131427781;
    public static int rawLowerX = 2131427783;
    public static int rawLowerY = 2131427786;
    public static int rawLowerZ = 2131427787;
}
