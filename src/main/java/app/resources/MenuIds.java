package app.resources;

/**
 * The entries are 2, 38 and 51 under high half 0x7F09, in ascending order.
 */
public abstract class MenuIds
{
    public static int menuLowerA = 2131296258;
    public static int menuLowerB = 2131296294;
    public static int menuLowerC = 2131296307;
}
