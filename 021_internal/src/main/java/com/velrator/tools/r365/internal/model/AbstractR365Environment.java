package com.velrator.tools.r365.internal.model;

/**
 * Description of all information required to interact with an R365 environment.
 * <p>
 * There are currently three environments, DEV, UAT and PROD. Each environment has it's own (vendor specific)
 * instances of information required to interact with R365 services. The details of those instances
 * are stored in each of the environment-specific subclasses
 */
public sealed abstract class AbstractR365Environment permits AbstractR365Environment.DevR365Environment,
		AbstractR365Environment.UatR365Environment, AbstractR365Environment.ProdR365Environment {
	
	/**
	 * getR365EnvType compares these display strings against the configured value, ignoring case.
	 * Renaming one changes which inputs select that environment.
	 */
	public enum R365EnvironmentType {		
		DEV("Dev"), //$NON-NLS-1$
		UAT("Uat"), //$NON-NLS-1$
		PROD("Prod"); //$NON-NLS-1$
		
		private final String typeString;
		
		private R365EnvironmentType(String typeString) {
			this.typeString = typeString;
		}
		
		@Override
		public String toString() {
			return this.typeString;
		}
	}
	
	private static final String SYSTEM_PROPERTY_R365_ENVIRONMENT = "com.velrator.r365.environment"; //$NON-NLS-1$
	/**
	 * Setting: a base URL that every service of the environment is moved under (e.g. a local
	 * replacement server); unset, the environment's own URLs are used.
	 */
	private static final String SYSTEM_PROPERTY_R365_SERVICE_URL = "com.velrator.r365.serviceUrl"; //$NON-NLS-1$
			
	private static final String R365_ENVIRONMENT_DEV = "Dev"; //$NON-NLS-1$
	private static final String R365_ENVIRONMENT_PROD = "Prod"; //$NON-NLS-1$
	private static final String R365_ENVIRONMENT_UAT = "Uat"; //$NON-NLS-1$

	private static final String GRAPH_QL_BASE_ENDPOINT = "https://%s/napi/gateway/graphql"; //$NON-NLS-1$
	private static final String GRAPH_QL_WORKSPACE_ENDPOINT = "%ssvc/napi/gateway/graphql"; //$NON-NLS-1$
	
	/**
	 * Follows the same trailing-slash rule as the workspace GraphQL endpoint. The query string is
	 * always isUrl=false.
	 */
	private static final String FILE_UPLOAD_ENDPOINT = "%ssvc/napi/files/File/Upload?isUrl=false"; //$NON-NLS-1$

	private static final String ENVIRONMENT_VARIABLE_R365_ENVIRONMENT = "R365_ENVIRONMENT"; //$NON-NLS-1$

	/**
	 * There are no setters. Each subclass constructor assigns all of these fields, so they are
	 * fixed once the object is built.
	 */
	protected String authServiceUrl;
	protected String itarServiceUrl;
	protected String actionWaitServiceUrl;
	protected String discoveryServiceAddress;
	protected String portalServiceAddress;

	protected String graphQLEndpoint;
	
	protected String transitionHubUrl;
	protected String solutionPickerUrl;
	protected String validationUrl;
	
	// Getters
	
	public String getAuthServiceUrl() {
		return authServiceUrl;
	}
	public String getItarServiceUrl() {
		return itarServiceUrl;
	}

	public String getActionWaitServiceUrl() {
		return actionWaitServiceUrl;
	}

	public String getDiscoveryServiceAddress() {
		return discoveryServiceAddress;
	}
	
	public String getPortalServiceAddress() {
		return portalServiceAddress;
	}

	public String getGraphQLEndpoint() {
		return graphQLEndpoint;
	}

	/**
	 * Unlike the no-argument getter, this uses the given workspace URL, not the environment's base
	 * host.
	 */
	public String getGraphQLEndpoint(String workspaceUrl) {
		return String.format(GRAPH_QL_WORKSPACE_ENDPOINT, workspaceUrl);
	}

	public String getFileUploadEndpoint(String workspaceUrl) {
		return String.format(FILE_UPLOAD_ENDPOINT, workspaceUrl);		
	}
	
	public String getTransitionHubUrl() {
		return transitionHubUrl;
	}
	
	public String getSolutionPickerUrl() {
		return solutionPickerUrl;
	}

	public String getValidationUrl() {
		return validationUrl;
	}

	/**
	 * Built fresh on each call. Any value other than DEV or UAT, including an unset one, falls
	 * through to PROD.
	 */
	public static AbstractR365Environment create() {
		R365EnvironmentType envType = getR365EnvType();
		AbstractR365Environment environment = switch (envType) {
			case DEV -> new DevR365Environment();
			case UAT -> new UatR365Environment();
			default -> new ProdR365Environment();
		};
		return environment.moveTo(System.getProperty(SYSTEM_PROPERTY_R365_SERVICE_URL));
	}

	/**
	 * Moves every service URL under serviceUrl (unchanged when it is null).
	 */
	private AbstractR365Environment moveTo(String serviceUrl) {
		if (serviceUrl != null) {
			authServiceUrl = serviceUrl + "/auth"; //$NON-NLS-1$
			itarServiceUrl = serviceUrl + "/auth-gov"; //$NON-NLS-1$
			actionWaitServiceUrl = serviceUrl + "/actionwait/await"; //$NON-NLS-1$
			discoveryServiceAddress = serviceUrl + "/ids"; //$NON-NLS-1$
			portalServiceAddress = serviceUrl + "/portal/?cls=soap"; //$NON-NLS-1$
			graphQLEndpoint = serviceUrl + "/napi/gateway/graphql"; //$NON-NLS-1$
			transitionHubUrl = serviceUrl + "/transitionhub"; //$NON-NLS-1$
			solutionPickerUrl = serviceUrl + "/solution-picker"; //$NON-NLS-1$
			validationUrl = serviceUrl + "/sessionvalidator/account/validate"; //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * Determines the R365 environment of this client. If the environment is not explicitly set to either
	 * the DEV or UAT environment, then default to the PROD environment.
	 */
	public static R365EnvironmentType getR365EnvType() {
		// "dev", "Dev" and "DEV" all select DEV. A null or unrecognised value gives PROD.
		String envString = getR365EnvString();
		if (R365EnvironmentType.DEV.toString().equalsIgnoreCase(envString)) {
			return R365EnvironmentType.DEV;
		}
		else if (R365EnvironmentType.UAT.toString().equalsIgnoreCase(envString)){
			return R365EnvironmentType.UAT;
		}
		
		return R365EnvironmentType.PROD;
	}
	
	public static String getR365EnvString() {
		// The system property takes precedence. If it is set to any value, even one matching no
		// environment, the R365_ENVIRONMENT variable is not read.
		String envString = System.getProperty(SYSTEM_PROPERTY_R365_ENVIRONMENT);
		if (envString == null) {
			envString = System.getenv(ENVIRONMENT_VARIABLE_R365_ENVIRONMENT);
		}
		return envString;
	}

	/**
	 * The class is sealed, so any new environment must also be added to the permits list, the enum
	 * and the switch in create.
	 */
	final static class DevR365Environment extends AbstractR365Environment {
		public DevR365Environment() {
	        authServiceUrl = "https://auth.dev1.altium.com"; //$NON-NLS-1$
	        itarServiceUrl = "https://auth.dev-365-gov.altium.com"; //$NON-NLS-1$
	        actionWaitServiceUrl = "https://actionwait.dev1.altium.com/await"; //$NON-NLS-1$
			discoveryServiceAddress = "https://ids.dev1.altium.com"; //$NON-NLS-1$
			portalServiceAddress = "https://portal2.dev1.altium.com/?cls=soap"; //$NON-NLS-1$
			graphQLEndpoint = String.format(GRAPH_QL_BASE_ENDPOINT, "usw2.dev-365.altium.com"); //$NON-NLS-1$
			transitionHubUrl = "https://global-transitionhub.dev1.altium.com"; //$NON-NLS-1$
			solutionPickerUrl = "https://solution-picker.dev1.altium.com"; //$NON-NLS-1$
			validationUrl = "https://dev-365.altium.com/sessionvalidator/account/validate"; //$NON-NLS-1$
		}
	}

	final static class UatR365Environment extends AbstractR365Environment {
		public UatR365Environment() {
	        authServiceUrl = "https://auth.uat1.altium.com"; //$NON-NLS-1$
	        itarServiceUrl = "https://auth.dev-365-gov.altium.com"; //$NON-NLS-1$
	        actionWaitServiceUrl = "https://actionwait.uat.altium.com/await"; //$NON-NLS-1$
			discoveryServiceAddress = "https://ids.uat.altium.com"; //$NON-NLS-1$
			portalServiceAddress = "https://portal2.uat.altium.com/?cls=soap"; //$NON-NLS-1$
			graphQLEndpoint = String.format(GRAPH_QL_BASE_ENDPOINT, "eur.uat-365.altium.com"); //$NON-NLS-1$
			transitionHubUrl = "https://global-transitionhub.uat1.altium.com"; //$NON-NLS-1$
			solutionPickerUrl = "https://solution-picker.uat1.altium.com"; //$NON-NLS-1$
			validationUrl = "https://uat-365.altium.com/sessionvalidator/account/validate"; //$NON-NLS-1$
		}
	}

	final static class ProdR365Environment extends AbstractR365Environment {
		public ProdR365Environment() {
	        authServiceUrl = "https://auth.altium.com"; //$NON-NLS-1$
	        itarServiceUrl = "https://auth.365-gov.altium.com"; //$NON-NLS-1$
	        actionWaitServiceUrl = "https://actionwait.altium.com/await"; //$NON-NLS-1$
			discoveryServiceAddress = "https://ids.altium.com"; //$NON-NLS-1$
			portalServiceAddress = "https://portal2.altium.com/?cls=soap"; //$NON-NLS-1$
			graphQLEndpoint = String.format(GRAPH_QL_BASE_ENDPOINT, "eur.365.altium.com"); //$NON-NLS-1$
			transitionHubUrl = "https://global-transitionhub.api.altium.com"; //$NON-NLS-1$
			solutionPickerUrl = "https://solution-picker.altium.com"; //$NON-NLS-1$
			validationUrl = "https://365.altium.com/sessionvalidator/account/validate"; //$NON-NLS-1$
		}
	}
}
