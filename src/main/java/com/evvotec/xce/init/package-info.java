/**
 * Annotates the package itself with VersionAnnotation, supplying revision, build, user and date
 * values.
 */
@VersionAnnotation(revision = "22284", build = "build-host.example", user = "build.user", date = "2011-03-16 10:46:16")
package com.evvotec.xce.init;

import xce.util.tools.VersionAnnotation;
