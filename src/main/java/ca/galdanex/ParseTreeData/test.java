/*
 * Parses one nested array template with ';', prints it reformatted with ':', and prints the stack
 * trace on a parse error.
 */
package ca.galdanex.ParseTreeData;

public class test {
	
	public static void main(String[] args){
		try{
			ParseTreeTemplateKey key = new ParseTreeTemplateKey("[a;b;c;[e;[f;];];[g;h;];]",";");
			System.out.println(key.toFormatString(":"));
		}catch(ParseTreeErrorException e){
			e.printStackTrace();
		}
	}
}
