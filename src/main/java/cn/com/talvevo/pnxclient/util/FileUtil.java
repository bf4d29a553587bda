/*
 * Static helpers that find, check, delete and parse certificate and key files kept under
 * PNXConfigConstant.CACHEDIR. Every cache path comes from buildFilePathByChdir as directory +
 * separator + name + suffix. Split credentials are three files named alias_1, alias_2 and alias_3
 * with a .jit or .doublejit suffix. The load methods read the bytes, join the three parts with
 * SmSplitFile, and parse them through SMFileTool or PKCS12. They wrap the resulting certificate
 * and private key in a KeyEntry and turn library failures into PNXClientException codes.
 * Public-request files are read into PubFileVo objects so they can be matched later.
 */
package cn.com.talvevo.pnxclient.util;

import android.content.Context;

import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.android.ida.util.pki.util.SmSplitFile;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.util.SMFileTool;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    
    /**
     * 判断文件路径文件是否存在
     * @param path
     * @return
     */
    public static boolean isFileExist(String path) {
        // Tests existence only, so a directory at the path also counts as present.
        File file = new File(path);
        return file.exists();
    }

    /**
     * 判断是否存在三个分证书
     * @param alias
     * @return
     * @throws PNXClientException
     */
    public static boolean isSm2SplitFileVerify(String alias) throws PNXClientException {
        // Uses the .jit suffix, and throws rather than returning false when a part is missing.
        return isSm2SplitFileVerify(alias, ".jit");
    }

    /**
     * 判断是否存在三个分证书
     * @param alias
     * @param fileSuffix
     * @return
     * @throws PNXClientException
     */
    public static boolean isSm2SplitFileVerify(String alias, String fileSuffix) throws PNXClientException {
        Log.i("FileUtil isSm2SplitFileExists", "alias:" + alias);
        // Checks alias_1, alias_2 and alias_3 in that order, and the first missing one throws
        // through verifySm2SplitFile, so the method either returns true or throws; for alias "a"
        // the first path checked is CACHEDIR + separator + "a_1.jit".
        String filePath = buildFilePathByChdir(alias + "_1", fileSuffix);
        verifySm2SplitFile(filePath);
        filePath = buildFilePathByChdir(alias + "_2", fileSuffix);
        verifySm2SplitFile(filePath);
        filePath = buildFilePathByChdir(alias + "_3", fileSuffix);
        verifySm2SplitFile(filePath);
        return true;
    }
    
    /**
     * 判断是否存在三个分p12
     * @param alias
     * @param fileSuffix
     * @return
     * @throws PNXClientException
     */
    public static boolean isSm2SplitFileExists(String alias, String fileSuffix) throws PNXClientException {
        boolean ret = false;
        // Any single part being present triggers a full check of all three, so a partial set (for
        // example only a_1 and a_3) throws instead of returning false; false comes only when none
        // of the three exist.
        if(isFileExist(buildFilePathByChdir(alias + "_1", fileSuffix)) || isFileExist(buildFilePathByChdir(alias + "_2", fileSuffix)) || isFileExist(buildFilePathByChdir(alias + "_3", fileSuffix))) {
            Log.i("FileUtil isSm2SplitFileExists", "alias:" + alias + ",fileSuffix:" + fileSuffix + ", one of exist");
            isSm2SplitFileVerify(alias, fileSuffix);
            ret = true;
        }else {
            Log.i("FileUtil isSm2SplitFileExists", "alias:" + alias + ",fileSuffix:" + fileSuffix + ", not exist");
        }
        return ret;
    }
    
    /**
     * 判断是否存在三个单证
     * @param alias
     * @return
     * @throws PNXClientException
     */
    public static boolean isSm2SplitFileExists(String alias) throws PNXClientException {
        return isSm2SplitFileExists(alias, ".jit");
    }
    
    /**
     * 判断存在分证书
     * @param alias
     * @return
     * @throws PNXClientException
     */
    public static boolean isSm2AllSplitFileExists(String alias) throws PNXClientException {
        // && short-circuits, so when the .jit set is absent the .doublejit set is never checked,
        // and a partial set of either suffix throws from isSm2SplitFileExists.
        return isSm2SplitFileExists(alias, ".jit") && isSm2SplitFileExists(alias, ".doublejit");
    }

    /**
     * 判断对应证书路径是否存在
     * @param path
     * @throws PNXClientException
     */
    public static void verifySm2SplitFile(String path) throws PNXClientException {
        // This is the one place that turns a missing split-file path into the C0000122 client
        // error used by the checks above.
        if(!isFileExist(path)) {
            Log.e("FileUtil", "path:" + path + "is not exist");
            throw new PNXClientException("C0000122");
        }
    }
    
    /**
     * 删除证书的路径
     * @param path
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // The boolean from delete is not passed back, so callers cannot tell whether removal
        // happened.
        file.delete();
    }
    
    /**
     * 删除单分证书
     * @param alias
     */
    public static void deleteSignleSplitFile(String alias) {
        // Removes whichever of the three .jit parts exist and skips missing ones, so the call also
        // works on a partial set.
        String filePath = buildFilePathByChdir(alias + "_1", ".jit");
        if(isFileExist(filePath)) {
            deleteFile(filePath);
        }
        filePath = buildFilePathByChdir(alias + "_2", ".jit");
        if(isFileExist(filePath)) {
            deleteFile(filePath);
        }
        filePath = buildFilePathByChdir(alias + "_3", ".jit");
        if(isFileExist(filePath)) {
            deleteFile(filePath);
        }
    }
    
    /**
     * 删除双份分证书
     * @param alias
     */
    public static void deleteDoubleSplitFile(String alias) {
        // Works like deleteSignleSplitFile but on the .doublejit parts, leaving the .jit set
        // untouched.
        String filePath = buildFilePathByChdir(alias + "_1", ".doublejit");
        if(isFileExist(filePath)) {
            deleteFile(filePath);
        }
        filePath = buildFilePathByChdir(alias + "_2", ".doublejit");
        if(isFileExist(filePath)) {
            deleteFile(filePath);
        }
        filePath = buildFilePathByChdir(alias + "_3", ".doublejit");
        if(isFileExist(filePath)) {
            deleteFile(filePath);
        }
    }

    /**
     * Loads files from source path that match the file filter from the filter
     * 
     * @param filePath
     * @param filterFileNameExt
     * @return
     */
    public static File[] loadFilesByEXT(String filePath, final String filterFileNameExt) {
        // Returns listFiles' result directly, and that result is null when filePath is not a
        // listable directory.
        File f = new File(filePath);
        File[] files = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                boolean retValue = false;
                // Directories are rejected even when their names end with the extension.
                if (pathname.isDirectory()) {
                    return retValue;
                }
                String pathStrName = pathname.getName();
                int pos = pathStrName.lastIndexOf(".");
                if (pos != -1) {
                    String ext = pathStrName.substring(pos);
                    // The extension runs from the last dot, so "a.b.PUB" yields ".PUB"; it is
                    // lowercased before the comparison, so filterFileNameExt must be lowercase and
                    // include its leading dot to match anything.
                    retValue = filterFileNameExt.equals(ext.toLowerCase());
                }
                return retValue;
            }
        });
        return files;
    }
    
    /**
     * 获取key值
     * @param filePath
     * @param filterFileNameExt
     * @return
     */
    public static String[] findFileName(String filePath, final String filterFileNameExt) {
        File[] files = loadFilesByEXT(filePath, filterFileNameExt);
        String[] aliasName = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Cuts the name at the last occurrence of the extension, so "user01.pub" with ".pub"
            // gives "user01".
            aliasName[i] = files[i].getName().substring(0, files[i].getName().lastIndexOf(filterFileNameExt));
        }
        return aliasName;
    }

    /**
     * @param sourceInput
     * @param targetfile
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static void copyFile(InputStream sourceInput, File targetfile) throws IOException, FileNotFoundException {
        // toByteArray buffers the whole input in memory before the write, and the source stream is
        // closed here, so callers must not reuse it.
        FileOutputStream fosto = new FileOutputStream(targetfile);
        fosto.write(toByteArray(sourceInput));
        sourceInput.close();
        fosto.close();
    }

    /**
     * Combined content construct a file path
     * 
     * @param filename
     * @param postfix
     * @return
     */
    public static String buildFilePathByChdir(String filename, String postfix) {
        // For example, filename "abc_2" with postfix ".doublejit" gives CACHEDIR + separator +
        // "abc_2.doublejit"; nothing is inserted between name and postfix, so the postfix must
        // carry its own dot.
        StringBuffer filePath = new StringBuffer();
        filePath.append(PNXConfigConstant.CACHEDIR).append(File.separator);
        filePath.append(filename);
        filePath.append(postfix);
        return filePath.toString();
    }

    /**
     * Replaces every '/' in the string with '-'
     * 
     * @param str
     * @return
     */
    public static String convertBase64Biagonal(String str) {
        // replaceAll takes a regex, but "/" matches only a literal slash, so "ab/c+/" becomes
        // "ab-c+-".
        return str.replaceAll("/", "-");
    }

    /**
     * p12证书
     * 
     * @param input
     * @param pfxPassword
     * @return
     * @throws PNXClientException
     */
    public static KeyEntry loadP12File(InputStream input, char[] pfxPassword) throws PNXClientException {
        try {
            // The order is load, then decrypt with the password, then read the certificate and
            // key; the getters run only if decryption did not throw, and any PKIException, a wrong
            // password included, becomes C0000110.
            PKCS12 pKCS12 = new PKCS12();
            pKCS12.load(input);
            pKCS12.decrypt(pfxPassword);
            KeyEntry keyEntry = new KeyEntry();
            keyEntry.setCert(pKCS12.getCertificate());
            keyEntry.setKey(pKCS12.getPrivateKey());
            return keyEntry;
        } catch (PKIException e) {
            Log.e("Parse P12 Cert exception[C0000110]", "May be a wrong password", e);
            throw new PNXClientException("C0000110", e);
        }
    }

    /**
     * p12证书
     * 
     * @param input
     * @param pfxPassword
     * @return
     * @throws PNXClientException
     */
    public static KeyEntry loadP12File(byte[] input, char[] pfxPassword) throws PNXClientException {
        try {
            // Same load, decrypt and read sequence as the stream overload, fed from a byte array.
            PKCS12 pKCS12 = new PKCS12();
            pKCS12.load(input);
            pKCS12.decrypt(pfxPassword);
            KeyEntry keyEntry = new KeyEntry();
            keyEntry.setCert(pKCS12.getCertificate());
            keyEntry.setKey(pKCS12.getPrivateKey());
            return keyEntry;
        } catch (PKIException e) {
            Log.e("Parse P12 Cert exception[C0000110]", "May be a wrong password", e);
            throw new PNXClientException("C0000110", e);
        }
    }

    /**
     * sm2证书
     * 
     * @param path
     * @param pfxPassword
     * @return
     * @throws PNXClientException
     */
    public static KeyEntry loadSM2File(String path, String pfxPassword) throws PNXClientException {
        try {
            // toString on a String returns the same text; the certificate and key are taken from
            // SMFileTool's static getters only after this parse call returns.
            SMFileTool.parseSMFile(path, pfxPassword.toString());
            KeyEntry keyEntry = new KeyEntry();
            keyEntry.setCert(SMFileTool.getCert());
            keyEntry.setKey(SMFileTool.getPrvKey());
            return keyEntry;
        } catch (PKIException e) {
            Log.e("Parse P12 Cert exception[C0000110]", "May be a wrong password", e);
            throw new PNXClientException("C0000110", e);
        }
    }

    /**
     * 解析sm2证书，先用一个密码尝试，失败后换另一个密码（原密码或生成的密码）再试
     * 
     * @param path
     * @param pfxPassword
     * @param context
     * @param bind
     */
    public static KeyEntry loadSM2File(String path, String pfxPassword, Context context, String bind) throws PNXClientException {
        String againPwd;
        String pwd;
        // With bind "1" the generated password is tried first and the given one second; any other
        // value, null included, reverses the order.
        if ("1".equals(bind)) {
            againPwd = pfxPassword;
            pwd = CommonUtil.genPassWord(context, pfxPassword);
        } else {
            pwd = pfxPassword;
            againPwd = CommonUtil.genPassWord(context, pfxPassword);
        }
        boolean isDoublePwd = false;
        try {
            // The first attempt catches every Exception, so any failure falls through to the
            // second password.
            SMFileTool.parseSMFile(path, pwd);
        } catch (Exception e) {
            // 可能是密码或者imsi绑定错误，换另一个密码再试
            Log.e("Parse P12 Cert exception", "May be a wrong password or bind is not match,continue find next p12", e);
            isDoublePwd = true;
        }
        if (isDoublePwd) {
            Log.i("againP", "op againP:");
            try {
                // Only a PKIException from the retry is turned into C0000110; other exception
                // types propagate unchanged.
                SMFileTool.parseSMFile(path, againPwd);
            } catch (PKIException e) {
                Log.e("Parse P12 Cert exception[C0000110]", "May be a wrong password", e);
                throw new PNXClientException("C0000110", e);
            }
        }
        try {
            // Reached only after one of the two parse calls returned normally; a failure while
            // reading the certificate or key also maps to C0000110.
            KeyEntry keyEntry = new KeyEntry();
            keyEntry.setCert(SMFileTool.getCert());
            keyEntry.setKey(SMFileTool.getPrvKey());
            return keyEntry;
        } catch (Exception e) {
            Log.e("Parse P12 Cert exception[C0000110]", "May be a wrong password", e);
            throw new PNXClientException("C0000110", e);
        }
    }

    public static byte[] readfile(String filename) throws Exception {

        // The array is sized from the file length cast to int and filled by a single read call.
        RandomAccessFile f = new RandomAccessFile(filename, "rw");
        byte[] ret = new byte[(int) f.length()];
        f.read(ret);
        f.close();
        return ret;
    }

    /**
     * 读取三个证书然后解析
     * 
     * @param alias
     * @param pfxPassword
     * @param context
     * @param bind
     * @return
     * @throws PNXClientException
     */
    public static KeyEntry loadSM2SplitFile(String alias, String pfxPassword, Context context, String bind) throws PNXClientException {
        // Fixes the suffix to .jit; the five-argument overload also accepts .doublejit.
        return loadSM2SplitFile(alias, pfxPassword, context, bind, ".jit");
    }

    /**
     * 读取三个证书然后解析
     * 
     * @param alias
     * @param pfxPassword
     * @param context
     * @param bind
     * @param fileSuffix
     * @return
     * @throws PNXClientException
     */
    public static KeyEntry loadSM2SplitFile(String alias, String pfxPassword, Context context, String bind, String fileSuffix) throws PNXClientException {
        Log.i("FileUtil loadSM2SplitFile", "alias:" + alias);
        String againPwd;
        String pwd;
        // Uses the same password order as loadSM2File, so bind "1" means the generated password
        // goes first.
        if ("1".equals(bind)) {
            againPwd = pfxPassword;
            pwd = CommonUtil.genPassWord(context, pfxPassword);
        } else {
            pwd = pfxPassword;
            againPwd = CommonUtil.genPassWord(context, pfxPassword);
        }
        boolean isDoublePwd = false;
        byte[] sm1;
        byte[] sm2;
        byte[] sm3;
        try {
            // All three parts must be readable before any parsing starts, and any failure, such as
            // a missing alias_2 file, becomes C0000123.
            sm1 = readfile(buildFilePathByChdir(alias + "_1", fileSuffix));
            sm2 = readfile(buildFilePathByChdir(alias + "_2", fileSuffix));
            sm3 = readfile(buildFilePathByChdir(alias + "_3", fileSuffix));
        } catch (Exception e) {
            throw new PNXClientException("C0000123", e);
        }
        // Joins the parts from the _1, _2 and _3 byte arrays into one array, and both password
        // attempts below parse this joined data rather than a file path.
        byte[] sm = SmSplitFile.parseSm2SplitFile(sm1, sm2, sm3);

        try {
            SMFileTool.parseSMFile(sm, pwd);
        } catch (Exception e) {
            // 可能是密码或者imsi绑定错误，换另一个密码再试
            Log.e("Parse P12 Cert exception", "May be a wrong password or bind is not match,continue find next p12", e);

            isDoublePwd = true;
        }
        if (isDoublePwd) {
            Log.i("againP", "op againP:");
            try {
                SMFileTool.parseSMFile(sm, againPwd);
            } catch (PKIException e) {
                Log.e("Parse P12 Cert exception[C0000110]", "May be a wrong password", e);
                throw new PNXClientException("C0000110", e);
            }
        }
        try {
            KeyEntry keyEntry = new KeyEntry();
            keyEntry.setCert(SMFileTool.getCert());
            keyEntry.setKey(SMFileTool.getPrvKey());
            return keyEntry;
        } catch (Exception e) {
            Log.e("Parse P12 Cert exception[C0000110]", "May be a wrong password", e);
            throw new PNXClientException("C0000110", e);
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; the stream is not closed here, and
     * copyFile closes it itself.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /**
     * 获得list中keyEntry
     * 
     * @param certAilas
     * @return
     * @throws PKIException
     * @throws FileNotFoundException
     */
    public static KeyEntry[] getSm2CertEntrys(String[] certAilas) throws PKIException, FileNotFoundException {
        // Builds one KeyEntry per alias that holds only a certificate parsed from <alias>.cer,
        // with no private key; a missing file throws FileNotFoundException and the entries built
        // so far are lost.
        KeyEntry[] keyentrys = new KeyEntry[certAilas.length];
        for (int i = 0; i < certAilas.length; i++) {
            keyentrys[i] = new KeyEntry();
            String certpath = buildFilePathByChdir(certAilas[i], ".cer");
            keyentrys[i].setCert(new X509Cert(new FileInputStream(certpath)));
        }
        return keyentrys;
    }

    /**
     * 获得list中keyEntry
     * 
     * @param certAilas
     * @return
     * @throws PKIException
     * @throws FileNotFoundException
     */
    public static KeyEntry[] getDoubleSm2CertEntrys(String[] certAilas) throws PKIException, FileNotFoundException {
        KeyEntry[] keyentrys = new KeyEntry[certAilas.length];
        for (int i = 0; i < certAilas.length; i++) {
            keyentrys[i] = new KeyEntry();
            String envcertpath = buildFilePathByChdir(certAilas[i], ".doublecer");
            // Prefers the .doublecer certificate and falls back to .cer, so each entry gets
            // exactly one certificate, and the fallback throws if .cer is also missing.
            if (isFileExist(envcertpath)) {
                Log.i("getDoubleSm2CertEntrys", ".doublecer, exist");
                keyentrys[i].setCert(new X509Cert(new FileInputStream(envcertpath)));
            } else {
                Log.i("getDoubleSm2CertEntrys", ".cer,exist");
                String certpath = buildFilePathByChdir(certAilas[i], ".cer");
                keyentrys[i].setCert(new X509Cert(new FileInputStream(certpath)));

            }
        }
        return keyentrys;
    }

    /**
     * 获得list中keyEntry
     * 
     * @param certAila
     * @return
     * @throws PKIException
     * @throws FileNotFoundException
     */
    public static KeyEntry getSm2CertEntry(String certAila) throws PKIException, FileNotFoundException {
        // Single-alias form of getSm2CertEntrys, which likewise sets only a certificate.
        KeyEntry keyentry = new KeyEntry();
        String certpath = buildFilePathByChdir(certAila, ".cer");
        keyentry.setCert(new X509Cert(new FileInputStream(certpath)));
        return keyentry;
    }

    /**
     * 列出单证书或者分证书open文件
     * 
     * @param pwd
     * @param p12filePath
     * @return
     * @throws PNXClientException
     */
    public static KeyEntry loadSM2KeyEntry(String pwd, String p12filePath) throws PNXClientException {
        KeyEntry keyEntry = null;
        try {
            // The catch rethrows the exception unchanged, so this behaves the same as calling
            // loadSM2File directly.
            keyEntry = FileUtil.loadSM2File(p12filePath, pwd);
        } catch (PNXClientException e) {
            throw e;
        }
        return keyEntry;

    }

    /**
     * 列出单证书或者分证书open文件
     * 
     * @param pwd
     * @param p12filePath
     * @return
     * @throws PNXClientException
     */
    public static KeyEntry loadSM2KeyEntry(String pwd, String p12filePath, Context context, String bind) throws PNXClientException {
        KeyEntry keyEntry = null;
        try {
            // Rethrows unchanged, keeping loadSM2File's bind-dependent two-password attempt.
            keyEntry = FileUtil.loadSM2File(p12filePath, pwd, context, bind);
        } catch (PNXClientException e) {
            throw e;
        }
        return keyEntry;

    }

    /**
     * 判断是否是sm2证书，true:sm2证书，false：不是
     * 
     * @param alias
     * @return
     */
    public static boolean isSM2CertByAlias(String alias) {
        // Decided only by whether <alias>.doublep12 exists in the cache directory; the file's
        // contents are not read.
        String p12doublefilePath = buildFilePathByChdir(alias, ".doublep12");
        return FileUtil.isFileExist(p12doublefilePath);
    }

    /**
     * 获取资源目录下的文件的内容信息
     * 
     * @param filePath
     * @param filterFileNameExt
     * @return
     */
    public static List<PubFileVo> getPubFileContent(String filePath, final String filterFileNameExt) {
        List<PubFileVo> pubList = new ArrayList<PubFileVo>();
        File[] pubFile = loadFilesByEXT(filePath, filterFileNameExt);
        // A file that fails to read is logged and skipped, so the list can be shorter than the
        // number of matched files.
        for (File file : pubFile) {
            try {
                pubList.add(getPubFileAttbute(file));
            } catch (Exception e) {
                Log.e("getPubFileContent", e.getMessage());
            }
        }
        return pubList;
    }
    
    private static PubFileVo getPubFileAttbute(File file) throws Exception {
        PubFileVo pubVo = new PubFileVo();
        pubVo.setFileName(file.getName());
        pubVo.setPath(file.getAbsolutePath());
        BufferedReader br = new BufferedReader(new FileReader(file));
        String s;
        int i = 0;
        // The first line becomes p10 and every later line overwrites encP10, so the last line wins
        // and a one-line file leaves encP10 null.
        while((s=br.readLine())!=null){
            if (i == 0) {
                pubVo.setP10(s);
            } else {
                pubVo.setEncP10(s);
            }
            i++;
        }
        br.close();
        return pubVo;
    }

}
