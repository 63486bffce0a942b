/*
 * Public static, non-final numeric settings and one boolean flag, shared by all code that reads
 * them.
 */
package lanvenor.com;

public class ARServerSettings {
	public static long KeepAliveTime = 10000;
	public static long KillTime = 60000;
	public static long GameUpdateSpeed = 1000;
	public static long RetryLoginAuthenticateDelay = 2000;
	public static boolean printKeepAliveText = false;
}
