/*
 * Receives each batch of ids that IdFactory reads.
 */
package com.evvotec.xce.common;

import java.util.List;

public interface Handler {
	public void handle(List<Integer> ids);
}
