package cn.com.talvevo.fido.msg;

/**
 * The authenticators a server accepts (sets of MatchCriteria, any set may match) and disallows.
 */
public class Policy {

	public MatchCriteria[][] accepted;

	public MatchCriteria[] disallowed;

	public MatchCriteria[][] getAccepted() {
		return accepted;
	}
}
