/*
 * Each test starts from a fresh setUp that parses test/language.mbr, builds a runtime logging into
 * an in-memory buffer, and binds "$" to a document whose root has the children n and ns&x. Most
 * tests run one named entry rule and read root child values back through value(). Error cases go
 * through assertFails, which passes only when the job throws an MbengException with exactly the
 * expected message. testChainingXmlBean replaces both runtime and order to run forward chaining on
 * an XmlBean document.
 */
package com.minozo.mbeng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;

import junit.framework.TestCase;

import org.apache.xmlbeans.XmlObject;

/**
 * Runs the rules of test/language.mbr, which links test/linked.mbr, through the runtime.
 */
public class TestLanguage extends TestCase
{
    MbengRuntime runtime;
    MbengDocument order;
    ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Override
    protected void setUp() throws Exception
    {
        MbengRuleSet ruleset = new MbengRuleSet("language.mbr");
        ruleset.parse(new File("test/language.mbr"));
        runtime = new MbengRuntime(ruleset, new StreamLogger(new PrintStream(log)));
        order = new MbengDocumentClass();
        // Root children are the starting data for the entry rules: n holds "41" and ns&x is empty.
        order.getRootNode().appendChild(order.newNode("n", "41", "X", ' '));
        order.getRootNode().appendChild(order.newNode("ns&x", "", "X", ' '));
        runtime.bind("$", order);
    }

    private String value(String name)
    {
        // findChild yields null for a missing name, so this throws NullPointerException when a
        // rule did not create the child.
        return order.getRootNode().findChild(name).getValue();
    }

    interface Job
    {
        void run() throws Exception;
    }

    private void assertFails(String message, Job job) throws Exception
    {
        try
        {
            job.run();
            // fail throws an AssertionFailedError, not an MbengException, so it passes through the
            // catch below and fails the test.
            fail(message);
        }
        catch (MbengException e)
        {
            // Exceptions of any other type propagate and end the test as an error.
            assertEquals(message, e.getMessage());
        }
    }

    private void assertParseError(String rules, String message) throws Exception
    {
        // Parses source text instead of a file; the name bad.mbr becomes the prefix of each
        // expected message.
        assertFails(message, () -> new MbengRuleSet("bad.mbr").parse(rules));
    }

    public void testFunctions() throws MbengException
    {
        runtime.run("functions");
        assertEquals("42", value("sum"));
        assertEquals("a1", value("join"));
        assertEquals("5", value("diff"));
        assertEquals("true", value("cmp"));
        assertEquals("x", value("name"));
    }

    public void testFunctionErrors() throws Exception
    {
        assertParseError("rule r\n $.a = f(1, 2);\nend\n", "bad.mbr: function f/2 is not defined");
        assertParseError("function f(X) =\n Y;", "bad.mbr:2: unknown name Y");
        // localname of a node without a name throws inside the Java method
        MbengFunctionBuiltIn localname = new MbengFunctionBuiltIn("localname", new Class<?>[] {
                MbengRuntime.class, MbengNode.class }, MbengBuiltIns.class.getMethod("localname",
                MbengRuntime.class, MbengNode.class), new MbengBuiltIns());
        // The built-in reads its arguments from local_ar, the record of the function being called,
        // so the test sets it directly; this node has a null name.
        runtime.local_ar = new Object[] { order.newNode(null, "", "X", ' ') };
        assertFails("builtin: Built-in function localname/1 throws exception", () -> localname.execute(runtime));
        // A string where a node is expected is reported as an argument that evaluates to null.
        runtime.local_ar = new Object[] { "x" };
        assertFails("builtin: localname argument 1 evaluates to null", () -> localname.execute(runtime));
    }

    public void testGlobalVariables() throws MbengException
    {
        runtime.run("globals");
        assertEquals("Hello", value("before"));
        assertEquals("Bye", value("after"));
    }

    public void testEvaluate() throws Exception
    {
        runtime.run("eval");
        assertEquals("42", value("eval"));
        // Log lines of the runtime land in the buffer, and they include the text of the evaluated
        // expression.
        assertTrue(log.toString().contains("[evaluate 'X + D.n']"));
        // An 'R' rule set holds a single expression, and "1 +" ends before the name the parser
        // expects.
        assertFails("evaluate:1: name expected at the end",
                () -> new MbengRuleSet("evaluate", 'R', false, false).parse("1 +"));
    }

    public void testTables() throws MbengException
    {
        runtime.run("tables");
        assertEquals("3 EUR", value("price"));
        assertEquals("", value("none"));
    }

    public void testSequence() throws Exception
    {
        // The same rule runs on three document implementations; the XmlBean one already has TAIL
        // from its XML, while the other two get TAIL appended below.
        MbengDocument[] docs = { new MbengDocumentClass(), new DomDocument(),
                new XmlBeanDocument(XmlObject.Factory.parse("<ORDER><TAIL/></ORDER>"), runtime.ruleset) };
        for (MbengDocument doc : docs)
        {
            doc.getRootNode().setName("ORDER");
            if (doc.getRootNode().findChild("TAIL") == null)
                doc.getRootNode().appendChild(doc.newNode("TAIL", "", "X", ' '));
            runtime.bind("$", doc);
            runtime.run("order");
            String names = "";
            for (Iterator<MbengNode> it = doc.getRootNode().childIterator(false); it.hasNext();)
                names += it.next().getName() + " ";
            // The class name is the failure message, so a mismatch shows which document type went
            // wrong; the rule must place HEAD and BODY before the existing TAIL.
            assertEquals(doc.getClass().getName(), "HEAD BODY TAIL ", names);
        }
    }

    public void testLink() throws Exception
    {
        runtime.run("fromlib");
        assertEquals("linked", value("lib"));
        // Each source defines something in bad.mbr and then links test/linked.mbr, so every
        // conflict is reported at a location in the linked file; the table case comes from
        // MbengTableVariable.link.
        assertParseError("table PRICE (AMOUNT);\nlink \"test/linked.mbr\";",
                "test/linked.mbr:2: cannot link table PRICE with other columns");
        assertParseError("document $ \"com.minozo.mbeng.DomDocument\";\nlink \"test/linked.mbr\";",
                "test/linked.mbr:0: cannot link document $ of another class");
        assertParseError("rule fromlib\nend\nlink \"test/linked.mbr\";",
                "test/linked.mbr:7: cannot link rule fromlib, defined at bad.mbr:1");
    }

    public void testChainingXmlBean() throws Exception
    {
        MbengRuleSet ruleset = new MbengRuleSet("chain");
        // The chain rules shared with TestMain.
        ruleset.parse(TestMain.chain);
        runtime = new MbengRuntime(ruleset, new StreamLogger(new PrintStream(log)));
        order = new XmlBeanDocument(XmlObject.Factory.parse("<d><B>no</B></d>"), ruleset);
        runtime.bind("$", order);
        // With no entry rule, run uses forward chaining, so B changing to "yes" requeues the first
        // rule.
        runtime.run();
        assertEquals("done", value("C"));
        // run clears the chaining memory in its finally block.
        assertNull(runtime.getMemory());
    }
}
