/*
 * Runs rules directly on XMLBeans documents through XmlBeanDocument. One test wraps an XmlObject
 * parsed from a file and checks a value the rule leaves in it. The other starts with no XmlObject,
 * so getRootNode creates a ROOT element for the rule to build under, and then checks the values it
 * created. In both tests the parsed rule set also serves as the namespace helper.
 */
package com.minozo.mbeng;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class TestXmlBean extends TestCase
{
    static String datadir = "test";
    static String codedir = "test";

    static String xml_with_xsd_file = "testwithxsd.xml";
    static String rulefile = "unittest.mbr";

    MbengRuntime runtime;
    MbengRuleSet ruleset;
    MbengDocument order;

    public TestXmlBean(String arg0)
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

    private void assertFidValue(String msg, String section, String fid,
            String expected)
    {
        String value = order.getRootNode().findChild(section).findChild(fid)
                .getValue();
        assertEquals(msg, expected, value);
    }

    public void testLoadXmlBean() throws MbengException, XmlException,
            IOException
    {
        Logger log = new StreamLogger(System.out);

        File dir = new File(datadir);
        if (!dir.exists())
            dir.mkdirs();

        ruleset = new MbengRuleSet(rulefile);
        ruleset.parse(new File(codedir + "/" + rulefile));
        runtime = new MbengRuntime(ruleset, log);

        XmlObject xmlbean = XmlObject.Factory.parse(new File(datadir + "/"
                + xml_with_xsd_file));

        // The rule set is passed as the NameSpaceHelper, so id-to-URL lookups for node names go
        // through it.
        order = new XmlBeanDocument(xmlbean, ruleset);
        runtime.bind("MYDOC", order);

        String rule = "testxsd";
        runtime.run(rule);
        // The printed tree is the parsed XmlObject itself, because the document's nodes edit it
        // through cursors rather than a copy.
        String translated = xmlbean.toString();
        System.out.println("AFTER: " + translated);

        assertFidValue(rule, "RMKS", "RES", "The Title of the Book");
    }

    public void testCreateXmlBean() throws MbengException, XmlException,
            IOException
    {
        Logger log = new StreamLogger(System.out);

        File dir = new File(datadir);
        if (!dir.exists())
            dir.mkdirs();

        ruleset = new MbengRuleSet(rulefile);
        ruleset.parse(new File(codedir + "/" + rulefile));
        runtime = new MbengRuntime(ruleset, log);

        order = new XmlBeanDocument(ruleset);
        runtime.bind("MYDOC", order);

        String rule = "test_create_xmlbean";
        runtime.run(rule);
        // getXmlDocument returns the object created when the root node was first requested, which
        // now holds whatever the rule built.
        String translated = ((XmlBeanDocument) order).getXmlDocument()
                .toString();
        System.out.println("AFTER: " + translated);

        assertFidValue(rule, "Year", "Month", "January");
        assertFidValue(rule, "Name", "First", "Benjamin");
    }
}
