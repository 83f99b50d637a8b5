/*
 * Loads a settings XML file whose root holds env_param sections of named param entries. It keeps
 * both a name-to-values map for lookups and the parsed DOM for edits and saving. A single shared
 * instance in the static field conf is created lazily by the init methods and configured once.
 * Static accessors read from that instance and convert values to strings, numbers or booleans with
 * defaults. setEnvConfig and the remove methods change the DOM and the map together.
 * saveConfiguration renames the file to a timestamped backup, writes the DOM, and restores the
 * backup if writing fails.
 */
package com.quavoto.sso.server.conf;

import com.quavoto.com.conf.Configuration;
import com.quavoto.com.util.Util;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.com.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Config implements Configuration {

    /* Tag Name */
    private static final String TAG_ENV_CONFIG = "env_param";

    /**
     * A param element is written either as param name="n" value="v" with an optional ref
     * attribute, or with nested value elements, optionally wrapped in a values element.
     */
    private static final String TAG_PARAM = "param";

    private static final String PARAM_NAME = "name";

    private static final String PARAM_VALUE = "value";

    private static final String PARAM_VALUES = "values";

    private static final String ATTR_REF = "ref";

    /**
     * Shared instance that every static method delegates to; reconfigure swaps in a new one after
     * saving it.
     */
    protected static Config conf;

    /* Contents */
    private Map envConfig = null;

    /* Control */
    private String configFilePath = null;

    /**
     * Parsed document that setEnvConfig and the remove methods edit in place and that
     * saveConfiguration writes back to configFilePath.
     */
    private Document confDoc = null;

    /**
     * Set once by configure, after which the init methods no longer reload the file.
     */
    private boolean configured = false;

    /**
     * Starts true, is cleared by configure and by a successful save, and is set again by every
     * edit, so saveConfiguration writes only when there are changes.
     */
    private boolean modified = true;

    /**
     * 생성자
     */
    protected Config() {
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    public boolean isConfigured() {
        return this.configured;
    }

    public boolean isModified() {
        return this.modified;
    }

    /**
     * name에 해당하는 String Value 반환
     * 
     * @param name
     * @return name이 없을 경우 null
     */
    public String getStrValue(String name) {
        // Needs configure to have run, since envConfig is null until then. For a name listed
        // several times, only the first value is used.
        com.quavoto.com.process.conf.Value value = getValue(name);
        if (value == null) {
            return null;
        }
        return value.getValue();
    }

    public String getRef(String name) {
        com.quavoto.com.process.conf.Value value = getValue(name);
        if (value == null) {
            return null;
        }
        return value.getRef();
    }

    /**
     * name에 해당하는 Value 반환
     * 
     * @param name
     * @return name이 없을 경우 null
     */
    public com.quavoto.com.process.conf.Value getValue(String name) {
        // A name mapped to an empty list, such as a param with no value attribute and no value
        // children, gives null just like an unknown name.
        List values = (List) envConfig.get(name);
        if (values != null && values.size() > 0) {
            return (com.quavoto.com.process.conf.Value) values.get(0);
        }
        return null;
    }

    /**
     * Value 배열 반환
     * 
     * @param name
     * @return name이 없을 경우 null
     */
    public com.quavoto.com.process.conf.Value[] getValues(String name) {
        // An empty list yields an empty array here, while getStrValues turns that case into null.
        List values = (List) envConfig.get(name);
        if (values == null) {
            return null;
        }
        return (com.quavoto.com.process.conf.Value[]) values.toArray(new com.quavoto.com.process.conf.Value[0]);
    }

    /**
     * String 배열 반환
     * 
     * @param name
     * @return name이 없을 경우 null
     */
    public String[] getStrValues(String name) {
        com.quavoto.com.process.conf.Value[] values = getValues(name);
        if (values == null || values.length == 0) {
            return null;
        }
        String[] strValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strValues[i] = values[i].getValue();
        }
        return strValues;
    }

    /**
     * 파리미터 이름 배열 반환
     * 
     * @return
     */
    public String[] getAllParameterNames() {
        // Order follows the HashMap, not the order in the file.
        return (String[]) envConfig.keySet().toArray(new String[0]);
    }

    /**
     * 파리미터 삭제
     * 
     * @param name
     */
    public void removeParameter(String name) {
        // Only the first env_param element is searched, and only its direct child elements are
        // matched against the name.
        Element rootElement = confDoc.getDocumentElement();
        NodeList envConfigs = rootElement.getElementsByTagName(TAG_ENV_CONFIG);
        // env_param tag가 있을경우에만
        if (envConfigs != null && envConfigs.getLength() > 0) {
            // Matches are collected first and removed afterwards, because getChildNodes is live
            // and removing during the scan would shift the indexes and skip nodes.
            List removeParam = new ArrayList();
            Element envConfig = (Element) envConfigs.item(0);
            // param tag
            NodeList childNodes = envConfig.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element paramNode = (Element) node;
                // for delete param tag
                if (name.equals(paramNode.getAttribute(PARAM_NAME))) {
                    removeParam.add(paramNode);
                }
            }
            if (removeParam.size() > 0) {
                Iterator paramIter = removeParam.iterator();
                while (paramIter.hasNext()) {
                    Element paramNode = (Element) paramIter.next();
                    Node parent = paramNode.getParentNode();
                    parent.removeChild(paramNode);
                }
            }
        }
        // for delete
        envConfig.remove(name);
        modified = true;
    }

    /**
     * 파라미터 전체 삭제
     */
    public void removeAllParameter() {
        Element rootElement = confDoc.getDocumentElement();
        NodeList envConfigs = rootElement.getElementsByTagName(TAG_ENV_CONFIG);
        // env_param tag가 있을경우에만
        if (envConfigs != null && envConfigs.getLength() > 0) {
            // The old section is replaced by a fresh empty env_param appended as the root's last
            // child, so it may move position in the saved file.
            Element envConfig = (Element) envConfigs.item(0);
            rootElement.removeChild(envConfig);

            envConfig = confDoc.createElement(TAG_ENV_CONFIG);
            rootElement.appendChild(envConfig);
        }
        // This clears the map field; the local Element declared inside the if block is no longer
        // in scope here.
        envConfig.clear();
        modified = true;
    }

    /**
     * Creates an empty, unconfigured instance so that static calls such as logging lookups have an
     * object to use before init runs.
     */
    protected static void checkInitialized() {
        // logging 이 원활하게 되려면 conf 가 반드시 null 이 아니어야 한다.
        if (conf == null) {
            conf = new Config();
        }
    }

    /**
     * Configuration 초기화 메소드
     * 
     * @param configFileDir
     * @param configFileName
     */
    public static void init(String configFileDir, String configFileName) {
        checkInitialized();
        if (!conf.isConfigured()) {
            // init(File) checks the configured flag again, so calling this after setup does
            // nothing.
            File confFile = new File(configFileDir, configFileName);
            init(confFile);
        }
    }

    private static Document parse(InputSource inSrc) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Comments are kept as DOM nodes so they survive a later save. The parsing loops only look
        // at element nodes, so the comments are skipped there.
        dbf.setIgnoringComments(false);
        dbf.setIgnoringElementContentWhitespace(true);
        DocumentBuilder builder = dbf.newDocumentBuilder();

        return builder.parse(inSrc);
    }

    /**
     * Configuration 초기화 메소드
     * 
     * @param file
     */
    public static void init(File file) {
        checkInitialized();
        if (!conf.isConfigured()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                InputSource inSrc = new InputSource(in);
                Document document = parse(inSrc);
                // The absolute path is stored so that saveConfiguration can rename and rewrite the
                // same file later.
                conf.configure(document, file.getAbsolutePath());
            } catch (Exception e) {
                // Any parse or I/O failure becomes SSOFatalException; the stream is released in
                // finally either way.
                throw new SSOFatalException(e);
            } finally {
                Util.release(in);
            }
        }
    }

    /**
     * Configuration 초기화 메소드
     * 
     * @param in
     */
    public static void init(InputStream in) {
        checkInitialized();
        if (!conf.isConfigured()) {
            try {
                InputSource inSrc = new InputSource(in);
                Document document = parse(inSrc);
                // No file path is stored for stream input, so a later saveConfiguration only logs
                // an error and writes nothing.
                conf.configure(document, null);
            } catch (Exception e) {
                throw new SSOFatalException(e);
            } finally {
                Util.release(in);
            }
        }
    }

    /**
     * 주어진 Document로 설정을 다시 구성하고 저장한다.
     * 
     * @throws Exception
     */
    public static void reconfigure(Document doc) throws Exception {
        // Reuses the current instance's file path, so Config.conf must already exist.
        Config conf = new Config();
        conf.configure(doc, Config.conf.getConfigFilePath());
        // configure clears the flag, but the new document is not in the file yet.
        conf.modified = true;
        // The new instance is saved before it is published, so if saving throws, Config.conf still
        // refers to the old configuration.
        conf.saveConfiguration();
        Config.conf = conf;
    }

    /**
     * @param name
     * @param value
     */
    public static void setEnvConfig(String name, String[] value) throws Exception {
        // The element is built from the current document so it can be inserted there, then the map
        // entry is rebuilt by parsing that same element, which keeps lookups and the DOM in step.
        // Nothing is written to disk until saveModifiedConfiguration or another save runs.
        Element paramElement = conf.createElement(name, value);
        conf.setConfig(name, Config.TAG_ENV_CONFIG, paramElement);
        // to reload
        List values = conf.getValueFromAttributeOrChild(paramElement);
        conf.envConfig.put(name, values);
    }

    public static void saveModifiedConfiguration() throws Exception {
        conf.saveConfiguration();
    }

    /**
     * Value Object 배열 가져오는 메소드
     * 
     * @param name
     * @return
     */
    public static com.quavoto.com.process.conf.Value[] getValueObjs(String name) {
        return conf.getValues(name);
    }

    /**
     * 설정된 String 타입의 Value를 가져오는 메소드
     * 
     * @param name
     * @return 설정되지 않았을 경우 null
     */
    public static String getStringValue(String name) {
        return conf.getStrValue(name);
    }

    /**
     * 설정된 String 배열 타입의 Value를 가져오는 메소드
     * 
     * @param name
     * @return 설정되지 않았을 경우 null
     */
    public static String[] getStringValues(String name) {
        return conf.getStrValues(name);
    }

    /**
     * 설정된 boolean 타입의 Value를 가져오는 메소드
     * 
     * @param name
     * @return
     */
    public static boolean getBooleanValue(String name, boolean defaultValue) {
        String value = conf.getStrValue(name);
        if (value == null) {
            return defaultValue;
        }
        // Only "true" in any letter case gives true; any other present value, such as "yes" or
        // "1", gives false rather than the default.
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * 설정된 int 타입의 Value를 가져오는 메소드
     * 
     * @param name
     * @return
     */
    public static int getIntValue(String name, int defaultValue) {
        String value = conf.getStrValue(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // A sign is accepted, so "-5" gives -5, but surrounding spaces or other characters, as
            // in " 5" or "12a", raise NumberFormatException and return the default.
            return Integer.valueOf(value).intValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 설정된 long 타입의 Value를 가져오는 메소드
     * 
     * @param name
     * @return
     */
    public static long getLongValue(String name, long defaultValue) {
        String value = conf.getStrValue(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Same parsing rules as getIntValue, with the full long range.
            return Long.valueOf(value).longValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @param name
     * @return
     */
    public static int getIntValue(String name) {
        String value = conf.getStrValue(name);
        // With no default, a missing name passes null to parseInt and a non-numeric value also
        // throws NumberFormatException to the caller.
        return Integer.parseInt(value);
    }

    public static String[] getAllEnvParamNames() {
        return conf.getAllParameterNames();
    }

    public static Config getConfInstance() {
        return conf;
    }

    private void setConfig(String name, final String nodeName, Element paramElement) {
        Element rootElement = confDoc.getDocumentElement();
        // Searches all descendants of the root, so the first element with this tag name anywhere
        // is used. Without one, the method returns with no change and leaves modified as it was.
        NodeList nodeList = rootElement.getElementsByTagName(nodeName);
        // env_param tag가 없을경우
        int length = nodeList.getLength();
        if (length == 0) {
            return;
        }

        // env_param tag
        Element parentElement = (Element) nodeList.item(0);
        // param tag
        nodeList = parentElement.getElementsByTagName(TAG_PARAM);
        length = nodeList.getLength();

        boolean replaced = false;
        // Only the first param with a matching name is replaced; any later duplicates stay in the
        // document.
        for (int i = 0; i < length; i++) {
            Element element = (Element) nodeList.item(i);
            if (name.equals(element.getAttribute(PARAM_NAME))) {
                parentElement.replaceChild(paramElement, element);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            parentElement.appendChild(paramElement);
        }
        modified = true;
    }

    private Element createElement(String name, String[] value) throws Exception {
        // A null array gives no element at all, unlike an empty array, which gives a param with an
        // empty value attribute.
        if (value == null) {
            return null;
        }
        Element tmp = confDoc.createElement(TAG_PARAM);
        tmp.setAttribute(PARAM_NAME, name);
        // value
        if (value.length == 0) {
            tmp.setAttribute(PARAM_VALUE, "");
        } else if (value.length == 1) {
            // A value holding a newline goes into element text instead of an attribute, because
            // XML attribute normalization would turn the newline into a space when the file is
            // read back.
            if (value[0].indexOf("\n") > -1) {
                // param > value tag
                Element valElement = confDoc.createElement(PARAM_VALUE);
                Text txtElement = confDoc.createTextNode(value[0]);
                valElement.appendChild(txtElement);
                tmp.appendChild(valElement);
            } else {
                tmp.setAttribute(PARAM_VALUE, value[0]);
            }
        } else {
            // param > values > value
            Element valuesElement = confDoc.createElement(PARAM_VALUES);
            for (int i = 0; i < value.length; i++) {
                Element valElement = confDoc.createElement(PARAM_VALUE);
                valElement.appendChild(confDoc.createTextNode(value[i]));
                valuesElement.appendChild(valElement);
            }
            tmp.appendChild(valuesElement);
        }

        return tmp;
    }

    protected void saveConfiguration() throws Exception {
        // Stream-based configurations have no path and are never saved; the method returns with
        // modified still true.
        if (configFilePath == null) {
            Logger.errorProc("Config File Path is null.");
            Logger.errorProc("Please Check Deploy Type[war deploy and embed config file in war].");
            return;
        }
        if (modified) {
            Source source = new DOMSource(confDoc);
            FileOutputStream fos = null;

            // rename backup
            File backupFile = null;
            File destFile = null;
            boolean result = false;
            File configFile = new File(configFilePath);
            // The backup name is the config path plus a dot and a 17-digit timestamp down to
            // milliseconds, so backups made in quick succession get distinct names.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String time = sdf.format(new Date(System.currentTimeMillis()));

            backupFile = new File(configFilePath + "." + time);
            // The current file is renamed first; if that fails, SSOFatalException is thrown before
            // anything is written, so the file stays as it was.
            result = configFile.renameTo(backupFile);
            if (!result) {
                throw new SSOFatalException(Util.stringMerge(new String[] { "Config File Backup Fail. Dest File : ",
                    configFilePath, ".", time }));
            }
            boolean success = false;
            try {
                destFile = new File(configFilePath);
                if (!destFile.exists()) {
                    destFile.createNewFile();
                }
                fos = new FileOutputStream(destFile, false);
                Result outStream = new StreamResult(fos);
                // saving
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer tr = tf.newTransformer();
                tr.setOutputProperty("indent", "yes");
                tr.transform(source, outStream);
                // The flag is cleared only after the transform completes. On success the
                // timestamped backup is kept beside the new file.
                modified = false;
                success = true;
            } finally {
                Util.release(fos);
                // On any failure the partly written file is deleted and the backup is renamed back
                // to the original path. The exception still propagates, since there is no catch
                // block.
                if (!success) {
                    Util.release(fos);
                    backupFile = new File(configFilePath + "." + time);
                    destFile = new File(configFilePath);
                    destFile.delete();
                    destFile = new File(configFilePath);
                    backupFile.renameTo(destFile);
                }
            }
        }
    }

    protected void configure(Document document, String confFilePath) {
        // The path is stored even when the document is null and nothing else is configured.
        this.configFilePath = confFilePath;
        configure(document);
    }

    /**
     * Configuration을 설정하는 메소드
     * 
     * @param document
     */
    protected void configure(Document document) {
        if (document == null) {
            return;
        }
        // A fresh map is filled and only then assigned, so lookups never see a half-built map.
        Map envConfig = new HashMap();

        Element rootElement = document.getDocumentElement();

        // 루트 엘리먼트 밑의 <env_param> 설정파라미터 처리
        NodeList nodeList = rootElement.getChildNodes();
        Node node = null;
        int nodeSize = nodeList.getLength();
        // Only direct children of the root named env_param are read; several such sections are
        // merged into the one map.
        for (int i = 0; i < nodeSize; i++) {
            node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String nodeName = node.getNodeName();

            // env_param 처리
            if (TAG_ENV_CONFIG.equals(nodeName)) {
                parseParam(envConfig, (Element) node);
            }
        }// for

        // Setting
        this.envConfig = envConfig;
        this.confDoc = document;
        this.configured = true;
        // A freshly loaded document counts as unmodified, so saving right after configure writes
        // nothing unless a caller sets the flag, as reconfigure does.
        this.modified = false;
    }

    protected void parseParam(Map container, Element parent) {
        Node node = null;
        Element element = null;

        NodeList nodeList = parent.getChildNodes();
        if (nodeList == null) {
            return;
        }
        int nodeLen = nodeList.getLength();

        for (int i = 0; i < nodeLen; i++) {
            node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            // Every element child is treated as a param whatever its tag name, with its name taken
            // from the name attribute.
            element = (Element) node;
            String name = element.getAttribute("name");
            List values = getValueFromAttributeOrChild(element);
            if (name == null) {
                Logger.warnProc(Util.stringMerge(new String[] { "Value ", values.toString(),
                    "'s name is not defined." }));
            } else {
                // Repeated names are merged in document order. For example, two params named "a"
                // with values "x" and "y" give the list [x, y], and getValue returns "x".
                if (container.containsKey(name))
                {
                    List tmpValue = (List) container.get(name);
                    tmpValue.addAll(values);
                    container.put(name, tmpValue);
                } else {
                    container.put(name, values);
                }
            }
        }
    }

    protected List getValueFromAttributeOrChild(Element element) {
        List values = new ArrayList();
        // A value attribute, even an empty one, takes priority and yields exactly one Value; any
        // value children are then ignored.
        if (!element.hasAttribute("value")) {
            // getElementsByTagName searches at any depth, so value elements inside a values
            // wrapper are found in document order. With none, the list is empty.
            NodeList nodeList = element.getElementsByTagName(PARAM_VALUE);
            Element elNode = null;

            int nodeLen = nodeList.getLength();
            for (int i = 0; i < nodeLen; i++) {
                elNode = (Element) nodeList.item(i);
                String value = getTextNodeValue(elNode);
                com.quavoto.com.process.conf.Value valueObj;
                // ref
                if (elNode.hasAttribute(ATTR_REF)) {
                    String ref = elNode.getAttribute(ATTR_REF);
                    valueObj = new com.quavoto.com.process.conf.Value(value, ref);
                } else {
                    valueObj = new com.quavoto.com.process.conf.Value(value);
                }
                values.add(valueObj);
            }
            return values;
        }

        String value = element.getAttribute("value");
        com.quavoto.com.process.conf.Value valueObj;
        // ref
        if (element.hasAttribute(ATTR_REF)) {
            String ref = element.getAttribute(ATTR_REF);
            valueObj = new com.quavoto.com.process.conf.Value(value, ref);
        } else {
            valueObj = new com.quavoto.com.process.conf.Value(value);
        }
        values.add(valueObj);
        return values;
    }

    protected String getTextNodeValue(Element element) {
        NodeList nodeList = element.getChildNodes();
        int nodeLen = nodeList.getLength();
        // get Text Node Value
        for (int i = 0; i < nodeLen; i++) {
            Node node = nodeList.item(i);

            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                return node.getNodeValue();
            }
        }
        return null;
    }
}
