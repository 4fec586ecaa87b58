package com.quanetia.patch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanetia.patch.bean.Colors;
import com.quanetia.patch.bean.Command;
import com.quanetia.patch.utils.ConfigUtils;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleCommandsTest {

    @TempDir
    Path dir;

    @Test
    void initWritesTheSiteSettingsAndSavesTheScripts() throws Exception {
        Installation inst = new Installation(dir);
        inst.run("-init", "DEMO", "1.0", "32");
        String ini = inst.read("Config/attsite.ini");
        for (String line : new String[] {"product_code=DEMO", "system_version=1.0", "arch=32", "upgrade_server=http://localhost:8080"}) {
            assertTrue(ini.contains(line), line);
        }
        assertTrue(inst.read("Config/startAllService.bat").contains("net start"));
        assertTrue(inst.read("Config/stopAllService.bat").contains("net stop"));
        assertTrue(inst.read("installer/upgrade-ignore.xml").contains("Config/attsite.ini"));
    }

    @Test
    void configFileServesTheCommandsAfterIt() throws Exception {
        Installation inst = new Installation(dir);
        inst.write("installer/site.properties", "upgrade_server=http://127.0.0.1:9090\n");
        inst.run("-c", "site.properties", "-init", "DEMO", "1.0");
        assertEquals("http://127.0.0.1:9090", ConfigUtils.getIniValue("options", "upgrade_server"));
        assertEquals(System.getProperty("sun.arch.data.model"), ConfigUtils.getIniValue("options", "arch"));
    }

    @Test
    void versionPrintsThePatchOnlyWhenSet() throws Exception {
        Installation inst = new Installation(dir);
        inst.write("Config/attsite.ini", "[options]\nsystem_version=1.0\n");
        assertEquals("Current version: 1.0", inst.run("-version").trim());
        ConfigUtils.setConfigValue("options", "patch_version", "P7");
        assertEquals("Current version: 1.0\nCurrent patch: P7", inst.run("-v").trim());
    }

    @Test
    void infoPrintsWhatTheWindowShows() throws Exception {
        Installation inst = new Installation(dir);
        inst.write("Config/attsite.ini", "[options]\nproduct_code=DEMO\nsystem_version=1.0\narch=64\npatch_version=P7\n");
        assertEquals("DEMO\nCurrent version: 1.0 (64)\nCurrent patch: P7", inst.run("-i").trim());
    }

    @Test
    void helpListsEveryCommand() throws Exception {
        String help = new Installation(dir).run("-h");
        for (Command command : Command.values()) {
            assertTrue(help.matches("(?s).*\\n  " + command.getCmd() + " +\\S.*"), command.getCmd());
        }
    }

    @Test
    void cleanDeletesOnlyTheTemporaryFolders() throws Exception {
        Installation inst = new Installation(dir);
        inst.write("installer/1797000000000/patch/rules.xml", "<rules/>");
        inst.write("installer/1797000000001/patch-temp.zip", "");
        inst.write("installer/1797000000002", "a file");
        inst.write("installer/backup/keep.txt", "");
        inst.run("-cl");
        assertFalse(inst.exists("installer/1797000000000"));
        assertFalse(inst.exists("installer/1797000000001"));
        assertTrue(inst.exists("installer/1797000000002"));
        assertTrue(inst.exists("installer/backup/keep.txt"));
    }

    @Test
    void themeTemplateChangedIsLoaded() throws Exception {
        Installation inst = new Installation(dir);
        inst.write("Config/attsite.ini", "[options]\npatch_theme=dark\n");
        String theme = inst.root.resolve("Config/theme-dark.properties").toString();
        Colors.createFile(theme);
        String template = inst.read("Config/theme-dark.properties");
        assertTrue(template.contains("content_bg=6578bd\n") && template.contains("item_active_bd=000000\n"), template);
        Files.write(Paths.get(theme), template.replace("content_bg=6578bd", "content_bg=123abc").getBytes());
        Colors.loadTheme();
        assertEquals(new Color(0x123abc), Colors.CONTENT_BG);
        assertEquals(new Color(0x284251), Colors.BOTTOM_BG);
    }
}
