/*
 * Reads XML from a file path or a string into a DOM Document, evaluates XPath expressions with
 * $-variables bound through an ArgoXPathVariableResolver, and writes a Document back to disk as
 * indented UTF-8. Every parse or write failure is rethrown as an unchecked ArgoException carrying
 * the path or a short message, while xpathEvaluate lets XPathExpressionException through. The
 * element helpers work on a parsed document: createNodeToParent appends a new element under an
 * existing node, and getValueByTagName reads text back out.
 */
package argo.install.common.util;

import argo.common.exception.ArgoException;
import argo.install.common.resolver.ArgoXPathVariableResolver;
import argo.install.common.resolver.XpathVariable;

import java.io.File;
import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtil {

	public static Document createDocument(String filePath) {
		try {
			// A new factory is made on each call with its default settings, so parsing is not
			// namespace-aware and no builder is shared between threads.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath));
		} catch (Exception e) {
			throw new ArgoException("Fail to read xml file '" + filePath + "'", e);
		}
	}

	public static Document createDocumentWithXmlString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new ArgoException("Fail to parse xml string", e);
		}
	}

	/**
	 * Evaluates the expression with the variables bound as $name.
	 */
	public static Object xpathEvaluate(String expression, Object item, QName returnType, XPath xpath, XpathVariable... variables)
			throws XPathExpressionException {
		// The resolver is built fresh and installed on the caller's XPath, which keeps it after
		// the call; a later call on the same XPath replaces it and sees only its own variables.
		ArgoXPathVariableResolver resolver = new ArgoXPathVariableResolver();
		for (XpathVariable variable : variables) {
			resolver.addVariable(new QName(variable.getName()), variable.getValue());
		}
		// The resolver has to be in place before evaluate, which is where the variable references
		// get resolved.
		xpath.setXPathVariableResolver(resolver);
		return xpath.evaluate(expression, item, returnType);
	}

	/**
	 * Writes the document indented, making the parent folders.
	 */
	public static void writeXmlDocument(Document document, String filePath) {
		try {
			// the indent is made anew, so the old whitespace between elements is dropped
			NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space(.)='']", document,
					XPathConstants.NODESET);
			// Each whitespace-only text node the query finds is detached from its parent, so the
			// output holds only the transformer's indentation; e.g. a newline and tab between two
			// sibling elements is replaced by four spaces per nesting level.
			for (int i = 0; i < blanks.getLength(); i++) {
				blanks.item(i).getParentNode().removeChild(blanks.item(i));
			}
			document.setXmlStandalone(true);

			File file = new File(filePath);
			// getAbsoluteFile lets a bare name such as out.xml resolve against the working
			// directory; the parent is null only for a filesystem root. The mkdirs result is not
			// checked, so a folder that cannot be made shows up when the transformer opens the
			// file.
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets four spaces per nesting level through the Apache XSLT output key, which the
			// JDK's built-in transformer reads.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			throw new ArgoException("Fail to write xml file '" + filePath + "'", e);
		}
	}

	public static Element createNodeToParent(Node parent, String name) {
		return createNodeToParent(parent, name, null);
	}

	/**
	 * @return the new element, empty when the text is null
	 */
	public static Element createNodeToParent(Node parent, String name, String text) {
		// The element is made by the parent's owner document, so parent must be a node inside a
		// document; a Document node has no owner document and cannot be passed here.
		Element element = parent.getOwnerDocument().createElement(name);
		if (text != null) {
			element.setTextContent(text);
		}
		// Appended as the last child, so repeated calls keep their call order.
		parent.appendChild(element);
		return element;
	}

	/**
	 * @return the text of the first child element with the tag, null when there is none
	 */
	public static String getValueByTagName(Element element, String tagName) {
		// getElementsByTagName searches every descendant in document order, not only direct
		// children, so a nested element with the tag can be the one returned.
		NodeList nodeList = element.getElementsByTagName(tagName);
		if (nodeList.getLength() == 0) {
			return null;
		}
		// getTextContent joins the text of all descendants of that element.
		return nodeList.item(0).getTextContent();
	}
}
