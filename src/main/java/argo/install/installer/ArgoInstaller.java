/*
 * Provides the shared base for command-line install actions: execute(String[]) first loads state
 * and then runs the subclass's execute(), returning the result map it filled. Loading wraps the
 * arguments after the first two in an ArgumentReader, reads the release and module versions and
 * the depot path for the server type, builds the map of default settings, and seeds the result map
 * with the home and Java paths. Subclasses pull arguments in order through readNextArgument, look
 * up settings with getDefaultValue, record outcome keys with addResultValue, and register the
 * server with addInstallInfo. The instance fields stay null until load has run, so the helpers
 * only work from inside execute(). The static rollbackInstall undoes a partial install, and other
 * helpers handle Windows services, clone filters, the sample docBase and a console progress bar.
 */
package argo.install.installer;

import argo.agent.common.executor.CommandExecutor;
import argo.common.exception.ArgoException;
import argo.install.common.console.ArgumentReader;
import argo.install.common.console.CommandLineProgressBar;
import argo.install.common.filter.DirExcludeFilter;
import argo.install.common.filter.SymbolicLinkExcludeFilter;
import argo.install.common.type.InstallCommandType;
import argo.install.common.type.InstallServerType;
import argo.install.common.util.EnvUtil;
import argo.install.common.util.FileUtil;
import argo.install.common.util.InstallConfigUtil;
import argo.install.common.util.InstallInfoUtil;
import argo.install.common.util.ReleaseInfoUtil;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;
import argo.install.common.util.XmlUtil;
import argo.install.common.vo.installinfo.Server;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ArgoInstaller implements Installer
{
    /**
     * Set in load from ReleaseInfoUtil; moduleVersion and depotPath depend on the server type
     * passed to the constructor.
     */
    private String             argoVersion;
    private String             moduleVersion;
    private String             depotPath;

    private ArgumentReader     argumentReader;
    /**
     * Keys have the form "<server-type>.<setting>", for example "lena-se.service-port"; it is
     * filled once per run by getDefaultValueMap.
     */
    private Map<String, String> defaultValueMap;
    /**
     * A LinkedHashMap, so results come out in insertion order: LENA_HOME and JAVA_HOME first, then
     * whatever the subclass adds.
     */
    private Map<String, String> resultMap;

    private InstallCommandType installCommandType;
    private InstallServerType  installServerType;

    private CommandLineProgressBar progressBar;

    public ArgoInstaller(InstallCommandType installCommandType, InstallServerType installServerType)
    {
        this.installCommandType = installCommandType;
        this.installServerType = installServerType;
    }
    
    @Override
    public Map<String, String> execute(String[] args)
    {
        load(args);
        execute();
        return resultMap;
    }

    /**
     * Builds the reader that hands out arguments in order, after checking the argument count
     * against the subclass's required and optional names.
     */
    private ArgumentReader createArgumentReader(String[] args)
    {
        // The first two arguments are skipped; showSyntax prints them as the command and the
        // server type.
        int baseIdx = 2;

        boolean autoParam = false;

        // With only the two base arguments, usage is printed and the reader is created with
        // autoParam off.
        if (args.length == baseIdx)
        {
            showUsage();
            autoParam = false;
        }
        else if (args.length >= getRequiredArgumentNames().length + baseIdx
                && args.length <= getRequiredArgumentNames().length + getOptionalArgumentNames().length
                        + baseIdx)
        {
            autoParam = true;
        }
        else
        {
            showSyntax();
            // The syntax line is printed before the exception, so the console shows the expected
            // form.
            throw new ArgoException("The arguments is not valid.");
        }

        return new ArgumentReader(args, baseIdx, autoParam);
    }

    private void load(String[] args)
    {
        // The reader is created first, so a bad argument count throws before any release info is
        // read.
        this.argumentReader = createArgumentReader(args);
        argoVersion = ReleaseInfoUtil.getArgoVersion();
        moduleVersion = ReleaseInfoUtil.getModuleVersion(getServerType());
        depotPath = ReleaseInfoUtil.getDepotPath(getServerType());

        defaultValueMap = getDefaultValueMap();

        resultMap = new LinkedHashMap<String, String>();
        resultMap.put("LENA_HOME", EnvUtil.getLenaHome());
        resultMap.put("JAVA_HOME", EnvUtil.getUserJavahome());
    }

    /**
     * Each value is a config property (mostly a key ending in ".default") or, when absent, the
     * fallback written here; several root paths fall back to subdirectories of the home directory.
     */
    private Map<String, String> getDefaultValueMap()
    {
        Map<String, String> map = new HashMap<String, String>();
        
        map.put("lena-manager.service-port", InstallConfigUtil.getProperty("lena-manager.service-port.default", "7700"));        
        map.put("lena-manager.monitoring-port", InstallConfigUtil.getProperty("lena-manager.monitoring-port.default", "16100"));
        map.put("lena-manager.install-root-path", InstallConfigUtil.getProperty("lena-manager.install-root-path.default", 
                FileUtil.getConcatPath(EnvUtil.getLenaHome(), "modules")));
        // Depends on install-root-path being put just above, and uses the current server type, not
        // a fixed name: a root of <home>/modules and a type "x" gives <home>/modules/x.
        map.put("lena-manager.target-path", FileUtil.getConcatPath(map.get("lena-manager.install-root-path"), getServerType()));
        map.put("lena-manager.template.dirname", InstallConfigUtil.getProperty("lena-manager.template.dirname", "base"));
        map.put("lena-manager.config.dir", InstallConfigUtil.getProperty("lena-manager.config.dir", 
                FileUtil.getConcatPath(EnvUtil.getLenaHome(), "repository", "conf")));
                        
        map.put("lena-se.service-port", InstallConfigUtil.getProperty("lena-se.service-port.default", "7000"));
        map.put("lena-se.install-root-path", InstallConfigUtil.getProperty("lena-se.install-root-path.default", 
                FileUtil.getConcatPath(EnvUtil.getLenaHome(), "servers")));
        map.put("lena-se.template.dirname", InstallConfigUtil.getProperty("lena-se.template.dirname", "base"));
        
        map.put("lena-ee.service-port", InstallConfigUtil.getProperty("lena-ee.service-port.default", "7000"));
        map.put("lena-ee.install-root-path", InstallConfigUtil.getProperty("lena-ee.install-root-path.default", 
                FileUtil.getConcatPath(EnvUtil.getLenaHome(), "servers")));
        map.put("lena-ee.template.dirname", InstallConfigUtil.getProperty("lena-ee.template.dirname", "base"));
        
        map.put("apache-server.service-port", InstallConfigUtil.getProperty("apache-server.service-port.default", "80"));
        // getWebServerEnginePath resolves the path afresh on each call, here and for lena-web
        // below.
        map.put("apache-server.engine-path", getWebServerEnginePath());
        map.put("apache-server.install-root-path", InstallConfigUtil.getProperty("apache-server.install-root-path.default", 
                FileUtil.getConcatPath(EnvUtil.getLenaHome(), "servers")));
        map.put("apache-server.template.dirname", InstallConfigUtil.getProperty("apache-server.template.dirname", "base"));
        
        map.put("lena-session.service-port", InstallConfigUtil.getProperty("lena-session.service-port.default", "5000"));
        // The only entry read without a fallback value.
        map.put("lena-session.secondary-service-port", InstallConfigUtil.getProperty("lena-session.secondary-service-port.default"));
        map.put("lena-session.install-root-path", InstallConfigUtil.getProperty("lena-session.install-root-path.default", 
                FileUtil.getConcatPath(EnvUtil.getLenaHome(), "servers")));
        map.put("lena-session.template.dirname", InstallConfigUtil.getProperty("lena-session.template.dirname", "base"));
        
        map.put("lena-web.service-port", InstallConfigUtil.getProperty("lena-web.service-port.default", "80"));
        map.put("lena-web.engine-path", getWebServerEnginePath());
        map.put("lena-web.install-root-path", InstallConfigUtil.getProperty("lena-web.install-root-path.default", 
                FileUtil.getConcatPath(EnvUtil.getLenaHome(), "servers")));
        map.put("lena-web.template.dirname", InstallConfigUtil.getProperty("lena-web.template.dirname", "base"));
        
        return map;
    }

    /**
     * Undoes an install step by step: the install record is removed only when the ID is non-blank
     * and registered, and each non-null path that exists is deleted.
     */
    public static void rollbackInstall(String serverId, String[] targetPaths)
    {
        try
        {
            if (!StringUtil.isBlank(serverId) && InstallInfoUtil.existsServer(serverId))
            {
                InstallInfoUtil.removeInstallInfo(serverId);
            }

            for(String targetPath : targetPaths)
            {
                if((targetPath != null) && FileUtil.exists(targetPath)) 
                {
                    FileUtil.delete(targetPath);
                }
            }
        }
        catch (Throwable e)
        {
            SystemUtil.printlnToConsole(e.getMessage());
        }
    }

    public static void rollbackInstall(String serverId, String targetPath)
    {
    	rollbackInstall(serverId, new String[]{targetPath});
    }

    /**
     * Prints, for example, "install.sh <command> <type> <SERVICE_PORT> [ <MONITORING_PORT>
     * <RUN_USER> ] "; the bracketed block is added only when optional names exist.
     */
    private void showSyntax()
    {
        StringBuilder message = new StringBuilder();
        message.append("install.sh");
        message.append(" ").append(getCommand());
        message.append(" ").append(getServerType());

        for (String name : getRequiredArgumentNames())
            message.append(" <").append(name).append(">");

        StringBuilder optionalMessage = new StringBuilder();
        for (String name : getOptionalArgumentNames())
            optionalMessage.append(" <").append(name).append(">");

        if (optionalMessage.length() > 0)
            message.append(" [").append(optionalMessage).append(" ] ");

        SystemUtil.printlnToConsole(message.toString());
    }

    public String getArgoVersion()
    {
        return argoVersion;
    }

    public String getModuleVersion()
    {
        return moduleVersion;
    }

    public String getDepotPath()
    {
        return depotPath;
    }

    protected String getCommand()
    {
        return installCommandType.getCommand();
    }

    protected String getServerType()
    {
        return installServerType.getServerType();
    }

    protected void addResultValue(String key, String value)
    {
        resultMap.put(key, value);
    }

    protected String getDefaultValue(String key)
    {
        return defaultValueMap.get(key);
    }

    /**
     * Records the server with the module version read in load.
     */
    protected void addInstallInfo(String serverId, String servicePort, String path)
    {
        addInstallInfo(serverId, servicePort, path, getModuleVersion());
    }

    protected void addInstallInfo(String serverId, String servicePort, String path, String version)
    {
        Server server = new Server();
        server.setId(serverId);
        server.setPort(servicePort);
        server.setPath(path);
        server.setType(getServerType());
        server.setVersion(version);

        InstallInfoUtil.addInstallInfo(server);
    }

    protected String readNextArgument(String displayName, String defaultValue, String[] options)
    {
        return argumentReader.readNextArgument(displayName, defaultValue, options);
    }

    protected String readNextArgument(String displayName, String defaultValue)
    {
        return argumentReader.readNextArgument(displayName, defaultValue);
    }

    protected String readNextArgument(String displayName)
    {
        return argumentReader.readNextArgument(displayName);
    }

    /**
     * By default the directory name is the server ID alone, and the port is ignored.
     */
    public String getTargetDirName(String serverId, String servicePort)
    {
        return serverId;
    }

    protected abstract void execute();

    protected abstract void showUsage();

    protected abstract String[] getRequiredArgumentNames();

    protected abstract String[] getOptionalArgumentNames();

    /**
     * Does nothing off Windows; on Windows it runs commandFileName with the single argument
     * "register" in targetPath, and any non-zero exit code becomes an ArgoException.
     */
    protected void registerService(String targetPath, String commandFileName) throws Exception
    {
        if(!SystemUtil.isWindows())
        {
            return;
        }

        CommandExecutor commandExecutor = new CommandExecutor(targetPath);
        int exitValue = commandExecutor.execute(commandFileName, new String[]{"register"}, null, true);

        if(exitValue != 0)
        {
            throw new ArgoException("Fail to register service!");
        }
    }

    /**
     * Mirrors registerService with the argument "delete", including the Windows-only check and the
     * failure on a non-zero exit code.
     */
    protected void deleteService(String targetPath, String commandFileName) throws Exception
    {
        if(!SystemUtil.isWindows())
        {
            return;
        }

        CommandExecutor commandExecutor = new CommandExecutor(targetPath);
        int exitValue = commandExecutor.execute(commandFileName, new String[]{"delete"}, null, true);


        if(exitValue != 0)
        {
            throw new ArgoException("Fail to delete service!");
        }
    }

    /**
     * Turns the comma-separated property into directories under srcInstallPath; the names are used
     * exactly as split, with no trimming.
     */
    protected FileFilter getCloneExcludeFileFilter(String srcInstallPath)
    {

        String excludeDirNames = InstallConfigUtil.getProperty("clone.exclude-dir-names",
                ".classes,history,snapshot,temp,logs,work");
        String[] excludeDirNameArr = excludeDirNames.split(",");

        File[] excludeDirFiles = new File[excludeDirNameArr.length];
        for (int i = 0; i < excludeDirNameArr.length; i++)
        {
            excludeDirFiles[i] = new File(FileUtil.getConcatPath(srcInstallPath, excludeDirNameArr[i]));
        }

        DirExcludeFilter dirExcludeFilter = new DirExcludeFilter(excludeDirFiles);
        SymbolicLinkExcludeFilter symbolicLinkExcludeFilter = new SymbolicLinkExcludeFilter();

        // The AndFileFilter accepts a file only when both DirExcludeFilter and
        // SymbolicLinkExcludeFilter accept it.
        AndFileFilter filter = new AndFileFilter();
        filter.addFileFilter(dirExcludeFilter);
        filter.addFileFilter(symbolicLinkExcludeFilter);

        return filter;
    }

    /**
     * Points the Context docBase in conf/Catalina/localhost/ROOT.xml at
     * <home>/depot/lena-application/ROOT; a missing ROOT.xml means nothing is done.
     */
    protected void setSampleApplicationDocBase(String targetPath)
    {
        String rootXmlPath = FileUtil.getConcatPath(targetPath, "conf", "Catalina", "localhost", "ROOT.xml");

        if(!FileUtil.exists(rootXmlPath))
        {
            return;
        }

        Document document = XmlUtil.createDocument(rootXmlPath);

        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xpath = xPathFactory.newXPath();

        try
        {
            Element element = (Element)XmlUtil.xpathEvaluate("//Context", document, XPathConstants.NODE, xpath);
            String docBase = element.getAttribute("docBase");
            String defaultDocBase = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "depot", "lena-application", "ROOT");

            // The file is rewritten only when docBase differs, so an already correct file is left
            // untouched.
            if(!defaultDocBase.equals(docBase))
            {
                element.setAttribute("docBase", defaultDocBase);
                XmlUtil.writeXmlDocument(document, rootXmlPath);
            }
        }
        catch (Throwable e)
        {
            throw new ArgoException("An error occured when saving install-info.xml file", e);
        }
    }

    /**
     * A progress bar is created only when the result format is "text"; other formats produce no
     * console animation.
     */
    protected void startProgress()
    {
        if ("text".equals(EnvUtil.getResultFormat()))
        {
            progressBar = new CommandLineProgressBar();
            progressBar.startProgress();
        }
    }

    protected void stopProgress()
    {
        // The same format check as in startProgress, so the bar is stopped only in the mode where
        // one was started.
        if ("text".equals(EnvUtil.getResultFormat()))
        {
            progressBar.stopProgress();
        }
    }

    /**
     * Lookup order is the web-server-engine-path.info file, then <home>/modules/lena-web-pe, then
     * <home>/modules/lena-web; if none is found it returns an empty string, not null.
     */
    public String getWebServerEnginePath()
    {
        String webServerEnginePath = InstallInfoUtil.readArgoInfoFile("web-server-engine-path.info");
        if(!StringUtil.isBlank(webServerEnginePath))
        {
            return webServerEnginePath;
        }

        String webServerPortableEnginePath = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "modules", "lena-web-pe");
        if(FileUtil.exists(webServerPortableEnginePath))
        {
            return webServerPortableEnginePath;
        }

        webServerPortableEnginePath = FileUtil.getConcatPath(EnvUtil.getLenaHome(), "modules", "lena-web");
        if(FileUtil.exists(webServerPortableEnginePath))
        {
            return webServerPortableEnginePath;
        }

        return "";
    }
}
