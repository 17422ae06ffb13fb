/*
 * Runs commands and copies files on a remote host over SSH through JSch, using password
 * authentication and strict known-hosts checking. Each operation builds its own session with
 * getSession and disconnects it in a finally block. Command output and exception text collect in
 * one shared byte buffer, which getMessage turns into a cached string; the operations clear that
 * cache before running. Failures become exit codes by matching words in exception messages.
 * executeForcely repeats execute until an expected code appears or the time limit passes. Output
 * from overlapping calls on one instance would mix in the shared buffer.
 */
package argo.agent.common.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote Server를 제어하기 위함.
 */
public class JSchClient {
	private String host;
	private String username;
	private String password;
	private int port = 22;
	/**
	 * Collects stdout and stderr of the last execute, plus exception text from any operation;
	 * getMessage drains it.
	 */
	private ByteArrayOutputStream stream = new ByteArrayOutputStream();

	private static final Logger LOGGER = LoggerFactory.getLogger(JSchClient.class);

	/**
	 * Codes that stop executeForcely retries by default: 0, 1, 2 and 127.
	 */
	public static final int[] NORMAL_EXIT_STATUSES = 
		{
			ExitStatus.NORMAL.getCode(), 
			ExitStatus.SSH_OPEN_ADMINISTRATIVELY_PROHIBITED.getCode(),
			ExitStatus.SSH_OPEN_CONNECT_FAILED.getCode(),
			ExitStatus.COMMAND_NOT_FOUND.getCode()
		};

	/**
	 * Known exit and failure codes. The negative ones come from this class itself and are never
	 * reported by the remote side.
	 */
	public enum ExitStatus {
		NORMAL(0, "Normal"),
		FAIL(-1, "Fail"),
		SSH_MSG_CHANNEL_OPEN_CONFIRMATION(91, "SSH_MSG_CHANNEL_OPEN_CONFIRMATION"),
		SSH_MSG_CHANNEL_OPEN_FAILURE(92, "SSH_MSG_CHANNEL_OPEN_FAILURE"),
		SSH_MSG_CHANNEL_WINDOW_ADJUST(93, "SSH_MSG_CHANNEL_WINDOW_ADJUST"),
		SSH_OPEN_ADMINISTRATIVELY_PROHIBITED(1, "SSH_OPEN_ADMINISTRATIVELY_PROHIBITED"),
		SSH_OPEN_CONNECT_FAILED(2, "SSH_OPEN_CONNECT_FAILED"),
		SSH_OPEN_UNKNOWN_CHANNEL_TYPE(3, "SSH_OPEN_UNKNOWN_CHANNEL_TYPE"),
		SSH_OPEN_RESOURCE_SHORTAGE(4, "SSH_OPEN_RESOURCE_SHORTAGE"),

		// 내부 상태, 사용자 정의.
		CONNECT_TIMEOUT(-2, "Timeout"),
		AUTH_FAIL(-3, "Auth Fail"),
		CONNECTION_REFUSED(-4, "Connection Refused"),
		
		COMMAND_NOT_FOUND(127, "Command Not Found");

		private int code;
		private String name;

		ExitStatus(int code, String name) {
			this.code = code;
			this.name = name;			
		}
		
		/**
		 * Searches linearly by code and returns null for any unlisted code, such as 5. No two
		 * constants share a code, so the first match is the only one.
		 */
		public static ExitStatus getStatus(int code) {
			for (ExitStatus state : values()) {
				if(state.code == code)
					return state;
			}
			return null;
		}

		/**
		 * @return the code
		 */
		public int getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			// %2d pads to width two, so code 0 prints as " 0".
			return String.format("ExitStatus {name=%s, code=%2d} ", name, code);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Constructor

	/**
	 * Remote Server에 연결하기 위한 클라이언트.
	 * 
	 * @param host
	 *            호스트명
	 * @param username
	 *            사용자명
	 * @param password
	 *            암호
	 */
	public JSchClient(String host, String username, String password) {
		// Uses the standard SSH port 22.
		this(host, username, password, 22);
	}

