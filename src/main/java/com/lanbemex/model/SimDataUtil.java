package com.lanbemex.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * UICC卡的处理方法类
 * 
 * 
 */
public class SimDataUtil {
	
	private static Context context;
	private static SimDataUtil instance = null; // 单例方法的实例
	private static String tagValue;
	private static String number;
	
	private SimDataUtil() {
	}
	
	public static SimDataUtil getInstance(Context context) {
		// Every call replaces the static context, so writeAdnRecord uses the most recent one.
		SimDataUtil.context = context;
		if (instance == null) {
			instance = new SimDataUtil();
		}
		return instance;
	}
	
	/** 反转数字 */
	private static String reverseDigits(int i) {
		// Example: 12 gives "21", and 10 gives "01".
		return new StringBuffer(String.valueOf(i)).reverse().toString();
	}
	
	/**
	 * 双密钥Triple DES加密算法
	 * 
	 * @param key
	 *            32位16进制密钥
	 * @param inputData
	 *            待加密数据
	 * @return String类型的密文数据
	 * */
	public static String tripleDesEncrypt(String key, String inputData) {
		// key needs at least 32 hex characters: the first 16 are K1 and the next 16 are K2. The
		// result is E(K1, D(K2, E(K1, data))) in ECB without padding, so inputData must be a
		// multiple of 16 hex characters. Any exception, including one from a short key, yields
		// null.
		String responseValue = null;
		try {
			String des1Key = key.substring(0, 16);// 3DES的第一组密钥
			String firstStepPadiingData = "0000000000000000";
			//第一步：用第一组密钥做DES加密
			String cgvaule = desCipher(des1Key, inputData, firstStepPadiingData, "DES/ECB/NoPadding");
			//第二步：用第二组密钥对第一步结果做DES解密
			String des3Key = key.substring(16, 32);// 3DES的第二组密钥
			byte[] newBye = new byte[8];
			byte[] iVDatas = (firstStepPadiingData.equals("") || firstStepPadiingData == null) ? SimDataUtil
					.hexToBytes(firstStepPadiingData) : newBye;
			IvParameterSpec iv = new IvParameterSpec(iVDatas);
			SecretKeySpec myKey = new SecretKeySpec(hexToBytes(des3Key), "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			if ("DES/ECB/NoPadding".equals("DES/CBC/NoPadding")) {
				cipher.init(Cipher.DECRYPT_MODE, myKey, iv);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, myKey);
			}
			String triple1 = bytesToHex(cipher.doFinal(SimDataUtil
					.hexToBytes(cgvaule)));
			//第三步：用第一组密钥对上一步结果再做DES加密
			responseValue = desCipher(des1Key, triple1, firstStepPadiingData,
					"DES/ECB/NoPadding");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseValue;
	}
	
	/***
	 * DES加密码算法
	 * 
	 * @param DesKey
	 *            密钥(这里只能是合法DES密钥，3DES加密需要多次调用）
	 * @param de1InputData
	 *            待加密数据
	 * @param paddingData
	 *            CBC模式使用的16进制初始化向量，为空时使用全零
	 * @param desEncryptMethod
	 *            DES加密方法 > DES/ECB/NoPadding > DES/CBC/NoPadding
	 * @return String类型的密文数据
	 * */
	public static String desCipher(String DesKey, String de1InputData,
			String paddingData, String desEncryptMethod)
					throws InvalidAlgorithmParameterException, InvalidKeyException,
					NoSuchAlgorithmException, BadPaddingException,
					IllegalBlockSizeException, NoSuchPaddingException {
		byte[] newBye = new byte[8];
		// Null or empty paddingData gives an all-zero 8-byte IV. The IV is passed to the cipher
		// only in CBC mode.
		byte[] iVDatas = ("".equals(paddingData) || paddingData == null) ? newBye
				: hexToBytes(paddingData);
		IvParameterSpec iv = new IvParameterSpec(iVDatas);
		// DesKey must be 16 hex characters (8 bytes). With NoPadding the input must be whole
		// 8-byte blocks, or doFinal throws IllegalBlockSizeException.
		SecretKeySpec desKey = new SecretKeySpec(hexToBytes(DesKey), "DES");
		Cipher mCipher = Cipher.getInstance(desEncryptMethod);
		if (desEncryptMethod.equals("DES/CBC/NoPadding")) {
			mCipher.init(Cipher.ENCRYPT_MODE, desKey, iv);
		} else {
			mCipher.init(Cipher.ENCRYPT_MODE, desKey);
		}
		
		return bytesToHex(mCipher.doFinal(hexToBytes(de1InputData)));
		
	}
	
