/*
 * Generates an RSA key pair with JSch, writing the private key to the given path and the public
 * key beside it with a .pub suffix. The command-line entry takes the path and the comment from its
 * arguments. The server helper runs only when lena-reverse.enabled is "true", which is also the
 * default. It then replaces conf/.reverse-key with a fresh id_rsa pair commented with the jvmRoute
 * and restricts the directory's permissions.
 */
package argo.install.common.util;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;

public class VelaKeyFileUtil {
	
	
	static public void main(String[] arg){
		String keyFilePath = arg[0];
		String comment = arg[1];
		generateKeyFile(keyFilePath, comment);
		System.out.println("Succeeded to generate keyfile '" + keyFilePath + "'");
	}
	
	static public void generateKeyFile(String keyFilePath, String comment){
		
		try {
			File keyFile = new File(keyFilePath);
			// Existing files are refused rather than overwritten, so callers must delete them
			// first, as the server helper does.
			if(keyFile.exists()){
				throw new RuntimeException("Keyfile already exits. '"+keyFilePath+"'");
			}

			File parentDir = keyFile.getParentFile();
			if(parentDir != null){
				parentDir.mkdirs();
			}
			
			JSch jsch = new JSch();  

			int key_size = 1024;
			int type = KeyPair.RSA;
			KeyPair kpair = KeyPair.genKeyPair(jsch, type, key_size);

			kpair.writePrivateKey(keyFilePath);
			kpair.writePublicKey(keyFilePath+".pub", comment);
			kpair.dispose();
		} catch (Exception e) {
			throw new RuntimeException("Failed to generate keyfile '"+keyFilePath+"'", e);
		}    

	}

	static public void generateKeyFileForArgo(String serverPath, String jvmRoute){
		// lena-reverse.enabled 가 true가 아니면 .reverse-key 생성을 생략.
		if(!"true".equals(InstallConfigUtil.getProperty("lena-reverse.enabled", "true"))){
			return;
		}

    	String keyFileDirPath     = FileUtil.getConcatPath(serverPath,"conf",".reverse-key");
    	if(FileUtil.exists(keyFileDirPath)){
    		FileUtil.delete(keyFileDirPath);
    	}

    	generateKeyFile(FileUtil.getConcatPath(keyFileDirPath,"id_rsa"), jvmRoute);
    	// Permissions are set after generation, so they cover the directory holding both key
    	// files.
    	FileUtil.chmod700(keyFileDirPath);		
	}
}
