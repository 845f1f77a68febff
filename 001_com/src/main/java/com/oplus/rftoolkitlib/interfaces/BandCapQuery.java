package com.oplus.rftoolkitlib.interfaces;

import com.oplus.rftoolkitlib.Band;
import com.oplus.rftoolkitlib.enumtype.RadioTech;

import java.util.List;

/**
 * The bands of one radio technology that a test run covers.
 */
public interface BandCapQuery {
    List<Band> getBands(RadioTech tech);
}
