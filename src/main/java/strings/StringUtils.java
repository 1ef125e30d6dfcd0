/*
 * Treats a null string and a zero-length string alike as empty.
 */
package strings;

public abstract class StringUtils
{
    public static boolean isNullOrEmpty( String string )
    {
        return string == null || string.isEmpty();
    }
}
