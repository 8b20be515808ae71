/*
 * Each test writes a rule file and input under target/testmain, then calls MbengMain.main with -c
 * for the directory, -l for the log, -i and -o for input and output, and reads back the output or
 * the log. read returns null for a missing file, and run deletes the old output first, so null
 * means main wrote no output in this run. The tests cover entry rules, input formats chosen with
 * -f, extra named documents, the console fallback for the log, usage on bad arguments, logged
 * errors and forward chaining. The static dir and the chain rule text are shared, and TestLanguage
 * also uses chain.
 */
package com.minozo.mbeng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Runs MbengMain.main as users do, on files written under target/testmain.
 */
public class TestMain extends TestCase
{
    /**
     * Relative to the working directory; every test reuses it and overwrites r.mbr, in, out and
     * log.txt.
     */
    static File dir = new File("target/testmain");

    // A later rule's change, or its new node, makes the first rule's condition true.
    static String chain = "rule first\n if $.B = \"yes\" then\n $.C = \"done\";\nend\n"
            + "rule second\n $.B = \"yes\";\nend\n";

    static String write(String name, String content) throws IOException
    {
        dir.mkdirs();
        File file = new File(dir, name);
        // Files.write creates the file or truncates an existing one.
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file.getPath();
    }

    static String read(String name) throws IOException
    {
        File file = new File(dir, name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }

    /**
     * Runs the rules on the input with the options, logging to log.txt; returns the output.
     */
    private String run(String rules, String input, String... options) throws IOException
    {
        write("r.mbr", rules);
        write("in", input);
        // Without this delete, an output left by an earlier test would be read as this run's
        // result.
        new File(dir, "out").delete();
        String[] common = { "-c", dir.getPath(), "-l", dir + "/log.txt", "-i", dir + "/in",
                "-o", dir + "/out", "r.mbr" };
        // Options come first so that they can add their own -i and -o pairs, and the rule file
        // stays last; for example "-e", "r" plus the nine common entries gives eleven arguments.
        String[] argv = new String[options.length + common.length];
        System.arraycopy(options, 0, argv, 0, options.length);
        System.arraycopy(common, 0, argv, options.length, common.length);
        MbengMain.main(argv);
        return read("out");
    }

    public void testEntryRuleOnXml() throws IOException
    {
        String out = run("rule r\n $.RMKS.RES = $.title;\nend\n",
                "<book id=\"7\"><title>T</title></book>", "-e", "r");
        assertTrue(out, out.contains("<book id=\"7\">") && out.contains("<RES>T</RES>"));
        // The log shows each fired rule in brackets and each change as name, old and new value,
        // with *NEW* marking a created node.
        assertTrue(read("log.txt").contains("[rule r]\n  RMKS: '' -> '' *NEW*"));
    }

    public void testFormatXmlso() throws IOException
    {
        // In xmlso format the rule names S&E and 123 reach the elements SnE and n123 of the input.
        String out = run("rule r\n $.S&E.123 = $.S&E.123 + 1;\n $.name.TN = \"5\";\nend\n",
                "<O kind=\"R\"><SnE kind=\"S\" actn=\"C\"><n123 kind=\"C\">1</n123></SnE><name kind=\"S\"/></O>",
                "-f", "xmlso", "-e", "r");
        assertTrue(out, out.contains("<SnE actn=\"C\" kind=\"S\">") && out.contains("<n123 kind=\"C\">2</n123>"));
        // TN did not exist under name, so it is written with kind X.
        assertTrue(out, out.contains("<name kind=\"S\">") && out.contains("<TN kind=\"X\">5</TN>"));
    }

    public void testFormatXmlsot() throws IOException
    {
        // In xmlsot format nodes are found by their name attribute; the new node N and the
        // rewritten Misc both come out as X elements.
        String out = run("rule r\n $.S1.TN = \"2\";\n $.S1.N = \"3\";\nend\n",
                "<Order name=\"O1\"><Section name=\"S1\"><Fid name=\"TN\">1</Fid></Section><Misc name=\"z\"/></Order>",
                "-f", "xmlsot", "-e", "r");
        assertTrue(out, out.contains("<Order name=\"O1\">") && out.contains("<Fid name=\"TN\">2</Fid>"));
        assertTrue(out, out.contains("<X name=\"N\">3</X>") && out.contains("<X name=\"z\"/>"));
    }

    public void testFormatStandard() throws IOException
    {
        // The standard format puts kind, name and value on each line, indented two spaces per
        // level; adding "0" to 555-1234 concatenates it, giving 555-12340.
        String out = run("rule r\n $.SEC.TN = $.SEC.TN + \"0\";\nend\n",
                "R  ORDER top\n  SI SEC \n    C  TN 555-1234\n", "-f", "so", "-e", "r");
        assertEquals("R  ORDER top\n  SI SEC \n    C  TN 555-12340\n", out);
    }

    public void testFormatDom() throws IOException
    {
        String out = run("rule r\n $.ns2&title = \"New\";\nend\n",
                "<book xmlns=\"urn:b\" xmlns:ns2=\"urn:n\"><ns2:title>Old</ns2:title></book>",
                "-f", "dom", "-e", "r");
        // DOM output keeps the namespace declarations and the ns2 prefix that the rule addresses
        // as ns2&title.
        assertTrue(out, out.contains("<book xmlns=\"urn:b\" xmlns:ns2=\"urn:n\"><ns2:title>New</ns2:title>"));
    }

    public void testSeveralDocuments() throws IOException
    {
        write("b.xml", "<b><a>2</a></b>");
        // B=path binds an extra input and output to document B, while NEW has only an output; t is
        // 1 from $ plus 2 from B, which gives 3 under a ROOT element.
        run("document B;\ndocument NEW;\nrule r\n NEW.t = $.a + B.a;\n B.seen = \"y\";\nend\n",
                "<d><a>1</a></d>", "-e", "r", "-i", "B=" + dir + "/b.xml", "-o", "B=" + dir + "/bo.xml",
                "-o", "NEW=" + dir + "/new.xml");
        assertTrue(read("new.xml").contains("<ROOT>\n  <t>3</t>"));
        assertTrue(read("bo.xml").contains("<seen>y</seen>"));
    }

    public void testLogFileFallsBackToConsole() throws IOException
    {
        write("r.mbr", "rule r\nend\n");
        PrintStream console = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures standard output so that the fallback message and the log lines can be checked.
        System.setOut(new PrintStream(buffer));
        try
        {
            // The log directory does not exist, so the log goes to the console after a message.
            MbengMain.main(new String[] { "-l", dir + "/missing/x.log", "-c", dir.getPath(), "-e", "r", "r.mbr" });
        }
        finally
        {
            System.setOut(console);
        }
        assertEquals("Cannot create log file " + dir + "/missing/x.log\n[rule r]\n", buffer.toString());
    }

    public void testUsageOnBadArguments() throws Exception
    {
        File output = new File(write("usage.txt", ""));
        // A separate JVM runs main so that its exit status can be checked as 1.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "com.minozo.mbeng.MbengMain", "-x")
                .redirectErrorStream(true).redirectOutput(output).start();
        assertEquals(1, p.waitFor());
        String usage = read("usage.txt");
        assertTrue(usage, usage.startsWith("Usage: mbeng") && usage.contains("\nVersion: "));
    }

    public void testEngineErrorsAreLogged() throws IOException
    {
        // A parse error leaves no output and logs the exception with the rule file path and line;
        // an unknown entry rule is reported with the rule set name.
        assertNull(run("rule r\n $.a = ;\nend\n", "<d/>", "-e", "r"));
        assertEquals("GetException: com.minozo.mbeng.MbengException: " + dir + "/r.mbr:2: name expected at ';'\n",
                read("log.txt"));
        assertNull(run("rule r\nend\n", "<d/>", "-e", "s"));
        assertTrue(read("log.txt").contains("GetException: com.minozo.mbeng.MbengException: r.mbr: unknown entry rule s"));
    }

    public void testChainingOnChange() throws IOException
    {
        for (String format : new String[] { "xml", "dom" })
        {
            // Without -e, main chains the rules, so the output holds C done for both formats.
            String out = run(chain, "<d><B>no</B></d>", "-f", format);
            assertTrue(format, out.contains("<C>done</C>"));
        }
        // The change of B by the second rule is logged before the first rule fires.
        assertTrue(read("log.txt").startsWith("[rule second]\n  B: 'no' -> 'yes'\n[rule first]"));
    }

    public void testChainingOnNewNode() throws IOException
    {
        // B is absent here, so the assignment creates it as a new node, which queues again the
        // first rule whose condition was false.
        assertTrue(run(chain, "<d/>").contains("<C>done</C>"));
    }

    public void testChainingRefusesEvaluate() throws IOException
    {
        // A rule that uses evaluate cannot be chained, so main writes no output and logs why.
        assertNull(run("rule r\n $.a = evaluate(\"1\");\nend\n", "<d/>"));
        assertTrue(read("log.txt").contains("cannot chain rule r because of 'evaluate' function"));
    }
}
