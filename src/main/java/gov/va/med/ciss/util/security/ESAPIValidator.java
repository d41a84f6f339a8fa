package gov.va.med.ciss.util.security;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.ValidationException;

/**
 * The Class ESAPIValidator.
 * 
 * Validates input values against the ESAPI validation rules selected by an
 * {@link ESAPIValidationType}.
 * 
 */
public final class ESAPIValidator {
	/** The Constant LOG. */
	private static final Logger LOG = LogManager.getLogger(ESAPIValidator.class);

	/** The Constant MAX_MVC_EXECUTION_URL_LENGTH. */
	public static final int MAX_MVC_EXECUTION_URL_LENGTH = 10000;

	/** The Constant MAX_FILE_CONTENT. */
	private static final int MAX_FILE_CONTENT = 10485760;

	/** The file extn ptrn. */
	private static Pattern fileExtnPtrn = Pattern.compile("([^\\s]+(\\.(?i)(txt|DAT|csv|xlsx|xls))$)");

	/**
	 * Instantiates a new ESAPI validator.
	 */
	private ESAPIValidator() {
		// Hidden
	}

	/**
	 * Validate string input.
	 *
	 * @param input
	 *            the input
	 * @param type
	 *            the type
	 * @return the string
	 */
	public static String validateStringInput(final String input, final ESAPIValidationType type) {
		// Null and empty input return before the switch, so these two values are never checked by
		// any rule and never throw, even if the type is null.
		if (input == null) {
			return null;
		} else if (input.length() < 1) {
			return "";
		}
		// A null type with non-empty input throws a NullPointerException here, since the switch
		// runs on the enum.
		switch (type) {
		case ACCESS_CONTROL_DB: {
			try {
				return ESAPI.validator().getValidInput("accessControlDb", input, "accessControlDb", Integer.MAX_VALUE,
						false, false);
			} catch (final Exception e) {
				// The rejected input is added to the exception message, so it ends up in any log
				// that records the message.
				throw new RuntimeException("Invalid characters found in input." +
						"  Access Control: DB violation." + input, e);
			}
		}
		case CROSS_SITE_SCRIPTING_REFLECTED: {
			try {
				return ESAPI.validator().getValidInput("crossSiteScriptingReflected", input,
						"crossSiteScriptingReflected", Integer.MAX_VALUE, false, false);
			} catch (final Exception e) {
				throw new RuntimeException("Invalid characters found in " +
						"input.  Cross Site Scripting:  Reflected violation." + input, e);
			}
		}
		// Line breaks are turned into spaces before validation, so a value with "\n" or "\r" can
		// still pass the rule instead of failing. The returned string is the rewritten one, not
		// the input.
		case LOG_FORGING: {
			/*
			 * Replace line breaks with spaces.
			 */
			final String temp = input.replace('\n', ' ').replace('\r', ' ');
			try {
				return ESAPI.validator().getValidInput("logForging", temp, "logForging", Integer.MAX_VALUE, false,
						false);
			} catch (final Exception e) {
				throw new RuntimeException("Invalid characters found in " +
						"input. " + "Log Forging: Log Forging violation." + temp, e);
			}
		}
		case SAFE_STRING: {
			try {
				return ESAPI.validator().getValidInput("SafeString", input, "SafeString", Integer.MAX_VALUE, false,
						false);
			} catch (final Exception e) {
				throw new RuntimeException("Unsafe String: " + input, e);
			}
		}
		case PATH_MANIPULATION: {
			try {
				return ESAPI.validator().getValidInput("pathManipulation", input, "pathManipulation", Integer.MAX_VALUE,
						false, false);
			} catch (final Exception e) {
				throw new RuntimeException("Invalid characters found " +
						"in input. Path Manipulation violation." + input, e);
			}
		}
		case PORTABILITY_FLAW_FILE_SEPARATOR: {
			// Backslashes and forward slashes both become the platform separator before
			// validation, so the rule sees one separator form whatever the caller used. Example:
			// on Windows "a/b\c" becomes "a\b\c". The rewritten value is both the one returned and
			// the one put in the exception message.
			final String temp = input.replace('\\', File.separatorChar).replace('/', File.separatorChar);
			try {
				return ESAPI.validator().getValidInput("portabilityFlawFileSeparator", temp,
						"portabilityFlawFileSeparator", Integer.MAX_VALUE,
						false, false);
			} catch (final Exception e) {
				throw new RuntimeException("Invalid characters found " +
						"in input. PORTABILITY_FLAW_FILE_SEPARATOR." + temp, e);
			}
		}
		case REQUEST_URI:
			try {
				// This is the only string case that caps length, at MAX_MVC_EXECUTION_URL_LENGTH
				// characters, and the only one that passes allowNull as true. It catches only
				// ValidationException, so other exceptions from ESAPI reach the caller unwrapped.
				return ESAPI.validator().getValidInput("some_uri", input, "requestUri", MAX_MVC_EXECUTION_URL_LENGTH,
						true, false);
			} catch (final ValidationException e) {
				throw new RuntimeException("Invalid characters found " +
						"in input. MAX_MVC_EXECUTION_URL_LENGTH." + input, e);
			}
		case SYSTEM_INFORMATION_LEAK_EXTERNAL: {
			try {
				return ESAPI.validator().getValidInput("systemInformationLeakExternal", input,
						"systemInformationLeakExternal", Integer.MAX_VALUE, false, false);
			} catch (final Exception e) {
				throw new RuntimeException("Invalid characters found in " +
						"input. systemInformationLeakExternal." + input, e);
			}
		}
		case XML_EXT_ENTITY_INJ: {
			try {
				return ESAPI.validator().getValidInput("xmlExtEntityInj", input, "xmlExtEntityInj", Integer.MAX_VALUE,
						false, false);
			} catch (final Exception e) {
				throw new RuntimeException("Invalid characters found in " +
						"input. xmlExtEntityInj." + input, e);
			}
		}
		case VA_HTTPS_URL: {
			try {
				// This call uses the five-argument form, which leaves the canonicalize flag to
				// ESAPI's default. Every other case passes false for it explicitly.
				return ESAPI.validator().getValidInput("some_url", input, "vaHttpsUrl", Integer.MAX_VALUE, true);
			} catch (final Exception e) {
				throw new RuntimeException("Invalid characters found " +
						"in input. VA_HTTPS_URL." + input, e);
			}
		}
		// Any type with no case here, a null type excepted, returns null. A caller cannot tell
		// that result apart from a null input.
		default: {
			return null;
		}
		}
	}

