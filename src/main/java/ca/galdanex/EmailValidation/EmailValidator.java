package ca.galdanex.EmailValidation;

import java.util.regex.Pattern;

/**
 * Checks the form of an email address: a local part, one '@' and a dotted domain.
 */
public class EmailValidator {

	private static final Pattern EMAIL_PATTERN =
			Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean checkEmailAddress(String email){
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}
