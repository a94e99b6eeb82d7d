/*
 * Persistence for configuration space trees and their beans. Trees can be populated, stored,
 * cleared and listed by name, and a single bean definition can be read or written, or have one
 * property value deleted. setConfigSpace and clearConfigSpaceTree take a caller-supplied JDBC
 * Connection, while the other methods take none.
 */
package com.taldania.dao.api;

import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceTree;
import com.rsa.csd.dao.api.DAO;

import java.sql.Connection;
import java.util.List;

public interface DAOConfigSpace extends DAO
{

  public void populateConfigSpaceTree( ConfigSpaceTree configSpaceTree ) throws Exception;

  public void setConfigSpace( Connection connection, ConfigSpace configSpace, String treeName ) throws Exception;

  public void setConfigSpaceTree( ConfigSpaceTree configSpaceTree ) throws Exception;

  public void clearConfigSpaceTree( Connection connection, String treeName ) throws Exception;

  public List getConfigTreeNames() throws Exception;
  
  public boolean setConfigBean(String treeName, String beanName, ConfigDefinition configDefinition) throws Exception;
  
  public ConfigDefinition getConfigBean(String ownerName, String beanName, ConfigDefinition configDefinition) throws Exception;
  
  public void deleteConfigDefinitionValue(String ownerName, String beanName, String propName) throws Exception;
}
