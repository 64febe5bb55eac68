package unnamed;

/**
 * Exception for game logic errors.
 */
public final class GameException extends Exception {

    /** The error message. */
    public String message;

    public GameException(String mes) {
        super(mes);
        this.message = mes;
    }

    public final String toString() {
        // A fixed label is prefixed here, while getMessage() returns the bare message.
        return new StringBuffer("错误代码").append(this.message).toString();
    }
}
