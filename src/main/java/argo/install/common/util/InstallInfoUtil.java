/*
 * Keeps the record of installed servers as an XML file under the home and reads it back as Server
 * objects. Each public call reloads the file through getDocument, which supplies an empty
 * argo/install-info skeleton when the file is absent. Writes append or remove one server element
 * and then save the whole document. Lookups use XPath with the id or type bound as a variable, and
 * XPath errors become ArgoException.
 */
package argo.install.common.util;

import argo.common.exception.ArgoException;
import argo.install.common.resolver.XpathVariable;
import argo.install.common.vo.installinfo.Server;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The record of installed servers, kept in etc/info/install-info.xml under the home.
 */
public class InstallInfoUtil {

	public static String getInstallInfoFilePath() {
		return FileUtil.getConcatPath(EnvUtil.getLenaHome(), "etc", "info", "install-info.xml");
	}

	private static Document getDocument() {
		// A missing file is not an error: reads find no servers, and addInstallInfo gets an
		// install-info element to append to.
		if (FileUtil.exists(getInstallInfoFilePath()) == false) {
			return XmlUtil.createDocumentWithXmlString("<argo><install-info></install-info></argo>");
		}
		return XmlUtil.createDocument(getInstallInfoFilePath());
	}

	private static Element getServerElement(Document document, String serverId) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		// The id is passed as the variable $id, not spliced into the expression text; id=$id
		// compares the text of the child id element, and the result is asked for as a single node.
		return (Element) XmlUtil.xpathEvaluate("//install-info/server[id=$id]", document, XPathConstants.NODE, xpath,
				new XpathVariable("id", serverId));
	}

	/**
	 * Copies the same eight child values that addInstallInfo writes into a new Server, each found
	 * by tag name.
	 */
	private static Server toServer(Element serverElement) {
		Server server = new Server();
		server.setId(XmlUtil.getValueByTagName(serverElement, "id"));
		server.setPort(XmlUtil.getValueByTagName(serverElement, "port"));
		server.setType(XmlUtil.getValueByTagName(serverElement, "type"));
		server.setPath(XmlUtil.getValueByTagName(serverElement, "path"));
		server.setRecovery(XmlUtil.getValueByTagName(serverElement, "recovery"));
		server.setVersion(XmlUtil.getValueByTagName(serverElement, "version"));
		server.setCdate(XmlUtil.getValueByTagName(serverElement, "cdate"));
		server.setUdate(XmlUtil.getValueByTagName(serverElement, "udate"));
		return server;
	}

	/**
	 * Records the server, stamping its creation and update dates.
	 */
	public static void addInstallInfo(Server server) {
		// Both stamps get the same value, so a new record has cdate equal to udate, and any dates
		// already set on the Server are overwritten.
		String now = SystemUtil.getDate("yyyy-MM-dd HH:mm:ss");
		server.setCdate(now);
		server.setUdate(now);

		Document document = getDocument();
		try {
			Element installInfoElement = (Element) XPathFactory.newInstance().newXPath().evaluate("//install-info", document, XPathConstants.NODE);
			// Each field becomes a child element of a new server element, under the tag names
			// toServer reads back.
			Element serverElement = XmlUtil.createNodeToParent(installInfoElement, "server");
			XmlUtil.createNodeToParent(serverElement, "id", server.getId());
			XmlUtil.createNodeToParent(serverElement, "port", server.getPort());
			XmlUtil.createNodeToParent(serverElement, "type", server.getType());
			XmlUtil.createNodeToParent(serverElement, "path", server.getPath());
			XmlUtil.createNodeToParent(serverElement, "recovery", server.getRecovery());
			XmlUtil.createNodeToParent(serverElement, "version", server.getVersion());
			XmlUtil.createNodeToParent(serverElement, "cdate", server.getCdate());
			XmlUtil.createNodeToParent(serverElement, "udate", server.getUdate());
			// The file is written only after every child is added, so an XPath failure above
			// leaves the file unchanged.
			XmlUtil.writeXmlDocument(document, getInstallInfoFilePath());
		} catch (XPathExpressionException e) {
			throw new ArgoException("An error occured when saving install-info.xml file", e);
		}
	}

	public static void removeInstallInfo(String serverId) {
		Document document = getDocument();
		try {
			Element serverElement = getServerElement(document, serverId);
			// An unknown id changes nothing and the file is not rewritten.
			if (serverElement != null) {
				serverElement.getParentNode().removeChild(serverElement);
				XmlUtil.writeXmlDocument(document, getInstallInfoFilePath());
			}
		} catch (XPathExpressionException e) {
			throw new ArgoException("An error occured when saving install-info.xml file", e);
		}
	}

	/**
	 * @return the server, null when it is not installed
	 */
	public static Server getServer(String serverId) {
		try {
			Element serverElement = getServerElement(getDocument(), serverId);
			// Null on a miss lets existsServer, getServicePort and getServerInstallPath tell an
			// absent server apart from a present one.
			return serverElement == null ? null : toServer(serverElement);
		} catch (XPathExpressionException e) {
			throw new ArgoException("Errors in install-info.xml file", e);
		}
	}

	public static boolean existsServer(String serverId) {
		// Like every lookup here, this reloads and parses the whole file.
		return getServer(serverId) != null;
	}

	public static String getServicePort(String serverId) {
		Server server = getServer(serverId);
		return server == null ? null : server.getPort();
	}

	/**
	 * @return the install path, blank when the server is not installed
	 */
	public static String getServerInstallPath(String serverId) {
		Server server = getServer(serverId);
		// Returns "" for an unknown id, whereas getServicePort returns null.
		return server == null ? "" : server.getPath();
	}

	public static List<Server> getServerList(String serverType) {
		List<Server> serverList = new ArrayList<Server>();
		try {
			// Matches the exact type text; an unknown type gives an empty list, not null.
			NodeList nodeList = (NodeList) XmlUtil.xpathEvaluate("//install-info/server[type=$type]", getDocument(), XPathConstants.NODESET,
					XPathFactory.newInstance().newXPath(), new XpathVariable("type", serverType));
			for (int i = 0; i < nodeList.getLength(); i++) {
				serverList.add(toServer((Element) nodeList.item(i)));
			}
		} catch (XPathExpressionException e) {
			throw new ArgoException("Errors in install-info.xml file", e);
		}
		return serverList;
	}

	/**
	 * @return the trimmed content of etc/info/NAME under the home, blank when it is absent
	 */
	public static String readArgoInfoFile(String fileName) {
		String filePath = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "etc", "info", fileName);
		// A missing file gives "" while read failures throw, so a blank result does not tell an
		// absent file from an empty one.
		if (FileUtil.exists(filePath) == false) {
			return "";
		}
		try {
			// Read in the platform default charset and trimmed, so a trailing newline is dropped.
			return FileUtils.readFileToString(new File(filePath), Charset.defaultCharset()).trim();
		} catch (Exception e) {
			throw new ArgoException("Fail to read '" + filePath + "'", e);
		}
	}
}
