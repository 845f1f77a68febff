package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A mode block of a configuration file: the file version and the wizard modes it applies to (none
 * listed means every mode).
 */
public class GeneralModeNode {
    protected String version;
    protected List<WizardMode> modes = new ArrayList<>();

    public boolean isEmptyMode() {
        return modes == null || modes.isEmpty();
    }

    public boolean isContainsMode(WizardMode mode) {
        return modes != null && modes.contains(mode);
    }
}
