/*
 * Checks the format of UAF registration, authentication and deregistration request messages and
 * reports the first problem it finds. Each check returns an empty string when the value passes and
 * a UAFErrorCode message otherwise, so callers chain checks by testing for "" and stop at the
 * first failure. Regformat, authformat and deregFormat parse a JSON array with Gson, then call
 * headerFormat and the field checks in a fixed order. Inside them, parse errors and runtime
 * exceptions become ERROR_FORMAT_INFO. validNoAAIDPolice is the one check that signals success
 * with null, and policeFormat maps that back to "".
 */
package cn.com.talvevo.fido.util;

import cn.com.talvevo.fido.msg.AuthenticationRequest;
import cn.com.talvevo.fido.msg.DeregisterAuthenticator;
import cn.com.talvevo.fido.msg.DeregistrationRequest;
import cn.com.talvevo.fido.msg.MatchCriteria;
import cn.com.talvevo.fido.msg.OperationHeader;
import cn.com.talvevo.fido.msg.Policy;
import cn.com.talvevo.fido.msg.RegistrationRequest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * UAF 请求消息的格式校验
 */
public class MessageValidUtil {

    private static String LOGTAG = MessageValidUtil.class.getSimpleName();

    /**
     * Challenge字段的规定格式如下（base64格式）： 至少8个字节，比如4个ASCII码字符或1个中文字符。 至多64个字节，比如32个ASCII码字符或16个中文字符。
     * ***********************************
     *
     * @param challenge base64格式的完整 challenge
     * @return 规定格式如上面注释所示
     */
    public static String finalChallengeFormat(String challenge) {
        // Checks run in the order null, empty, byte length, then Base64. A 4-character ASCII value
        // such as "abcd" (4 bytes) is therefore reported as too short before its encoding is
        // examined. Lengths use getBytes() with the platform default charset.
        String retryRepMsg = "";
        if (challenge == null) {
            retryRepMsg = UAFErrorCode.ERROR_CHALLENGE_NULL;
        } else if ("".equalsIgnoreCase(challenge)) {
            retryRepMsg = UAFErrorCode.ERROR_CHALLENGE_EMPTY;
        } else if (challenge.getBytes().length < 8) {
            retryRepMsg = UAFErrorCode.ERROR_CHALLENGE_LESSTHAN;
        } else if (challenge.getBytes().length > 64) {
            retryRepMsg = UAFErrorCode.ERROR_CHALLENGE_MORETHAN;
        } else if (!Base64Util.isBase64Encode(challenge.getBytes())) {
            retryRepMsg = UAFErrorCode.ERROR_CHALLENGE_NO_BASE64;
        }
        return retryRepMsg;
    }

    /**
     * 用户名是字符串字段。它定义了一个动态登录的用户。 用户名不能为空，最大长度不能超过128个字符。
     *
     * @param userName
     */
    public static String userNameFormat(String userName) {
        // An empty name passes; only null and names longer than 128 are rejected. The limit counts
        // String.length() (UTF-16 units), not bytes as the challenge and serverData checks do.
        String retryRepMsg = "";
        if (userName == null) {
            retryRepMsg = UAFErrorCode.ERROR_USERNAME_NULL;
        } else if (userName.length() > 128) {
            retryRepMsg = UAFErrorCode.ERROR_USERNAME_LENTH_THAN;
        }
        return retryRepMsg;
    }

    /**
     * ServerData字段不能为空，最大不超过1536个字节。
     *
     * @param serverData
     */
    public static String serverDataFormat(String serverData) {
        // The 1536 limit counts bytes in the platform default charset, so non-ASCII text reaches
        // it with fewer characters.
        String retryRepMsg = "";
        if (serverData == null) {
            retryRepMsg = UAFErrorCode.ERROR_LENGTH_SERVERDATA_NULL;
        } else if ("".equals(serverData)) {
            retryRepMsg = UAFErrorCode.ERROR_LENGTH_SERVERDATA_EMPTY;
        } else if (serverData.getBytes().length > 1536) {
            retryRepMsg = UAFErrorCode.ERROR_LENGTH_SERVERDATA_THRAN_LENGTH;
        }
        return retryRepMsg;
    }

