/*
 * Names the intent kinds in a UAF exchange: three requests, each paired with a RESULT kind, plus a
 * completion status.
 */
package cn.com.talvevo.fido.util;

public enum UAFIntentType {

	DISCOVER,
	DISCOVER_RESULT,
	CHECK_POLICY,
	CHECK_POLICY_RESULT,
	UAF_OPERATION,
	UAF_OPERATION_RESULT,
	UAF_OPERATION_COMPLETION_STATUS;
	
}
