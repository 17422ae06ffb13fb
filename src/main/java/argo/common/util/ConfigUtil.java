/*
 * Reads a properties-style text file into an ordered map and can write it back as text. load walks
 * the file line by line and keeps one pending entry in a buffer. checkprev splits and stores that
 * entry when a new entry, a blank line, a comment or the end of file arrives, and append joins
 * continuation lines to it. Comment and blank lines are kept under keys made of "#" and the
 * zero-based line index, so toString can print them back in place among the key=value lines.
 */
package argo.common.util;

import argo.common.log.CommonLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;

public class ConfigUtil {

    public LinkedMap<String, String> map;

    public ConfigUtil(String filename) throws IOException
    {
        map = load(filename);        
    }
    
    private LinkedMap<String, String> load(String filename) throws IOException
    {
        LinkedMap<String, String> map = new LinkedMap<String, String>();
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        try {
            String line = "", raw;
            StringBuffer buffer = new StringBuffer();
            for (int i=0; line != null; i++) {
                raw = reader.readLine();
                line = StringUtils.trim(raw);
                if (line == null) {
                    checkprev(map, line, buffer);
                    
                    return map;
                }
                else if (StringUtils.endsWith(buffer, "\\")) {
                    append(raw, buffer);
                }
                else if (line.equals("")) {
                    checkprev(map, line, buffer);
                    map.put("#"+i, line);
                }
                else if (line.endsWith("\\")) {
                    checkprev(map, line, buffer);
                    append(line, buffer);
                }
                else if (line.startsWith("#")) {
                    checkprev(map, line, buffer);
                    map.put("#"+i, line);
                }
                else {
                    // A plain key=value line is buffered like any other entry and is stored by the
                    // next checkprev call or at end of file.
                    checkprev(map, line, buffer);
                    append(line, buffer);
                }
            }
            return map;
        }
        finally {
            FileUtil.close(reader);
        }
    }
    
    private void append(String line, StringBuffer buffer)
    {
        // The newline separator keeps each continuation line on its own line, so toString writes a
        // continued entry back over the same number of lines.
        if ( buffer.length() > 0 ) {
            buffer.append("\n");
        }
        buffer.append(line);
    }
    
    private void checkprev(LinkedMap<String, String> map, String line, StringBuffer buffer)
    {
        String[] split;
        if (buffer.length() > 0) {
            // the buffered entry is the one to store, not the line just read
            split = StringUtil.divide(buffer.toString(), "=");
            map.put(split[0], split[1]);
            buffer.setLength(0);
        }
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        String key, value;
        Enumeration<String> en = map.keys();
        
        while ( en.hasMoreElements() ) {
            key = en.nextElement();
            value = map.get(key);
            
            if ( sb.length() > 0 ) {
                sb.append("\n");
            }
            
            // Comment and blank-line keys print their stored line alone; a blank line's value is
            // the empty string, which gives an empty output line.
            if ( key.startsWith("#") ) {
                sb.append(value);
            }
            else {
                sb.append(key).append("=").append(value);
            }
        }
        return sb.toString();
    }
    
    public String put(String key, String value)
    {
        return map.put(key, value);
    }
    
    /**
     * 
     * @param key
     * @return get value
     */
    public String get(String key)
    {
        // Comment and blank lines are also reachable here: get("#0") returns the first line when
        // that line was a comment.
        return map.get(key);
    }

    public static void main(String[] args) throws IOException
    {
        ConfigUtil confu = new ConfigUtil("C:/test/tomcat/conf/logging.properties");
        CommonLogger.println(confu);
    }
}