    /**
     * 必须给出aaid或者assertionScheme和authenticationAlgorithms
     *
     * @param accepted
     * @return 不合法时返回错误信息，否则返回null
     */
    public static String validNoAAIDPolice(MatchCriteria[][] accepted) {
        // accepted and every element must be non-null, or a NullPointerException is thrown, which
        // Regformat and authformat turn into ERROR_FORMAT_INFO. An empty outer or inner array
        // passes.
        for (int i = 0; i < accepted.length; i++) {
            for (int j = 0; j < accepted[i].length; j++) {
                MatchCriteria match = accepted[i][j];
                // A criteria fails only when it has no aaid and also lacks a non-empty
                // assertionSchemes or a non-empty authenticationAlgorithms. For example, an empty
                // aaid with one assertion scheme and null authenticationAlgorithms is rejected,
                // while any non-empty aaid passes on its own.
                if ((null == match.getAaid() || 0 == match.getAaid().length)
                        && (null == match.getAssertionSchemes() || 0 >= match.getAssertionSchemes().length || match.getAuthenticationAlgorithms() == null || 0 >= match.getAuthenticationAlgorithms().length)) {
                    return UAFErrorCode.ERROR_NOAAID_AND_NO_ASSERTIONSCHEM;
                }
            }
        }
        return null;
    }

    /**
     * Policy字段校验，包含多个MatchCriteria。 注册流程中Accepted字段至少包含一项。
     *
     * @param police
     */
    public static String policeFormat(Policy police) {
        // The one-argument form applies registration rules, where an empty accepted array is an
        // error.
        return policeFormat(police, "Reg");
    }

    /**
     * For any op other than "Reg" an empty accepted array is allowed, because validNoAAIDPolice
     * then loops zero times and returns null.
     */
    public static String policeFormat(Policy police, String op) {
        String retryRepMsg = "";
        if (police == null) {
            retryRepMsg = UAFErrorCode.ERROR_POLICY_NULL;
        } else if (police.getAccepted() == null) {
            retryRepMsg = UAFErrorCode.ERROR_POLICY_ACCEPTED_NULL;
        } else if ("Reg".equals(op) && police.getAccepted().length == 0) {
            retryRepMsg = UAFErrorCode.ERROR_POLICY_ACCEPTED_EMPTY;
        } else {
            String validNoAAIDPolice = MessageValidUtil.validNoAAIDPolice(police.getAccepted());
            if (validNoAAIDPolice != null) {
                retryRepMsg = validNoAAIDPolice;
            }
        }

        return retryRepMsg;
    }