	/**
	 * Validate long input.
	 *
	 * @param input
	 *            the input
	 * @return the long
	 */
	public static long validateLongInput(final String input) {
		try {
			// Only values from 0 to Long.MAX_VALUE are accepted. Null or empty input is rejected
			// because allowNull is false.
			return ESAPI.validator().getValidNumber("validateLong", input, 0L, Long.MAX_VALUE, false).longValue();
		} catch (final Exception e) {
			throw new RuntimeException("Invalid long value found " +
					"in input." + input, e);
		}
	}

	/**
	 * Validate double input.
	 *
	 * @param input
	 *            the input
	 * @return the double
	 */
	public static double validateDoubleInput(final String input) {
		try {
			// The accepted range is 0 to Double.MAX_VALUE, so a negative value fails.
			return ESAPI.validator().getValidDouble("validateDouble", input, 0, Double.MAX_VALUE, false);
		} catch (final Exception e) {
			throw new RuntimeException("Invalid double value found " +
					"in input." + input, e);
		}
	}

	/**
	 * Validate long input.
	 *
	 * @param input
	 *            the input
	 * @param type
	 *            the type
	 * @return the long
	 */
	public static long validateLongInput(final String input, final ESAPIValidationType type) {
		try {
			// The type argument is ignored. The value is always checked as a number from 0 to
			// Long.MAX_VALUE under the "accessControlDb" context, so a negative value such as "-1"
			// always throws.
			return ESAPI.validator().getValidNumber("accessControlDb", input, 0L, Long.MAX_VALUE, false).longValue();
		} catch (final Exception e) {
			throw new RuntimeException("Invalid long value found in input. " + "  Access Control: DB violation. " + input,
					e);
		}
	}

	/**
	 * Validate long list input.
	 *
	 * @param inputList
	 *            the input list
	 * @param type
	 *            the type
	 * @return the list
	 */
	public static List<Long> validateLongListInput(final List<Long> inputList, final ESAPIValidationType type) {
		// The type argument is ignored. Each element is checked the same way as validateLongInput
		// with a type. A null element causes a NullPointerException through toString(), and that
		// is wrapped like any validation failure. The first bad element stops the whole list.
		try {
			/*
			 * Create the output list.
			 */
			List<Long> outputList = new ArrayList<Long>();

			/*
			 * Iterate through the list which was passed in.
			 */
			for (int i = 0; i < inputList.size(); i++) {

				/*
				 * Get the object from the list.
				 */
				Long input = inputList.get(i);

				/*
				 * Add the validated object to the output list.
				 */
				outputList.add(ESAPI.validator().getValidNumber("accessControlDb", input.toString(), 0, Long.MAX_VALUE,
						false).longValue());
			}
			return outputList;
		} catch (final Exception e) {
			/*
			 * Something went wrong.
			 */
			throw new RuntimeException("Invalid long value found in input. " + "  Access Control: DB violation. "
					+ inputList, e);
		}
	}

