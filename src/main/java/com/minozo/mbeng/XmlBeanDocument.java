/*
 * Adapts an XMLBeans XmlObject to the MbengDocument interface and hands out XmlBeanNode wrappers,
 * each holding its own XmlCursor into the wrapped tree. When no XmlObject is set, getRootNode
 * builds a blank document with a single ROOT element, so a document can be filled from nothing.
 * XmlBeanNode reads the package-visible nshelper to map one-character namespace ids to namespace
 * URLs and back. Cursors held by nodes are released through freeNode.
 */
package com.minozo.mbeng;

import java.io.PrintStream;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class XmlBeanDocument implements MbengDocument
{
    private XmlObject xmlbean;
    private String id;
    private boolean dirty;

    /**
     * XmlBeanNode reads this directly whenever it turns names or actions into namespace URLs, or
     * URLs back into ids.
     */
    NameSpaceHelper nshelper;

    public XmlBeanDocument(NameSpaceHelper namespaceHelper)
    {
        xmlbean = null;
        dirty = false;
        nshelper = namespaceHelper;
    }

    public XmlBeanDocument(XmlObject xmlbean, NameSpaceHelper namespaceHelper)
    {
        this.xmlbean = xmlbean;
        dirty = false;
        nshelper = namespaceHelper;
    }

    private XmlObject createNewDocument()
    {
        xmlbean = XmlObject.Factory.newInstance();
        XmlCursor cursor = xmlbean.newCursor();
        cursor.toEndDoc();
        cursor.beginElement("ROOT");
        cursor.dispose();
        dirty = true; // because a new root node was created
        return xmlbean;
    }

    public void setXmlDocument(XmlObject xmlbean)
    {
        this.xmlbean = xmlbean;
        dirty = false;
    }

    public XmlObject getXmlDocument()
    {
        return xmlbean;
    }

    /**
     * The node must be an XmlBeanNode. Disposing releases its cursor, and a second call does
     * nothing because dispose clears the cursor.
     */
    public void freeNode(MbengNode node)
    {
        XmlBeanNode beanNode = (XmlBeanNode) node;
        beanNode.dispose();
    }

    public MbengNode getRootNode()
    {
        // We don't have a concept of null document, so we will create a
        // blank document with a single element "ROOT"
        if (xmlbean == null)
        {
            xmlbean = createNewDocument();
        }

        XmlCursor cursor = xmlbean.newCursor();
        MbengNode root;

        // A fresh cursor starts at the document start, so its first child is the top element. Each
        // call returns a new node owning its own cursor, and a document without any element yields
        // null.
        if (cursor.toFirstChild())
        {
            root = new XmlBeanNode(cursor, this);
        }
        else
        {
            // document must be empty
            cursor.dispose();
            root = null;
        }
        return root;
    }

    public MbengNode newNode(String name, String value, String kind, char actn)
    {
        return new XmlBeanNode(name, value, kind, actn, this);
    }

    public void print(PrintStream out)
    {
        out.print(xmlbean.toString());
    }

    public String getId()
    {
        return id;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public void setId(String id)
    {
        this.id = id;
    }
}