	// 将byte数组转换为表示16进制的String值
	public static String bytesToHex(byte[] bytes) {
		// Produces two uppercase digits per byte; for example {0x0A, (byte) 0xFF} gives "0AFF".
		// Throws on null.
		String result = "";
		int value = 0;
		for (int i = 0; i < bytes.length; i++) {
			value = bytes[i];
			if (value < 0) {
				value += 256;
			}
			if (value < 16) {
				result += "0" + Integer.toString(value, 16);
			} else {
				result += Integer.toString(value, 16);
			}
		}
		return result.toUpperCase();
	}
	
	/**
	 * 拨号地址需要特殊处理为BCD编码
	 */
	private static byte[] toBcdAddress(String address, boolean paramBoolean) {
		// Byte 0 is 0x91 if the string contains '+', otherwise 0x81. Digits follow two per byte,
		// the first digit in the low nibble, and an odd count is padded with 0xF in the high
		// nibble. Example: "+123" gives 91 21 F3. '*', '#', ',' and 'N' map to 10 to 13, and any
		// other character throws. Returns null when no digits remain, as for "" or "+" alone.
		int length = address.length();
		int digitCount = 0;
		int plus = 0;
		int digitIndex = 0;
		byte[] bcd = null;
		if (address.indexOf('+') != -1) {
			plus = 1;
		}
		digitCount = plus != 0 ? length - 1 : length;
		if (digitCount != 0) {
			// Allocates (digitCount + 1) / 2 digit bytes plus one type byte; for example, 3 digits need 2 +
			// 1 = 3 bytes.
			bcd = new byte[(digitCount + 1) / 2 + 1];
			for (int k = 0; k < length; ++k) {
				int value = address.charAt(k);
				if (value == 43) {
					continue;
				}
				int shift = (digitIndex & 0x1) == 1 ? 4 : 0;
				int pos = (digitIndex >> 1) + 1;
				int old = bcd[pos];
				if ((value >= 48) && (value <= 57)) {
					value -= 48;
				} else {
					int code;
					if (value == 42) {
						code = 10;
					} else if (value == 35) {
						code = 11;
					} else if (value == 44) {
						code = 12;
					} else if (value == 78) {
						code = 13;
					} else {
						throw new RuntimeException("invalid char for BCD "
								+ (char) value);
					}
					value = code;
				}
				bcd[pos] = ((byte) (old | (byte) (value & 0xF) << shift));
				++digitIndex;
			}
			if ((digitIndex & 0x1) == 1) {
				bcd[(digitIndex >> 1) + 1] |= 240;
			}
			bcd[0] = ((byte) (plus != 0 ? 145 : 129));
		}
		return bcd;
	}
	
