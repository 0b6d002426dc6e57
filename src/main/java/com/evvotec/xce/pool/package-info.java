/**
 * Tags the package with source revision and build information through VersionAnnotation.
 */
@VersionAnnotation(revision = "39285", build = "buildhost.example", user = "builder", date = "2014-10-15 13:35:16")
package com.evvotec.xce.pool;

import xce.util.tools.VersionAnnotation;
