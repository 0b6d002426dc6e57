/**
 * Marks the log package with build metadata through a package-level annotation.
 */
@VersionAnnotation(revision = "25193", build = "build-host.example", user = "alex.doe", date = "2014-06-19 16:46:38")
package com.evvotec.xce.log;

import xce.util.tools.VersionAnnotation;
