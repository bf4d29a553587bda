package cn.com.talvevo.android.ida.util.ini;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads an ini file from the assets: "[section]" lines open a section, "key=value" lines fill
 * it, lines starting with ';' or '#' are comments. A missing file reads as empty.
 */
public class InIReader {

	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * Reads keytype.ini: the hard types (PKIConstant.setJHardType) the token library opens, one
	 * section each.
	 */
	public InIReader(Resources rs) {
		this(rs, "keytype.ini");
	}

	public InIReader(Resources rs, String iniName) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(rs.getAssets().open(iniName), "UTF-8"));
			try {
				Map<String, String> section = null;
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
						continue;
					}
					if (line.startsWith("[") && line.endsWith("]")) {
						section = new HashMap<String, String>();
						sections.put(line.substring(1, line.length() - 1).trim(), section);
					} else if (section != null && line.indexOf('=') > 0) {
						int pos = line.indexOf('=');
						section.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.w("InIReader", iniName + " not read: " + e);
		}
	}

	/**
	 * The section names, in file order.
	 */
	public Set<String> getSections() {
		return sections.keySet();
	}

	/**
	 * The value of the key in the section, or null.
	 */
	public String get(String section, String key) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}
}
