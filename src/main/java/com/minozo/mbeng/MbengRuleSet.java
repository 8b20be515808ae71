/*
 * Parses rule text by recursive descent with one token of lookahead, held in token, quoted and
 * tokline and advanced by next. Statements fill the variable, function, rule, sequence and
 * namespace tables; a link statement parses another file into its own set and merges it into
 * these. Each set starts with the public MbengBuiltIns methods as functions and the document
 * variable "$". A function may be called before its definition, which fills the placeholder later,
 * and parse fails if any stays undefined. The NameSpaceHelper methods answer from the namespace
 * table.
 */
package com.minozo.mbeng;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A parsed rule file (type 'F') or a single expression (type 'R', used by 'evaluate'). It maps
 * the namespace ids that it declares for the documents that its rules change.
 */
public class MbengRuleSet implements NameSpaceHelper {
	String name;
	private char type;
	private Hashtable<String,MbengVariableClass> variables = new Hashtable<String,MbengVariableClass>();
	// functions by name and arity, as "f/2"
	private Hashtable<String,MbengFunction> functions = new Hashtable<String,MbengFunction>();
	/**
	 * In insertion order; names are unique, since parseRule and link reject duplicates.
	 */
	LinkedHashMap<String,MbengRule> rules = new LinkedHashMap<String,MbengRule>();
	Vector<MbengActionSequence.SequenceRule> sequences = new Vector<MbengActionSequence.SequenceRule>();
	/**
	 * Maps id to URL; url2id scans in this order, so the first id wins for a repeated URL.
	 */
	private LinkedHashMap<Character,String> namespaces = new LinkedHashMap<Character,String>();
	/**
	 * ' ' means no default namespace.
	 */
	private char defaultid = ' ';
	// the expression of type 'R'
	MbengExpression expression;

	// parser state: the text, where it is, and the current token (null at the end)
	private String file;
	private File folder;
	private String text;
	private int pos;
	private int line;
	private int tokline;
	private String token;
	private boolean quoted;

	/**
	 * Index 0 binds loosest: a = b + c and d parses as ((a = (b + c)) and d).
	 */
	private static final String[][] OPERATORS = { { "and" }, { "=", "!=" }, { "+", "-" } };

	public MbengRuleSet(String name) {
		this(name, 'F', false, false);
	}

