/*
 * Turns a localised money string into a Double by stripping symbols and separators, then deciding
 * from the last two digits whether cents are present. main runs a fixed table of sample strings
 * through parseLocalisedCurrency and prints, for each one, whether the result lies within 0.01 of
 * the expected value.
 */
package com.qualetra.fgextension.purchasing;

import java.util.ArrayList;

public class CurrencyParser {

    // trailing symbol -\p{Sc}
    // begining symbol ...\p{Sc}
    // thousand sep -\d.
    // decimal sep -\d.\d\d$
    public CurrencyParser() {
    }

    /**
     * Returns 0 when no digits remain, for example for an empty or symbol-only string, because
     * parseDouble then throws on the empty result.
     */
    public static Double parseLocalisedCurrency(String str) {
        str = str.replaceAll("[^\\d]*$", ""); // remove trailing symbol
        // Only a non-digit followed by exactly two final digits counts. In "1000.000,50€" the
        // ",50" makes this true, so the digits 100000050 become 1000000.5. In "$1000.000" the
        // character before the last "00" is a digit, so the value stays 1000000.
        Boolean hasDecimal = str.matches(".*[^\\d]\\d\\d$");  // final 2 digits separated by a non-digit are decimals
        str = str.replaceAll("[^\\d]*", ""); // remove all non-digits
        Double val;
        try {
            val = Double.parseDouble(str); // dump the result in a double
        } catch (NumberFormatException e) {
            return 0d;
        }

        if(hasDecimal) val /= 100d;
        return val;
    }


    public static void main(String[] args) {
        ArrayList<CurrencyTest> tests = new ArrayList<>();
        tests.add(new CurrencyTest("1000.000,50€", 1_000_000.5));
        tests.add(new CurrencyTest("$1000.000", 1_000_000d));
        tests.add(new CurrencyTest("£1,234,567,890.12", 1_234_567_890.12));
        tests.add(new CurrencyTest("1000000฿", 1_000_000d));
        tests.add(new CurrencyTest("₣100.000,50", 100_000.5));
        tests.add(new CurrencyTest("990.000¥", 990_000d));
        tests.add(new CurrencyTest("1000000.50¥", 1_000_000.5));
        tests.add(new CurrencyTest("1000000,50 EUR", 1_000_000.5));
        tests.add(new CurrencyTest("12億 3456万 7890.12", 1_234_567_890.12));
        tests.add(new CurrencyTest("12億 3,456万 7,890.12", 1_234_567_890.12));
        tests.add(new CurrencyTest("1’234’567’890,12 CHF", 1_234_567_890.12));
        tests.add(new CurrencyTest("1 234,56 Kč", 1_234.56));
        tests.add(new CurrencyTest("1 234 567 890,12€", 1_234_567_890.12));
        tests.add(new CurrencyTest("ج.م.\u200f 1,234.560", 1_234.56));
        tests.add(new CurrencyTest("ريال 1,234/56", 1_234.56));

        for (CurrencyTest t : tests) {
            Double actualVal = CurrencyParser.parseLocalisedCurrency(t.representation);
            Boolean validated = t.validate(actualVal);

            System.out.printf("Passed: %b rep:%s cal:%.2f\n", validated, t.representation, actualVal);
        }

    }

    private static class CurrencyTest {
        public String representation;
        public Double value;

        public CurrencyTest(String representation, Double value) {
            this.representation = representation;
            this.value = value;
        }

        /**
         * Passes when the parsed value differs from the expected one by less than 0.01.
         */
        public Boolean validate(Double parsedValue) {
            return Math.abs(this.value - parsedValue) < 0.01f;
        }
    }
}
