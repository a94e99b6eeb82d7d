/*
 * Pairs an AcspGenDto mapper with a list of mapping file names. Both fields start null, and the
 * accessors store and return the given objects as they are, with no copying or checks.
 */
package com.rsa.csd.mcf.acsp.generic;

import com.rsa.acsp.AcspGenDto;

import java.util.List;

public class GenericMapperRequest {
	private AcspGenDto dtoMapper = null;
	private List<String> dozerMappingFileNames = null;
	
	public AcspGenDto getDtoMapper() {
		return dtoMapper;
	}
	public void setDtoMapper(AcspGenDto dtoMapper) {
		this.dtoMapper = dtoMapper;
	}
	public List<String> getDozerMappingFileNames() {
		return dozerMappingFileNames;
	}
	public void setDozerMappingFileNames(List<String> dozerMappingFileNames) {
		this.dozerMappingFileNames = dozerMappingFileNames;
	}
	
}