	/**
	 * 拼PDU码
	 * @param senderNumber 发送方号码
	 * @param messageContent 短信内容
	 * @return PDU字节数组
	 */
	public static byte[] buildPdu(String senderNumber, byte messageContent[]) {
		// Layout: the length of the encoded "+8600" (type byte included), that encoded address,
		// fixed byte 4, the digit count of senderNumber, its encoded address, fixed bytes 0 and 8,
		// a seven-byte timestamp, then messageContent.
		byte[] scAddress = stripDialChars("+8600");
		byte[] senderAddress = stripDialChars(senderNumber);
		int scAddressLength = scAddress.length;
		byte[] pdu = null;
		ByteArrayOutputStream pduStream = null;
		try {
			pduStream = new ByteArrayOutputStream();
			pduStream.write(scAddressLength);
			pduStream.write(scAddress);
			pduStream.write(4);
			// The address length counts its digits (semi-octets), not the characters given.
			int digits = (senderAddress.length - 1) * 2 - ((senderAddress[senderAddress.length - 1] & 0xF0) == 0xF0 ? 1 : 0);
			pduStream.write((byte) digits);
			pduStream.write(senderAddress);
			pduStream.write(0);
			try {
				pduStream.write(8);
				Calendar calendar = Calendar.getInstance();
				String year = String.valueOf(calendar.get(Calendar.YEAR));
				String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
				String days = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
				String hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
				String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
				String seconds = String.valueOf(calendar.get(Calendar.SECOND));
				// Each field becomes two digits with the digits swapped; for example, month 7
				// gives "70" and 12 gives "21". The year uses its last two digits, and the fixed
				// "23" completes the seven bytes.
				String reg = toSwappedBcd(year.substring(2)) + toSwappedBcd(month) + toSwappedBcd(days) + toSwappedBcd(hours) + toSwappedBcd(minutes) + toSwappedBcd(seconds) + "23";
				byte[] regs = hexToBytesPadded(reg);
				pduStream.write(regs);
				pduStream.write(messageContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pdu = pduStream.toByteArray();
			Log.e("Pdu", pduStream.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return pdu;
	}
	
	public static String bytesToHexChars(byte[] bytes) {
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// Two uppercase characters per byte, giving the same output as bytesToHex.
		char[] chars = new char[bytes.length << 1];
		for (int i = 0;; ++i) {
			if (i >= bytes.length) {
				return new String(chars);
			}
			int j = 0xFF & bytes[i];
			chars[(i << 1)] = digits[(j >>> 4)];
			chars[((i << 1) + 1)] = digits[(j & 0xF)];
		}
	}
	
	public static byte[] hexToBytes(String hex) {
		// Returns null for null or odd-length input and an empty array for "". Non-hex pairs throw
		// NumberFormatException.
		if ((hex != null) && (hex.length() % 2 != 1)) {
			int i = hex.length();
			byte[] bytes = new byte[i / 2];
			for (int j = 0;; ++j) {
				if (j == i / 2) {
					return bytes;
				}
				String str = hex.substring(j << 1, (j << 1) + 2);
				bytes[j] = ((byte) Integer.parseInt(str, 16));
			}
		}
		return null;
	}
	
	public static byte[] hexToBytesFast(String s)
	{
		// Has no checks: odd length throws StringIndexOutOfBoundsException, and a non-hex
		// character gives a digit of -1, which alters the byte without an error.
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
	
	/** 反转换字节码 */
	private static String toSwappedBcd(String str) {
		// str must parse as a non-negative int once spaces are removed. Leading zeros are lost
		// before reversal: "05" gives "50", and "0" gives "00".
		String revStr = str.replaceAll(" ", "");
		return (reverseDigits(Integer.parseInt(revStr))).equals("0") ? "00"
				: ((reverseDigits(Integer.parseInt(revStr))).length() == 1 ? (reverseDigits(Integer
						.parseInt(revStr)) + "0")
						: reverseDigits(Integer.parseInt(revStr)));
	}
	
	/**
     * 将16进制字符串转换为byte数组，若奇数个字符，则在前面补0<br>
     *  */
    private static byte[] hexToBytesPadded(String hex) {
		int length = hex.length();
		int hexType = 0;
		// Odd length gets a leading zero, so "123" becomes "0123" and yields {0x01, 0x23}.
		if (length % 2 != hexType) {
			hex = "0" + hex;
			length = hex.length();
		}
		int len = length;
		if (length >= 2) {
			len = length / 2;
		}
		byte[] bytes = new byte[len];
		byte[] chars = hex.getBytes();
		
		for (int i = 0; i < hex.length() / 2; i++) {
			int pos = i * 2;
			bytes[i] = (byte) ((charValue(chars[pos]) << 4) + charValue(chars[pos + 1]));
		}
		return bytes;
	}
	
	/**
	 * chars数组中的值为数字时，-48，为小写字母时，-97+10，其他情况，-65+10
	 */

	private static int charValue(byte b) {
		// Input is not validated; characters outside 0-9, a-f and A-F produce values outside
		// 0..15.
		if (b >= (byte) '0' && b <= (byte) '9') {
			return b - '0';
		} else if (b >= (byte) 'a' && b <= (byte) 'z') {
			return (b - 'a') + 10;
		} else {
			return (b - 'A') + 10;
		}
	}
	
	/**
	 * 过滤拨号地址中的字符，再转换为BCD编码
	 */
	private static byte[] stripDialChars(String address) {
		String stripped;
		if (address != null) {
			// Digits are kept. '+' is kept only at the start or right after "*31#" or "#31#". '*',
			// '#' and 'N' are kept, ',' or ';' ends the number, and anything else is dropped. A
			// null argument passes null to toBcdAddress, which throws on length().
			int j = address.length();
			StringBuilder sb = new StringBuilder(j);
			for (int i = 0; i < j; ++i) {
				char ch = address.charAt(i);
				int digit = Character.digit(ch, 10);
				if (digit != -1) {
					sb.append(digit);
				} else if (ch == '+') {
					String str = sb.toString();
					if ((str.length() == 0) || (str.equals("*31#"))
							|| (str.equals("#31#"))) {
						sb.append(ch);
					}
				} else if (((ch >= '0') && (ch <= '9')) || (ch == '*') || (ch == '#')
						|| (ch == '+') || (ch == 'N')) {
					sb.append(ch);
				} else if ((ch == ',') || (ch == ';')) {
					break;
				}
			}
			stripped = sb.toString();
		} else {
			stripped = null;
		}
		return toBcdAddress(stripped, false);
	}
	
	public final boolean writeAdnRecord(String tagAdn) {
		boolean flag = true;
		Log.i("ADNHelper", "writeContent...");
		// Accepts 19 to 32 characters: the first 18 are the number and the remaining 1 to 14 are
		// the tag. Both are also stored in static fields that are overwritten on each call.
		int i = tagAdn.length();
		if (i <= 18) {
			Log.e("ADNHelper", "写入通讯录的数据分包有误，太少...");
			flag = false;
		} else if (i > 32) {
			Log.e("ADNHelper", "写入通讯录的数据分包有误，太多...");
			flag = false;
		} else {
			number = tagAdn.substring(0, 18);
			tagValue = tagAdn.substring(18);
			ContentResolver contentResolver = null;
			ContentValues contentValues = null;
			Cursor cursor = null;
			Uri rUri = null;
			
			String tag = tagValue;
			String adnNumber = SimDataUtil.number;
			contentResolver = SimDataUtil.context.getContentResolver();
			contentValues = new ContentValues();
			contentValues.put("tag", tag);
			contentValues.put("number", adnNumber);
			Log.i("ADNHelper", "writeContentValues...");
			// Providers are tried in the order icc, icc0, icc1; the first whose query returns a
			// cursor receives the insert.
			rUri = Uri.parse("content://icc/adn");
			if (rUri != null) {
				cursor = contentResolver.query(rUri, null, null, null,
						null);
				if (cursor == null) {
					Log.e("ADNHelper", "localCursor is null");
					rUri = Uri.parse("content://icc0/adn");
				}
			} else {
				rUri = Uri.parse("content://icc0/adn");
			}
			if (rUri != null) {
				if (cursor == null) {
					cursor = contentResolver.query(rUri, null, null, null,
							null);
				}
				if (cursor == null) {
					Log.e("ADNHelper", "localCursor is null");
					rUri = Uri.parse("content://icc1/adn");
				}
			} else {
				rUri = Uri.parse("content://icc1/adn");
			}
			if (rUri == null) {
				flag = false;
			} else {
				if (cursor == null) {
					cursor = contentResolver.query(rUri, null, null,
							null, null);
				}
				// Both branches insert the same record, so the existing row count does not change
				// the outcome.
				if (cursor == null) {
					flag = false;
				} else if (cursor.getCount() == 0) {
					if (contentResolver.insert(rUri, contentValues) == null) {
						Log.e("ADNHelper", "writeCMDSmallraw insert false");
						flag = false;
					} else {
						Log.i("ADNHelper", "writeCMDSmallraw insert true");
						flag = true;
					}
				} else {
					
					if (contentResolver.insert(rUri, contentValues) == null) {
						Log.e("ADNHelper", "insert  failed...");
						flag = false;
					} else {
						Log.e("ADNHelper", "insert  success...");
						flag = true;
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}
	
}
