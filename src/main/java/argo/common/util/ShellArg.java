/*
 * Parses command-line arguments into options starting with "-", each with up to two following
 * values, and can rebuild an argument array from them. The first value goes to parameter and the
 * second to parameter2, both keyed by the option text including its dash.
 */
package argo.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ShellArg {

	private HashMap<String, String>	parameter = new HashMap<String, String>();
	private HashMap<String, String>	parameter2 = new HashMap<String, String>();
	
	public ShellArg(String[] arg)
	{
		for ( int i = 0; i < arg.length; i++ ) {
			if ( arg[i].startsWith("-") ) {
				// A value is any following argument that does not start with "-". For "-a 1 2 3",
				// the option gets "1" and the second value "2", and "3" is skipped because it
				// follows no option. For "-v -x", both options are stored with an empty value.
				if ( i+1 < arg.length && !arg[i+1].startsWith("-") ) {					
					String key = arg[i];
					parameter.put(key, arg[i+1]);
					i++;	// skip next argument

					if ( i+1 < arg.length && !arg[i+1].startsWith("-") ) {
						parameter2.put(key, arg[i+1]);
						i++; // skip next argument
					}
				}
				else {
					parameter.put(arg[i], "");
				}
			}
		}		
	}

	public boolean hasKey(String key)
	{
		return parameter.containsKey(key);
	}
	
	public Set<String> keys()
	{
		return parameter.keySet();
	}
	
	public String getValue(String key)
	{
		return parameter.get(key);
	}
	
	public String getValue(String key, String def)
	{
		String s = parameter.get(key);
		// Bare options hold an empty value and also yield the default here, so hasKey is the way
		// to tell a bare option from an absent one.
		if ( StringUtils.isEmpty(s) ) {
			return def;
		}
		
		return s;
	}
    
    public int getValue(String key, int def)
    {
        String s = parameter.get(key);
        if ( StringUtils.isEmpty(s) ) {
            return def;
        }
        
        return new Cast(s).cint();
    }
	
	public String getValue2(String key)
	{
		return parameter2.get(key);
	}
	
	/**
	 * Only the first value is set; any second value already stored for the key is kept.
	 */
	public String putValue(String key, String value)
	{
		return parameter.put(key, value);		
	}
	
	public String[] toStringArray()
	{
		// The order follows HashMap iteration, not the original command line. Values that are
		// empty or contain a space are wrapped in double quotes, and absent second values are left
		// out.
		ArrayList<String> arr = new ArrayList<String>();
	
		String key;
		String value1, value2;
		for ( Iterator<String> itr = parameter.keySet().iterator(); itr.hasNext();) {
			key = itr.next();
			value1 = parameter.get(key);
			value2 = parameter2.get(key);
			
			arr.add(key);
			add(arr, value1);
			add(arr, value2);			
		}
						
		return arr.toArray(new String[arr.size()]);
	}
	
	private void add(ArrayList<String> arr, String value)
	{
		if ( value != null ) {
			if ( value.length() == 0 || value.indexOf(' ') >= 0 ) {
				arr.add("\"" + value + "\"");
			}
			else {
				arr.add(value);
			}
		}
	}
}