	/**
	 * Remote Server에 연결하기 위한 클라이언트.
	 * 
	 * @param host
	 *            호스트명
	 * @param username
	 *            사용자명
	 * @param password
	 *            암호
	 * @param port
	 *            포트
	 */
	public JSchClient(String host, String username, String password, int port) {
		this.host = host;
		this.username = username;
		this.password = password;
		this.port = port;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Getter
	public String getHost() {
		return host;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Returns an unconnected session. With StrictHostKeyChecking set to yes, connect fails unless
	 * the host key is already in known_hosts under the home directory of the user running the JVM.
	 */
	protected Session getSession() throws Exception {
		JSch jsch = new JSch();
		Session session = null;

		jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
		session = jsch.getSession(username, host, port);
		session.setConfig("StrictHostKeyChecking", "yes");
		session.setPassword(password);

		return session;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Common methods
	public int execute(String command, int connectTimeout) {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Exec Command='{}' started. host={}:{}, connectTimeout={}", command, host, port, connectTimeout);

		Session session = null;
		Channel channel = null;

		// Stays -1 if connecting or opening the channel throws a message the mapping does not
		// recognize.
		int exitStatus = -1;
		// Clears the cache so getMessage rebuilds it from this run's buffer.
		this.message = null;
		try {
			stream.reset();
			session = getSession();
			session.connect(connectTimeout);// making a connection with timeout.

			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);

			// No stdin is sent. Stderr is written straight into the shared buffer and stdout is
			// copied into it below, so both end up mixed in one text.
			channel.setInputStream(null);
			((ChannelExec) channel).setErrStream(stream);

			// Taken before connect so output produced right after the command starts still reaches
			// this stream.
			InputStream in = channel.getInputStream();

			channel.connect(connectTimeout);// making a connection with timeout.

			byte[] tmp = new byte[1024];
			// Polls once a second. Each pass drains whatever stdout is available; once the channel
			// is closed and nothing is left unread, it takes the remote exit status.
			while (true) {
				while (in.available() > 0) {
					int i = in.read(tmp, 0, 1024);
					if (i < 0)
						break;
					stream.write(tmp, 0, i);
				}
				if (channel.isClosed()) {
					// Output can still be pending after close, so the loop drains it before
					// reading the status.
					if (in.available() > 0)
						continue;
					exitStatus = channel.getExitStatus();
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception ee) {
					// An interrupted sleep sets -1, but polling goes on, so the value is replaced
					// when the channel closes.
					exitStatus = -1;
				}
			}
		} catch (Exception e) {
			// Maps the failure from its message text; for example, a message containing "Auth
			// fail" gives -3.
			exitStatus = retrieveExitStatus(e.getMessage());

			try {
				// Replaces any partial output with the exception text so getMessage reports the
				// failure. A null message is written as "null".
				stream.reset();
				stream.write(String.valueOf(e.getMessage()).getBytes());
			} catch (IOException ex) { }

			// Calling getMessage here caches the text and empties the buffer.
			LOGGER.error(getMessage());
			LOGGER.trace(e.getMessage(), e);
		} finally {
			if (channel != null)
				channel.disconnect();
			if (session != null)
				session.disconnect();
			
			// Without debug logging and without an error, the buffer stays filled until the caller
			// invokes getMessage.
			if (LOGGER.isDebugEnabled())
				LOGGER.debug(
					"Exec Command='{}',{}, Result=\n\t=====================\n\t{}\n\t=====================",
					command, ExitStatus.getStatus(exitStatus), getMessage().trim().replace("\n", "\n\t"));
		}
		return exitStatus;
	}
	
	/**
	 * Forcely execute command during waitMills until normal exit statuses
	 * returned or waitMills passed.
	 * 
	 * @param command
	 *            command to execute
	 * @param connectTimeout
	 *            connect timeout
	 * @param waitMills
	 *            time to keep retrying in milliseconds
	 * @param expectedExitStatuses
	 *            exit statuses that end the retry
	 * @return last exit status
	 */
	public int executeForcely(String command, int connectTimeout, long waitMills, int[] expectedExitStatuses) {
		LOGGER.debug("Command '" + command + "' will be executed for " + waitMills + "ms");
		
		// Attempts repeat while the elapsed time is within waitMills, with a 5 second pause after
		// each miss. With waitMills 12000, attempts start near 0, 5 and 10 seconds, plus the time
		// each attempt itself takes. A negative waitMills runs no attempt and returns -1.
		long startTime = System.currentTimeMillis();
		int exitStatus = -1;
		while(waitMills >= System.currentTimeMillis() - startTime) {
			try {
				exitStatus = execute(command, connectTimeout);
			} catch(Exception e) {
				LOGGER.debug("Error occured while trying command." + "'" + command
						+ "' Message : " + e.getMessage());
			} finally {
				// The check sits in finally so it runs even after an exception. In that case
				// exitStatus keeps the previous attempt's value.
				boolean statusMatched = false;
				for (int s : expectedExitStatuses) {
					if (s == exitStatus) {
						statusMatched = true;
						break;
					}
				}
				
				if (statusMatched) {
					return exitStatus;
				}

				try {
					// An interrupt during the pause is only logged, and retrying continues.
					Thread.sleep(5000l);
				} catch (InterruptedException e1) {
					LOGGER.error(e1.getMessage());
					LOGGER.trace(e1.getMessage(), e1);
				}
			}
		}
		
		// Reached only when no attempt returned an expected code; the value is the last attempt's
		// status.
		return exitStatus;
	}
	
	public int executeForcely(String command, int connectTimeout, long waitMills) {
		return executeForcely(command, connectTimeout, waitMills, NORMAL_EXIT_STATUSES);
	}
	
	/**
	 * Cached text of the buffer. A null value means getMessage must rebuild it from the buffer.
	 */
	private String message;

	/**
	 * 마지막 수행한 command의 출력 및 오류 메세지를 반환.
	 * 
	 * @return message
	 */
	public String getMessage() {
		// The first call after an operation decodes the buffer with the platform charset and
		// empties it. Later calls return the same string until the next operation clears the
		// cache.
		if(message == null) {
			message = stream.toString();
			stream.reset();
		}
		return message;
	}
	
	/**
	 * Copies one file with the scp sink protocol over an exec channel. It starts remote "scp -p
	 * -t", then sends a T line with the times, a C line with mode 0644, the size and the name,
	 * then the file bytes and a zero byte. After each step it reads an acknowledgement with
	 * checkAck. Returns 0 on success.
	 */
	public int transferToByScp(String local, String remote, int connectTimeout) {
		int exitStatus = 0;
		FileInputStream fis = null;
		OutputStream out = null;
		InputStream in = null;
		Session session = null;
		Channel channel = null;
		try {

			session = this.getSession();
			session.connect(connectTimeout);
			
			this.message = null;
			boolean ptimestamp = true;
			LOGGER.debug(String.format("Try to trasfer file %s to remote %s. { Host=%s, username=%s}",
					local,
					remote,
					this.host,
					this.username));

			// exec 'scp -t rfile' remotely
			String command = "scp " + (ptimestamp ? "-p" : "") + " -t " + remote;
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);
			// get I/O streams for remote scp
			out = channel.getOutputStream();
			in = channel.getInputStream();
			channel.connect();
			
			checkAck(in);
			
			File localFile = new File(local);
			if (ptimestamp) {
				// The modification time in seconds stands in for both mtime and atime. For
				// example, lastModified 5000 ms gives "T5 0 5 0".
				command = "T" + (localFile.lastModified() / 1000) + " 0";
				// The access time should be sent here, but it is not accessible
				// with JavaAPI ;-<
				command += (" " + (localFile.lastModified() / 1000) + " 0\n");
				out.write(command.getBytes());
				out.flush();
				checkAck(in);
			}
			// send "C0644 filesize filename", where filename should not include '/'
			long filesize = localFile.length();
			command = "C0644 " + filesize + " ";
			// The path is cut only when its last slash is past index 0, so "dir/a.txt" sends
			// "a.txt" while "/a.txt" is sent unchanged.
			if (local.lastIndexOf('/') > 0) {
				command += local.substring(local.lastIndexOf('/') + 1);
			} else {
				command += local;
			}
			command += "\n";
			out.write(command.getBytes());
			out.flush();
			checkAck(in);
			// send a content of lfile
			fis = new FileInputStream(local);
			byte[] buf = new byte[1024];
			while (true) {
				int len = fis.read(buf, 0, buf.length);
				// read returns -1 at end of file, which ends the loop.
				if (len <= 0)
					break;
				out.write(buf, 0, len);
			}
			fis.close();
			fis = null;
			// send '\0'
			buf[0] = 0;
			// The single zero byte marks the end of the content, and the remote side then
			// acknowledges.
			out.write(buf, 0, 1);
			out.flush();
			checkAck(in);
			out.close();
		} catch (Exception e) {
			exitStatus = retrieveExitStatus(e.getMessage());

			try {
				// Unlike execute, this does not reset the buffer first, so the text is appended
				// after any output not yet read.
				stream.write(String.valueOf(e.getMessage()).getBytes());
			} catch (IOException ex) { }

			String msg = String.format("Exception occured while trasfer file %s to remote %s. { Host=%s, username=%s}",
					local,
					remote,
					this.host,
					this.username);

			LOGGER.error(msg, e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ee) {
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException ee) {
			}
			if (channel != null)
				channel.disconnect();
			if (session != null)
				session.disconnect();
		}
		
		return exitStatus;
	}

	/**
	 * Same as the four-argument form, without progress reporting.
	 */
	public int transferTo(String localFilePath, String remoteFilePath, int connectTimeout) {
		return transferTo(localFilePath, remoteFilePath, connectTimeout, null);
	}
	
	/**
	 * Copies through SFTP. It first creates the remote parent directory with "mkdir -p" through
	 * execute, then changes into that directory, uploads under the remote file's name and sets
	 * mode 644.
	 */
	public int transferTo(String localFilePath, String remoteFilePath, int connectTimeout, SftpProgressMonitor progressMonitor) {
		int exitStatus = 0;
		
		File remoteFile = new File(remoteFilePath);
		// java.io.File splits the path, and on Windows it rewrites slashes as backslashes, which
		// replace turns back. A bare name such as "a.txt" has no parent and uses ".".
		String remoteDir = remoteFile.getParent() == null ? "." : remoteFile.getParent().replace('\\', '/');

		// This status is always overwritten below, so a failed mkdir does not stop the transfer.
		exitStatus = execute("mkdir -p " + remoteDir, connectTimeout);

		InputStream in = null;
		Session session = null;
		ChannelSftp channelSftp = null;
		try {
			session = this.getSession();
			session.connect(connectTimeout);

			this.message = null;
			LOGGER.debug(String.format("Try to trasfer file %s to remote %s. { Host=%s, username=%s}",
					localFilePath,
					remoteFilePath,
					this.host,
					this.username));

			Channel channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp) channel;
			
			in = new FileInputStream(localFilePath);
			channelSftp.cd(remoteDir);
			
			if(progressMonitor != null)
				channelSftp.put(in, remoteFile.getName(), progressMonitor);
			else
				channelSftp.put(in, remoteFile.getName());
			// convertChmod turns "644" into octal 0644, which is decimal 420.
			channelSftp.chmod(convertChmod("644"), remoteFilePath);
			exitStatus = channelSftp.getExitStatus();
			// A status of -1 means none was recorded, and it is counted as success.
			if (exitStatus == -1)
				exitStatus = 0;
		} catch (Exception e) {
			exitStatus = retrieveExitStatus(e.getMessage());

			try {
				stream.write(String.valueOf(e.getMessage()).getBytes());
			} catch (IOException ex) {}

			String msg = String.format("Exception occured while trasfer file %s to remote %s. { Host=%s, username=%s}",
					localFilePath,
					remoteFilePath,
					this.host,
					this.username);

			LOGGER.error(msg, e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ee) {
			}
			if(channelSftp != null) {
				channelSftp.quit();
				channelSftp.disconnect();
			}
			if (session != null)
				session.disconnect();
		}
		
		return exitStatus;
	}
	
