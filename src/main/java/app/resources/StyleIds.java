/*
 * Holds int identifiers as public static, non-final fields of an abstract class: twenty under
 * upper letters A to T and twenty-six under lower letters, with values from 2131886376 to
 * 2131887233. Being non-final, they are read at run time, may be reassigned, and cannot be switch
 * case labels.
 */
package app.resources;

public abstract class StyleIds
{
    /**
     * Every upper value exceeds every lower one; styleLowerZ is 2131887129 and styleUpperA is
     * 2131887141.
     */
    public static int styleUpperA = 2131887141;
    public static int styleUpperB = 2131887147;
    /**
     * styleUpperC is 2131887143, below styleUpperB at 2131887147, so unlike the lower group the
     * upper values do not rise strictly with the letter; sorting by name and sorting by value give
     * different orders here.
     */
    public static int styleUpperC = 2131887143;
    public static int styleUpperD = 2131887148;
    public static int styleUpperE = 2131887153;
    public static int styleUpperF = 2131887154;
    public static int styleUpperG = 2131887155;
    public static int styleUpperH = 2131887157;
    public static int styleUpperI = 2131887160;
    public static int styleUpperJ = 2131887161;
    public static int styleUpperK = 2131887162;
    public static int styleUpperL = 2131887186;
    public static int styleUpperM = 2131887187;
    public static int styleUpperN = 2131887197;
    public static int styleUpperO = 2131887198;
    public static int styleUpperP = 2131887199;
    public static int styleUpperQ = 2131887219;
    public static int styleUpperR = 2131887221;
    public static int styleUpperS = 2131887229;
    public static int styleUpperT = 2131887233;
    
    public static int styleLowerA = 2131886376;
    public static int styleLowerB = 2131886472;
    public static int styleLowerC = 2131886522;
    public static int styleLowerD = 2131886571;
    public static int styleLowerE = 2131886581;
    public static int styleLowerF = 2131886618;
    public static int styleLowerG = 2131886663;
    /**
     * Lower steps vary widely, from 1 between each neighbour from styleLowerI to styleLowerO, to
     * 206 between styleLowerG at 2131886663 and styleLowerH at 2131886869.
     */
    public static int styleLowerH = 2131886869;
    public static int styleLowerI = 2131886934;
    public static int styleLowerJ = 2131886935;
    public static int styleLowerK = 2131886936;
    public static int styleLowerL = 2131886937;
    public static int styleLowerM = 2131886938;
    public static int styleLowerN = 2131886939;
    public static int styleLowerO = 2131886940;
    public static int styleLowerP = 2131886942;
    public static int styleLowerQ = 2131886943;
    public static int styleLowerR = 2131886944;
    public static int styleLowerS = 2131886960;
    public static int styleLowerT = 2131887004;
    public static int styleLowerU = 2131887075;
    public static int styleLowerV = 2131887077;
    public static int styleLowerW = 2131887080;
    public static int styleLowerX = 2131887120;
    public static int styleLowerY = 2131887121;
    public static int styleLowerZ = 2131887129;
}
