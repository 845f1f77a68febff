package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ComboTestCase {
    public List<BandTestCase2> bandCase;

    public ComboTestCase() {
        bandCase = new ArrayList<>();
    }

    public void add(BandTestCase2 btc) {
        bandCase.add(btc);
    }

    /**
     * Cartesian join of the channel cases of every band.
     * The channels of the first band each start a combo; every channel of a
     * following band is appended to a copy of every combo built from the previous bands.
     *
     * @return all the cartesian-joined test items
     */
    public List<ComboPATestCase> generate() {
        // Only the channels of the first band start new combos.
        boolean first = true;
        List<ComboPATestCase> baseCase ;

        baseCase = new ArrayList<>();

        for (BandTestCase2 btc: bandCase) {
            List<ComboPATestCase> combinedCase = new ArrayList<>();
            for (ChannelTestCase ctc: btc.getCases()) {
                // The same tmpCase instance is appended to every combo built so far.
                PATestCase tmpCase = new PATestCase(btc.getBand(), ctc.getType(),
                        true, true);
                if (first) {
                    baseCase.add(new ComboPATestCase(tmpCase));
                    continue;
                }

                // Bands A{a1,a2} and B{b1,b2} give 4 combos, [a1,b1], [a2,b1], [a1,b2] and [a2,b2].
                // The number of combos equals the product of the channel counts of the bands.
                for (ComboPATestCase combo: baseCase) {
                    ComboPATestCase newCombo = new ComboPATestCase(combo);
                    newCombo.add(tmpCase);
                    combinedCase.add(newCombo);
                }
            }
            // first is cleared even when the first band had no channels. In that case baseCase
            // stays empty and the result is empty. A later band with no channels leaves the
            // combos as they are.
            if (first) {
                first = false;
            } else if (!combinedCase.isEmpty()) {
                baseCase = combinedCase;
            }
        }
        return baseCase;
    }

    @Override
    public String toString() {
        return "{ComboTestCase: " + String.join(",",
                bandCase.stream()
                        .map(BandTestCase2::toString)
                        .collect(Collectors.toList())) + "}";
    }
}
