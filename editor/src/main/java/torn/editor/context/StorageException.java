package torn.editor.context;

/**
 * An edited item could not be read from or written to its storage.
 */
public class StorageException extends Exception {
    public StorageException(String message, Throwable cause) {
        // Both arguments are passed to Exception unchanged, and either may be null.
        super(message, cause);
    }
}
