/*
 * Extends server creation for Argo EE. After the target directory is built, it merges extra
 * logging settings into conf/logging.properties and then registers an ArgoEEListener in
 * conf/server.xml.
 */
package argo.install.installer;

import argo.common.exception.ArgoException;
import argo.install.common.resolver.XpathVariable;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.FileUtil;
import argo.install.common.util.XmlUtil;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Argo EE Server Create Installer
 * 
 */
public class ArgoEEServerCreateInstaller extends ArgoServerCreateInstaller {

    public ArgoEEServerCreateInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {
        super(installCommandType, installServerType);
    }

    /**
     * Called with the new server's root path; the logging merge runs first, then the listener
     * registration.
     */
    @Override
    protected void executeSublogic(String targetPath) {
        // dummy logging.properties 파일을 append해준다.
        FileUtil.appendFile(FileUtil.getConcatPath(targetPath, "conf", "logging.properties"), FileUtil.getConcatPath(targetPath, "conf", "logging.properties.append"));
        // The append source is deleted after merging so it does not stay in conf.
        FileUtil.delete(FileUtil.getConcatPath(targetPath, "conf", "logging.properties.append"));

        appendArgoEEListenerToServerXml(targetPath);
    }

    private void appendArgoEEListenerToServerXml(String targetPath) {
        final String ARGO_EE_LISTENER_CLASS_NAME = "argo.enterprise.catalina.ArgoEEListener";

        String serverXmlPath = FileUtil.getConcatPath(targetPath, "conf", "server.xml");

        Document document = XmlUtil.createDocument(serverXmlPath);
        XPath xpath = XPathFactory.newInstance().newXPath();

        try {
            Element server = (Element) xpath.evaluate("//Server", document, XPathConstants.NODE);
            // The class name is bound as an XPath variable so only a listener with exactly that
            // className matches.
            Element argoEEListenerElement = (Element) XmlUtil.xpathEvaluate("//Server/Listener[@className=$className]", document,
                    XPathConstants.NODE, xpath, new XpathVariable("className", ARGO_EE_LISTENER_CLASS_NAME));

            // 이미 server.xml에 ArgoEEListener설정이 추가되어 있음
            if (argoEEListenerElement != null) {
                // Returning without writing makes repeated runs leave server.xml unchanged.
                return;
            }

            argoEEListenerElement = document.createElement("Listener");
            argoEEListenerElement.setAttribute("className", ARGO_EE_LISTENER_CLASS_NAME);
            NodeList listenerNodeList = (NodeList) xpath.evaluate("//Server/Listener", document, XPathConstants.NODESET);
            // The new listener goes before the first existing Listener; when there is none,
            // item(0) is null and DOM insertBefore appends it as the last child.
            server.insertBefore(argoEEListenerElement, listenerNodeList.item(0));

            XmlUtil.writeXmlDocument(document, serverXmlPath);
        } catch (Throwable e) {
            // Any parse, lookup or write failure surfaces as one ArgoException naming server.xml.
            throw new ArgoException("Errors in server.xml file", e);
        }
    }
}
