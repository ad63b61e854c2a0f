package unnamed;

/**
 * An old account found by the platform: account name and password.
 */
public class OldAccount {
    public String account;
    public String password;
}
