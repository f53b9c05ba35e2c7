/*
 * Carries playback restrictions: six lock flags, for next/previous, seeking, queue touch, shuffle,
 * adding single items to the queue and tapping single items, plus a skip count, grace days, an
 * unlock mode and a signup date. Every flag defaults to false and both counts to 0. A body with no
 * values set therefore reports nothing locked and zero skips.
 */
package com.calroro.csongs.entity;

public class SkipLimitsBody {

	boolean nextPreviousLocked;
	boolean seekbarLocked;
	boolean queueTouchLocked;
	boolean shuffleLocked;
	boolean individualItemAddToQueueLocked;
	boolean individualItemClickLocked;
	int skipLimits;
	String premiumUnlockMode;
	String signupDate;
	int skipLimitsGraceDays;

	public int getSkipLimitsGraceDays() {
		return skipLimitsGraceDays;
	}

	public int getSkipLimits() {
		return skipLimits;
	}

	public String getPremiumUnlockMode() {
		return premiumUnlockMode;
	}

	public String getSignupDate() {
		return signupDate;
	}

	public boolean isNextPreviousLocked() {
		return nextPreviousLocked;
	}

	public boolean isSeekbarLocked() {
		return seekbarLocked;
	}

	public boolean isQueueTouchLocked() {
		return queueTouchLocked;
	}

	public boolean isShuffleLocked() {
		return shuffleLocked;
	}

	public boolean isIndividualItemAddToQueueLocked() {
		return individualItemAddToQueueLocked;
	}

	public boolean isIndividualItemClickLocked() {
		return individualItemClickLocked;
	}


}
