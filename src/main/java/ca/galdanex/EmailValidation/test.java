/*
 * Runs EmailValidator.checkEmailAddress on one fixed address and prints the boolean result.
 */
package ca.galdanex.EmailValidation;

public class test {

	public static void main(String[] args){
		String email = "jdoe@mail.example";
		
		boolean valid = EmailValidator.checkEmailAddress(email);
		System.out.println("valid: " + valid);
	}
}
