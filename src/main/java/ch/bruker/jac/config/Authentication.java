package ch.bruker.jac.config;

import ch.bruker.jac.config.JacPublicDefinitions.UserLevel;
import ch.bruker.util.BUtil;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Login sessions of the CORBA/SOAP clients and the user level they grant.
 *  - the users, their highest user level and the salted PBKDF2 hash of their password are read from
 *    the resource {@value #USERS_RESOURCE} (lines "user = LEVEL,salt in hex,hash of the password in hex")
 *  - a login with the right password and a level up to the user's highest gets a session key
 *  - key 0 (or an unknown, logged out or expired key) means not logged in: lowest user level
 *  - a session ends on logout or {@value #SESSION_TIMEOUT_SECONDS} s after the login
 */
public class Authentication {

	/** Result of a login */
	public enum UserLoginError {
		OK,
		USER_UNKNOWN,
		LEVEL_INCORRECT,
		PASSWORD_INCORRECT
	}

	/** resource (next to this class) holding the users */
	public static final String USERS_RESOURCE = "users.properties";

	/** life time of a session */
	public static final long SESSION_TIMEOUT_SECONDS = 60 * 60;

	/** PBKDF2 iterations of a password hash */
	private static final int HASH_ITERATIONS = 100000;

	/** highest user level of each user */
	private final TreeMap<String, UserLevel> userLevels = new TreeMap<String, UserLevel>();
	/** salt and PBKDF2 hash of the password of each user, lower case hex */
	private final TreeMap<String, String[]> passwordHashes = new TreeMap<String, String[]>();
	/** open sessions by key */
	private final TreeMap<Integer, UserLevelTime> sessions = new TreeMap<Integer, UserLevelTime>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * Reads the users.
	 * @param configuration the configuration whose parameters this authentication guards
	 */
	public Authentication(Configuration configuration) {
		Properties users = new Properties();
		InputStream is = Authentication.class.getResourceAsStream(USERS_RESOURCE);
		try {
			users.load(is);
		} catch (Exception e) {
			BUtil.println("Authentication: users could not be read from " + USERS_RESOURCE + ", no login possible");
			e.printStackTrace();
		} finally {
			BUtil.closeIgnoringExceptions(is);
		}
		for (String user : users.stringPropertyNames()) {
			String[] entry = users.getProperty(user).split(",");
			UserLevel level = null;
			try {
				level = UserLevel.valueOf(entry[0].trim());
			} catch (Exception e) {
				// reported below
			}
			if ((entry.length == 3) && (level != null)) {
				userLevels.put(user, level);
				passwordHashes.put(user, new String[] { entry[1].trim().toLowerCase(), entry[2].trim().toLowerCase() });
			} else {
				BUtil.println("Authentication: invalid entry of user " + user + " ignored");
			}
		}
	}

	/**
	 * @return a new random challenge number
	 */
	public synchronized int getChallengeNumber() {
		return random.nextInt();
	}

	/**
	 * Logs a user in.
	 * @param user user name
	 * @param password the user's password
	 * @param userLevel value of the requested {@link UserLevel}
	 * @param keyHolder receives the key of the new session at index 0 on success
	 * @return OK, or why the login is refused
	 */
	public synchronized UserLoginError validateUser(String user, String password, int userLevel, Vector<Integer> keyHolder) {
		if ((user == null) || !userLevels.containsKey(user)) {
			BUtil.println("Login refused: unknown user " + user);
			return UserLoginError.USER_UNKNOWN;
		}
		String[] saltAndHash = passwordHashes.get(user);
		if ((password == null) || !saltAndHash[1].equals(hash(password, saltAndHash[0]))) {
			BUtil.println("Login refused: password of user " + user + " incorrect");
			return UserLoginError.PASSWORD_INCORRECT;
		}
		UserLevel level = UserLevel.getUserLevel(userLevel);
		if ((level == null) || (level.compareTo(userLevels.get(user)) > 0)) {
			BUtil.println("Login refused: user level " + userLevel + " not allowed for user " + user);
			return UserLoginError.LEVEL_INCORRECT;
		}
		int key;
		do {
			key = random.nextInt();
		} while ((key == 0) || sessions.containsKey(key));
		sessions.put(key, new UserLevelTime(level, now(), user));
		keyHolder.add(0, key);
		BUtil.println("User " + user + " logged in, level " + level.name());
		return UserLoginError.OK;
	}

	/**
	 * Ends the session of the user with the given key.
	 * @param key session key
	 * @param user name of the user logged in with that key
	 */
	public synchronized void logout(int key, String user) {
		UserLevelTime session = sessions.get(key);
		if ((session != null) && session.user.equals(user)) {
			sessions.remove(key);
			BUtil.println("User " + user + " logged out");
		}
	}

	/**
	 * @param key session key, 0 if not logged in
	 * @return the user level of the session, the lowest level without a valid session
	 */
	public synchronized UserLevel getUserLevel(int key) {
		UserLevelTime session = sessions.get(key);
		if (session != null) {
			return session.userLevel;
		}
		return UserLevel.values()[0];
	}

	/**
	 * Ends the sessions that have expired; called every second.
	 */
	public synchronized void periodicalCheckPerSecond() {
		long now = now();
		Iterator<UserLevelTime> it = sessions.values().iterator();
		while (it.hasNext()) {
			UserLevelTime session = it.next();
			if (now - session.loginTime >= SESSION_TIMEOUT_SECONDS * 1000) {
				it.remove();
				BUtil.println("Session of user " + session.user + " expired");
			}
		}
	}

	/**
	 * @return monotonic time in ms (independent of clock settings)
	 */
	private static long now() {
		return System.nanoTime() / 1000000;
	}

	/**
	 * @param password password to hash
	 * @param salt the user's salt, hex
	 * @return PBKDF2 (HMAC-SHA256) of the password with the salt, lower case hex
	 */
	private static String hash(String password, String salt) {
		try {
			byte[] saltBytes = new byte[salt.length() / 2];
			for (int i = 0; i < saltBytes.length; i++) {
				saltBytes[i] = BUtil.getByteFrom2Hex((byte) salt.charAt(2 * i), (byte) salt.charAt(2 * i + 1));
			}
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), saltBytes, HASH_ITERATIONS, 256)).getEncoded();
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
