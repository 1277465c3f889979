package app.mail;

/**
 * Thrown when the mail service refuses the sender account's authorisation, so the caller can ask
 * the user to pick the account again.
 */
public class MailAuthException extends Exception {

    public MailAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
