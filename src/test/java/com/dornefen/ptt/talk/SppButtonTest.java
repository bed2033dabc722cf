package com.dornefen.ptt.talk;

import static java.nio.charset.StandardCharsets.US_ASCII;

import app.bluetooth.BtClassicManager;

import com.dornefen.ptt.PTTService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A classic (SPP) PTT button's text commands. Robolectric has no RFCOMM link, so the text enters
 * where the link's read loop hands each read to the app: the classic manager's command parser.
 */
@RunWith(RobolectricTestRunner.class)
public class SppButtonTest extends CallWithBob {
    private void read(BtClassicManager spp, String text) {
        byte[] b = text.getBytes(US_ASCII);
        spp.parseCommands(b, 0, b.length, "");
    }

    @Test
    public void sppButtonCommandsTakeAndReleaseTheFloor() throws Exception {
        BtClassicManager spp = PTTService.engine.classicManager;
        read(spp, "+PTT=P\r");
        taken();
        read(spp, "+PTT=R\r");
        idle();
    }
}
