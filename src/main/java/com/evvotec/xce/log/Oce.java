package com.evvotec.xce.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The shared log that every part writes its error reports to.
 */
public class Oce {
	private static final Log logger = LogFactory.getLog("Oce");

	public static Log getLogger() {
		return logger;
	}
}
