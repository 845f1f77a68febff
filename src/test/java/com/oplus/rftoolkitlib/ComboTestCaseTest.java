/*
 * Builds a combo from two bands, an LTE band and a SUB6 band, each with a LOW and a HIGH channel,
 * and has it generate its combo PA cases. Each case must hold both bands in the order they were
 * added, and the set of channel-type pairings proves that no pairing repeats.
 */
package com.oplus.rftoolkitlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.RadioTech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The combo PA cases of a config: one channel of every band in each combo, every pairing once. */
@RunWith(RobolectricTestRunner.class)
public class ComboTestCaseTest {

    @Test
    public void twoBandsOfTwoChannelsGiveEveryPairing() {
        BandTestCase2 lte = new BandTestCase2("LTE", "3");
        lte.add(new ChannelTestCase("LOW"));
        lte.add(new ChannelTestCase("HIGH"));
        BandTestCase2 nr = new BandTestCase2("SUB6", "78");
        nr.add(new ChannelTestCase("LOW"));
        nr.add(new ChannelTestCase("HIGH"));
        ComboTestCase combo = new ComboTestCase();
        combo.add(lte);
        combo.add(nr);

        List<ComboPATestCase> cases = combo.generate();

        // Two channels per band over two bands give 2 × 2 = 4 cases.
        assertEquals(4, cases.size());
        Set<String> pairings = new HashSet<>();
        for (ComboPATestCase c : cases) {
            assertEquals(2, c.getBandCount());
            assertEquals(RadioTech.LTE, c.getPATestCase(0).getBand().getTech());
            assertEquals(RadioTech.SUB6, c.getPATestCase(1).getBand().getTech());
            // The key records the channel types in band order, for example "LOW+HIGH", so four
            // distinct keys mean four distinct pairings.
            pairings.add(c.getPATestCase(0).getChanType() + "+" + c.getPATestCase(1).getChanType());
        }
        assertEquals(4, pairings.size());
        // The cross pairing, HIGH on LTE with LOW on SUB6, must be among them.
        assertTrue(pairings.contains(ChannelType.HIGH + "+" + ChannelType.LOW));
    }
}
