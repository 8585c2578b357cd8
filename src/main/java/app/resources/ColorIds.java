/*
 * Exposes numeric identifiers as public static int fields of an abstract class, read as
 * ColorIds.colorUpperA and so on without any instance. None of the fields is final, so none is a
 * constant expression: each read fetches the current value at run time, any class may assign a new
 * one, and a field cannot appear as a switch case label. Values lie between 2131820731 and
 * 2131820934.
 */
package app.resources;

public abstract class ColorIds
{
    /**
     * The upper group rises with the letter, from 2131820862 at A to 2131820897 at Z, but skips
     * numbers: E is 2131820866 and F is 2131820869, so a value cannot be derived from its letter
     * by a fixed offset.
     */
    public static int colorUpperA = 2131820862;
    public static int colorUpperB = 2131820863;
    public static int colorUpperC = 2131820864;
    public static int colorUpperD = 2131820865;
    public static int colorUpperE = 2131820866;
    public static int colorUpperF = 2131820869;
    public static int colorUpperG = 2131820870;
    public static int colorUpperH = 2131820871;
    public static int colorUpperI = 2131820874;
    public static int colorUpperJ = 2131820876;
    public static int colorUpperK = 2131820877;
    public static int colorUpperL = 2131820878;
    public static int colorUpperM = 2131820879;
    public static int colorUpperN = 2131820880;
    public static int colorUpperO = 2131820881;
    public static int colorUpperP = 2131820882;
    public static int colorUpperQ = 2131820883;
    public static int colorUpperR = 2131820884;
    public static int colorUpperS = 2131820885;
    public static int colorUpperT = 2131820886;
    public static int colorUpperU = 2131820887;
    public static int colorUpperV = 2131820888;
    public static int colorUpperW = 2131820890;
    public static int colorUpperX = 2131820892;
    public static int colorUpperY = 2131820896;
    public static int colorUpperZ = 2131820897;
    
    /**
     * Unsuffixed lower values, 2131820731 to 2131820861, all sit below the upper group;
     * colorLowerZ is exactly one less than colorUpperA.
     */
    public static int colorLowerA = 2131820731;
    /**
     * The 0-suffixed entries hold the top values, starting at 2131820898, one above colorUpperZ,
     * so declaration order does not match numeric order.
     */
    public static int colorLowerA0 = 2131820898;
    public static int colorLowerB = 2131820732;
    public static int colorLowerB0 = 2131820899;
    public static int colorLowerC = 2131820733;
    public static int colorLowerC0 = 2131820900;
    public static int colorLowerD = 2131820734;
    public static int colorLowerD0 = 2131820901;
    public static int colorLowerE = 2131820748;
    public static int colorLowerE0 = 2131820902;
    public static int colorLowerF = 2131820749;
    public static int colorLowerF0 = 2131820903;
    public static int colorLowerG = 2131820750;
    public static int colorLowerG0 = 2131820919;
    public static int colorLowerH = 2131820751;
    public static int colorLowerH0 = 2131820934;
    public static int colorLowerI = 2131820762;
    public static int colorLowerJ = 2131820763;
    public static int colorLowerK = 2131820771;
    public static int colorLowerL = 2131820814;
    public static int colorLowerM = 2131820832;
    public static int colorLowerN = 2131820833;
    public static int colorLowerO = 2131820834;
    public static int colorLowerP = 2131820835;
    public static int colorLowerQ = 2131820836;
    public static int colorLowerR = 2131820842;
    public static int colorLowerS = 2131820843;
    public static int colorLowerT = 2131820844;
    public static int colorLowerU = 2131820846;
    public static int colorLowerV = 2131820847;
    public static int colorLowerW = 2131820848;
    public static int colorLowerX = 2131820851;
    public static int colorLowerY = 2131820852;
    public static int colorLowerZ = 2131820861;
}
