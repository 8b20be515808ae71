/*
 * Command-line entry point: it parses options, picks a document formatter, parses one rule file,
 * loads each input file into a document bound to a runtime variable, runs the rules and writes
 * selected documents back out. main gathers the arguments, then the constructor opens the log,
 * start does the work and destroy closes the log, in that order. The two inner formatters map
 * element names to and from XML tags for the xmlso and xmlsot formats.
 */
package com.minozo.mbeng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Vector;

//
// Main class of mbeng command line application
//
public class MbengMain {
	private String codedir;
	private StreamLogger log;
	private String data_format;
	private String entryrule;
	
	
	// Service order XML, using name as tag
	class FormatXmlOrder extends FormatXml {
		// Return element name from XML
		protected String tagFromXml(String tag) {
			// "S&E" is stored as "SnE", and names with a leading digit get an "n" prefix, since
			// neither is a valid XML name. For example, "123" is written as "n123"; the "n" is
			// stripped only where a digit follows it, so "name" stays "name".
			if (tag.equals("SnE")) {
				return "S&E";
			}
			if (tag.startsWith("n") && tag.length() > 1 && Character.isDigit(tag.charAt(1))) {
				return tag.substring(1);
			}
			return tag;
		}
		// Return XML tag from element name.
		protected String tagToXml(String tag) {
			// Reverses tagFromXml: 'S&E' becomes 'SnE' and a leading digit gets an 'n' prefix, so
			// '7A' becomes 'n7A'; the length check lets the empty string pass unchanged.
			if (tag.equals("S&E")) {
				return "SnE";
			}
			if (tag.length() >= 1 && Character.isDigit(tag.charAt(0))) {
				return "n"+tag;
			}
			return tag;
		}
	}
	
	// Service order XML, using type as tag
	class FormatXmlOrder2 extends FormatXml {
		// Return element name from XML
		protected String tagFromXml(String tag) {
			// The five known tags map to one-letter names and every other tag maps to 'X'. For
			// example 'Usoc' reads as 'A', but 'Note' reads as 'X', which tagToXml writes back as
			// 'X'.
			if (tag.equals("Order")) {
				return "R";
			}
			if (tag.equals("Section")) {
				return "S";
			}
			if (tag.equals("Fid")) {
				return "C";
			}
			if (tag.equals("Usoc")) {
				return "A";
			}
			if (tag.equals("Floated")) {
				return "F";
			}
			return "X";
		}
		// Return XML tag from element name.
		protected String tagToXml(String tag) {
			if (tag.equals("R")) {
				return "Order";
			}
			if (tag.equals("S")) {
				return "Section";
			}
			if (tag.equals("C")) {
				return "Fid";
			}
			if (tag.equals("A")) {
				return "Usoc";
			}
			if (tag.equals("F")) {
				return "Floated";
			}
			return tag;
		}
	}
	MbengMain(String codedir, String logname, String data_format, String entryrule) {
		this.codedir = codedir;
		this.data_format = data_format;
		this.entryrule = entryrule;
		// The literal name 'stdout' sends the log to standard output. Any other name is opened as
		// a file, and if that file cannot be created the log falls back to standard output with a
		// logged note.
		if (logname.equals("stdout")) {
			log = new StreamLogger(System.out);
		} else {
			try {
				log = new StreamLogger(logname);
				
			} catch (FileNotFoundException e){
				log = new StreamLogger(System.out);
				log.logline("Cannot create log file " + logname);
			}
		}
	}
	
