package ui;

/**
 * Result of ConfirmHelper.confirm: onConfirmed when the user passed the security check,
 * onCancelled when the check was cancelled or failed.
 */
public interface ConfirmCallback {

	void onConfirmed();

	void onCancelled();
}
