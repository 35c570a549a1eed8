/*
 * Each scenario copies stubs/server-home into a fresh directory, edits its config files by plain
 * text replacement, and launches UpdateManager with that directory as server home. Scenarios then
 * check the printed output, the exit code, or the keys written to logs/ppm-history.props. The home
 * and exit code are fields because newHome, edit, run and history all share the home of the
 * current scenario, so a scenario must call newHome before the others.
 */
package com.me.rmm.patchupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.framework.patchupdate.PPMUpdateUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the stand-in UpdateManager in a JVM of its own, as the README does, on a copy of the sample server home. */
class PatchUpgradeTest {

	private static final String PMP = "ManageEngine Patch Manager Plus";
	private static final String VMP = "ManageEngine Vulnerability Manager Plus";

	@TempDir
	Path temp;
	private Path home;
	/**
	 * Set only by run, from the child process; only the missing-values test reads it.
	 */
	private int exitCode;

	private void newHome() throws Exception {
		// Each call makes a new directory under the JUnit temp directory, so a scenario never sees
		// edits left by the previous one.
		home = Files.createTempDirectory(temp, "home");
		Path sample = Paths.get("stubs", "server-home");
		try (Stream<Path> files = Files.walk(sample)) {
			// Files.walk gives the sample root first and each directory before its contents, and
			// copying a directory creates it empty. The root maps to home itself, which exists and
			// is still empty, so REPLACE_EXISTING is needed for that first copy.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, home.resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private void edit(String file, String from, String to) throws Exception {
		Path path = home.resolve(file);
		// Every occurrence is replaced. A text that is absent leaves the file unchanged without an
		// error, so the scenario would run on the sample's values.
		Files.writeString(path, Files.readString(path).replace(from, to));
	}

	/** Headless, so that GUI mode records its error code and then fails on the dialog. */
	private String run(boolean gui, String... options) throws Exception {
		// Uses the same Java runtime as the tests. Paths here and for the sample are relative, so
		// the working directory must be the project root, with classes compiled into
		// target/classes.
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-Dserver.location=" + home));
		// Extra options come after the default server.location. locationCheck relies on the later
		// -Dserver.location being the one that takes effect.
		command.addAll(List.of(options));
		command.addAll(List.of("-cp", "target/classes", "com.adventnet.tools.update.installer.UpdateManager"));
		if (gui) {
			// UpdateManager reads the mode only from its first argument and the home only from its
			// last argument, so -gui must come before the home.
			command.add("-gui");
		}
		command.add(home.toString());
		// Merging stderr into stdout makes exception traces part of the returned text. The output
		// is read to its end before waitFor, so the child cannot block on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		exitCode = process.waitFor();
		return output;
	}

	private String history(String key) {
		// The file is read as properties, and a missing file gives empty properties, so a run that
		// recorded nothing yields null here.
		return PPMUpdateUtil.readProperties(home.resolve("logs/ppm-history.props").toString()).getProperty(key);
	}

	private void assertRefusedWith(String errorCode) throws Exception {
		// Output and exit code are ignored; only the recorded error code is checked.
		run(true);
		assertEquals(errorCode, history("Upgrade_Error_Code"));
	}

	@Test
	void acceptsACompatiblePackageAndMovesPamModule7To302() throws Exception {
		newHome();
		String output = run(false);
		assertTrue(output.contains("Patch package accepted"), output);
		// The two-factor row keyed 7 in the sample must come out as 302, while the row keyed 5
		// keeps its key.
		assertTrue(output.contains("NAME=\"two-factor\" PAMMODULE_ID=\"302\""), output);
		assertTrue(output.contains("PAMMODULE_ID=\"5\""), output);
	}

	@Test
	void listenerLeavesPamConfAsItIsAfterBuild100007() throws Exception {
		newHome();
		// Raising the installed build past 100007 keeps the listener from moving the key.
		edit("conf/product.conf", "rmm_buildnumber=100007", "rmm_buildnumber=100008");
		assertTrue(run(false).contains("NAME=\"two-factor\" PAMMODULE_ID=\"7\""));
	}

	@Test
	void refusalsEndWithTheirErrorCode() throws Exception {
		newHome();
		edit("conf/update_conf.xml", "Sample Product", "Unlisted Product");
		assertRefusedWith("1");

		// update_conf.xml and genpatch.xml are both set to Patch Manager Plus, so only the swapped
		// setup and package product names in the two product.conf files cause refusal code 1.
		for (String[] setupAndPackage : new String[][] { { VMP, PMP + " 10" }, { PMP, VMP + " 10" } }) {
			newHome();
			edit("conf/update_conf.xml", "Sample Product", PMP);
			edit("Patch/tmp/genpatch.xml", "\"Sample Suite\"", "\"" + PMP + "\"");
			edit("conf/product.conf", "productname=Sample Product", "productname=" + setupAndPackage[0]);
			edit("Patch/tmp/product.conf", "productname=Sample Product", "productname=" + setupAndPackage[1]);
			assertRefusedWith("1");
		}

		newHome();
		edit("conf/update_conf.xml", "1.0</entry>", "1.5</entry>");
		assertRefusedWith("2");

		newHome();
		// Lowering the package build from 501 to 500 gives code 4, and lowering it to 499 gives
		// code 3.
		edit("Patch/tmp/product.conf", "buildnumber=501", "buildnumber=500");
		assertRefusedWith("4");

		newHome();
		edit("Patch/tmp/product.conf", "buildnumber=501", "buildnumber=499");
		assertRefusedWith("3");
	}

	@Test
	void locationCheck() throws Exception {
		newHome();
		// Pointing server.location at the parent of home records that location and the mismatch
		// code.
		run(true, "-Dserver.location=" + temp);
		assertEquals(temp.toString(), history("DCServer_Running_Location"));
		assertEquals("ppm-invocation-location-mismatch-error", history("Upgrade_Error_Code"));

		newHome();
		// A symbolic link to home counts as the same location.
		Path link = Files.createSymbolicLink(temp.resolve("link"), home);
		assertTrue(run(false, "-Dserver.location=" + link).contains("Patch package accepted"));

		newHome();
		// "--" names no existing path; a message is printed, yet the package is still accepted.
		String output = run(false, "-Dserver.location=--");
		assertTrue(output.contains("could not be found"), output);
		assertTrue(output.contains("Patch package accepted"), output);
	}

	@Test
	void missingProductValuesEndTheRunWithStatus0() throws Exception {
		// Removing either product version makes the run stop with a message but exit with status
		// 0, not as a failure.
		for (String[] fileAndValue : new String[][] { { "conf/update_conf.xml", "<entry key=\"ProductVersion\">1.0</entry>" },
				{ "Patch/tmp/genpatch.xml", "productVersion=\"2.0\"" } }) {
			newHome();
			edit(fileAndValue[0], fileAndValue[1], "");
			assertTrue(run(false).contains("unable to get basic information, So exit the ppm upgrade process."));
			assertEquals(0, exitCode);
		}
	}
}
