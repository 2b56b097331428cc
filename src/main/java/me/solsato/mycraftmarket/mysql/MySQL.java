package me.solsato.mycraftmarket.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections to the shop's MySQL database. Each call gives a new connection that the caller
 * closes.
 */
public class MySQL {
	private final String host;
	private final String port;
	private final String database;
	private final String userName;
	private final String password;

	public MySQL(String host, String port, String database, String userName,
			String password) {
		this.host = host;
		this.port = port;
		this.database = database;
		this.userName = userName;
		this.password = password;
	}

	public Connection openConnection() throws SQLException,
			ClassNotFoundException {
		Class.forName("com.mysql.cj.jdbc.Driver");
		return DriverManager.getConnection("jdbc:mysql://" + host + ":" + port
				+ "/" + database, userName, password);
	}
}
