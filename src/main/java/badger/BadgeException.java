/*
 * Checked exception that badge sending throws, for example when no receiver resolves.
 */
package badger;

public class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }
}
