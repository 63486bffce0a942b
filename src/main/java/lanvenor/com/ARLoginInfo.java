/*
 * Pairs an account id with a data string in a Serializable object whose fields are public and
 * writable.
 */
package lanvenor.com;

import java.io.Serializable;

public class ARLoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public ARLoginInfo(int in_account_id, String in_data) {
		account_id = in_account_id;
		data = in_data;
	}
	
	public int account_id;
	public String data;
}
