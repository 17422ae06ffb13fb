/*
 * Writes and reads an XML file with a fixed name under a given root directory, holding one
 * server's settings and a list of compressed file entries. The save method builds the document
 * from a fixed skeleton, adds a server element with eight child values and a compress-files
 * element with one compress-file per entry, then writes it. The read method parses the same file
 * and rebuilds a ServerCompressInfo from the same tag names. The two methods must therefore keep
 * their element names and nesting in step.
 */
package argo.install.common.util;

import argo.common.exception.ArgoException;
import argo.install.common.vo.cloneinfo.ServerCompressFile;
import argo.install.common.vo.cloneinfo.ServerCompressInfo;
import argo.install.common.vo.installinfo.Server;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * server compress 정보 파일 처리(읽기/쓰기) 유틸리티
 * 
 */
public class ServerCompressInfoUtil {

	/**
	 * The name is fixed, so saving and reading with the same root path always resolve to the same
	 * file.
	 */
	public static String getServerCompressInfoFileName(){
		return "argo-servercompress-info.xml";
	}
	
	/**
	 * server compress 정보 객체를 파일로 저장하는 메소드
	 * 
	 * @param serverCompressInfo server compress 정보
	 */
	public static void saveServerCompressInfo(ServerCompressInfo serverCompressInfo, String compressRootPath) {
		
		String serverCompressInfoFilePath = FileUtil.getConcatPath(compressRootPath, getServerCompressInfoFileName());
		
		// The skeleton gives exactly one server-compress element, so the XPath lookup below always
		// finds a parent to attach to.
		Document document = XmlUtil.createDocumentWithXmlString("<argo><server-compress></server-compress></argo>");
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		Server server = serverCompressInfo.getServer();
		
		try {
			Element serverCompressElement = (Element) xpath.evaluate("//server-compress", document, XPathConstants.NODE);
			// The server element goes directly under server-compress, matching the
			// //server-compress/server path the read method uses.
			Element serverElement = XmlUtil.createNodeToParent(serverCompressElement, "server");
			XmlUtil.createNodeToParent(serverElement, "id", server.getId());
			XmlUtil.createNodeToParent(serverElement, "port", server.getPort());
			XmlUtil.createNodeToParent(serverElement, "type", server.getType());
			XmlUtil.createNodeToParent(serverElement, "path", server.getPath());
			XmlUtil.createNodeToParent(serverElement, "recovery", server.getRecovery());
			XmlUtil.createNodeToParent(serverElement, "version", server.getVersion());
			XmlUtil.createNodeToParent(serverElement, "cdate", server.getCdate());
			XmlUtil.createNodeToParent(serverElement, "udate", server.getUdate());
			
			// compress-files sits beside server under server-compress, matching the read path
			// //server-compress/compress-files/compress-file.
			Element compressFilesElement = XmlUtil.createNodeToParent(serverCompressElement, "compress-files");

			// An empty list still writes an empty compress-files element, which reads back as no
			// entries.
			for (ServerCompressFile cloneFile : serverCompressInfo.getServerCompressFileList()) {
				Element compressFileElement = XmlUtil.createNodeToParent(compressFilesElement, "compress-file");
				XmlUtil.createNodeToParent(compressFileElement, "file-type", cloneFile.getFileType());
				XmlUtil.createNodeToParent(compressFileElement, "absolute-source-path", cloneFile.getAbsoluteSourcePath());
				XmlUtil.createNodeToParent(compressFileElement, "relative-compress-path", cloneFile.getRelativeCompressPath());
			}

			XmlUtil.writeXmlDocument(document, serverCompressInfoFilePath);
		} catch (Throwable e) {
			throw new ArgoException("An error occured when saving " + getServerCompressInfoFileName() + " file", e);
		}
	}
	
	
	/**
	 * 파일에서 server compress 정보를 읽어서 server compress 정보 객체로 만들고 리턴하는 메소드
	 * 
	 * @return server compress 정보를 가지고 있는 ServerCompressInfo 객체
	 */
	public static ServerCompressInfo getServerCompressInfo(String compressRootPath) {
		
		String serverCompressInfoFilePath = FileUtil.getConcatPath(compressRootPath, getServerCompressInfoFileName());
		
		// Parsing happens before the try block, so only XPath evaluation errors are wrapped by the
		// handler below.
		Document document = XmlUtil.createDocument(serverCompressInfoFilePath);
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		ServerCompressInfo serverCompressInfo = new ServerCompressInfo();
		
		try {
			// With NODE as the result type, XPath returns the first matching server element in
			// document order.
			Element serverElement = (Element) XmlUtil.xpathEvaluate("//server-compress/server", document, XPathConstants.NODE, xpath);
			Server server = new Server();
			server.setId(XmlUtil.getValueByTagName(serverElement, "id"));
			server.setPort(XmlUtil.getValueByTagName(serverElement, "port"));
			server.setType(XmlUtil.getValueByTagName(serverElement, "type"));
			server.setPath(XmlUtil.getValueByTagName(serverElement, "path"));
			server.setRecovery(XmlUtil.getValueByTagName(serverElement, "recovery"));
			server.setVersion(XmlUtil.getValueByTagName(serverElement, "version"));
			server.setCdate(XmlUtil.getValueByTagName(serverElement, "cdate"));
			server.setUdate(XmlUtil.getValueByTagName(serverElement, "udate"));
			serverCompressInfo.setServer(server);

			NodeList compressFileNodeList = (NodeList) XmlUtil.xpathEvaluate("//server-compress/compress-files/compress-file", document,
					XPathConstants.NODESET, xpath);

			// The null check guards the loop. Each compress-file element becomes one entry, in
			// document order. The constructor arguments follow the save order: file-type,
			// absolute-source-path, relative-compress-path.
			for (int i = 0; compressFileNodeList != null && i < compressFileNodeList.getLength(); i++) {
				Element compressFileElement = (Element) compressFileNodeList.item(i);
				serverCompressInfo.addServerCompressFile(new ServerCompressFile(XmlUtil.getValueByTagName(compressFileElement, "file-type"),
						XmlUtil.getValueByTagName(compressFileElement, "absolute-source-path"), XmlUtil.getValueByTagName(compressFileElement, "relative-compress-path")));
			}

			return serverCompressInfo;
		} catch (XPathExpressionException e) {
			throw new ArgoException("Errors in " + getServerCompressInfoFileName() + " file", e);
		}
	}
	
}
