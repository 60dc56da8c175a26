package com.galrivio.softphone.util;

/**
 * Told by MessageDetailsAdapter which message became visible, so the unread bubbles can count
 * it down.
 */
public interface BubbleNumInterface {
	void handlerBubbleNum(int location);
}
