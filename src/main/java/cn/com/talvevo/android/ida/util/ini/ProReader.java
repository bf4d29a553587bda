/*
 * Loads a properties file from the app's assets into an in-memory string map and offers lookups on
 * it. The constructor checks the asset root listing for the file name and parses the file only if
 * it is listed. It then copies every entry into the map and prints whether the file was read.
 * isReader reports that outcome, add puts extra entries into the same map, and getSuffixMap
 * extracts entries whose keys contain a keyName.action. prefix.
 */
package cn.com.talvevo.android.ida.util.ini;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/**
 * 读取properties配置文件工具类
 */
public class ProReader {

	/**
	 * 缓存所有配置
	 */
	private Map<String,String> map = null;
	/**
	 * 是否存在文件
	 */
	private boolean isReader = false;
	
	/**
	 * Defaults to the keyalg.properties asset.
	 */
	public ProReader(Resources rs){
		this(rs,"keyalg.properties");
	}
	/**
	 * 构造函数：从assets中读取指定的配置文件
	 * 
	 * @param rs 资源
	 * @param proName 配置文件
	 */
	public ProReader(Resources rs,String proName){
		// The map is created before any I/O, so get returns null rather than failing when the file
		// is absent or unreadable.
		map = new HashMap<String,String>();
		try {
			// setIsRead only ever sets the flag to true, so it stays false when the name is not
			// found.
			setIsRead(rs,proName);
			if(isReader){
				Properties pro = new Properties();
				InputStream is = rs.getAssets().open(proName);
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(is));
				// Closing the buffered reader in finally also closes the asset stream, even when
				// parsing throws.
				try {
					pro.load(bufferedReader);
				} finally {
					bufferedReader.close();
				}
				Set<Object> keys = pro.keySet();
				String key;
				String value;
				for(Object k:keys){
					key = (String)k;
					value = (String)pro.get(k);
					map.put(key, value);
				}
			}
		} catch (IOException e) {
			// Entries are copied only after a complete load, so on any I/O failure the map stays
			// empty and the flag is reset to false.
			Log.e("ProReader","strut method =>"+e.toString());
			isReader = false;
		}finally{
			printReader(proName);
		}
	}
	
	
	/**
	 * 打印正常文件
	 * @param proName
	 */
	private void printReader(String proName){
		if(isReader){
			System.out.println("file:"+proName+" is exist and read....");
		}else{
			System.out.println("file:"+proName+" is not exist and read....");
		}
	}
	
	
	/**
	 * 设置文件是否存在
	 * @param rs
	 * @param proName
	 * @throws IOException
	 */
	public void setIsRead(Resources rs, String proName) throws IOException {
		// Only the asset root is listed, so a proName that contains a subdirectory path never
		// matches and is treated as missing.
		String[] files = rs.getAssets().list("");
		for(String file : files){
			if(file.equals(proName)){
				this.isReader = true;
				break;
			}
		}
	}
	
	/**
	 * 根据属性获取指定的哈希值
	 * 
	 * @param key 属性值
	 * @return 
	 */
	public Object get(String key){
		// Returns null for keys that were neither loaded nor added.
		return map.get(key);
	}
	/**
	 * 将指定的key和value保存缓存中，增加属性
	 * @param key
	 * @param value
	 */
	public void add(String key,String value){
		map.put(key, value);
	}
	
	/**
	 * 过滤获取指定的<前缀，<后缀,value>>
	 * keyName.property
	 * @param keyName 属性前缀
	 * @return
	 */
	public Map<String,String> getSuffixMap(String keyName,String action){
		// Returns null when either argument is null. A key matches if it contains keyName.action.
		// anywhere, not only at its start, and every occurrence of that text is removed to form
		// the result key. Example: keyName sm2 and action sign turn key sm2.sign.alg into entry
		// alg.
		Map<String,String> keyNameMap = null;
		if(keyName != null && action != null){
			keyNameMap = new HashMap<String,String>();
			StringBuffer keyNamesf = new StringBuffer();
			keyNamesf.append(keyName).append(".").append(action).append(".");
			String keyAction = keyNamesf.toString();
			keyNamesf = null;
			if(map!=null){
				Iterator<Entry<String, String>> keySets = map.entrySet().iterator();
				Entry<String, String> key;
				while(keySets.hasNext()){
					key = keySets.next();
					if(key.getKey().indexOf(keyAction)!=-1){
						keyNameMap.put(key.getKey().replace(keyAction, ""), key.getValue());
					}
				}
			}
		}
		return keyNameMap;
	}
	
	/**
	 * 文件是否存在读取
	 * @return
	 */
	public boolean isReader(){
		return this.isReader;
	}
}