    public static String Regformat(String reqMsg) {

        String retryRepMsg = "";
        Gson gson = new GsonBuilder().serializeNulls().create();
        RegistrationRequest regReq = null;
        try {
            LogUtil.d(LOGTAG, "validFidoAppReQuest:" + reqMsg);
            if (reqMsg == null || "".equalsIgnoreCase(reqMsg)) {
                retryRepMsg = UAFErrorCode.ERROR_REQ_NULL;
                return retryRepMsg;
            }
            // The message must be a JSON array; a single JSON object fails to parse and the catch
            // reports ERROR_FORMAT_INFO. An array of more than one request is rejected.
            if (gson.fromJson(reqMsg, RegistrationRequest[].class).length > 1) {
                retryRepMsg = UAFErrorCode.ERROR_MSG_MORETHAN;
                return retryRepMsg;
            }
            // The text is parsed a second time to take the first element. "[]" makes the index
            // throw and ends as ERROR_FORMAT_INFO, while "[null]" yields a null element reported
            // as ERROR_REQ_NULL.
            regReq = gson.fromJson(reqMsg, RegistrationRequest[].class)[0];

            if (regReq == null) {
                retryRepMsg = UAFErrorCode.ERROR_REQ_NULL;
                return retryRepMsg;
            } else {
                // Header, policy, username and challenge are checked in this order, each only when
                // the previous one returned "", so the first failure is the result.
                retryRepMsg = headerFormat(regReq.getHeader(), "Reg", reqMsg);
                if ("".equals(retryRepMsg)) {
                    retryRepMsg = policeFormat(regReq.getPolicy());
                    if ("".equals(retryRepMsg)) {
                        retryRepMsg = userNameFormat(regReq.getUsername());
                        if ("".equals(retryRepMsg)) {
                            retryRepMsg = finalChallengeFormat(regReq.getChallenge());
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            retryRepMsg = UAFErrorCode.ERROR_FORMAT_INFO;
            return retryRepMsg;
        } finally {
            // Runs on every path, including the early returns and a successful "" result, so each
            // outcome is written to the error log.
            LogUtil.e(LOGTAG, retryRepMsg);
        }

        return retryRepMsg;
    }


    public static String authformat(String reqMsg) {

        String retryRepMsg = "";
        Gson gson = new Gson();
        AuthenticationRequest authReq = null;
        try {
            LogUtil.d(LOGTAG, "validFidoAppReQuest:" + reqMsg);
            if (reqMsg == null || "".equalsIgnoreCase(reqMsg)) {
                retryRepMsg = UAFErrorCode.ERROR_REQ_NULL;
                return retryRepMsg;
            }
            if (gson.fromJson(reqMsg, AuthenticationRequest[].class).length > 1) {
                retryRepMsg = UAFErrorCode.ERROR_MSG_MORETHAN;
                return retryRepMsg;
            }
            authReq = gson.fromJson(reqMsg, AuthenticationRequest[].class)[0];

            if (authReq == null) {
                retryRepMsg = UAFErrorCode.ERROR_REQ_NULL;
                return retryRepMsg;
            } else {
                // Authentication has no username check, and its policy may carry an empty accepted
                // list.
                retryRepMsg = headerFormat(authReq.getHeader(), "Auth", reqMsg);
                if ("".equals(retryRepMsg)) {
                    retryRepMsg = policeFormat(authReq.getPolicy(), "Auth");
                    if ("".equals(retryRepMsg)) {
                        if ("".equals(retryRepMsg)) {
                            retryRepMsg = finalChallengeFormat(authReq.getChallenge());
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            retryRepMsg = UAFErrorCode.ERROR_FORMAT_INFO;
            return retryRepMsg;
        } finally {
            LogUtil.e(LOGTAG, retryRepMsg);
        }

        return retryRepMsg;
    }

    /**
     * 校验消息头：op、upv、appID，非dereg流程还校验serverData
     *
     * @param header
     * @return 合法时返回空字符串，否则返回错误信息
     */
    public static String headerFormat(OperationHeader header, String validOp, String reqMsg) {

        String retryRepMsg = "";
        // When header is null the message is set here, so the later block guarded by "" never
        // dereferences it.
        if (header == null) {
            retryRepMsg = UAFErrorCode.ERROR_HEADER_EMPTY;
        } else if (header.getOp() == null) {
            retryRepMsg = UAFErrorCode.ERROR_HEADER_OP_NULL;
        } else if ("".equals(header.getOp().name())) {
            retryRepMsg = UAFErrorCode.ERROR_HEADER_OP_EMPTY;
        } else if (validOp.equals(header.getOp().name())) {

        } else {
            retryRepMsg = UAFErrorCode.ERROR_HEADER_OP_WRONG;
        }

        if ("".equals(retryRepMsg)) {
            // Only protocol version 1.0 is accepted. Minor is checked before major, so version 2.1
            // reports ERROR_MINOR_WRONG.
            if (header.getUpv() == null) {
                retryRepMsg = UAFErrorCode.ERROR_UPV_NULL;
            } else {
                if (header.getUpv().getMinor() != 0) {
                    retryRepMsg = UAFErrorCode.ERROR_MINOR_WRONG;
                } else if (header.getUpv().getMajor() != 1) {
                    retryRepMsg = UAFErrorCode.ERROR_MAJOR_WRONG;
                } else {
                    if (header.getAppID() == null) {
                        // A missing appID passes unless the raw text contains "appID" anywhere, as
                        // in "appID": null, which is reported as ERROR_APPID_NULL.
                        if (reqMsg.indexOf("appID") != -1) {
                            retryRepMsg = UAFErrorCode.ERROR_APPID_NULL;
                            return retryRepMsg;
                        }


                    } else {
                        // An appID over 512 bytes is rejected. An empty appID is allowed, and a
                        // non-empty one must start with "https" or "android", compared in lower
                        // case.
                        if (header.getAppID().getBytes().length > 512) {
                            retryRepMsg = UAFErrorCode.ERROR_APPID_LENGTH_GREATER_THAN_LENTH;
                            return retryRepMsg;
                        } else {
                            if (!header.getAppID().isEmpty() && !(header.getAppID().toLowerCase().startsWith("https") || header.getAppID().toLowerCase().startsWith("android"))) {
                                retryRepMsg = UAFErrorCode.ERROR_APPID_URL_WITH_HTTP_PROTOCOL;
                                return retryRepMsg;
                            }
                        }


                    }
                    // 非dereg流程需要校验serverData
                    if (!"Dereg".equals(validOp)) {
                        retryRepMsg = serverDataFormat(header.getServerData());
                    } else {
                        retryRepMsg = "";
                    }

                }

            }
        }
        return retryRepMsg;
    }


    /**
     * authenticators字段认证器的数组
     *
     * @param authenticator
     */
    public static String authenticatorsFormat(DeregisterAuthenticator[] authenticator) {
        String retryRepMsg = "";
        // A null array is an error, but an empty array passes without any entry being checked.
        if (authenticator != null) {
            // Stops at the first authenticator that fails and returns its message.
            for (DeregisterAuthenticator auther : authenticator) {
                retryRepMsg = authenticatorValid(auther);
                if (!"".equals(retryRepMsg)) {
                    return retryRepMsg;
                }
            }
            retryRepMsg = "";
        } else {
            retryRepMsg = UAFErrorCode.ERROR_DEREG_AUTHENTICATORS_EMPTY;
        }

        return retryRepMsg;
    }

    /**
     * authenticatorValidAAID字符串的规定格式为“0033#0001”。 其中#前面的是HEX编码的 厂家号，后面的是HEX编码的认证器模式。 KeyID字符串Base64编码。 该编码的最小长度为32个字节，最大不超过2048个字节。
     *
     * @param authenticator
     * @return 合法时返回空字符串，否则返回错误信息
     */
    public static String authenticatorValid(DeregisterAuthenticator authenticator) {

        String retryRepMsg = "";
        // A null authenticator makes this line throw; deregFormat's catch turns that into
        // ERROR_FORMAT_INFO.
        if ((authenticator.getAaid() == null) || (authenticator.getAaid().isEmpty())) {
            retryRepMsg = UAFErrorCode.ERROR_DEREG_AUTHENTICATORS_AAID_EMPTY;
        } else {
            // The aaid must split on "#" into exactly two parts of 4 characters each: "0033#0001"
            // passes, while "0033#001" and "0033" fail. String.split drops trailing empty parts,
            // so "0033#0001#" also yields two parts.
            String authenticators[] = authenticator.getAaid().split("#");
            if (authenticators.length == 2) {
                for (int k = 0; k < authenticators.length; k++) {
                    if (authenticators[k].length() != 4) {
                        retryRepMsg = UAFErrorCode.ERROR_DEREG_AUTHENTICATORS_AAID_FORMAT;
                        return retryRepMsg;
                    }
                }
            } else {
                retryRepMsg = UAFErrorCode.ERROR_DEREG_AUTHENTICATORS_AAID_FORMAT;
                return retryRepMsg;
            }
        }

        if ((!"".equals(retryRepMsg))) return retryRepMsg;

        if (authenticator.getKeyID() == null || authenticator.getKeyID().isEmpty()) {
            retryRepMsg = UAFErrorCode.ERROR_DEREG_AUTHENTICATORS_KEYID_EMPTY;
            return retryRepMsg;
        } else {
            // KeyID length is counted in bytes and must be from 32 to 2048 inclusive.
            if ((authenticator.getKeyID().getBytes().length < 32) || (authenticator.getKeyID().getBytes().length > 2048)) {
                retryRepMsg = UAFErrorCode.ERROR_DEREG_AUTHENTICATORS_KEYID_LENGTH;
                return retryRepMsg;
            }
            // Padding is tested before the general Base64 test, so padding problems get their own
            // error code.
            if (!Base64Util.isBase64EncodePadding(authenticator.getKeyID().getBytes())) {

                retryRepMsg = UAFErrorCode.ERROR_DEREG_AUTHENTICATORS_KEYID_BASE64_PADDING;
                return retryRepMsg;
            }

            if (!Base64Util.isBase64Encode(authenticator.getKeyID().getBytes())) {
                retryRepMsg = UAFErrorCode.ERROR_DEREG_AUTHENTICATORS_KEYID_BASE64;
                return retryRepMsg;
            }
        }
        return "";
    }

    /**
     * 注销消息必须包含的参数格式
     *
     * @param reqMsg
     * @return 合法时返回空字符串，否则返回错误信息
     */
    public static String deregFormat(String reqMsg) {
        String retryRepMsg = "";
        DeregistrationRequest deregReq = null;
        Gson gson = new Gson();
        try {
            LogUtil.d(LOGTAG, "deregFormat_reqMsg:" + reqMsg);


            if (reqMsg == null || "".equalsIgnoreCase(reqMsg)) {
                retryRepMsg = UAFErrorCode.ERROR_REQ_NULL;
            } else {
                // As in Regformat, the JSON must be an array of at most one request; a JSON object
                // or "[]" ends in the catch.
                if (gson.fromJson(reqMsg, DeregistrationRequest[].class).length > 1) {
                    retryRepMsg = UAFErrorCode.ERROR_MSG_MORETHAN;
                } else {
                    // "[null]" gives a null request, so the following getHeader call throws into
                    // the catch, giving ERROR_FORMAT_INFO rather than ERROR_REQ_NULL.
                    deregReq = gson.fromJson(reqMsg, DeregistrationRequest[].class)[0];

                    // Passing "Dereg" makes headerFormat skip the serverData check.
                    retryRepMsg = headerFormat(deregReq.getHeader(), "Dereg", reqMsg);
                    if ("".equals(retryRepMsg)) {
                        retryRepMsg = authenticatorsFormat(deregReq.getAuthenticators());
                        if ("".equals(retryRepMsg)) {
                            retryRepMsg = "";
                        }
                    }
                }


            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException from null fields, is reported as
            // ERROR_FORMAT_INFO. Unlike the other two parsers, this one does not log the result.
            e.printStackTrace();
            retryRepMsg = UAFErrorCode.ERROR_FORMAT_INFO;

        }


        return retryRepMsg;
    }


}
