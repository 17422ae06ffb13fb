/*
 * Supplies installer parameters one at a time. Each comes from the next positional command-line
 * argument, or from an interactive console prompt when that argument is missing or empty. A shared
 * cursor advances on every read, so callers must ask for parameters in the same order as the
 * arguments are laid out. Typing q or Q at a prompt aborts with InstallAbortException.
 */
package argo.install.common.console;

import argo.install.common.exception.InstallAbortException;
import argo.install.common.util.StringUtil;
import argo.install.common.util.SystemUtil;

import java.io.Console;
import java.util.Arrays;
import java.util.Scanner;

public class ArgumentReader {
	private String[] args;
	/**
	 * Position of the next argument to consume; it moves forward on every read even when that slot
	 * is absent, which keeps later parameters aligned with their positions.
	 */
	private int curIndex;
	private Scanner sc;
	/**
	 * When true, a missing argument that has a non-blank default takes the default without
	 * prompting.
	 */
	private boolean autoParam;
	
	public ArgumentReader(String[] args, int baseIndex) {
		this.args = args;
		this.curIndex = baseIndex;
		this.autoParam = false;
		this.sc = new Scanner(System.in);
	}
	
	public ArgumentReader(String[] args, int baseIndex, boolean autoParam) {
		this.args = args;
		this.curIndex = baseIndex;
		this.autoParam = autoParam;
		this.sc = new Scanner(System.in);
	}

	public String readNextArgument(String displayName, String defaultValue) {
		return readNextArgument(displayName, defaultValue, null);
	}
	
	/**
	 * An argument found at the cursor is returned as is, without checking it against options.
	 * Otherwise the loop prompts again on blank input when there is no default, returns the
	 * default on blank input when one exists (also unchecked against options), and accepts
	 * non-blank input only if options is null or contains it exactly, case-sensitively.
	 */
	public String readNextArgument(String displayName, String defaultValue, String[] options) {
		String value = readNextArgument();
		if(StringUtil.isBlank(value) == false) {
			return value;
		} else {
			if(StringUtil.isBlank(defaultValue) == false && autoParam) {
				return defaultValue;
			} 
			
			String inputValue = null;
			while(true) {
				SystemUtil.printlnToConsole("Input " + displayName + " for execution. (q:quit)");
				if(StringUtil.isBlank(defaultValue) == false) {
					SystemUtil.printlnToConsole("Default value is \'" + defaultValue + "\'");
				}
				inputValue = sc.nextLine();
				if("q".equals(inputValue) || "Q".equals(inputValue)) {
					throw new InstallAbortException("Aborted by user");
				}else if(StringUtil.isBlank(inputValue) == true && StringUtil.isBlank(defaultValue) == false) {
					return defaultValue;
				}else if(StringUtil.isBlank(inputValue) == false) {
					if(options != null) {
						if(hasValueInArray(inputValue, options)) {
							break;
						} else {
							SystemUtil.printlnToConsole("Input should be one of " + getValuesInArray(options) + ".");
						}
					} else {
						break;
					}
				}
			}

			return inputValue;
		}
	}
	
	private boolean hasValueInArray(String findValue, String[] values) {
		return Arrays.asList(values).contains(findValue);
	}
	
	private String getValuesInArray(String[] values) {
		return Arrays.asList(values).toString();
	}

	public String readNextArgument(String displayName) {
		return readNextArgument(displayName, null);
	}
	
	private String readNextArgument() {
		return readArgument(this.curIndex++);
	}

	/**
	 * Out-of-range indexes and empty strings both read as null, so an empty argument acts like an
	 * omitted one.
	 */
	private String readArgument(int idx) {
		if(this.args != null && this.args.length > idx) {
			if(this.args[idx].isEmpty()) {
				return null;
			} else {
				return this.args[idx];
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Without a console this falls back to the argument-or-prompt path, which consumes a
	 * positional argument. With a console no argument is consumed; end of input aborts and
	 * whitespace-only input prompts again.
	 */
	public String readPassword(String displayName) {
		Console console = System.console();
		if(console == null) {
			return readNextArgument(displayName);
		}
		
		String inputValue = null;
		while(true) {
			SystemUtil.printlnToConsole("Input " + displayName + " for installation. (q:quit)");
			char[] inputChar = console.readPassword();
			if(inputChar == null) {
				throw new InstallAbortException("Aborted by user");
			} else if(inputChar.length == 0) {
				continue;
			} else {
				inputValue = new String(inputChar);
				if(StringUtil.isBlank(inputValue.trim()) == true) {
					continue;
				} else if("q".equals(inputValue) || "Q".equals(inputValue)) {
					throw new InstallAbortException("Aborted by user");
				} else {
					break;
				}
			}
		}
		

		return inputValue;
	}

}
