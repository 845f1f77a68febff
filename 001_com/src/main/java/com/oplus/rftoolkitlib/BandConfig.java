/*
 * Band selector built from configuration strings: either a type of any, tdd or fdd, which takes
 * precedence, or a comma-separated list of band numbers, used to test whether a Band matches.
 */
package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BandConfig {
    private String type;
    private List<Integer> number;

    public BandConfig(String type, String num) {
        this.type = "";
        number = new ArrayList<>();
        if (type != null && !type.isEmpty() && (type.trim().equalsIgnoreCase("any")
                || type.trim().equalsIgnoreCase("tdd") || type.trim().equalsIgnoreCase("fdd"))) {
            this.type = type.trim().toLowerCase(Locale.getDefault());
        }
        // Numbers are kept only when no valid type was given; an entry that fails to parse becomes
        // 0, so "1, x,3" yields [1, 0, 3].
        if (this.type.isEmpty() && (num != null && !num.isEmpty())) {
            String[] eles = num.split(",");
            for (String ele : eles) {
                int n = 0;
                try {
                    n = Integer.parseInt(ele.trim());
                } catch (NumberFormatException ex) {
                }
                this.number.add(n);
            }
        }
    }

    /**
     * any matches every band, tdd matches only TDD bands and fdd only non-TDD ones; an empty type
     * matches none.
     */
    public boolean typeEqual(Band band) {
        if (!this.type.isEmpty()
                && (this.type.equalsIgnoreCase("any") || (this.type.equalsIgnoreCase("tdd") && band.isTdd())
                || (this.type.equalsIgnoreCase("fdd") && !band.isTdd()))) {
            return true;
        }
        return false;
    }

    /**
     * When a type is set the number list stays empty, so this check always returns false.
     */
    public boolean bandEqual(Band band) {
        for (int i: number) {

            if (i == band.getNumber())
                return true;
        }

        return false;
    }

    public List<Integer> getNumber() {
        return this.number;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (type.isEmpty())
            sb.append(number.toString());

        else
            sb.append(type);
        return sb.toString();
    }
}
