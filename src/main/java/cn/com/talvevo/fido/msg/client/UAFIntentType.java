/*
 * Lists client intent kinds, each request followed by its result, plus a completion status.
 */
package cn.com.talvevo.fido.msg.client;

/**
 * UAF操作类型
 * 
 */
public enum UAFIntentType {

	DISCOVER, DISCOVER_RESULT, 
	CHECK_POLICY, CHECK_POLICY_RESULT, 
	UAF_OPERATION, UAF_OPERATION_RESULT, 
	UAF_OPERATION_COMPLETION_STATUS

}
