/*
 * Holds four mutable static int identifiers with consecutive values 2130772027 through 2130772030.
 */
package app.resources;

public abstract class AttrIds
{
    public static int attrLowerA = 2130772027;
    public static int attrLowerB = 2130772028;
    public static int attrLowerC = 2130772029;
    public static int attrLowerD = 2130772030;
}
