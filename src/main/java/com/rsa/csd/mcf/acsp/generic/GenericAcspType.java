package com.rsa.csd.mcf.acsp.generic;

import com.taldania.config.bean.ClassFreeBean;
import com.rsa.acsp.GenericAcspEntry;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.utils.ConfigServiceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ACSP type whose settings come from an injected parameter map merged with values read from the
 * config service for a region or org.
 */
public class GenericAcspType extends AcspType {

	private String implFactory;
	private boolean isSync = true;
	private Map<String, Object> configuration;
	/**
	 * When set, stored into the configuration map under the key "genericAcspEntry" each time the
	 * extended map is built.
	 */
	private GenericAcspEntry genericAcspEntry = null;
	private GenericMapperRequest requestMapper = null;
	
	private static final String AUTH_LEVEL_PARAM_NAME_SUFFIX = "_AUTH_LEVEL";
	private static final String SESSION_TIMEOUT_PARAM_NAME_SUFFIX = "_SESSION_TIMEOUT";
	private static final String SHOULD_CRE_AS_FRAUD_PARAM_NAME_SUFFIX = "_SHOULD_CRE_AS_FRAUD";
	
	/**
	 * @return the ACSP Entry
	 */
	public GenericAcspEntry getGenericAcspEntry() {
		return genericAcspEntry;
	}
	
	/**
	 * @param genericAcspEntry the ACSP Entry to set
	 */
	public void setGenericAcspEntry(GenericAcspEntry genericAcspEntry) {
		this.genericAcspEntry = genericAcspEntry;
	}
	
	/**
	 * @param implFactory the AcspFactoryImpl to set
	 */
	public void setImplFactory(String implFactory) {
		this.implFactory = implFactory;
	}

	/**
	 * @return the AcspFactoryImpl
	 */
	public String getImplFactory() {
		return implFactory;
	}

	/**
	 * @param isSync the isSync to set
	 */
	public void setIsSync(boolean isSync) {
		this.isSync = isSync;
	}

	/**
	 * @return true if it is a Sync Transaction, otherwise it is false
	 */
	public boolean isSync() {
		return isSync;
	}

	/**
	 * Keeps the bean's parameter map itself, so later merges from the config service write into
	 * that map and not into a copy.
	 */
	public void setConfiguration (ClassFreeBean configuration) {
		this.configuration = configuration.getParameters();
	}
	
	public Map<String, Object> getConfigurationMap() {
		return this.configuration;
	}
	
	/**
	 * <p><b>Description </b>: Populates the configuration map using the {@link #configuration} from the Map retrieved from the 
	 * {@link MCFConfigService}</p>
	 * <p><b>Pre-Conditions</b> : None </p>
	 * <p><b>Exception thrown</b>: <code>Exception</code> </p>
	 * 
	 * @throws Exception
	 */
	private void populateConfiguration (String regionContext) throws Exception { 
		populateConfigurationFromAdminConsole(regionContext);
		
		// Runs after the merge so the entry always wins over a config-service parameter of the
		// same name.
		if (genericAcspEntry!=null)
			configuration.put("genericAcspEntry", genericAcspEntry);
	}
	
	
	/**
	 * Re-reads the config service on every call; the returned map is the live field, not a
	 * snapshot.
	 */
	public Map<String, Object> getExtendedConfigurationMap(String regionContext) throws Exception {
		populateConfiguration(regionContext);
		
		return getConfigurationMap();
	};
	
	
	/**
	 * <p><b>Description </b>: Retrieves the configuration from the config-service and 
	 * stores it in the configuration map.</p>
	 * <p><b>Pre-Conditions</b> : None </p>
	 * <p><b>Exception thrown</b>: <code>Exception</code> </p>
	 * 
	 * @throws Exception
	 */
	private void populateConfigurationFromAdminConsole(String regionContext) throws Exception { 
		Map<String, Object> tmpConfig = null;
		
		//retrieve the configuration from config service
		MCFConfigService configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
		// If no handler is returned, tmpConfig stays null; with a non-null configuration, putAll
		// then throws NullPointerException.
		if (configService!=null) {
			configService.setRegionContext(regionContext);
			// Copied into a new HashMap so this instance can add keys without touching the map the
			// utility returned.
			tmpConfig = new HashMap<String, Object>(ConfigServiceUtils.getParams(configService, MCFConfigService.class));
		}
		
		// Merge, not replace: keys already present and absent from the service survive, and keys
		// the service returns overwrite them.
		if (configuration==null)
			configuration = tmpConfig;
		else
			configuration.putAll(tmpConfig);
	}

	/**
	 * <p><b>Description </b>: Retrieves the auth level in the admin console for this ACSP configuration. </p>
	 * <p><b>Pre-Conditions</b> : None </p>
	 * <p><b>Exception thrown</b>: <code>Exception</code> </p>
	 * 
	 * @return authLevel
	 * @throws Exception
	 */
	@Override
	protected int getAuthLevelFromAdminConsole(String orgName) throws Exception
	{
		// The parameter holds the org name but is passed on as the region context.
		int authLevel=0;
		
		//retrieve the configuration from config service
		populateConfigurationFromAdminConsole(orgName);
		
		//read the auth level configured for this ACSP
		authLevel = (int) configuration.get(stringVal + AUTH_LEVEL_PARAM_NAME_SUFFIX);
		
		return authLevel;
	}
	
	/**
	 * <p><b>Description </b>: Retrieves the session timeout in the admin console for this ACSP configuration.</p>
	 * <p><b>Pre-Conditions</b> : None </p>
	 * <p><b>Exception thrown</b>: <code>Exception</code> </p>
	 * 
	 * @return sessionTimeOut
	 * @throws Exception
	 */
	@Override
	protected int getSessionTimeOutFromAdminConsole(String regionContext) throws Exception
	{
		int sessionTimeOut=0;
		
		//retrieve the configuration from config service
		populateConfigurationFromAdminConsole(regionContext);
		
		// Same lookup pattern as the auth level, with the "_SESSION_TIMEOUT" suffix; a missing key
		// throws on unboxing.
		sessionTimeOut = (int) configuration.get(stringVal + SESSION_TIMEOUT_PARAM_NAME_SUFFIX);
		
		return sessionTimeOut;
	}
	
	/**
	 * <p><b>Description </b>: Retrieves the flag to indicate whether a cre should be created as a fraud case for this ACSP configuration.</p>
	 * <p><b>Pre-Conditions</b> : None </p>
	 * <p><b>Exception thrown</b>: <code>Exception</code> </p>
	 * 
	 * @return the value of the <samp>_SHOULD_CRE_AS_FRAUD</samp> property of this ACSP from the config service
	 * 
	 * @throws Exception
	 */
	@Override
	protected Boolean getShouldCreAsFraudFromAdminConsole(String regionContext) throws Exception 
	{
		//retrieve the configuration from config service
		populateConfigurationFromAdminConsole(regionContext);
		
		// No unboxing here, so a missing key returns null rather than throwing.
		return (Boolean) configuration.get(stringVal + SHOULD_CRE_AS_FRAUD_PARAM_NAME_SUFFIX);
	}

	public GenericMapperRequest getRequestMapper() {
		return requestMapper;
	}

	public void setRequestMapper(GenericMapperRequest requestMapper) {
		this.requestMapper = requestMapper;
	}
	
}
