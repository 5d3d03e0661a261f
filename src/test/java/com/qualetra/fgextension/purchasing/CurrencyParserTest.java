/*
 * Expects parseLocalisedCurrency to read "1000.000,50€" as 1,000,000.5 and "$1000.000" as
 * 1,000,000, and a bare currency code as 0.
 */
package com.qualetra.fgextension.purchasing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CurrencyParserTest {
    @Test
    public void parsesByTheDocumentedRule() {
        assertEquals(1_000_000.5, CurrencyParser.parseLocalisedCurrency("1000.000,50€"), 1e-9);
        assertEquals(1_000_000d, CurrencyParser.parseLocalisedCurrency("$1000.000"), 1e-9);
        assertEquals(0d, CurrencyParser.parseLocalisedCurrency("EUR"), 0);
    }
}
