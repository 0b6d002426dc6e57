/*
 * Runs two command-line tools through StandIns.runMain and checks their console output.
 * AddFriendDirectly needs exactly a guest id and a host id. GenerateRelationData reads ids from a
 * file in a fixed directory and writes a relation file beside it.
 */
package com.evvotec.xce.buddyadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.evvotec.xce.StandIns;
import com.evvotec.xce.buddyadapter.test.AddFriendDirectly;
import com.evvotec.xce.buddyadapter.test.GenerateRelationData;

public class ToolsTest {

	@Test
	public void addFriendDirectlyEchoesItsIdsOrItsUsage() throws Exception {
		assertEquals("Adding 1 ---> 2\n", StandIns.runMain(AddFriendDirectly.class, "1", "2"));
		// With only one argument the tool prints its usage line and does not add anything.
		assertEquals("USAGE： AddFriendDirectly guestId hostId\n", StandIns.runMain(AddFriendDirectly.class, "1"));
	}

	@Test
	public void generateRelationDataWritesTwoHotUsersPerId() throws Exception {
		// The tool reads InputIds.dat from this directory and writes Relation.dat into it, so the
		// test prepares the input there and reads the output back from there.
		File dir = new File("/home/devuser/tmp");
		dir.mkdirs();
		Files.write(new File(dir, "InputIds.dat").toPath(), "12\n5\n".getBytes());

		assertTrue(StandIns.runMain(GenerateRelationData.class).endsWith("total line:2\n"));
		// Each input id gives two lines, a hot user id and then the input id, so 2 ids give 4
		// lines.
		assertEquals(Arrays.asList("305947776 12", "305928086 12", "305947776 5", "305971774 5"),
				Files.readAllLines(new File(dir, "Relation.dat").toPath()));

		// A non-numeric id must make the tool fail with NumberFormatException, and the output must
		// not carry the marker StandIns adds when a run reaches its two-minute limit.
		Files.write(new File(dir, "InputIds.dat").toPath(), "12\nabc\n".getBytes());
		String out = StandIns.runMain(GenerateRelationData.class);
		assertTrue(out, out.contains("NumberFormatException") && !out.contains("(ended after two minutes)"));
	}
}
