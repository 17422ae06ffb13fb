/*
 * Packs an installed Argo server into a tar.gz archive in the installer's temp directory. execute
 * stages a copy of the server under "<temp>/<id>-compress/serverBase". When INCLUDE_EXTERNAL_SRC
 * is Y, it also stages the Host appBase from server.xml, the docBase of each context file under
 * conf/Catalina/localhost, and each Deployments file path from enterprise.xml. Each staged entry
 * is recorded in a ServerCompressInfo with its kind, original path and path inside the archive,
 * which is saved into the staging root before compression. The staging directory is deleted
 * whether or not compression succeeds, and only the archive is left behind.
 */
package argo.install.installer;

import argo.common.compress.CompressUtil;
import argo.common.exception.ArgoException;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.ServerCompressInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.util.XmlUtil;
import argo.install.common.vo.cloneinfo.ServerCompressFile;
import argo.install.common.vo.cloneinfo.ServerCompressInfo;
import argo.install.common.vo.installinfo.Server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Argo 서버 압축(tar.gz) 파일 생성을 수행하는 클래스<br>
 */

public class ArgoServerCompressInstaller extends ArgoInstaller {

    /**
     * 
     * @param installCommandType 작업구분자
     * @param installServerType 서버타입
     */
    public ArgoServerCompressInstaller(InstallCommandType installCommandType, InstallServerType installServerType) {

        super(installCommandType, installServerType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        String srcServerId = readNextArgument("SERVER_ID");
        // INCLUDE_EXTERNAL_SRC defaults to "N" and accepts only "Y" or "N", so by default just the
        // server directory is archived.
        boolean isIncludeExternalSrc = StringUtil.convertYnToBoolean(readNextArgument("INCLUDE_EXTERNAL_SRC", "N", new String[] { "Y", "N" }));

        if (InstallInfoUtil.existsServer(srcServerId) == false) {
            throw new ArgoException(srcServerId + " doesn't exist.");
        }

        Server srcServer = InstallInfoUtil.getServer(srcServerId);
        String srcServicePort = srcServer.getPort();
        String srcInstallPath = srcServer.getPath();

        if (FileUtil.exists(srcInstallPath) == false) {
            throw new ArgoException(srcInstallPath + " doesn't exist.");
        }

        String tempDirPath = FileUtil.getConcatPath(SystemUtil.getTempDirPath());
        String compressRootPath = FileUtil.getConcatPath(tempDirPath, srcServerId + "-compress");
        String serverTargetRelativePath = FileUtil.getConcatPath("serverBase", FileUtil.getFileName(srcInstallPath));
        String serverTargetPath = FileUtil.getConcatPath(compressRootPath, serverTargetRelativePath);
        // The archive path sits beside the staging directory, not inside it, so deleting the
        // staging directory in the finally block keeps the archive. For example, temp /tmp and id
        // tom1 give staging /tmp/tom1-compress and archive /tmp/tom1-compress.tar.gz.
        String compressedFilePath = compressRootPath + ".tar.gz";

        try {
            startProgress();

            ServerCompressInfo cloneCompressInfo = new ServerCompressInfo();
            cloneCompressInfo.setServer(srcServer);

            FileUtil.copyDirectory(srcInstallPath, serverTargetPath, getCloneExcludeFileFilter(srcInstallPath));
            FileUtil.deleteFilesByWildcard(serverTargetPath, "*.pid");

            // The entry records the original install path together with its relative place in the
            // archive, "serverBase/<install dir name>".
            cloneCompressInfo.addServerCompressFile(new ServerCompressFile(ServerCompressFile.SERVER_BASE, srcServer.getPath(), serverTargetRelativePath));

            if (isIncludeExternalSrc == true) {
                // server.xml is read from the staged copy made just above.
                String serverXmlFilePath = FileUtil.getConcatPath(serverTargetPath, "conf", "server.xml");
                String appBase = getAppBaseFromServerXmlFile(serverXmlFilePath);
                // The appBase is staged only when the value is an absolute path that exists; a
                // relative appBase is not copied.
                if (FileUtil.exists(appBase) == true && FileUtil.isAbsolutePath(appBase) == true) {
                    String appbaseRelativePath = FileUtil.getConcatPath("appBase", FileUtil.getFileName(appBase));
                    String appBaseTargetPath = FileUtil.getConcatPath(compressRootPath, appbaseRelativePath);

                    FileUtil.copy(appBase, appBaseTargetPath);
                    cloneCompressInfo.addServerCompressFile(new ServerCompressFile(ServerCompressFile.APP_BASE, appBase, appbaseRelativePath));
                }

                String contextXmlFileRootDirPath = FileUtil.getConcatPath(serverTargetPath, "conf", "Catalina", "localhost");
                // One counter numbers docBase directories across both the context-file loop and
                // the enterprise.xml loop, and it only advances after a copy. For example, two
                // copied context docBases become docBase1 and docBase2, and the first copied
                // deployment then becomes docBase3.
                int docBaseIdx = 0;
                if (FileUtil.exists(contextXmlFileRootDirPath) == true) {
                    File[] contextXmlFiles = FileUtil.getFilesByWildcard(contextXmlFileRootDirPath, "*.xml");

                    // A null result from the wildcard search is treated as an empty array, so a
                    // directory with no readable listing just skips the loop.
                    for (File contextXmlFile : (contextXmlFiles != null) ? contextXmlFiles : new File[0]) {
                        String docBase = getDocBaseFormContextXmlFile(contextXmlFile.getAbsolutePath());

                        // A docBase inside the source install directory is already part of the
                        // serverBase copy, so it is skipped.
                        if (FileUtil.isSubDirectory(srcInstallPath, docBase) == true) {
                            continue;
                        }

                        // Applications under the LENA depot directory are not staged.
                        if (isDepotApplication(docBase) == true) {
                            continue;
                        }

                        String docBaseRelativePath = FileUtil.getConcatPath("docBase" + (docBaseIdx + 1), FileUtil.getFileName(docBase));
                        String docBaseTargetPath = FileUtil.getConcatPath(compressRootPath, docBaseRelativePath);

                        // The target name is computed before this check, but docBaseIdx only
                        // increments after a copy, so a path already recorded in cloneCompressInfo
                        // leaves no gap in the numbering.
                        if (cloneCompressInfo.existsServerCompressFile(docBase) == true) {
                            continue;
                        }

                        FileUtil.copy(docBase, docBaseTargetPath);
                        cloneCompressInfo.addServerCompressFile(new ServerCompressFile(ServerCompressFile.DOC_BASE, docBase, docBaseRelativePath));
                        docBaseIdx++;
                    }
                }

                String enterpriseXmlFilePath = FileUtil.getConcatPath(serverTargetPath, "conf", "enterprise.xml");
                if (FileUtil.exists(enterpriseXmlFilePath) == true) {
                    List<String> filePathList = getDeploymentsFilePathList(enterpriseXmlFilePath);

                    // These deployment paths follow the same skip rules as context docBases and
                    // share the same docBase numbering.
                    for (String filePath : filePathList) {
                        if (FileUtil.isSubDirectory(srcInstallPath, filePath) == true) {
                            continue;
                        }

                        if (isDepotApplication(filePath) == true) {
                            continue;
                        }

                        String docBaseRelativePath = FileUtil.getConcatPath("docBase" + (docBaseIdx + 1), FileUtil.getFileName(filePath));
                        String docBaseTargetPath = FileUtil.getConcatPath(compressRootPath, docBaseRelativePath);

                        if (cloneCompressInfo.existsServerCompressFile(filePath) == true) {
                            continue;
                        }

                        FileUtil.copy(filePath, docBaseTargetPath);
                        cloneCompressInfo.addServerCompressFile(new ServerCompressFile(ServerCompressFile.DOC_BASE, filePath, docBaseRelativePath));
                        docBaseIdx++;
                    }
                }
            }

            // The compress info is written into the staging root before compression, so the
            // archive carries its own description of where each entry came from.
            ServerCompressInfoUtil.saveServerCompressInfo(cloneCompressInfo, compressRootPath);
            CompressUtil.compress(compressRootPath, compressedFilePath, "gz", true);
        }
        catch (Throwable e) {
            // No server id is passed because this command registers nothing in install info; only
            // staging paths are handed to rollbackInstall.
            rollbackInstall(null, new String[] { serverTargetPath, tempDirPath });
            throw new ArgoException(e);
        }
        finally {
            FileUtil.delete(compressRootPath);
            stopProgress();
        }

        addResultValue("SERVER_ID", srcServerId);
        addResultValue("SERVICE_PORT", srcServicePort);
        // The port in the result is the source server's stored port; this command does not take a
        // port argument.
        addResultValue("COMPRESSED_FILE_PATH", compressedFilePath);
    }

    /**
     * Returns true when the path lies under "<LENA_HOME>/depot", as judged by
     * FileUtil.isSubDirectory.
     */
    private boolean isDepotApplication(String docBase) {
        if (FileUtil.isSubDirectory(FileUtil.getConcatPath(EnvUtil.getLenaHome(), "depot"), docBase) == true) {
            return true;
        }

        return false;
    }

    /**
     * Selects the Host named localhost under the Catalina Service and Engine and returns its
     * appBase attribute. Under DOM rules a missing attribute comes back as an empty string, as
     * does a missing Host. XPath
     * errors are rethrown as ArgoException naming the file.
     */
    private String getAppBaseFromServerXmlFile(String serverXmlFilePath) {
        Document document = XmlUtil.createDocument(serverXmlFilePath);
        XPath xpath = XPathFactory.newInstance().newXPath();

        Element element = null;
        try {
            element = (Element) XmlUtil.xpathEvaluate("//Service[@name='Catalina']/Engine[@name='Catalina']/Host[@name='localhost']", document, XPathConstants.NODE, xpath);
            return element == null ? "" : element.getAttribute("appBase");
        }
        catch (XPathExpressionException e) {
            throw new ArgoException("Errors in server.xml file '" + serverXmlFilePath + "'", e);
        }
    }

    /**
     * Takes the first Context element anywhere in the file and returns its docBase attribute, an
     * empty string if the attribute is absent.
     */
    private String getDocBaseFormContextXmlFile(String contextXmlFilePath) {
        Document document = XmlUtil.createDocument(contextXmlFilePath);
        XPath xpath = XPathFactory.newInstance().newXPath();

        Element element = null;
        try {
            element = (Element) XmlUtil.xpathEvaluate("//Context", document, XPathConstants.NODE, xpath);
            return element.getAttribute("docBase");
        }
        catch (XPathExpressionException e) {
            throw new ArgoException("Errors in context file '" + contextXmlFilePath + "'", e);
        }
    }

    /**
     * Collects the file attribute of every Deployments element at any depth under enterprise, in
     * document order. It returns an empty list when none match.
     */
    private List<String> getDeploymentsFilePathList(String enterpriseXmlFilePath) {
        Document document = XmlUtil.createDocument(enterpriseXmlFilePath);
        XPath xpath = XPathFactory.newInstance().newXPath();

        List<String> deploymentsFilePathList = new ArrayList<String>();

        try {
            NodeList nodeList = (NodeList) XmlUtil.xpathEvaluate("//enterprise//Deployments", document, XPathConstants.NODESET, xpath);
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    deploymentsFilePathList.add(element.getAttribute("file"));
                }
            }
            return deploymentsFilePathList;
        }
        catch (XPathExpressionException e) {
            throw new ArgoException("Errors in enterprise.xml file '" + enterpriseXmlFilePath + "'", e);
        }
    }

    @Override
    protected void showUsage() {
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
        SystemUtil.printlnToConsole("| 1. SERVER_ID is server's id to compress.                                            ");
        SystemUtil.printlnToConsole("|    ex : tom1, tc01, svr01                                                           ");
        SystemUtil.printlnToConsole("| 2. INCLUDE_EXTERNAL_SRC is whether to compress source directory or not.             ");
        SystemUtil.printlnToConsole("|    ex : Y or N                                                                      ");
        SystemUtil.printlnToConsole("+-------------------------------------------------------------------------------------");
    }

    @Override
    protected String[] getRequiredArgumentNames() {
        return new String[] { "SERVER_ID", "INCLUDE_EXTERNAL_SRC" };
    }

    @Override
    protected String[] getOptionalArgumentNames() {
        return new String[] {};
    }

}
