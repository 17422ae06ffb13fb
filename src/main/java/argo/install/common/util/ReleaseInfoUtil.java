/*
 * Reads the release description under the home into a ReleaseInfo: its version, its node type, and
 * the id and version of each listed module. Every accessor reparses the file through
 * getReleaseInfo. A missing file or a failed XPath lookup throws ArgoException, whereas the
 * install record treats a missing file as empty.
 */
package argo.install.common.util;

import argo.common.exception.ArgoException;
import argo.install.common.vo.releaseinfo.ReleaseInfo;
import argo.install.common.vo.releaseinfo.ReleaseModule;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The release installed under the home, read from etc/info/release-info.xml.
 */
public class ReleaseInfoUtil {

	public static ReleaseInfo getReleaseInfo() {
		String filePath = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "etc", "info", "release-info.xml");
		if (FileUtil.exists(filePath) == false) {
			// A missing file throws instead of giving an empty release, so every accessor below
			// fails as well.
			throw new ArgoException(filePath + " doesn't exist.");
		}

		Document document = XmlUtil.createDocument(filePath);
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			// Asked for as a single node; version and node-type are read from its child elements.
			Element releaseElement = (Element) XmlUtil.xpathEvaluate("//release-info", document, XPathConstants.NODE, xpath);
			ReleaseInfo releaseInfo = new ReleaseInfo();
			releaseInfo.setVersion(XmlUtil.getValueByTagName(releaseElement, "version"));
			releaseInfo.setNodeType(XmlUtil.getValueByTagName(releaseElement, "node-type"));

			// The path starts from the document root, and modules are added in document order.
			NodeList moduleNodeList = (NodeList) XmlUtil.xpathEvaluate("//release-info/modules/module", document, XPathConstants.NODESET, xpath);
			for (int i = 0; i < moduleNodeList.getLength(); i++) {
				Element moduleElement = (Element) moduleNodeList.item(i);
				releaseInfo.addReleaseModule(new ReleaseModule(XmlUtil.getValueByTagName(moduleElement, "id"),
						XmlUtil.getValueByTagName(moduleElement, "version")));
			}
			return releaseInfo;
		} catch (XPathExpressionException e) {
			throw new ArgoException("Errors in release-info.xml file", e);
		}
	}

	public static String getNodeType() {
		return getReleaseInfo().getNodeType();
	}

	public static String getArgoVersion() {
		return getReleaseInfo().getVersion();
	}

	/**
	 * @return the version of the module, null when the release lacks it
	 */
	public static String getModuleVersion(String serverType) {
		ReleaseModule releaseModule = getReleaseInfo().getReleaseModule(serverType);
		// Null for a module the release does not list, so callers have to check before using the
		// version.
		return releaseModule == null ? null : releaseModule.getVersion();
	}

	public static String getDepotPath(String serverType) {
		// Builds home/depot/TYPE without checking that it exists.
		return FileUtil.getConcatPath(EnvUtil.getLenaHome(), "depot", serverType);
	}
}
