/*
 * Holds sixteen int identifiers in public static, non-final fields, declared in ascending numeric
 * order from 2131034187 to 2131034903.
 */
package app.resources;

public abstract class DimenIds
{
    public static int dimenLowerA = 2131034187;
    public static int dimenLowerB = 2131034215;
    public static int dimenLowerC = 2131034219;
    public static int dimenLowerD = 2131034220;
    public static int dimenLowerE = 2131034221;
    public static int dimenLowerF = 2131034222;
    /**
     * Going from dimenLowerF at 2131034222 to dimenLowerG at 2131034838 is the widest step in the
     * list, 616.
     */
    public static int dimenLowerG = 2131034838;
    public static int dimenLowerH = 2131034839;
    public static int dimenLowerI = 2131034840;
    public static int dimenLowerJ = 2131034841;
    public static int dimenLowerK = 2131034842;
    public static int dimenLowerL = 2131034847;
    public static int dimenLowerM = 2131034872;
    public static int dimenLowerN = 2131034899;
    public static int dimenLowerO = 2131034900;
    public static int dimenLowerP = 2131034903;
}
