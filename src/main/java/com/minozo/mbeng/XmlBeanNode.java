/*
 * Wraps one element of an XMLBeans tree as an MbengNode, with an XmlCursor marking the element's
 * position. Navigation methods copy that cursor and return new nodes that own the copies, so
 * moving one never moves another. A node built from a name and value has no cursor: it keeps a
 * QName and an XML fragment until appendChild or insertChild creates the element and gives it a
 * cursor. removeChild reverses this by saving the name and content and dropping the cursor. Names
 * pass between rule form and XML form through character substitutions and one-character namespace
 * ids resolved by the document's helper.
 */
package com.minozo.mbeng;

import java.io.PrintStream;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class XmlBeanNode implements MbengNode
{
    /**
     * Null while the node is detached, that is, built by the name constructor or removed; methods
     * that navigate or edit through this node need it set.
     */
    private XmlCursor cursor;
    private XmlBeanDocument document;

    private String xml; // xml string or fragment
    private QName qname;

    public XmlBeanNode(XmlCursor cursor, XmlBeanDocument document)
    {
        this.cursor = cursor;
        this.document = document;
    }

    public XmlBeanNode(String name, String value, String kind, char actn,
            XmlBeanDocument document)
    {
        cursor = null;
        this.document = document;

        // create a QName based the name and action code
        char nsid;
        // A name such as "q&title" carries its namespace id before the '&': nsid becomes 'q' and
        // the local name "title". Any other name gets a default id chosen by the helper from the
        // name.
        if (name.length() > 2 && name.charAt(1) == '&')
        {
            nsid = name.charAt(0);
            name = name.substring(2);
        }
        else
        {
            nsid = document.nshelper.defaultId(name);
        }
        // nameToQName turns '#', '&' and '@' back into '-', ':' and '.', so "first#name" becomes
        // "first-name". The value is wrapped in an xml-fragment element so it may hold text,
        // markup or both when parsed later.
        qname = nameToQName(name, nsid);

        // setup the XML fragment
        xml = "<xml-fragment>" + value + "</xml-fragment>";
    }

    public void dispose()
    {
        if (cursor != null)
        {
            cursor.dispose();
            cursor = null;
        }
    }

    /**
     * Walks the attributes with a private cursor copy; a null iCursor means none remain, so next
     * may only be called while hasNext is true.
     */
    class AttributeIterator implements Iterator<String>
    {
        XmlCursor iCursor;

        AttributeIterator()
        {
            iCursor = cursor.newCursor();
            if (!iCursor.toFirstAttribute())
            {
                iCursor.dispose();
                iCursor = null;
            }
        }

        public boolean hasNext()
        {
            return iCursor != null;
        }

        public String next()
        {
            // Names include the namespace id, so attribute lang in the namespace of id 'x' comes
            // back as "x&lang", a form getAttribute and setAttribute accept.
            String attrname = nameFromQName(iCursor.getName(), true);
            if (!iCursor.toNextAttribute())
            {
                iCursor.dispose();
                iCursor = null;
            }
            return attrname;
        }

        public void remove()
        {
        }
    }

    /**
     * Walks child elements with a private cursor copy and gives each returned node its own further
     * copy, so advancing leaves returned nodes in place.
     */
    class ChildIterator implements Iterator<MbengNode>
    {

        XmlCursor iCursor;

        ChildIterator()
        {
            iCursor = cursor.newCursor();
            if (!iCursor.toFirstChild())
            {
                iCursor.dispose();
                iCursor = null;
            }
        }

        public boolean hasNext()
        {
            return iCursor != null;
        }

        public MbengNode next()
        {
            MbengNode node = new XmlBeanNode(iCursor.newCursor(), document);
            if (!iCursor.toNextSibling())
            {
                iCursor.dispose();
                iCursor = null;
            }
            return node;
        }

        public void remove()
        {
        }

    }

    /**
     * Moves to the parent's end token and inserts an empty element there with the child's QName,
     * making it the last child. It then steps back onto that element and replaces its content with
     * the parsed fragment. The child takes over the cursor, so the child must be detached and this
     * node attached.
     */
    public void appendChild(MbengNode child)
    {
        XmlBeanNode childnode = (XmlBeanNode) child;

        XmlCursor newCursor = cursor.newCursor();
        newCursor.toEndToken();
        newCursor.insertElement(childnode.qname);

        newCursor.toPrevSibling();
        XmlObject xmlseg;
        try
        {
            // A value that is not well-formed, such as an unclosed tag, ends the append with a
            // RuntimeException after the empty element was already inserted.
            xmlseg = XmlObject.Factory.parse(childnode.xml);
        }
        catch (XmlException e)
        {
            throw new RuntimeException("Cannot parse XML segment "
                    + childnode.xml);
        }
        newCursor.getObject().set(xmlseg);

        childnode.cursor = newCursor;
    }

    public Iterator<String> attributeIterator()
    {
        return new AttributeIterator();
    }

    public Iterator<MbengNode> childIterator(boolean backward)
    {
        return new ChildIterator();
    }

    public String defaultChildKind()
    {
        return "X";
    }

    public MbengNode findChild(String name)
    {
        // Use newCursor to leave current cursor undisturbed
        XmlCursor newCursor = cursor.newCursor();

        // Children are matched on their local name only
        boolean success = newCursor.toFirstChild();
        while (success && !name.equals(newCursor.getName().getLocalPart()))
        {
            success = newCursor.toNextSibling();
        }

        if (success)
        {
            return new XmlBeanNode(newCursor, document);
        }
        else
        {
            newCursor.dispose();
            return null;
        }

    }

    /**
     * The action is the element's namespace id: an element in the namespace mapped to 'q' reports
     * 'q', and setAction is the inverse.
     */
    public char getAction()
    {
        String ns = cursor.getName().getNamespaceURI();

        return document.nshelper.url2id(ns);
    }

    /**
     * The name goes through nameToQName, so "x&lang" looks up lang in the namespace of id 'x'.
     * XMLBeans returns null when the attribute is absent.
     */
    public String getAttribute(String attrname)
    {
        return cursor.getAttributeText(nameToQName(attrname));
    }

    public MbengDocument getDocument()
    {
        return document;
    }

    /**
     * Skips sibling tokens that are not element starts and returns null when the node has no child
     * element.
     */
    public MbengNode getFirstChild()
    {
        XmlCursor newCursor = cursor.newCursor();

        boolean success = newCursor.toFirstChild();
        // Find the first child in node tree, with a start element
        while (success && !newCursor.isStart())
        {
            success = newCursor.toNextSibling();
        }

        if (success)
        {
            return new XmlBeanNode(newCursor, document);
        }
        else
        {
            newCursor.dispose();
            return null;
        }
    }

    /**
     * A detached node answers from the saved QName's local part, in XML form. An attached node
     * converts its current name to rule form without the id, so "first-name" reads as
     * "first#name".
     */
    public String getKind()
    {
        if (cursor == null)
            return qname.getLocalPart();
        return nameFromQName(cursor.getName(), false);
    }

    public String getName()
    {
        if (cursor == null)
            return qname.getLocalPart();
        return nameFromQName(cursor.getName(), false);
    }

    /**
     * Steps over following siblings until one is an element start. The copied cursor either goes
     * into the returned node or is disposed when nothing is found.
     */
    public MbengNode getNextSibling()
    {
        XmlCursor newCursor = cursor.newCursor();

        while (newCursor.toNextSibling())
        {
            if (newCursor.isStart())
                return new XmlBeanNode(newCursor, document);
        }

        newCursor.dispose();
        return null;
    }

    public MbengNode getParent()
    {
        XmlCursor p = cursor.newCursor();
        // The top element's parent is the document start, so the top element reports no parent
        // instead of a node for the document.
        if (p.toParent() && !p.isStartdoc())
            return new XmlBeanNode(p, document);
        else
        {
            p.dispose();
            return null;
        }
    }

    /**
     * Reads only text that comes first in the content. "<a>hi<b/></a>" gives "hi", while
     * "<a><b/>hi</a>" and an empty element give the empty string.
     */
    public String getValue()
    {
        XmlCursor iCursor = cursor.newCursor();
        XmlCursor.TokenType tokenType = iCursor.toFirstContentToken();
        String value;
        if (tokenType.isText())
            value = iCursor.getTextValue();
        else
            value = "";
        iCursor.dispose();
        return value;
    }

    /**
     * Places the new element directly before next_child, which must be attached. child must be
     * detached and ends up holding a cursor at the inserted element.
     */
    public void insertChild(MbengNode child, MbengNode next_child)
    {
        XmlBeanNode next = (XmlBeanNode) next_child;
        XmlBeanNode toInsert = (XmlBeanNode) child;

        XmlCursor newCursor = next.cursor.newCursor();
        newCursor.insertElement(toInsert.qname);
        newCursor.toPrevSibling();

        XmlObject xmlseg;
        try
        {
            xmlseg = XmlObject.Factory.parse(toInsert.xml);
        }
        catch (XmlException e)
        {
            throw new RuntimeException("Cannot parse XML segment "
                    + toInsert.xml);
        }

        // Replace a node with cursor
        XmlObject before = newCursor.getObject();
        XmlObject after = before.set(xmlseg);

        // If "before" and "after" object are the same, then the "set" operation
        // is in-place
        if (before == after)
        {
            toInsert.cursor = newCursor;
        }
        else
        {
            // The returned object now holds the content, so the child's cursor is rebuilt from it.
            newCursor.dispose();

            XmlCursor cursor = after.newCursor();
            toInsert.cursor = cursor;
        }
    }

    public boolean legalChildKind(String childKind)
    {
        return true;
    }

    public void print(PrintStream out, int indent)
    {
        out.println(cursor.xmlText());
    }

    /**
     * Saving the name and content lets the removed node be reattached later through appendChild or
     * insertChild, which rebuild the element from qname and xml.
     */
    public void removeChild(MbengNode child)
    {
        XmlBeanNode node = (XmlBeanNode) child;
        node.qname = node.cursor.getName(); // save name for create node
        node.xml = node.cursor.getObject().xmlText(); // save for insert node

        node.cursor.removeXml();
        node.cursor = null;
    }

    public void setAction(char c)
    {
        String url = document.nshelper.id2url(c);
        String name = cursor.getName().getLocalPart();
        cursor.setName(new QName(url, name));
    }

    /**
     * Takes the same id form as getAttribute. XMLBeans creates the attribute when absent and
     * replaces its text otherwise.
     */
    public void setAttribute(String attrname, String attrvalue)
    {
        QName n = nameToQName(attrname);
        cursor.setAttributeText(n, attrvalue);
    }

    public void setKind(String c)
    {
        // for XML document, it is not possible to set a kind for an element
        // after creation.
    }

    /**
     * Keeps the namespace and uses the new local name exactly as given, without the '#', '&' and
     * '@' substitutions applied elsewhere.
     */
    public void setName(String string)
    {
        QName oldName = cursor.getName();
        cursor.setName(new QName(oldName.getNamespaceURI(), string));
    }

    public void setValue(String string)
    {
        XmlCursor iCursor = cursor.newCursor();
        XmlCursor.TokenType tokenType = iCursor.toFirstContentToken();
        // Replaces leading text if there is any, otherwise inserts the text at the start of the
        // content. setTextValue refuses a TEXT token, so the leading text is removed instead.
        if (tokenType.isText())
            iCursor.removeChars(Integer.MAX_VALUE);
        // Example: with content "old<b/>", the text run is removed and "new" inserted, giving
        // "new<b/>". With content "<b/>", the result is also "new<b/>".
        iCursor.insertChars(string);
        iCursor.dispose();
    }

    @Override
    public boolean equals(Object obj)
    {
        // obj must be an XmlBeanNode. Two detached nodes, both with a null cursor, also count as
        // equal.
        XmlBeanNode node2 = (XmlBeanNode) obj;
        // Nodes are equal when their cursors stand at the same position, so two nodes built
        // separately over the same element are equal.
        return node2.cursor == this.cursor || (node2.cursor != null && this.cursor != null
                && cursor.isInSameDocument(node2.cursor) && cursor.isAtSamePositionAs(node2.cursor));
    }

    /*
     * Build a rule name from the QName, optionally prefixed with the
     * namespace ID, with characters not usable in rule names substituted
     */
    private String nameFromQName(QName qname, boolean fullname)
    {
        // Example: a QName in the namespace of id 'q' with local part "first-name.x" and fullname
        // set gives "q:first-name.x", then "q&first#name@x". An id of space adds no prefix.
        StringBuffer sb = new StringBuffer();
        if (fullname && (qname.getNamespaceURI() != null)
                && (qname.getNamespaceURI().length() > 0))
        {
            char id = document.nshelper.url2id(qname.getNamespaceURI());
            if (id != ' ')
                sb.append(id).append(':');
        }
        sb.append(qname.getLocalPart());

        // Insert substitution characters
        for (int i = 0; i < sb.length(); i++)
        {
            char ch = sb.charAt(i);
            if (ch == '-')
            {
                sb.setCharAt(i, '#');
            }
            else if (ch == ':')
            {
                sb.setCharAt(i, '&');

            }
            else if (ch == '.')
            {
                sb.setCharAt(i, '@');
            }
        }

        return sb.toString();
    }
    
    /*
     * Change translation characters, marked in the name, back to valid XML
     * characters
     */
    private void nameMagic2Xml(StringBuffer sb)
    {
        for (int i = 0; i < sb.length(); i++)
        {
            char ch = sb.charAt(i);
            if (ch == '#')
            {
                sb.setCharAt(i, '-');
            }
            else if (ch == '&')
            {
                sb.setCharAt(i, ':');

            }
            else if (ch == '@')
            {
                sb.setCharAt(i, '.');
            }
        }
    }

    /*
     * Parse first character of the name as ID for the namespace, if it starts
     * with an ID characters. Otherwise default to a null string namespace.
     */
    private QName nameToQName(String name)
    {
        StringBuffer sb = new StringBuffer(name);
        nameMagic2Xml(sb);
        QName qname;
        // The length test needs at least one local character after the id and colon. "q&t"
        // resolves namespace 'q' with local part "t", while "q&" stays a plain name "q:".
        if (sb.length() > 2 && sb.charAt(1) == ':')
        {
            char nsid = sb.charAt(0);
            String url = document.nshelper.id2url(nsid);
            qname = new QName(url, sb.substring(2));
        }
        else
        {
            qname = new QName(sb.toString());
        }

        return qname;
    }

    /*
     * Create an QName based on the name and ID for the namespace
     */
    private QName nameToQName(String name, char nsid)
    {
        StringBuffer sb = new StringBuffer(name);
        nameMagic2Xml(sb);
        String url = document.nshelper.id2url(nsid);
        return new QName(url, sb.toString());
    }

    /**
     * Writes the cursor's token type and name to standard output for tracing cursor moves.
     */
    private void printCursor(XmlCursor cursor, String tag)
    {
        System.out.println("CURSOR " + tag + ": type="
                + cursor.currentTokenType().toString() + ", name="
                + cursor.getName());
    }
}
