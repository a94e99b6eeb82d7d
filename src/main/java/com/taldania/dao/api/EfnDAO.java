/*
 * Data-access contract for EFN entries, grouped by data type and version, plus metadata about the
 * last local load. Except getAllEntries, every method declares a checked exception.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.DAO;
import com.rsa.csd.dao.hibernate.domain.EFN;

import java.util.List;

public interface EfnDAO extends DAO {
	
    void putAllEfnElements(List efnElements, EfnMetaDataValue efnMetaDataValue) throws PassMarkException;

    List getAllEfnElements() throws PassMarkException;

    void setLastLocalMetaData(EfnMetaDataValue efnMetaDataValue) throws PassMarkException;

    EfnMetaDataValue getLastLocalMetaData(String dataType) throws PassMarkException;

    EfnDataValue getEfnDataValue(String dataType, String dataValue, int version) throws PassMarkException;
    
    /**
     * The only method that returns EFN domain entities rather than EfnDataValue objects, and the
     * only one declaring no checked exception.
     */
    public List<EFN> getAllEntries(String dataType, int version);

    List<EfnDataValue> getAllEfnElements(String dataType, int version) throws PassMarkException;

	public void cleanup(final String dataType, final int version) throws Exception;
}
