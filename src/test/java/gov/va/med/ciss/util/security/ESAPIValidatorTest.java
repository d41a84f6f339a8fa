/*
 * Checks ESAPIValidator against the ESAPI configuration on the classpath by calling its static
 * methods directly, with no setup. Each string rule gets one accepted and one rejected value, and
 * a rejection is expected as a RuntimeException that wraps an ESAPI ValidationException or
 * IntrusionException. Further tests cover rules that rewrite input instead of rejecting it, the
 * request URI length cap, non-negative number parsing, all-or-nothing batch validation and
 * dispatch on an object's runtime class.
 */
package gov.va.med.ciss.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * Tests of ESAPIValidator with the ESAPI configuration that ships in the jar.
 */
class ESAPIValidatorTest {

	/**
	 * Each row holds a rule, an accepted value, a rejected value and the expected cause class;
	 * VA_HTTPS_URL appears twice because its second bad value is expected to raise
	 * IntrusionException instead of ValidationException.
	 */
	static Stream<Arguments> rules() {
		return Stream.of(
				Arguments.of(ESAPIValidationType.ACCESS_CONTROL_DB, "user 42", "x' OR 1=1 --", ValidationException.class),
				Arguments.of(ESAPIValidationType.CROSS_SITE_SCRIPTING_REFLECTED, "hello world", "<script>",
						ValidationException.class),
				Arguments.of(ESAPIValidationType.LOG_FORGING, "user logged in", "a\u001bb", ValidationException.class),
				Arguments.of(ESAPIValidationType.SAFE_STRING, "hello.txt", "hello;", ValidationException.class),
				Arguments.of(ESAPIValidationType.PATH_MANIPULATION, "docs/a.txt", "../etc/passwd",
						ValidationException.class),
				Arguments.of(ESAPIValidationType.PORTABILITY_FLAW_FILE_SEPARATOR, "report.txt", "a|b",
						ValidationException.class),
				Arguments.of(ESAPIValidationType.REQUEST_URI, "/app/page?id=1", "app", ValidationException.class),
				Arguments.of(ESAPIValidationType.SYSTEM_INFORMATION_LEAK_EXTERNAL, "Record not found.",
						"at /opt/app/Foo.java", ValidationException.class),
				Arguments.of(ESAPIValidationType.XML_EXT_ENTITY_INJ, "<a>\n<b>x</b>\n</a>",
						"<!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>", ValidationException.class),
				Arguments.of(ESAPIValidationType.VA_HTTPS_URL, "https://www.va.gov/health?x=1", "http://www.va.gov/",
						ValidationException.class),
				Arguments.of(ESAPIValidationType.VA_HTTPS_URL, "https://va.gov", "https://www.va.gov/%252e%252e",
						IntrusionException.class));
	}

	@ParameterizedTest
	@MethodSource("rules")
	void stringRuleAcceptsAndRejects(ESAPIValidationType type, String good, String bad, Class<?> cause) {
		// An accepted value comes back equal to the input, neither wrapped nor encoded.
		assertEquals(good, ESAPIValidator.validateStringInput(good, type));
		// A rejection surfaces as a RuntimeException whose cause is the ESAPI exception, so
		// callers catch RuntimeException rather than the ESAPI types.
		assertInstanceOf(cause, assertThrows(RuntimeException.class,
				() -> ESAPIValidator.validateStringInput(bad, type)).getCause());
		// Under each listed rule, null returns null and the empty string returns the empty string.
		assertNull(ESAPIValidator.validateStringInput(null, type));
		assertEquals("", ESAPIValidator.validateStringInput("", type));
	}

	@Test
	void stringCasesRewriteOrCapTheirInput() {
		// LOG_FORGING replaces a newline with a space rather than rejecting it, so "a\nb" becomes
		// "a b".
		assertEquals("a b", ESAPIValidator.validateStringInput("a\nb", ESAPIValidationType.LOG_FORGING));
		// Both slash kinds become File.separator, so "a\b/c" gives "a/b/c" where the separator is
		// a forward slash.
		assertEquals(String.join(File.separator, "a", "b", "c"),
				ESAPIValidator.validateStringInput("a\\b/c", ESAPIValidationType.PORTABILITY_FLAW_FILE_SEPARATOR));
		StringBuilder uri = new StringBuilder("/");
		// Grows the URI, a leading slash plus letters, to exactly MAX_MVC_EXECUTION_URL_LENGTH
		// characters, so the cap itself is accepted and one extra character is rejected.
		while (uri.length() < ESAPIValidator.MAX_MVC_EXECUTION_URL_LENGTH) {
			uri.append('a');
		}
		assertEquals(uri.toString(), ESAPIValidator.validateStringInput(uri.toString(), ESAPIValidationType.REQUEST_URI));
		assertThrows(RuntimeException.class,
				() -> ESAPIValidator.validateStringInput(uri + "a", ESAPIValidationType.REQUEST_URI));
	}

