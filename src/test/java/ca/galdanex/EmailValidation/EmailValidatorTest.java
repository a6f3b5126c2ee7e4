/*
 * Checks EmailValidator: captures what the command-line class test prints, then calls
 * checkEmailAddress on one good address and three bad inputs, null among them.
 */
package ca.galdanex.EmailValidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EmailValidatorTest {

	/** The command-line program prints the verdict for its address; a good address passes, bad ones fail. */
	@Test
	public void checksAddresses() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			test.main(new String[0]);
		} finally {
			// Restored in finally so a throwing main cannot leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		// trim drops the line ending the program prints.
		assertEquals("valid: true", printed.toString().trim());

		assertTrue(EmailValidator.checkEmailAddress("jane.doe+x@mail.example.com"));
		assertFalse(EmailValidator.checkEmailAddress("jane.doe@mail"));
		assertFalse(EmailValidator.checkEmailAddress("jane@doe@mail.example"));
		assertFalse(EmailValidator.checkEmailAddress(null));
	}
}
