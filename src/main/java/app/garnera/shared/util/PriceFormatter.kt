/*
 * Formats integer cent amounts as French-style prices, with comma decimals and space-grouped
 * thousands.
 */
package app.garnera.shared.util

object PriceFormatter {

    /**
     * 123456 gives "1 234,56 EUR" and -5 gives "-0,05 EUR". The sign is split off so grouping sees
     * digits only.
     */
    fun formatCents(cents: Int, currency: String = "EUR"): String {
        val absCents = if (cents < 0) -cents else cents
        val euros = absCents / 100
        val decimals = absCents % 100
        val sign = if (cents < 0) "-" else ""
        val decimalsStr = if (decimals < 10) "0$decimals" else decimals.toString()
        val eurosStr = formatThousands(euros)
        return "$sign$eurosStr,$decimalsStr $currency"
    }

    /**
     * Drops cents by truncation: 199 gives "1 EUR".
     */
    fun formatEurosShort(cents: Int): String {
        val euros = cents / 100
        return "${formatThousands(euros)} EUR"
    }

    private fun formatThousands(value: Int): String {
        val str = value.toString()
        if (str.length <= 3) return str
        val sb = StringBuilder()
        val chars = str.toCharArray()
        for ((i, c) in chars.withIndex()) {
            // A space goes before each digit whose remaining count is a multiple of three: 1234567
            // gives "1 234 567".
            if (i > 0 && (chars.size - i) % 3 == 0) {
                sb.append(' ')
            }
            sb.append(c)
        }
        return sb.toString()
    }
}
