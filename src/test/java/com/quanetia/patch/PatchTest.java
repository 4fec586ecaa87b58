package com.quanetia.patch;

import static com.quanetia.patch.Installation.BACK_FILE;
import static com.quanetia.patch.Installation.JAR;
import static com.quanetia.patch.Installation.SERVICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanetia.patch.utils.ConfigUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatchTest {

    @TempDir
    Path dir;

    /** The standard package applied; without its attsite.ini rule, the roll-back has no copy of attsite.ini to put back. */
    private Installation applied(boolean attsiteRule) throws Exception {
        Installation inst = new Installation(dir.resolve("root")).initialized();
        Path rules = Installation.standardPackage(dir.resolve("pkg"), "1.0").resolve("patch/rules.xml");
        if (!attsiteRule) {
            replace(rules, "<rule mode=\"update\">Config/attsite.ini</rule>", "");
        }
        Installation.zip(dir.resolve("pkg"), inst.work.resolve("pkg.zip"));
        inst.write("backup/older.txt", "older backup");
        inst.run("-f", "pkg.zip");
        return inst;
    }

    private static void replace(Path file, String from, String to) throws Exception {
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void applyChangesTheInstallationAndWritesTheRollBackRules() throws Exception {
        Installation inst = applied(true);
        assertEquals("new", inst.read("Config/new.txt"));
        assertEquals("app=2", inst.read("Config/app.properties"));
        assertEquals("app=1", inst.read("backup/dist/Config/app.properties"));
        assertFalse(inst.exists("old.txt"));
        assertEquals("old", inst.read("backup/dist/old.txt"));
        assertEquals("mine", inst.read("Config/keep.txt"));
        assertEquals("core 2.0", inst.read(JAR + SERVICE + "-core-2.0.jar"));
        assertEquals("vis 2.0", inst.read(BACK_FILE + SERVICE + "-vis-api-2.0.jar"));
        assertFalse(inst.exists(JAR + SERVICE + "-vis-api-2.0.jar"));
        assertEquals("db 2.0", inst.read(JAR + "db-2.0.jar"));
        assertEquals("Notes of 2.0", inst.read("installer/update.txt"));
        assertEquals("start\nstop\n".length(), inst.read("services.log").length());
        assertTrue(inst.read("services.log").startsWith("stop"));

        assertEquals("2.0", ConfigUtils.getIniValue("options", "system_version"));
        assertEquals("P1", ConfigUtils.getIniValue("options", "patch_version"));
        assertEquals("db-2.0.jar", ConfigUtils.getIniValue("options", "dbpatch_files"));
        assertEquals("localhost", ConfigUtils.getIniValue("options", "db_host"));
        assertEquals("yes", ConfigUtils.getIniValue("options", "extra"));

        String rules = inst.read("backup/rules.xml");
        assertTrue(rules.contains("version=\"2.0\" targetVersion=\"1.0\""), rules);
        for (String rule : new String[] {"\"delete\">Config/new.txt", "\"update\">Config\\app.properties", "\"add\">old.txt",
                "\"update\">Config/attsite.ini", "\"delete\">" + JAR + SERVICE + "-core-2.0.jar",
                "\"delete\">" + BACK_FILE + SERVICE + "-vis-api-2.0.jar"}) {
            assertTrue(rules.contains(rule), rule);
        }
        assertFalse(rules.contains("keep.txt"));
        assertTrue(inst.exists("backup/backupSQL.psql"));
    }

    @Test
    void rollBackRestoresTheStateBefore() throws Exception {
        Installation inst = applied(false);
        inst.run("-r");
        assertFalse(inst.exists("Config/new.txt"));
        assertEquals("app=1", inst.read("Config/app.properties"));
        assertEquals("old", inst.read("old.txt"));
        assertFalse(inst.exists(JAR + SERVICE + "-core-2.0.jar"));
        assertFalse(inst.exists(BACK_FILE + SERVICE + "-vis-api-2.0.jar"));
        assertFalse(inst.exists(JAR + "db-2.0.jar"));
        assertNull(ConfigUtils.getIniValue("options", "dbpatch_files"));
        assertEquals("1.0", ConfigUtils.getIniValue("options", "system_version"));
        assertNull(ConfigUtils.getIniValue("options", "patch_version"));
        assertEquals("Notes of 1.0", inst.read("installer/update.txt"));
        assertFalse(inst.exists("installer/update-1.0.txt"));
        assertEquals("older backup", inst.read("backup/older.txt"));
    }

    @Test
    void aFailedUpgradeLeavesTheInstallationAsItWas() throws Exception {
        Installation inst = new Installation(dir.resolve("root")).initialized();
        inst.write(JAR + "db-1.0.jar", "db 1.0");
        ConfigUtils.setConfigValue("options", "dbpatch_files", "db-1.0.jar");
        Path pkg = Installation.standardPackage(dir.resolve("pkg"), "1.0");
        replace(pkg.resolve("patch/rules.xml"), "</rules>", "<rule mode=\"add\">logs/today.log</rule></rules>");
        Installation.write(pkg, "patch/dist/logs/today.log", "log");
        Installation.zip(pkg, inst.work.resolve("pkg.zip"));

        // The last copy fails, as a file stands where the package puts the logs folder.
        Path logs = inst.write("logs", "a file");
        inst.run("pkg.zip");
        assertEquals("app=1", inst.read("Config/app.properties"));
        assertFalse(inst.exists("Config/new.txt"));
        assertEquals("old", inst.read("old.txt"));
        assertEquals("db 1.0", inst.read(JAR + "db-1.0.jar"));
        assertEquals("db-1.0.jar", ConfigUtils.getIniValue("options", "dbpatch_files"));
        assertEquals("1.0", ConfigUtils.getIniValue("options", "system_version"));

        // An Oracle backup that cannot connect stops the upgrade.
        Files.delete(logs);
        ConfigUtils.setConfigValue("options", "dbtype", "oracle");
        inst.run("pkg.zip");
        assertFalse(inst.exists("Config/new.txt"));
        assertEquals("1.0", ConfigUtils.getIniValue("options", "system_version"));
    }

    @Test
    void ignoreValidateAppliesAPackageOfAnotherVersion() throws Exception {
        Installation inst = new Installation(dir.resolve("root")).initialized();
        Installation.zip(Installation.standardPackage(dir.resolve("pkg"), "0.9"), inst.work.resolve("pkg.zip"));

        inst.run("-f", "missing.zip");
        new Thread(() -> inst.run("pkg.zip")).start();
        assertEquals("The package does not match the installed version.", Installation.closeMessage());
        Thread.sleep(500);
        assertFalse(inst.exists("Config/new.txt"));
        assertEquals("1.0", ConfigUtils.getIniValue("options", "system_version"));

        inst.run("-f", "pkg.zip", "-ig");
        assertEquals("new", inst.read("Config/new.txt"));
        assertEquals("2.0", ConfigUtils.getIniValue("options", "system_version"));
    }

    private void backUp(String dbtype, String port, String url, String createTable, String dump) throws Exception {
        Installation inst = new Installation(dir.resolve("root")).initialized();
        String table = "patch_test_" + System.nanoTime();
        try (Connection conn = DriverManager.getConnection(url, "patchtest", "patchtest"); Statement st = conn.createStatement()) {
            st.execute(String.format(createTable, table));
        }
        for (String[] kv : new String[][] {{"dbtype", dbtype}, {"db_host", "127.0.0.1"}, {"db_port", port},
                {"db_name", "patchtest"}, {"db_username", "patchtest"}, {"db_pwd", "patchtest"}}) {
            ConfigUtils.setConfigValue("options", kv[0], kv[1]);
        }
        Installation.zip(Installation.standardPackage(dir.resolve("pkg"), "1.0"), inst.work.resolve("pkg.zip"));
        inst.run("pkg.zip");
        String sql = inst.read("backup/" + dump);
        assertTrue(sql.contains(table), sql);
    }

    @Test
    void postgresqlBackupLeavesADump() throws Exception {
        backUp("postgresql", "5432", "jdbc:postgresql://127.0.0.1:5432/patchtest", "CREATE TABLE %s (id int)", "backupSQL.psql");
    }

    @Test
    void mysqlBackupLeavesADump() throws Exception {
        backUp("mysql", "3306", "jdbc:mysql://127.0.0.1:3306/patchtest", "CREATE TABLE %s (id int)", "backupSQL.sql");
    }
}