	/**
	 * Checks the lowercased text for substrings in a fixed order: "timeout" gives -2, "auth fail"
	 * gives -3, "connection refused" gives -4, and anything else gives -1. A null message becomes
	 * "null" and yields -1.
	 */
	private int retrieveExitStatus(String errMsg) {
		int exitStatus = -1;

		String errMessage = String.valueOf(errMsg).toLowerCase();
		
		if(errMessage.contains("timeout")) {
			exitStatus = ExitStatus.CONNECT_TIMEOUT.getCode();
		} else if(errMessage.contains("auth fail")) {
			exitStatus = ExitStatus.AUTH_FAIL.getCode();
		} else if(errMessage.contains("connection refused")) {
			exitStatus = ExitStatus.CONNECTION_REFUSED.getCode();
		}

		return exitStatus;
	}

	/**
	 * chmod.
	 * 
	 * @param chmod
	 *            chmod 모드.
	 * @return chmod 값
	 */
	private int convertChmod(String chmod) {
		// Parses octal digits, shifting three bits per digit: "644" gives 6, then 6*8+4=52, then
		// 52*8+4=420. Any character outside 0 to 7 yields -1, and an empty string yields 0.
		int chmodInt = 0;
		byte[] bar = chmod.getBytes();

		for (int j = 0; j < bar.length; j++) {
			int k = bar[j];
			if (k < '0' || k > '7') {
				chmodInt = -1;
				break;
			}
			chmodInt <<= 3;
			chmodInt |= (k - '0');
		}
		return chmodInt;
	}

	/**
	 * Check for 'scp' command.
	 * 
	 * @param in
	 *            scp 입력 스트림.
	 * @throws Exception
	 *             Exception
	 */
	protected void checkAck(InputStream in) throws Exception {

		// Reads one status byte. 0 returns normally and -1 means the stream ended.
		int b = in.read();
		// b may be 0 for success,
		// 1 for error,
		// 2 for fatal error,
		// -1
		if (b == 0)
			return;
		if (b == -1)
			throw new Exception("Ack Check Error.");

		// For 1 or 2, the remote sends error text ending in a newline, which is read into the
		// exception message. Any other byte returns without error.
		if (b == 1 || b == 2) {
			StringBuffer sb = new StringBuffer();
			int c;
			do {
				c = in.read();
				sb.append((char) c);
			} while (c != '\n');
			if (b == 1) { // error
				throw new Exception("Ack Check Error." + sb.toString());
			}
			if (b == 2) { // fatal error
				throw new Exception("Ack Check Fatal Error." + sb.toString());
			}
		}
	}
}
