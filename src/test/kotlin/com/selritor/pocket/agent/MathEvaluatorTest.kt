/*
 * Checks MathEvaluator's parsing rules, error messages and result formatting through small
 * expressions with exact expected values.
 */
package com.selritor.pocket.agent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class MathEvaluatorTest {
    private fun eval(text: String) = MathEvaluator.evaluate(text)

    @Test fun precedencePowerAndUnarySigns() {
        assertEquals(14.0, eval("2 + 3 * 4"), 0.0)
        assertEquals(20.0, eval("(2 + 3) * 4"), 0.0)
        // Power is right-associative: 2^(3^2) = 2^9 = 512.
        assertEquals(512.0, eval("2^3^2"), 0.0)
        // Unary minus binds tighter than ^ here, giving (-2)^2 = 4.
        assertEquals(4.0, eval("-2^2"), 0.0)
        assertEquals(1.0, eval("7 % 3"), 0.0)
        assertEquals(1973.4, eval("12 * 149.5 * 1.1"), 1e-9)
    }

    @Test fun functionsConstantsAndArity() {
        assertEquals(3.0, eval("sqrt(9)"), 0.0)
        // Function names are case-insensitive and max takes any number of arguments.
        assertEquals(5.0, eval("MAX(1, 5, 2)"), 0.0)
        assertEquals(Math.PI, eval("pi"), 0.0)
        assertEquals(1.0, eval("log(e)"), 1e-12)
        assertThrows(IllegalArgumentException::class.java) { eval("sqrt(1, 2)") }
        assertThrows(IllegalArgumentException::class.java) { eval("min()") }
    }

    @Test fun errorsForZeroDivisionTrailingTextAndUnknownNames() {
        assertThrows(ArithmeticException::class.java) { eval("1 / (2 - 2)") }
        // Index 2 is where "3" starts in "2 3".
        assertEquals("Unexpected trailing token at index 2", assertThrows(IllegalArgumentException::class.java) { eval("2 3") }.message)
        assertEquals("Unknown identifier 'x'", assertThrows(IllegalArgumentException::class.java) { eval("x + 1") }.message)
        assertEquals("Unsupported function 'tan'", assertThrows(IllegalArgumentException::class.java) { eval("tan(1)") }.message)
        assertThrows(IllegalArgumentException::class.java) { eval("(1 + 2") }
    }

    @Test fun formatResult() {
        // Near-whole values print as integers, and -0.0000001 prints as 0 with no sign.
        assertEquals("2", MathEvaluator.formatResult(2.0000000001))
        assertEquals("0.5", MathEvaluator.formatResult(0.5))
        assertEquals("0", MathEvaluator.formatResult(-0.0000001))
        assertThrows(IllegalArgumentException::class.java) { MathEvaluator.formatResult(Double.NaN) }
    }
}