	@Test
	void longInputAcceptsOnlyNonNegativeNumbers() {
		assertEquals(42L, ESAPIValidator.validateLongInput("42"));
		// Rejects a negative number, a non-number and the empty string; unlike the string rules,
		// empty input is not passed through.
		for (String bad : Arrays.asList("-1", "abc", "")) {
			assertInstanceOf(ValidationException.class,
					assertThrows(RuntimeException.class, () -> ESAPIValidator.validateLongInput(bad)).getCause());
		}
	}

	@Test
	void doubleInputAcceptsOnlyNonNegativeNumbers() {
		assertEquals(4.5, ESAPIValidator.validateDoubleInput("4.5"));
		// A negative fraction is rejected just as a negative whole number is.
		assertThrows(RuntimeException.class, () -> ESAPIValidator.validateDoubleInput("-0.5"));
	}

	@Test
	void typedLongInputUsesTheSameRules() {
		assertEquals(42L, ESAPIValidator.validateLongInput("42", ESAPIValidationType.ACCESS_CONTROL_DB));
		assertThrows(RuntimeException.class,
				() -> ESAPIValidator.validateLongInput("-1", ESAPIValidationType.ACCESS_CONTROL_DB));
	}

	@Test
	void longBatchesKeepOrderAndFailWhole() {
		ESAPIValidationType type = ESAPIValidationType.ACCESS_CONTROL_DB;
		// A list keeps its input order, so 3, 1, 2 stays 3, 1, 2.
		assertEquals(Arrays.asList(3L, 1L, 2L), ESAPIValidator.validateLongListInput(Arrays.asList(3L, 1L, 2L), type));
		// A TreeSet iterates in sorted order, so the returned list 1, 2, 3 follows the
		// collection's iteration order.
		assertEquals(Arrays.asList(1L, 2L, 3L),
				ESAPIValidator.validateLongCollectionInput(new TreeSet<>(Arrays.asList(3L, 1L, 2L)), type));
		List<Long> bad = Arrays.asList(1L, -1L);
		// One negative element fails the whole call, and no partial result is returned.
		assertThrows(RuntimeException.class, () -> ESAPIValidator.validateLongListInput(bad, type));
		assertThrows(RuntimeException.class, () -> ESAPIValidator.validateLongCollectionInput(bad, type));
	}

	@Test
	void stringBatchesKeepNullAndEmptyAndFailWhole() {
		ESAPIValidationType type = ESAPIValidationType.SAFE_STRING;
		// Null and empty elements stay at their positions in the result.
		List<String> good = Arrays.asList("a", null, "", "b");
		assertEquals(good, ESAPIValidator.validateStringListInput(good, type));
		assertEquals(good, ESAPIValidator.validateStringCollectionInput(good, type));
		List<String> bad = Arrays.asList("a", "b;");
		assertThrows(RuntimeException.class, () -> ESAPIValidator.validateStringListInput(bad, type));
		assertThrows(RuntimeException.class, () -> ESAPIValidator.validateStringCollectionInput(bad, type));
	}

	@Test
	void objectInputDispatchesOnItsClass() {
		ESAPIValidationType type = ESAPIValidationType.SAFE_STRING;
		assertEquals("hello", ESAPIValidator.validateObjInput("hello", type));
		// A Long passes through the numeric check and comes back as the same value.
		assertEquals(42L, ESAPIValidator.validateObjInput(42L, type));
		Object other = new int[] { -1 };
		// Other types come back as the same instance without checks, even an array holding -1.
		assertSame(other, ESAPIValidator.validateObjInput(other, type));
		assertThrows(RuntimeException.class, () -> ESAPIValidator.validateObjInput("hello;", type));
		// The negative Long fails even though the type passed is SAFE_STRING.
		assertThrows(RuntimeException.class, () -> ESAPIValidator.validateObjInput(-1L, type));
	}
}
