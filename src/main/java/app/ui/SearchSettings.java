/*
 * Mutable holder for a server host, username and password.
 */
package app.ui;

public final class SearchSettings {
    public String host;
    public String username;
    public String password;
}
