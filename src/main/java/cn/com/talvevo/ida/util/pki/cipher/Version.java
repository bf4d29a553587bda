/*
 * Reads the "JIT-Version" attribute from the "JIT" section of the manifest in the jar that holds
 * this class. On any exception the result is "". Also holds a private percent-decoder. main prints
 * the version, then initializes the hardware library, prints its session version and finalizes it.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.lib.JHARDLib;

import java.net.URLDecoder;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * 得到MANIFEST中的版本信息
 */
public class Version {

	/**
	 * 返回当前类所在的Jar包的版本信息
	 */
	public static String getVersion() {
		String version = "";
		try {
			// Escaping '+' first keeps literal plus signs in the path: "a+b.jar" becomes
			// "a%2Bb.jar" and decodes back to "a+b.jar" rather than "a b.jar".
			String path = URLDecoder.decode(Version.class.getProtectionDomain().getCodeSource().getLocation().getFile().replace("+", "%2B"), "UTF-8");
			if(path != null) {
				// If the code source is a directory rather than a jar, this throws. The exception
				// is printed and "" is returned.
				JarFile file = new JarFile(path);
				try {
					Manifest mani = file.getManifest();
					if(mani != null) {
						Attributes attr = mani.getAttributes("JIT");
						if(attr != null) {
							// Yields null when the section exists but lacks the attribute.
							version = attr.getValue(new Attributes.Name("JIT-Version"));
						}
					}
				} finally {
					// Closes the jar whether or not the manifest read succeeded.
					file.close();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Decodes '+' to a space and turns each run of %XX escapes into UTF-8 bytes. If nothing was
	 * decoded, the input is returned as is.
	 */
	private static String parse(String path) throws Exception
    {
        boolean needToChange = false;
        int numChars = path.length();
        // Strings over 500 characters start with half-size capacity, since escapes shrink the
        // text.
        StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2 : numChars);
        int i = 0;
        byte bytes[] = null;
        while(i < numChars) 
        {
            char c = path.charAt(i);
            switch(c)
            {
            case 43: // '+'
                sb.append(' ');
                i++;
                needToChange = true;
                break;

            case 37: // '%'
                try
                {
                    if(bytes == null)
                        bytes = new byte[(numChars - i) / 3];
                    int pos;
                    // Collects consecutive escapes before decoding, so "%E4%B8%AD" becomes one
                    // three-byte UTF-8 sequence.
                    for(pos = 0; i + 2 < numChars && c == '%'; c = path.charAt(i))
                    {
                        bytes[pos++] = (byte)Integer.parseInt(path.substring(i + 1, i + 3), 16);
                        i += 3;
                        if(i >= numChars)
                            break;
                    }

                    // A '%' with fewer than two characters after it, such as "%4", is rejected.
                    if(i < numChars && c == '%')
                        throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
                    sb.append(new String(bytes, 0, pos, "UTF-8"));
                }
                catch(NumberFormatException e)
                {
                    throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
                }
                needToChange = true;
                break;

            default:
                sb.append(c);
                i++;
                break;
            }
        }
        return needToChange ? sb.toString() : path;
    }

	public static void main(String[] args) {
		System.out.println("PKITOOL version: " + getVersion());
		
		JCrypto jcrypto = JCrypto.getInstance();
		try {
            jcrypto.initialize("JSJY05B_LIB", null);
            // Expects the stored library to be a JHARDLib.
            JHARDLib sess = (JHARDLib) jcrypto.openSession("JSJY05B_LIB", "PKITOOL");
            System.out.println("SessionDll version: " + sess.getSessVersion());
            jcrypto.finalize("JSJY05B_LIB", null);
        } catch (PKIException e) {
            e.printStackTrace();
        }
	}
}
