package ch.bruker.jac.config;

/**
 * Class to store user level, time and user name
 */
public class UserLevelTime
{
    public final String user;
    public final JacPublicDefinitions.UserLevel userLevel;
    public final long loginTime;

    public UserLevelTime(JacPublicDefinitions.UserLevel userLevel,
                         long loginTime,
                         String user)
    {
        this.userLevel = userLevel;
        this.loginTime = loginTime;
        this.user = user;
    }
}
