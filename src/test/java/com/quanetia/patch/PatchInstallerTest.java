package com.quanetia.patch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanetia.patch.bean.Command;
import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.handler.ArgumentsHandler;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatchInstallerTest {

    @TempDir
    Path dir;

    @Test
    void commandLineReachesItsHandlerThroughMain() throws Exception {
        Installation inst = new Installation(dir);
        inst.write("Config/attsite.ini", "[options]\nsystem_version=3.2\n");
        assertEquals("Current version: 3.2", inst.run("-v").trim());
        assertEquals(0, Window.getWindows().length);
    }

    @Test
    void convertReadsTheCommandLine() throws Exception {
        new Installation(dir);
        String work = System.getProperty("user.dir");
        ArgumentsHandler handler = ArgumentsHandler.getInstance();

        assertTrue(handler.convert(new String[0]).isOpenUI());

        ParamsBean bare = handler.convert(new String[] {"pkg.zip"});
        assertEquals(work + "/pkg.zip", bare.getPatchFile());
        assertEquals(Arrays.asList(Command.F), bare.getCommands());

        ParamsBean file = handler.convert(new String[] {"-file", "C:\\pkg.zip", "-ig"});
        assertEquals("C:\\pkg.zip", file.getPatchFile());
        assertTrue(file.isIgnoreValidate());
        assertEquals(Arrays.asList(Command.FILE, Command.IG), file.getCommands());

        ParamsBean config = handler.convert(new String[] {"-c", "site.properties", "-v"});
        assertEquals(work + "/site.properties", config.getConfigFile());
        assertNull(config.getPatchFile());
        assertFalse(config.isIgnoreValidate());
        assertEquals(Arrays.asList(Command.C, Command.V), config.getCommands());

        ParamsBean init = handler.convert(new String[] {"-init", "CODE", "1.0", "32"});
        assertEquals(Arrays.asList("CODE", "1.0", "32"), Arrays.asList(init.getProductCode(), init.getVersion(), init.getArch()));
        ParamsBean jvmArch = handler.convert(new String[] {"-init", "CODE", "1.0", "-v"});
        assertEquals(System.getProperty("sun.arch.data.model"), jvmArch.getArch());
        assertEquals(Arrays.asList(Command.INIT, Command.V), jvmArch.getCommands());
        assertEquals(Arrays.asList(Command.V), handler.convert(new String[] {"-v", "-init", "CODE"}).getCommands());
        assertEquals(Arrays.asList(Command.V), handler.convert(new String[] {"-v", "-init"}).getCommands());
    }
}
