package com.quanetia.patch;

import static com.quanetia.patch.Installation.await;
import static com.quanetia.patch.Installation.closeMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanetia.patch.ui.PatchInstallerFrame;
import com.quanetia.patch.ui.VersionListFrame;
import com.quanetia.patch.utils.ConfigUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WindowTest {

    @TempDir
    Path dir;

    private Installation inst;

    /** The installation (a new one unless the test made it) upgraded from 1.0 to 2.0, with the window started on it. */
    private PatchInstallerFrame upgradedWindow() throws Exception {
        inst = inst != null ? inst : new Installation(dir.resolve("root")).initialized();
        Installation.zip(Installation.standardPackage(dir.resolve("pkg"), "1.0"), inst.work.resolve("pkg.zip"));
        inst.run("pkg.zip");
        return window();
    }

    private PatchInstallerFrame window() throws Exception {
        inst.run();
        return await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof PatchInstallerFrame && w.isShowing()) {
                    return (PatchInstallerFrame) w;
                }
            }
            return null;
        });
    }

    private static void click(Component c) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    @AfterEach
    void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    void startShowsTheInstallationInTheThemeColours() throws Exception {
        inst = new Installation(dir.resolve("root")).initialized();
        inst.write("Config/theme.properties", "content_bg=102030\n");
        PatchInstallerFrame frame = upgradedWindow();
        assertEquals("DEMO", frame.getLbProduct().getText());
        assertEquals("Current version: 2.0 (64)", frame.getLbVersion().getText());
        assertTrue(frame.getLbPatch().isVisible());
        assertEquals("Current patch: P1", frame.getLbPatch().getText());
        assertTrue(frame.getBtnRestore().isVisible());
        assertEquals("Roll back to 1.0", frame.getBtnRestore().getText());
        assertTrue(frame.getBtnNews().isVisible() && frame.getBtnCheck().isVisible() && frame.getBtnIns().isVisible());
        assertEquals(new Color(0x102030), frame.getContentPane().getBackground());
    }

    @Test
    void checkAndUpgradeOnline() throws Exception {
        inst = new Installation(dir.resolve("root")).initialized();
        Path packages = Files.createDirectories(dir.resolve("packages"));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpgradeServerStub.java",
                String.valueOf(port), packages.toString()).redirectErrorStream(true).start();
        try {
            assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("upgrade server stub"));
            ConfigUtils.setConfigValue("options", "upgrade_server", "http://localhost:" + port);
            PatchInstallerFrame frame = window();

            frame.getBtnCheck().doClick();
            assertEquals("There is no newer version.", closeMessage());

            Installation.standardPackage(packages.resolve("p1"), "1.0");
            frame.getBtnCheck().doClick();
            VersionListFrame list = await(() -> frame.getListWin().isShowing() ? frame.getListWin() : null);
            VersionListFrame.VersionPanel item = await(() -> Installation.find(list.getContentPane(), VersionListFrame.VersionPanel.class));
            assertEquals("2.0", item.getData().getVersion());
            assertEquals("Notes of 2.0", item.getData().getCont());
            click(item);
            list.getBtnSure().doClick();

            assertEquals("The upgrade is finished.", closeMessage());
            await(() -> frame.getLbVersion().getText().contains("2.0"));
            assertEquals("new", inst.read("Config/new.txt"));
            assertFalse(list.isShowing());
        } finally {
            server.destroy();
        }
    }

    @Test
    void installFromAFile() throws Exception {
        inst = new Installation(dir.resolve("root")).initialized();
        Path zip = Installation.zip(Installation.standardPackage(dir.resolve("pkg"), "1.0"), dir.resolve("chosen.zip"));
        PatchInstallerFrame frame = window();
        SwingUtilities.invokeLater(() -> frame.getBtnIns().doClick());
        JFileChooser chooser = await(() -> Installation.find(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(zip.toFile());
            chooser.approveSelection();
        });
        await(() -> frame.getLbVersion().getText().contains("2.0"));
        assertEquals("new", inst.read("Config/new.txt"));
        await(() -> !frame.getProgress().isVisible());
    }

    @Test
    void updateNotesShowUpdateTxt() throws Exception {
        PatchInstallerFrame frame = upgradedWindow();
        click(frame.getBtnNews());
        JTextArea notes = await(() -> Installation.find(JTextArea.class));
        await(() -> notes.getText().equals("Notes of 2.0"));
    }

    @Test
    void rollBackShowsTheVersionBefore() throws Exception {
        PatchInstallerFrame frame = upgradedWindow();
        click(frame.getBtnRestore());
        assertEquals("The roll-back is finished.", closeMessage());
        await(() -> frame.getLbVersion().getText().contains("1.0"));
        assertFalse(inst.exists("Config/new.txt"));
        assertFalse(frame.getBtnRestore().isVisible());
    }
}
