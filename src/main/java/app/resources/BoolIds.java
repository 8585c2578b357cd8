/*
 * Holds a single mutable static int identifier, boolLowerA, valued 2131689472.
 */
package app.resources;

public abstract class BoolIds
{
    public static int boolLowerA = 2131689472;
}
