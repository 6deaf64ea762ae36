// Stand-in of the back-office API for running and testing the app: a minimal hand-written PDF of a report's rows.
package com.calvanor.finpro.stub

import java.util.Locale

private fun esc(s: String) =
    s.map { if (it.code in 32..126) it else '?' }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")

/** Approximate Helvetica advance widths (1/1000 em), enough to right-align and clip cells. */
private fun width(s: String, size: Double): Double = s.sumOf { c ->
    when { c.isDigit() -> 556.0; c in ".,: " -> 278.0; c in "il'|" -> 222.0; c.isUpperCase() -> 667.0; else -> 500.0 }
} * size / 1000

private fun f(x: Double) = String.format(Locale.US, "%.1f", x)

/** A4 landscape pages: title, subtitle, the header row's columns (up to its first empty cell), then the rows, 44 a page. */
fun pdf(title: String, subtitle: String, rows: List<Row>): ByteArray {
    val header = rows.firstOrNull()?.cells ?: emptyArray()
    val n = header.indexOfFirst { it.isEmpty() }.let { if (it < 0) header.size else it }.coerceAtLeast(1)
    val right = (0 until n).map { header.getOrElse(it) { "" }.let { h -> h.length >= 3 && h[0].uppercaseChar() == 'R' } }
    val names = (0 until n).map { header.getOrElse(it) { "" }.let { h -> if (h.length >= 3) h.substring(2) else h } }
    val colW = 782.0 / n
    val pages = rows.drop(1).chunked(44).ifEmpty { listOf(emptyList()) }
    val contents = pages.mapIndexed { pi, chunk ->
        val sb = StringBuilder()
        fun text(x: Double, y: Double, s: String, bold: Boolean, size: Double) =
            sb.append("BT /${if (bold) "F2" else "F1"} ${f(size)} Tf ${f(x)} ${f(y)} Td (${esc(s)}) Tj ET\n")
        fun line(cells: List<String>, y: Double, bold: Boolean) = cells.forEachIndexed { i, cell ->
            var s = cell
            while (s.isNotEmpty() && width(s, 8.0) > colW - 10) s = s.dropLast(1)
            val x = 30 + i * colW
            text(if (right[i]) x + colW - 10 - width(s, 8.0) else x, y, s, bold, 8.0)
        }
        text(30.0, 560.0, title, true, 14.0)
        text(30.0, 544.0, subtitle, false, 9.0)
        text(740.0, 544.0, "Page ${pi + 1} of ${pages.size}", false, 9.0)
        line(names, 522.0, true)
        sb.append("0.5 w 30 516 m 812 516 l S\n")
        chunk.forEachIndexed { j, r -> line(r.cells.take(n), 504.0 - j * 11, r.total) }
        sb.toString()
    }
    val objs = mutableListOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${5 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"
    )
    contents.forEachIndexed { i, c ->
        objs += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents ${6 + 2 * i} 0 R >>"
        objs += "<< /Length ${c.length} >>\nstream\n$c\nendstream"
    }
    // Everything is ASCII, so character offsets are byte offsets.
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objs.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format(Locale.US, "%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.US_ASCII)
}