	// No behaviour rests on the two flags yet.
	public MbengRuleSet(String name, char type, boolean flag1, boolean flag2) {
		this.name = name;
		this.type = type;
		this.file = name;
		MbengBuiltIns builtins = new MbengBuiltIns();
		for (Method m : MbengBuiltIns.class.getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers())) {
				// Keyed "name/arity" with the arity the built-in object reports, the same key that
				// function() builds for calls.
				MbengFunctionBuiltIn f = new MbengFunctionBuiltIn(m.getName(), m.getParameterTypes(), m, builtins);
				functions.put(f.name + "/" + f.arity, f);
			}
		}
		// A null class gives MbengDocumentClass. This runs before any parsing, so its location
		// line is 0.
		defineDocument("$", null);
	}

	void defineDocument(String varname, String className) {
		variables.put(varname, new MbengDocumentVariable(file, tokline, varname, className));
	}
	MbengGlobalVariable defineVariable(String varname, boolean mutable) {
		MbengGlobalVariable var = new MbengGlobalVariable(varname, mutable);
		var.syntaxfile = file;
		var.syntaxline = tokline;
		variables.put(varname, var);
		return var;
	}

	public void parse(File rulefile) throws MbengException {
		String content;
		try {
			content = new String(Files.readAllBytes(rulefile.toPath()), "UTF-8");
		} catch (IOException e) {
			throw new MbengException(rulefile.getPath(), "cannot read rule file: " + e);
		}
		// folder is where link paths are resolved.
		parse(rulefile.getPath(), rulefile.getParentFile(), content);
	}
	public void parse(String content) throws MbengException {
		// Without a folder, link paths resolve against the working directory.
		parse(name, null, content);
	}
	private void parse(String file, File folder, String content) throws MbengException {
		this.file = file;
		this.folder = folder;
		this.text = content;
		pos = 0;
		line = 1;
		// Primes the first token; every parse method expects token to hold the next unread token.
		next();
		// For 'R' the whole input must be one expression; token is then null, so the statement
		// loop does not run.
		if (type == 'R') {
			expression = parseExpression(null, 0);
			if (token != null) {
				throw error("end of expression expected");
			}
		}
		while (token != null) {
			parseStatement();
		}
		// By now every placeholder made by a call must have been defined here or by a link.
		for (Map.Entry<String,MbengFunction> f : functions.entrySet()) {
			if (!f.getValue().defined()) {
				throw new MbengException(file, "function " + f.getKey() + " is not defined");
			}
		}
	}

	private void parseStatement() throws MbengException {
		int at = tokline;
		String keyword = name();
		if (keyword.equals("document")) {
			String varname = name();
			// The optional class string follows the name; quoted is tested after name() has
			// advanced to it.
			defineDocument(varname, quoted ? string() : null);
		} else if (keyword.equals("variable")) {
			MbengGlobalVariable var = defineVariable(name(), true);
			if (accept("=")) {
				// The initial value must be a string literal, not an expression.
				var.setStaticBinding(string());
			}
		} else if (keyword.equals("table")) {
			String varname = name();
			expect("(");
			variables.put(varname, new MbengTableVariable(file, at, varname, nameList()));
			expect(")");
		} else if (keyword.equals("namespace")) {
			String id = name();
			if (id.length() != 1) {
				throw error("namespace id " + id + " is not one character");
			}
			// The same id again replaces its URL. "default" makes this id the default, and a later
			// default wins.
			namespaces.put(id.charAt(0), string());
			if (accept("default")) {
				defaultid = id.charAt(0);
			}
		} else if (keyword.equals("sequence")) {
			String parent = name();
			expect(":");
			sequences.add(new MbengActionSequence.SequenceRule(parent, nameList()));
		} else if (keyword.equals("link")) {
			// The path is relative to the folder of this rule file.
			link(new File(folder, string()));
		} else if (keyword.equals("function")) {
			parseFunction();
		} else if (keyword.equals("rule")) {
			parseRule();
			// A rule ends with "end", so no ';' is expected.
			return;
		} else {
			throw new MbengException(file + ":" + at, "unknown statement " + keyword);
		}
		expect(";");
	}

	private void parseFunction() throws MbengException {
		int at = tokline;
		String fname = name();
		expect("(");
		MbengList<MbengParameter> params = new MbengList<MbengParameter>();
		if (!at(")")) {
			do {
				params.add(new MbengParameter(file, tokline, name()));
			} while (accept(","));
		}
		expect(")");
		expect("=");
		// If a rule called f(x, y) earlier, this finds that placeholder for f/2 and fills it. A
		// built-in or an already filled definition is rejected.
		MbengFunction f = function(fname, params.size());
		if (!(f instanceof MbengFunctionDefined) || f.defined()) {
			throw new MbengException(file + ":" + at, "function " + fname + "/" + params.size() + " is already defined");
		}
		MbengFunctionDefined func = (MbengFunctionDefined) f;
		func.defineParameters(params);
		// Parsed with func as scope, so names in the body can resolve to its parameters.
		func.define(file, at, parseExpression(func, 0));
	}

	private void parseRule() throws MbengException {
		MbengRule rule = new MbengRule(file, tokline, name());
		// A duplicate is caught before the body is parsed; the rule is stored only after "end".
		if (rules.containsKey(rule.name)) {
			throw new MbengException(rule, "rule " + rule.name + " is already defined");
		}
		if (accept("if")) {
			rule.condition = parseExpression(null, 0);
			expect("then");
		}
		// Each action is PATH = EXPR;. Running out of input gives "name expected at the end".
		while (!accept("end")) {
			int at = tokline;
			// A null scope means targets and conditions see only declared variables.
			MbengName target = parsePath(null, name(), at);
			expect("=");
			rule.actions.add(new MbengActionAssign(file, at, target, parseExpression(null, 0)));
			expect(";");
		}
		rules.put(rule.name, rule);
	}

	// Binary operators by rising precedence, all left-associative
	private MbengExpression parseExpression(MbengScope scope, int level) throws MbengException {
		if (level == OPERATORS.length) {
			return parsePrimary(scope);
		}
		MbengExpression e = parseExpression(scope, level + 1);
		// The quoted test keeps a string "+" a literal rather than an operator.
		while (token != null && !quoted && Arrays.asList(OPERATORS[level]).contains(token)) {
			String op = token;
			int at = tokline;
			next();
			// The loop makes operators left-associative: 5 - 2 - 1 is (5 - 2) - 1 = 2.
			e = new MbengOperator(file, at, op, e, parseExpression(scope, level + 1));
		}
		return e;
	}

	private MbengExpression parsePrimary(MbengScope scope) throws MbengException {
		int at = tokline;
		if (quoted) {
			return new MbengLiteral(file, at, string());
		}
		if (accept("(")) {
			MbengExpression e = parseExpression(scope, 0);
			expect(")");
			return e;
		}
		String word = name();
		// An all-digit name becomes a literal. '-' is not a name character, so "-3" starts with an
		// operator token and fails as "name expected".
		if (word.matches("[0-9]+")) {
			return new MbengLiteral(file, at, word);
		}
		if (!accept("(")) {
			return parsePath(scope, word, at);
		}
		// After the expression, evaluate takes NAME = EXPR pairs.
		if (word.equals("evaluate")) {
			MbengExpression e = parseExpression(scope, 0);
			MbengList<MbengAttribute> env = new MbengList<MbengAttribute>();
			while (accept(",")) {
				String varname = name();
				expect("=");
				env.add(new MbengAttribute(varname, parseExpression(scope, 0)));
			}
			expect(")");
			return new MbengEvaluate(file, at, e, env);
		}
		MbengList<MbengExpression> args = new MbengList<MbengExpression>();
		if (!at(")")) {
			do {
				args.add(parseExpression(scope, 0));
			} while (accept(","));
		}
		expect(")");
		// Resolved by name and argument count, so f(a) and f(a, b) are different functions.
		return new MbengFunctionCall(file, at, function(word, args.size()), args);
	}

	// A declared variable, else inside a function a parameter, then '.PART' any number of times
	private MbengName parsePath(MbengScope scope, String word, int at) throws MbengException {
		// A declared variable hides a parameter of the same name, and a local that findVariable
		// reports as new is not used.
		MbengVariable top = variables.get(word);
		if (top == null && scope != null) {
			MbengLocalVariable local = scope.findVariable(file, at, word);
			if (!local.isNew) {
				top = local;
			}
		}
		if (top == null) {
			throw new MbengException(file + ":" + at, "unknown name " + word);
		}
		MbengName path = new MbengName(file, at, top);
		// "$.order.line" gives the top "$" and the parts "order" and "line".
		while (accept(".")) {
			path.appendPart(name());
		}
		return path;
	}

	// A call before the definition makes the function, to be defined later or linked.
	private MbengFunction function(String fname, int arity) {
		String key = fname + "/" + arity;
		MbengFunction f = functions.get(key);
		if (f == null) {
			f = new MbengFunctionDefined(fname, arity);
			functions.put(key, f);
		}
		return f;
	}

	private MbengList<String> nameList() throws MbengException {
		MbengList<String> list = new MbengList<String>();
		do {
			list.add(name());
		} while (accept(","));
		return list;
	}

	/**
	 * Parses another rule file and joins it to this set: what this set lacks is added, what it
	 * has is linked.
	 */
	private void link(File linked) throws MbengException {
		// A separate set with its own built-ins and "$". The linked file is parsed completely,
		// including its own links and its undefined-function check.
		MbengRuleSet other = new MbengRuleSet(linked.getPath());
		other.parse(linked);
		for (MbengVariableClass theirs : other.variables.values()) {
			MbengVariableClass mine = variables.get(theirs.name);
			if (mine == null) {
				variables.put(theirs.name, theirs.cloneMe());
			} else {
				// The two sets' "$" meet here, so linking requires the same document class.
				mine.link(theirs);
			}
		}
		join(functions, other.functions);
		// A rule name in both sets reaches MbengRuleFuncProc.link, which MbengRule does not
		// override, so it fails.
		join(rules, other.rules);
		// Appended after this set's own sequences; findAfterNode tries the rules in this order.
		sequences.addAll(other.sequences);
		for (Map.Entry<Character,String> ns : other.namespaces.entrySet()) {
			// This set's own ids win.
			if (!namespaces.containsKey(ns.getKey())) {
				namespaces.put(ns.getKey(), ns.getValue());
			}
		}
		if (defaultid == ' ') {
			defaultid = other.defaultid;
		}
	}
	// Every rule set has its own built-ins, which need no link.
	private <T extends MbengRuleFuncProc> void join(Map<String,T> mine, Map<String,T> theirs) throws MbengException {
		for (Map.Entry<String,T> e : theirs.entrySet()) {
			T own = mine.get(e.getKey());
			if (own == null) {
				mine.put(e.getKey(), e.getValue());
			} else if (!(own instanceof MbengFunctionBuiltIn)) {
				own.link(e.getValue());
			}
		}
	}

	public char defaultId(String nodename) {
		// The same answer for every node name.
		return defaultid;
	}
	public char url2id(String url) {
		for (Map.Entry<Character,String> ns : namespaces.entrySet()) {
			if (ns.getValue().equals(url)) {
				return ns.getKey();
			}
		}
		return ' ';
	}
	public String id2url(char id) {
		String url = namespaces.get(id);
		return url == null ? "" : url;
	}

	// tokens: names, "strings" (quoted is set), "!=" and single characters; '//' starts a comment
	private void next() throws MbengException {
		// Skips whitespace and // comments. The newline that ends a comment is left for the
		// whitespace branch, which counts it.
		while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.startsWith("//", pos))) {
			if (text.charAt(pos) == '/') {
				while (pos < text.length() && text.charAt(pos) != '\n') {
					pos++;
				}
			} else if (text.charAt(pos++) == '\n') {
				line++;
			}
		}
		tokline = line;
		quoted = false;
		if (pos >= text.length()) {
			token = null;
			return;
		}
		int start = pos;
		char c = text.charAt(pos);
		// No escapes: a string runs to the next quote.
		if (c == '"') {
			int end = text.indexOf('"', pos + 1);
			if (end < 0) {
				throw error("string does not end");
			}
			token = text.substring(pos + 1, end);
			quoted = true;
			pos = end + 1;
		} else if (isNameChar(c)) {
			while (pos < text.length() && isNameChar(text.charAt(pos))) {
				pos++;
			}
			token = text.substring(start, pos);
		} else {
			// Anything else is one character, except "!=", which is kept whole.
			pos += text.startsWith("!=", pos) ? 2 : 1;
			token = text.substring(start, pos);
		}
	}
	private static boolean isNameChar(char c) {
		// '&', '#' and '@' let rule names use node names as DomDocument and MbengBuiltIns write
		// them, such as "ns2&title".
		return Character.isLetterOrDigit(c) || "_$&#@".indexOf(c) >= 0;
	}
	private MbengException error(String message) {
		// Gives the current token's location plus its text, or "at the end".
		return new MbengException(file + ":" + tokline, message
				+ (token == null ? " at the end" : " at '" + token + "'"));
	}
	private boolean at(String word) {
		// Only unquoted tokens match punctuation or keywords, so a quoted "end" does not close a
		// rule.
		return token != null && !quoted && token.equals(word);
	}
	private boolean accept(String word) throws MbengException {
		if (at(word)) {
			next();
			return true;
		}
		return false;
	}
	private void expect(String word) throws MbengException {
		if (!accept(word)) {
			throw error("'" + word + "' expected");
		}
	}
	private String name() throws MbengException {
		// Digits are name characters, so "123" passes here and parsePrimary turns it into a
		// literal.
		if (token == null || quoted || !isNameChar(token.charAt(0))) {
			throw error("name expected");
		}
		String word = token;
		next();
		return word;
	}
	private String string() throws MbengException {
		if (!quoted) {
			throw error("string expected");
		}
		String word = token;
		next();
		return word;
	}
}
