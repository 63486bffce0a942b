/*
 * Holds one account record. Fields start at sentinel defaults: -1 for the two numbers and empty
 * strings for the rest. They are filled from the current row of a JDBC ResultSet, either by the
 * row constructor or by a direct call to loadResultSet.
 */
package lanvenor.common;

import java.sql.ResultSet;

public class ARAccountInfo
{
	public int account_id;
	public String password;
	public String email;
	public int auto_login_hash;
	public String created;
	
	public ARAccountInfo()
	{
		account_id=-1;
		password="";
		email="";
		auto_login_hash=-1;
		created="";
	}
	
	public ARAccountInfo(ResultSet row) throws Exception
	{
		this();
		loadResultSet(row);
	}
	
	public void loadResultSet(ResultSet row) throws Exception
	{
		try
		{
			account_id = row.getInt("account_id");
			auto_login_hash = row.getInt("autologinhash");
			password = row.getString("password");
			email= row.getString("email");
			created= row.getString("created");
		}
		catch(Exception ex)
		{
			System.out.println("Error loading account.");
			ex.printStackTrace();
			// The exception is rethrown after logging, so the caller sees the failure. Fields read
			// before the failing column keep their new values.
			throw ex;
		}
	}
}
