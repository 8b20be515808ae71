/*
 * Runs the rule runtime against XML loaded two ways: through a validating FormatXml into an
 * MbengDocumentClass, and through FormatDom into a DomDocument. Each rule test parses the rule
 * file, binds the loaded document as MYDOC, runs a named rule and then reads a value two levels
 * below the root. testTranslatePrefix instead checks that prefixes chosen for namespaces appear in
 * the formatted output.
 */
package com.minozo.mbeng;

import java.io.File;

import junit.framework.TestCase;

public class TestXml extends TestCase
{
    static String datadir = "test";
    static String codedir = "test";

    static String xml_with_xsd_file = "testwithxsd.xml";
    static String rulefile = "unittest.mbr";

    MbengRuntime runtime;
    MbengRuleSet ruleset;
    MbengDocument order;

    public TestXml(String arg0)
    {
        super(arg0);
    }

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Walks from the root to the section child, then to the fid child, and compares that child's
     * value. If findChild returns null at either level, the chained call throws instead of failing
     * the assertion.
     */
    private void assertFidValue(String msg, String section, String fid,
            String expected)
    {
        String value = order.getRootNode().findChild(section).findChild(fid)
                .getValue();
        assertEquals(msg, expected, value);
    }

    public void testLoadWithXSD() throws MbengException
    {
        Logger log = new StreamLogger(System.out);

        File dir = new File(datadir);
        // Creates the data directory when absent; the rule file is read from codedir, which names
        // the same directory.
        if (!dir.exists())
            dir.mkdirs();

        ruleset = new MbengRuleSet(rulefile);
        ruleset.parse(new File(codedir + "/" + rulefile));
        runtime = new MbengRuntime(ruleset, log);

        FormatXml fmter = new FormatXml();
        fmter.setValidating(true);

        order = new MbengDocumentClass();
        order.getRootNode().setKind("R");
        fmter.load(order, new File(datadir + "/" + xml_with_xsd_file));
        runtime.bind("MYDOC", order);

        String rule = "testxsd";
        runtime.run(rule);
        String translated = fmter.format(order);
        System.out.println("AFTER: " + translated);

        assertFidValue(rule, "RMKS", "RES", "The Title of the Book");
    }

    public void testLoadWithDOM() throws MbengException
    {
        Logger log = new StreamLogger(System.out);

        File dir = new File(datadir);
        if (!dir.exists())
            dir.mkdirs();

        ruleset = new MbengRuleSet(rulefile);
        ruleset.parse(new File(codedir + "/" + rulefile));
        runtime = new MbengRuntime(ruleset, log);

        // Unlike testLoadWithXSD, this test sets no validation and leaves the root kind alone
        // before loading.
        FormatDom fmter = new FormatDom();
        order = new DomDocument();
        fmter.load(order, new File(datadir + "/" + xml_with_xsd_file));
        runtime.bind("MYDOC", order);

        String rule = "testxsd";
        runtime.run(rule);
        String translated = fmter.format(order);
        System.out.println("AFTER: " + translated);

        assertFidValue(rule, "RMKS", "RES", "The Title of the Book");
    }

    /**
     * Maps two namespaces to the prefixes q2 and this, then checks that formatting writes elements
     * with those prefixes.
     */
    public void testTranslatePrefix() throws MbengException
    {
        FormatDom fmter = new FormatDom();
        fmter.addPrefixTranslation("http://ns.corp.example/ns2", "q2");
        fmter.addPrefixTranslation("http://ns.corp.example", "this");
        order = new DomDocument();
        fmter.load(order, new File(datadir + "/testnamespace.xml"));
        String translated = fmter.format(order);
        System.out.println("TRANSLATED: " + translated);

        // A result above zero needs the prefixed name to occur past the very start of the output,
        // which holds when the translated prefix appears inside the document.
        assertTrue(translated.indexOf("q2:title") > 0);
        assertTrue(translated.indexOf("this:chapter") > 0);
    }

    public void testPrefixAndLocalName() throws MbengException
    {
        Logger log = new StreamLogger(System.out);

        File dir = new File(datadir);
        if (!dir.exists())
            dir.mkdirs();

        FormatDom fmter = new FormatDom();
        order = new DomDocument();
        fmter.load(order, new File(datadir + "/testnamespace.xml"));

        ruleset = new MbengRuleSet(rulefile);
        ruleset.parse(new File(codedir + "/" + rulefile));
        runtime = new MbengRuntime(ruleset, log);
        runtime.bind("MYDOC", order);

        String rule = "test_prefix_local_name";
        runtime.run(rule);

        assertFidValue(rule, "RMKS", "RMK1", "Chapter Two of the Book");
        assertFidValue(rule, "RMKS", "RMK2", "title");
        assertFidValue(rule, "RMKS", "RMK3", "ns2");
    }
}
