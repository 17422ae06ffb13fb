/*
 * Holds one directive as a type word plus an ordered list of argument strings, and optionally the
 * ConfigurationLine it came from. toString rebuilds the directive text from these parts.
 */
package argo.agent.apacheconfparser.parser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * Class model of Apache server directive.
 */
public class Directive {

	private String type;
	private ArrayList<String> values;
	private ConfigurationLine configurationLine;

	/**
	 * values stays null here, so setValues must be called before addValue or toString.
	 */
	public Directive() {
	}

	public Directive(String type) {
		this.type = type;
		this.values = new ArrayList<String>();
		this.configurationLine = null;
	}

	public Directive(String type, String[] values) {
		this.type = type;
		// The array is copied into a new ArrayList, so addValue can grow the list, which the
		// fixed-size Arrays.asList view alone would not allow.
		this.values = new ArrayList<String>(Arrays.asList(values));
		this.configurationLine = null;
	}

	public Directive(String type, String[] values,
			ConfigurationLine configurationLine) {
		this.type = type;
		this.values = new ArrayList<String>(Arrays.asList(values));
		this.configurationLine = configurationLine;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void addValue(String value) {
		this.values.add(value);
	}

	public void setValues(ArrayList<String> values) {
		this.values = values;
	}

	public ArrayList<String> getValues() {
		return values;
	}

	public ConfigurationLine getConfigurationLine() {
		return configurationLine;
	}

	public void setConfigurationLine(ConfigurationLine configurationLine) {
		this.configurationLine = configurationLine;
	}

	@Override
	public String toString() {
		StringBuffer rep = new StringBuffer();
		rep.append(type);
		// Each value gets one leading space: type "Listen" with values ["80"] gives "Listen 80",
		// and no values gives just the type.
		for (int i = 0; i < values.size(); i++) {
			rep.append(" " + values.get(i));
		}
		return rep.toString();
	}
}
