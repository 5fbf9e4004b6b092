/*
 * Checks that the page reads the app's version from the manifest: getVersion answers the version
 * code 3 and getAppVersion the version name 1.2.0, each as a success on its own answer.
 */
package com.valtarix;

import static org.junit.Assert.assertEquals;

import com.valtarix.entity.CodeInfo;

import org.junit.Test;

public class StartTest extends PageTest {

    @Test
    public void pageReadsTheManifestVersion() throws Exception {
        Answer code = new Answer();
        Answer name = new Answer();
        call("getVersion", code);
        call("getAppVersion", name);
        assertEquals(CodeInfo.SUC.getCode(), code.map().get("code"));
        assertEquals(3, code.map().get("result"));
        assertEquals(CodeInfo.SUC.getCode(), name.map().get("code"));
        assertEquals("1.2.0", name.map().get("result"));
    }
}
