/*
 * Holds three integer resource identifier constants that other code refers to by name.
 */
package resources;

public abstract class ResourceIds
{
    public static final int idTwo = 2131296258;

    public static final int idThree = 2131296294;

    public static final int idOne = 2131296306;
}