	/**
	 * Validate string list input.
	 *
	 * @param inputList
	 *            the input list
	 * @param type
	 *            the type
	 * @return the list
	 */
	public static List<String> validateStringListInput(final List<String> inputList, final ESAPIValidationType type) {
		// Every element goes through validateStringInput. A null element stays null in the output,
		// and an empty element becomes "". The output keeps the input order.
		try {
			/*
			 * Create the output list.
			 */
			List<String> outputList = new ArrayList<String>();

			/*
			 * Iterate through the list which was passed in.
			 */
			for (int i = 0; i < inputList.size(); i++) {

				/*
				 * Get the object from the list.
				 */
				String input = inputList.get(i);

				/*
				 * Add the validated object to the output list.
				 */
				outputList.add(validateStringInput(input, type));
			}
			return outputList;
		} catch (final Exception e) {
			/*
			 * Something went wrong.
			 */
			throw new RuntimeException("Invalid long value found in input. " + "  Access Control: DB violation. "
					+ inputList, e);
		}
	}

	/**
	 * Validate long collection input.
	 *
	 * @param inputCollection
	 *            the input collection
	 * @param type
	 *            the type
	 * @return the collection
	 */
	public static Collection<Long> validateLongCollectionInput(final Collection<Long> inputCollection,
			final ESAPIValidationType type) {
		try {
			/*
			 * Create the output list.
			 */
			Collection<Long> outputList = new ArrayList<Long>();

			/*
			 * Iterate through the list which was passed in.
			 */
			Iterator<Long> it = inputCollection.iterator();
			// The result is always an ArrayList in iteration order, whatever kind of Collection
			// was passed in. Duplicates are kept.
			while (it.hasNext()) {

				/*
				 * Get the object from the list.
				 */
				Long input = it.next();

				/*
				 * Add the validated object to the output list.
				 */
				outputList.add(validateLongInput(input.toString(), type));
			}
			return outputList;
		} catch (final Exception e) {
			/*
			 * Something went wrong.
			 */
			throw new RuntimeException("Invalid long value found in input. " + "  Access Control: DB violation. "
					+ inputCollection, e);
		}
	}

	/**
	 * Validate string collection input.
	 *
	 * @param inputCollection
	 *            the input collection
	 * @param type
	 *            the type
	 * @return the collection
	 */
	public static Collection<String> validateStringCollectionInput(final Collection<String> inputCollection,
			final ESAPIValidationType type) {
		try {
			/*
			 * Create the output list.
			 */
			Collection<String> outputList = new ArrayList<String>();

			/*
			 * Iterate through the list which was passed in.
			 */
			Iterator<String> it = inputCollection.iterator();
			// The same null and empty rules as validateStringInput apply to each element.
			// Duplicates are kept.
			while (it.hasNext()) {

				/*
				 * Get the object from the list.
				 */
				String input = it.next();

				/*
				 * Add the validated object to the output list.
				 */
				outputList.add(validateStringInput(input, type));
			}
			return outputList;
		} catch (final Exception e) {
			/*
			 * Something went wrong.
			 */
			throw new RuntimeException("Invalid long value found in input. " + "  Access Control: DB violation. "
					+ inputCollection, e);
		}
	}

	/**
	 * Validate obj input.
	 *
	 * @param obj
	 *            the obj
	 * @param type
	 *            the type
	 * @return the object
	 */
	public static Object validateObjInput(final Object obj, final ESAPIValidationType type) {
		Object result = null;
		try {
			/*
			 * If the object is a string
			 */
			if (obj instanceof String) {

				/*
				 * Validate as a string and return as string
				 */
				result = validateStringInput((String) obj, type);
			} else if (obj instanceof Long) {
				/*
				 * If the object is a long then validate as a long and return as
				 * a long.
				 */
				result = Long.valueOf(validateLongInput(obj.toString(), type));
			} else {
				/*
				 * If it is some other kind of object the default to using the
				 * object passed in.
				 */
				result = obj;
			}
			return result;
		} catch (final Exception e) {
			/*
			 * Something went wrong.
			 */
			throw new RuntimeException("Invalid long value found in input. " + "  Access Control: DB violation. " + obj,
					e);
		}
	}
}
