/*
 * Exercises the template parser and the ';' wire format: the command-line output, key lists built
 * from a nested template, a tree read from a flat wire string and serialized back, and the syntax
 * errors that must be refused.
 */
package ca.galdanex.ParseTreeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ParseTreeTemplateTest {

	/** The command-line program rebuilds its nested template with ':'. */
	@Test
	public void mainPrintsNestedTemplateRebuilt() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("[{}a:b:c:[{}e:[{}f:]:]:[{}g:h:]:]", printed.toString().trim());
	}

	/** Nested arrays and primary keys parse into the right keys, and a tree survives the ';' wire format. */
	@Test
	public void nestedTemplateParsesAndTreeRoundTrips() throws ParseTreeErrorException {
		// The braces mark OWNER as a primary key; the nested array keys are not listed among the
		// non-list keys.
		ParseTreeTemplateKeyList keys = new ParseTreeTemplateKeyList(
				"{OWNER};[QLOCALID;[RECIPIENT;QSERVERVIEWRECORD;];];name;", ";");
		assertEquals(Arrays.asList("OWNER", "name"), keys.getNonListKeys());
		assertEquals(Arrays.asList("OWNER"), keys.getPrimaryKeys());
		ParseTreeTemplateKey inner = keys.getTemplateArrayKeyAt(0).getKeyList().getTemplateArrayKeyAt(0);
		assertEquals(Arrays.asList("RECIPIENT", "QSERVERVIEWRECORD"), inner.getKeyList().getKeys());

		// Read against the template: OWNER "me", two outer items, the first with QLOCALID 7 and
		// one inner item (bob, v1), the second with QLOCALID 8 and no inner items, then name "x".
		String wire = "me;2;7;1;bob;v1;8;0;x;";
		ParseTreeHash tree = new ParseTreeHash(wire.split(";"), new Integer[] {0}, keys);
		assertEquals("bob", tree.get("[QLOCALID;[RECIPIENT;QSERVERVIEWRECORD;];]").get(0)
				.get("[RECIPIENT;QSERVERVIEWRECORD;]").get(0).get("RECIPIENT").get());
		assertEquals("x", tree.get("name").get());
		assertEquals(wire, Syntax.serializeArrayList(tree.toList(keys), ";"));

		// A single bracketed array, nested or not, passes; two arrays side by side fail.
		assertTrue(Syntax.checkArrayTemplateSyntax("[a;[b;];]"));
		assertFalse(Syntax.checkArrayTemplateSyntax("[a;];[b;];"));
	}

	/** Bad syntax raises ParseTreeErrorException. */
	@Test
	public void badSyntaxThrows() {
		for (String bad : new String[] {"a;b", "[a;b;", "[a;]b;", "{id;", "{[a;];", "[a;]"}) {
			try {
				new ParseTreeTemplateKeyList(bad, ";");
				fail("accepted " + bad);
			} catch (ParseTreeErrorException expected) {
			}
		}
		try {
			// "x" fills a, so "two" sits where the count of b items is expected.
			new ParseTreeHash(new String[] {"x", "two"}, new Integer[] {0},
					new ParseTreeTemplateKeyList("a;[b;];", ";"));
			fail("accepted a non-numeric count");
		} catch (ParseTreeErrorException expected) {
		}
	}
}
