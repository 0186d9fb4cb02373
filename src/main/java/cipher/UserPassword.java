package cipher;

/**
 * A password as the user typed it, together with the key derived from it.
 */
public class UserPassword
{
    private final String password;
    private final SymmetricKey key;

    public UserPassword(String password, SymmetricKey key)
    {
        this.password = password;
        this.key = key;
    }

    public String getPassword()
    {
        return password;
    }

    public SymmetricKey getKey()
    {
        return key;
    }

    public String toString()
    {
        return "UserPassword[" + key + "]";
    }
}
