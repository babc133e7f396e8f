package unnamed;

public final class AppException extends RuntimeException
{

    /**
     * Unchecked, so callers need not declare it.
     */
    public AppException(String message)
    {
        super(message);
    }
}
