/*
 * Runs three sample validations with ESAPIValidator and prints each outcome, including the message
 * of the RuntimeException raised when markup is checked.
 */
import gov.va.med.ciss.util.security.ESAPIValidationType;
import gov.va.med.ciss.util.security.ESAPIValidator;

/**
 * Validates a few values with ESAPIValidator and the ESAPI configuration it ships.
 */
public class Example {
	public static void main(String[] args) {
		System.out.println("accepted: " + ESAPIValidator.validateStringInput("hello world", ESAPIValidationType.SAFE_STRING));
		try {
			// Markup fails the reflected cross-site scripting rule, so this call throws.
			ESAPIValidator.validateStringInput("<script>alert(1)</script>", ESAPIValidationType.CROSS_SITE_SCRIPTING_REFLECTED);
		} catch (RuntimeException e) {
			System.out.println("rejected: " + e.getMessage());
		}
		System.out.println("number: " + ESAPIValidator.validateLongInput("42"));
	}
}
