/*
 * Prompts on standard input for the database password, sets it on the configured data source and
 * then registers that data source with DBConnectionFactory. setDataSource must be called before
 * init, and the data source must be a DriverManagerDataSource or the cast fails.
 */
package com.rsa.csd.utils;

import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.util.DBConnectionFactory;
import com.taldania.utils.PasswordField;

import java.io.IOException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class CLUHelper {

	private DataSource dataSource;
	private DAOFactory daoFactory;

	public void init() {
		/* Get database connection password */
		char[] password = null;

		try {
			password = PasswordField.getPassword(System.in,
					"Enter Core Applications database password: ");
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println("No password entered");
			// The process exits with status -1 both when reading fails and when no password comes
			// back.
			System.exit(-1);
		}

		if (password == null) {
			System.out.println("No password entered");
			System.exit(-1);
		}

		/* Set the password on the data source */
		((DriverManagerDataSource) dataSource).setPassword(new String(password));

		DBConnectionFactory.setDataSource(dataSource);
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return this.dataSource;
	}

	public void setDaoFactory(DAOFactory daoFactory) {
		this.daoFactory = daoFactory;
	}

	public DAOFactory getDaoFactory() {
		return daoFactory;
	}
}
