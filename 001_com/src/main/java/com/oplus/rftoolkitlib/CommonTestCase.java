/*
 * Holds per-test settings read from XML attributes, a power-check flag and an optional Strategy,
 * and resolves each setting through the chain of parent test cases. The constructor reads
 * "pwrcheck", "strategy", "Ldelay" and "Hdelay". getCheckable combines the flag down the parent
 * chain, and getStragy takes the nearest strategy set, so a child inherits what it does not set
 * itself.
 */
package com.oplus.rftoolkitlib;

import org.xmlpull.v1.XmlPullParser;

public class CommonTestCase {
    protected CommonTestCase parent;
    private boolean powerCheckable;
    private Strategy strategy;

    /**
     * With a null parser the node keeps powerCheckable true and strategy null, so both getters
     * fall through to the parents. The delays are used only when all three attributes are present;
     * delays without "strategy" are ignored.
     */
    public CommonTestCase(XmlPullParser parser, CommonTestCase commonTestcase) {
        this.parent = commonTestcase;
        this.powerCheckable = true;
        if (parser != null) {
            String attributeValue = parser.getAttributeValue(null, "pwrcheck");
            if (attributeValue != null && !attributeValue.isEmpty()) {
                // Boolean.parseBoolean is true only for "true" in any case, so any other non-empty
                // text such as "yes" turns checking off.
                this.powerCheckable = Boolean.parseBoolean(attributeValue);
            }
            attributeValue = parser.getAttributeValue(null, "strategy");
            String lowDelay = parser.getAttributeValue(null, "Ldelay");
            String highDelay = parser.getAttributeValue(null, "Hdelay");
            if (attributeValue != null && lowDelay != null && highDelay != null) {
                this.strategy = new Strategy(attributeValue, lowDelay, highDelay);
            } else if (attributeValue != null) {
                this.strategy = new Strategy(attributeValue);
            }
        }
    }

    /**
     * The result is an AND over this node and its ancestors, and the walk stops at the first
     * false: self true, parent false, grandparent true gives false.
     */
    public boolean getCheckable() {
        boolean checkable = this.powerCheckable;
        CommonTestCase commonTestcase = this.parent;
        while (checkable && commonTestcase != null) {
            checkable = commonTestcase.powerCheckable;
            commonTestcase = commonTestcase.parent;
        }
        return checkable;
    }

    /**
     * The nearest non-null strategy wins, so a child overrides its ancestors. When no node in the
     * chain has one, a default Strategy is built, so the result is never null.
     */
    public Strategy getStragy() {
        Strategy strategy = this.strategy;
        CommonTestCase commonTestcase = this.parent;
        while (strategy == null && commonTestcase != null) {
            strategy = commonTestcase.strategy;
            commonTestcase = commonTestcase.parent;
        }
        return strategy == null ? new Strategy() : strategy;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Only values that differ from the defaults are printed, so a node with checking on and no
        // strategy prints an empty string.
        if (!this.powerCheckable) {
            stringBuilder.append("ck" + "=" + this.powerCheckable + ", ");
        }
        if (this.strategy != null) {
            stringBuilder.append(this.strategy.toString() + ", ");
        }
        return stringBuilder.toString();
    }
}
