/*
 * Holds thirteen int identifiers as static, non-final fields, ascending in declaration order from
 * 2131165571 to 2131166020.
 */
package app.resources;

public abstract class IntegerIds
{
    public static int integerLowerA = 2131165571;
    public static int integerLowerB = 2131165642;
    public static int integerLowerC = 2131165701;
    public static int integerLowerD = 2131165973;
    public static int integerLowerE = 2131165975;
    public static int integerLowerF = 2131165984;
    public static int integerLowerG = 2131165985;
    public static int integerLowerH = 2131165986;
    public static int integerLowerI = 2131165995;
    public static int integerLowerJ = 2131165996;
    public static int integerLowerK = 2131165998;
    /**
     * Steps between neighbours vary; integerLowerK to integerLowerL goes from 2131165998 to
     * 2131166004, a step of six.
     */
    public static int integerLowerL = 2131166004;
    public static int integerLowerM = 2131166020;
}
