/*
 * Checked exception that keeps only the wrapped exception's toString text as its message.
 */
package unnamed;

public final class WrappedException extends Exception
{

    WrappedException(Exception e)
    {
        super(e.toString());
    }
}
