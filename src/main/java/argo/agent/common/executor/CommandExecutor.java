/*
 * Runs shell or batch scripts that sit under one base directory, using Apache Commons Exec
 * asynchronously. Each instance owns one executor and two output buffers. Those buffers are
 * created once and never cleared, so output from successive execute calls accumulates. The wait
 * and timeout defaults come from Environment when this class is initialised. Environment.load must
 * therefore run before first use for configured values to apply.
 */
package argo.agent.common.executor;

import argo.agent.common.env.Environment;
import argo.agent.common.exception.RuntimeAgentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;

public class CommandExecutor {
	private static final String FOLDER_SEPARATOR = "/";
	private static final String WINDOWS_FOLDER_SEPARATOR = "\\";

	/**
	 * Read once at class initialisation. A non-numeric property value makes initialisation fail
	 * with NumberFormatException.
	 */
	private static final int WAIT_MILLISECONS = Integer.parseInt(Environment
			.getProperty("command.executor.wait", "1000"));
	private static final int TIME_OUT = Integer.parseInt(Environment
			.getProperty("command.executor.timeout", "60000"));

	private Executor executor;
	private ByteArrayOutputStream out;
	private ByteArrayOutputStream err;

	private String basePath;

	/**
	 * Normalises the base path to slashes and a trailing slash, so "C:\agent\bin" becomes
	 * "C:/agent/bin/".
	 */
	public CommandExecutor(String path) {
		executor = new DefaultExecutor();
		out = new ByteArrayOutputStream();
		err = new ByteArrayOutputStream();

		String basePath = path.replace(WINDOWS_FOLDER_SEPARATOR,
				FOLDER_SEPARATOR);
		if (!basePath.endsWith(FOLDER_SEPARATOR)) {
			basePath = basePath.concat(FOLDER_SEPARATOR);
		}
		this.basePath = basePath;
	}

	public String getBasePath() {
		return basePath;
	}

	public ByteArrayOutputStream getOut() {
		return out;
	}

	public ByteArrayOutputStream getErr() {
		return err;
	}

	public int execute(String command, String[] arguments, String stdin,
			boolean waitFor) {
		return execute(command, arguments, stdin, waitFor, TIME_OUT,
				WAIT_MILLISECONS);
	}

	public int execute(String command, String[] arguments, String stdin,
			boolean waitFor, int timeoutMillis) {
		return execute(command, arguments, stdin, waitFor, timeoutMillis,
				WAIT_MILLISECONS);
	}

	/**
	 * The watchdog kills the process after timeoutMillis. With waitFor true this blocks until exit
	 * and returns the real exit code. Otherwise it waits at most waitMillisecons, and a process
	 * still running then makes getExitValue throw IllegalStateException, which is reported as 0.
	 */
	public int execute(String command, String[] arguments, String stdin,
			boolean waitFor, int timeoutMillis, int waitMillisecons) {
		int exitValue = -1;

		DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
		ExecuteWatchdog watchdog = new ExecuteWatchdog(timeoutMillis);
		PumpStreamHandler streamHandler = null;

		if (stdin == null) {
			streamHandler = new PumpStreamHandler(out, err);
		} else {
			StringBuilder input = new StringBuilder();
			// A line separator is appended so the script reads stdin as a complete line. The bytes
			// use the platform default charset.
			input.append(stdin).append(System.getProperty("line.separator"));

			ByteArrayInputStream bais = new ByteArrayInputStream(input
					.toString().getBytes());
			streamHandler = new PumpStreamHandler(out, err, bais);
		}

		// The working directory is the folder part of the script path. For example, base "/opt/a/"
		// with command "bin/run" gives "/opt/a/bin".
		String workingPath = getWorkingDirectory(basePath + command);
		CommandLine commandLine = createCommandLine(basePath, command,
				arguments);

		try {
			// The shared executor is reconfigured on every call, so the watchdog and stream
			// handler of the previous call are replaced.
			executor.setWorkingDirectory(new File(workingPath));
			executor.setWatchdog(watchdog);
			executor.setStreamHandler(streamHandler);
			executor.execute(commandLine, resultHandler);

			if (waitFor) {
				resultHandler.waitFor();
				exitValue = resultHandler.getExitValue();
			} else {
				resultHandler.waitFor(waitMillisecons);
				try {
					exitValue = resultHandler.getExitValue();
				} catch (IllegalStateException e) {
					exitValue = 0;
				}
			}
			return exitValue;
		} catch (Exception e) {
			// Failures to start and interrupted waits both surface as RuntimeAgentException.
			throw new RuntimeAgentException(e);
		}
	}

	/**
	 * The command is named without an extension. ".bat" is added and run through cmd /c on
	 * Windows, and ".sh" is added elsewhere.
	 */
	protected CommandLine createCommandLine(String basePath, String command,
			String[] arguments) {
		String commandToUse = null;

		CommandLine commandLine = null;
		if (Environment.isWindows()) {
			commandToUse = basePath.concat(command).concat(".bat");
			commandLine = new CommandLine("cmd");
			commandLine.addArgument("/c");
			commandLine.addArgument(commandToUse);
			if (arguments != null) {
				for (String argument : arguments) {
					// Null or empty arguments are dropped on Windows only.
					if (argument == null || argument.isEmpty()) {
						continue;
					}

					// An argument containing a comma, semicolon, equals sign or space is wrapped
					// in double quotes, with the library's own quoting disabled so the quotes are
					// not doubled.
					if (argument.contains(",") || argument.contains(";")
							|| argument.contains("=")
							|| argument.contains(" ")
							|| argument.contains("  ")) {
						commandLine
								.addArgument("\"" + argument + "\"", false);
					} else {
						commandLine.addArgument(argument);
					}
				}
			}
		} else {
			commandToUse = basePath.concat(command).concat(".sh");
			// parse splits the script path on whitespace, so a base path containing spaces becomes
			// several tokens.
			commandLine = CommandLine.parse(commandToUse);
			commandLine.addArguments(arguments);
		}
		return commandLine;
	}

	protected String getWorkingDirectory(String commandLine) {
		// The path always contains a slash because basePath ends with one, so index is never -1.
		int index = commandLine.lastIndexOf(FOLDER_SEPARATOR);
		return commandLine.substring(0, index);
	}
}
