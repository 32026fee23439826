/*
 * Evaluates arithmetic text with a recursive-descent parser and formats the result for display.
 * Precedence runs from + and - (lowest), through *, / and %, to right-associative ^, then unary
 * signs, then primaries: parenthesised expressions, numbers, the constants pi and e, and function
 * calls. Every Parser method advances one shared cursor, pos, and eat and peek skip whitespace
 * first. evaluate fails if anything but whitespace follows the top-level expression.
 */
package com.selritor.pocket.agent

import java.util.Locale
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object MathEvaluator {
    fun evaluate(expression: String): Double {
        val parser = Parser(expression)
        val value = parser.parseExpression()
        parser.skipWhitespace()
        // Trailing text is rejected rather than ignored: "2 3" parses 2, stops at 3 and throws
        // with its index.
        if (!parser.isAtEnd()) {
            throw IllegalArgumentException("Unexpected trailing token at index ${parser.pos}")
        }
        return value
    }

    fun formatResult(value: Double): String {
        if (value.isNaN() || value.isInfinite()) {
            throw IllegalArgumentException("Non-finite calculation result")
        }
        val rounded = kotlin.math.round(value)
        // Values within 1e-9 of a whole number no larger than 1e15 print as integers, e.g.
        // 2.0000000001 gives "2"; others use six decimals with trailing zeros and dot trimmed, so
        // 0.5 gives "0.5".
        return if (kotlin.math.abs(value - rounded) < 1e-9 && kotlin.math.abs(rounded) <= 1e15) {
            rounded.toLong().toString()
        } else {
            // -0.0000001 formats as -0.000000, trims to -0, and is then mapped to 0.
            String.format(Locale.US, "%.6f", value).trimEnd('0').trimEnd('.').let { if (it == "-0") "0" else it }
        }
    }

    private class Parser(private val src: String) {
        var pos = 0

        fun isAtEnd(): Boolean = pos >= src.length

        fun skipWhitespace() {
            while (pos < src.length && src[pos].isWhitespace()) pos++
        }

        private fun peek(): Char? {
            skipWhitespace()
            return if (pos < src.length) src[pos] else null
        }

        private fun eat(expected: Char): Boolean {
            skipWhitespace()
            if (pos < src.length && src[pos] == expected) {
                pos++
                return true
            }
            return false
        }

        fun parseExpression(): Double {
            var value = parseTerm()
            while (true) {
                when {
                    eat('+') -> value += parseTerm()
                    eat('-') -> value -= parseTerm()
                    else -> return value
                }
            }
        }

        private fun parseTerm(): Double {
            var value = parsePower()
            while (true) {
                when {
                    eat('*') -> value *= parsePower()
                    eat('/') -> {
                        val divisor = parsePower()
                        // The comparison catches both 0.0 and -0.0; % by zero is not checked and
                        // yields NaN, which formatResult rejects.
                        if (divisor == 0.0) throw ArithmeticException("Division by zero")
                        value /= divisor
                    }
                    eat('%') -> value %= parsePower()
                    else -> return value
                }
            }
        }

        private fun parsePower(): Double {
            val base = parseUnary()
            // The exponent recurses into parsePower, so 2^3^2 is 2^9 = 512; the base comes from
            // parseUnary, so -2^2 is (-2)^2 = 4.
            return if (eat('^')) base.pow(parsePower()) else base
        }

        private fun parseUnary(): Double = when {
            eat('+') -> parseUnary()
            eat('-') -> -parseUnary()
            else -> parsePrimary()
        }

        private fun parsePrimary(): Double {
            skipWhitespace()
            if (eat('(')) {
                val value = parseExpression()
                if (!eat(')')) throw IllegalArgumentException("Missing closing ')'")
                return value
            }
            // start is taken after whitespace is skipped, so the substring begins at the token
            // itself.
            val start = pos
            val c = peek() ?: throw IllegalArgumentException("Unexpected end of expression")
            if (c.isLetter() || c == '_') {
                // Names are lowercased, so PI and Sqrt work; any name other than pi or e must be
                // followed by an argument list.
                while (pos < src.length && (src[pos].isLetterOrDigit() || src[pos] == '_')) pos++
                val name = src.substring(start, pos).lowercase(Locale.ROOT)
                if (name == "pi") return Math.PI
                if (name == "e") return Math.E
                if (!eat('(')) throw IllegalArgumentException("Unknown identifier '$name'")
                val args = mutableListOf<Double>()
                if (!eat(')')) {
                    while (true) {
                        args.add(parseExpression())
                        if (eat(')')) break
                        if (!eat(',')) throw IllegalArgumentException("Expected ',' or ')' in call '$name'")
                    }
                }
                return applyFunction(name, args)
            }
            if (c.isDigit() || c == '.') {
                // Digits and dots are taken greedily and checked afterwards, so 1.2.3 fails as
                // invalid; 1e5 stops after 1 and then fails as trailing text.
                while (pos < src.length && (src[pos].isDigit() || src[pos] == '.')) pos++
                val num = src.substring(start, pos)
                return num.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid number '$num'")
            }
            throw IllegalArgumentException("Unexpected character '$c' at $pos")
        }

        /**
         * Arity is checked with require, so sqrt(1,2) or max() throw IllegalArgumentException; log
         * is the natural logarithm.
         */
        private fun applyFunction(name: String, args: List<Double>): Double = when (name) {
            "sqrt" -> { require(args.size == 1); sqrt(args[0]) }
            "sin" -> { require(args.size == 1); kotlin.math.sin(args[0]) }
            "cos" -> { require(args.size == 1); kotlin.math.cos(args[0]) }
            "log" -> { require(args.size == 1); ln(args[0]) }
            "log10" -> { require(args.size == 1); kotlin.math.log10(args[0]) }
            "abs" -> { require(args.size == 1); kotlin.math.abs(args[0]) }
            "round" -> { require(args.size == 1); kotlin.math.round(args[0]) }
            "max" -> { require(args.isNotEmpty()); args.reduce { a, b -> max(a, b) } }
            "min" -> { require(args.isNotEmpty()); args.reduce { a, b -> min(a, b) } }
            else -> throw IllegalArgumentException("Unsupported function '$name'")
        }
    }
}
