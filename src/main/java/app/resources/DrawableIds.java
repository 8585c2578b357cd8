/*
 * Holds eight mutable static int identifiers, ascending from 2130837529 to 2130837537.
 */
package app.resources;

public abstract class DrawableIds
{
    public static int drawableLowerA = 2130837529;
    public static int drawableLowerB = 2130837530;
    public static int drawableLowerC = 2130837531;
    public static int drawableLowerD = 2130837532;
    /**
     * 2130837533 is skipped, so drawableLowerE is five above drawableLowerA, not four.
     */
    public static int drawableLowerE = 2130837534;
    public static int drawableLowerF = 2130837535;
    public static int drawableLowerG = 2130837536;
    public static int drawableLowerH = 2130837537;
}
