package mop.hi.oce.domain.buddy;

import java.util.Date;

/**
 * A friend application of applicant to accepter, with its time.
 */
public class BuddyApplyWithInfo {
	public int applicant;
	public int accepter;
	private Date time;

	public BuddyApplyWithInfo(int applicant, int accepter) {
		this.applicant = applicant;
		this.accepter = accepter;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
