package gov.va.med.ciss.util.security;

/**
 * The Enum ESAPIValidationType.
 * 
 * Selects the ESAPI validation rule that {@link ESAPIValidator} applies to an
 * input value.
 * 
 */
public enum ESAPIValidationType {
	/** Values used in database look-ups. */
	ACCESS_CONTROL_DB,
	/** Values echoed back in a page. */
	CROSS_SITE_SCRIPTING_REFLECTED,
	/** Values written to a log. */
	LOG_FORGING,
	/** Plain safe strings. */
	SAFE_STRING,
	/** File paths. */
	PATH_MANIPULATION,
	/** File paths in the platform's separator form. */
	PORTABILITY_FLAW_FILE_SEPARATOR,
	/** Request URIs. */
	REQUEST_URI,
	/** Message text shown outside the system. */
	SYSTEM_INFORMATION_LEAK_EXTERNAL,
	/** XML documents. */
	XML_EXT_ENTITY_INJ,
	/** HTTPS URLs on va.gov. */
	VA_HTTPS_URL
}