	private void destroy() {
		log.close();
	}
	private void start(String rulefile, Vector<String> inputs, Vector<String> outputs) {
		try {
			Formatter fmter;
			// xmlso and xmlsot also set which XML attributes carry the action, type or name, and
			// whether the tag gives the element type. An unknown format calls usage, which exits,
			// so fmter is not used while null.
			if (data_format.equals("xml")) {
				fmter = new FormatXml();
			} else if (data_format.equals("xmlso")) {
				fmter = new FormatXmlOrder();
				((FormatXml)fmter).setActionAttribute("actn");
				((FormatXml)fmter).setTypeAttribute("kind");
				((FormatXml)fmter).setTagAsType(false);
			} else if (data_format.equals("xmlsot")) {
				fmter = new FormatXmlOrder2();
				((FormatXml)fmter).setActionAttribute("actn");
				((FormatXml)fmter).setNameAttribute("name");
				((FormatXml)fmter).setTagAsType(true);
			} else if (data_format.equals("so")) {
				fmter = new FormatStandard();
			} else if (data_format.equals("dom")) {
				fmter = new FormatDom();
			} else {
				fmter = null;
				usage();
			}
			// The rule file is resolved against the code directory, so '-c rules' with 'a.mbr'
			// reads 'rules/a.mbr'.
			MbengRuleSet ruleset = new MbengRuleSet(rulefile, 'F', false, false);
			ruleset.parse(new File(codedir + "/" + rulefile));
			MbengRuntime runtime = new MbengRuntime(ruleset, log);
			int i;
			for (i=0; i<inputs.size(); i++) {
				String docfile = inputs.elementAt(i);
				// An entry of the form 'var=file' binds the document to var. Without '=', or with
				// '=' as the first character since k must be above 0, the document binds to '$'.
				// For example 'CO=N1.xml' binds CO to N1.xml, while '=x.xml' binds '$' to the file
				// named '=x.xml'.
				int k = docfile.indexOf('=');
				String docvar;
				if (k > 0) {
					docvar = docfile.substring(0, k);
					docfile = docfile.substring(k+1);
				} else {
					docvar = "$";
				}
				File file = new File(docfile);
				MbengDocument order;
				if (fmter instanceof FormatDom) {
					order = new DomDocument();
				} else {
					order = new MbengDocumentClass();
				}
				fmter.load(order, file);
				runtime.bind(docvar, order);
			}
			if (entryrule != null) {
				runtime.run(entryrule);
			} else {
				runtime.run();
			}
			for (i=0; i<outputs.size(); i++) {
				String docfile = outputs.elementAt(i);
				int k = docfile.indexOf('=');
				String docvar;
				if (k > 0) {
					docvar = docfile.substring(0, k);
					docfile = docfile.substring(k+1);
				} else {
					docvar = "$";
				}
				// Only variables bound to a document after the run are written; a missing binding
				// or a binding of any other type is skipped without a message.
				Object obj = runtime.getBinding(docvar);
				if (obj != null && obj instanceof MbengDocument) {
					MbengDocument order = (MbengDocument)obj;
					if (docfile != null) {
						File file = new File(docfile);
						fmter.format(order, file);
					} else {
						log.logline(fmter.format(order));
					}
				}
			}
		} catch(MbengException e) {
			log.logline("GetException: " + e);
		}
	}
	public static void main(String[] argv) {
		String codedir = ".";
		String rulefile = null;
		String logname = "stdout";
		String data_format = "xml";
		String entryrule = null;
		Vector<String> inputs = new Vector<String>();
		Vector<String> outputs = new Vector<String>();
		// Each option is a dash plus one letter, with its value in the next argument. Only the
		// second character is checked, so '-input' acts as '-i'. The first non-option argument is
		// the rule file, and a second one calls usage.
		for (int i = 0; i < argv.length; i++) {
			if (argv[i].length() >= 2 && argv[i].charAt(0) == '-') {
				switch (argv[i].charAt(1)) {
				case 'c':
					codedir = argv[++i];
					break;
				case 'e':
					entryrule = argv[++i];
					break;
				case 'f':
					data_format = argv[++i];
					break;
				case 'i':
					inputs.add(argv[++i]);
					break;
				case 'l':
					logname = argv[++i];
					break;
				case 'o':
					outputs.add(argv[++i]);
					break;
				default:
					usage();
					break;
				}
			} else if (rulefile == null) {
				rulefile = argv[i];
			} else {
				usage();
			}
		}
		if (rulefile == null) {
			usage();
		}
		MbengMain me = new MbengMain(codedir, logname, data_format, entryrule);
		me.start(rulefile, inputs, outputs);
		me.destroy();
	}
	private static void usage() {
		PrintStream out = System.out;
		out.println("Usage: mbeng [options] rulefile");
		out.println("  -c dir: rule directory. default '.'");
		out.println("  -i var=file: input data file to be bound to var");
		out.println("  -i file: input data file to be bound to default document");
		out.println("  -o var=file: output var to the data file ");
		out.println("  -o file: output default document to the file");
		out.println("  -f format: data file format; the following format are supported");
		out.println("       xml for general xml doc,");
		out.println("       xmlso for service order xml using name as tag,");
		out.println("       xmlsot for service order xml using type as tag,");
		out.println("       so for service order in standard format,");
		out.println("       dom for generic xml document parsed as DOM");
		out.println("  -l file: log file name. default to stdout");
		out.println("  -e entryrule: entry rule; when missing, use forward chaining");
		out.println("E.g.: mbeng -i CO=N11112222.xml -o CO=N11112222A.xml testxml.mbr");
		out.println("Note options -i and -o can repeat to specify multiple");
		out.println("input and output files");
		// Display mbeng.jar version
		Package pkg = Package.getPackage("com.minozo.mbeng");
		String version = pkg.getSpecificationVersion();
		String build_date = pkg.getImplementationVersion();
		out.println("Version: " + version + " on " + build_date);
		out.println("mbeng requires Java 1.5 or later to run");
		System.exit(1);
	}
}
