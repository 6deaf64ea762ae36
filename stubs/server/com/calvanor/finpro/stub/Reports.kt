// Stand-in of the back-office API for running and testing the app: ERP report rows computed from invoices, payments and stock.
package com.calvanor.finpro.stub

import kotlin.math.abs

/** A report request: the keys of ReportSetting.toJson (initial, ason, from, to, party, branch, ...). */
class Q(val d: Data, val u: User, val p: Map<String, String>) {
    fun s(k: String) = p[k]?.trim() ?: ""
    fun yes(k: String) = s(k) == "1" || s(k).equals("Yes", true)
    val co: Company? = d.access(u, s("initial"))
    val eu = d.isEU(u)
    val own: Party? = co?.let { d.ownParty(u, it.code) }
    val from = iso(s("from")) ?: iso(co?.fiscalStart ?: "") ?: "2000-01-01"
    val to = iso(s("to")) ?: today()
    val asOn = iso(s("ason")) ?: today()
    val before = plusDays(from, -1)

    /** The parties covered: an end user's own account with the supplier, else the company's customers or suppliers by the filters. */
    fun parties(suppliers: Boolean): List<Party> = if (co == null) emptyList() else if (eu) listOfNotNull(own)
    else (if (suppliers) d.suppliers else d.customers).filter {
        it.company == co.code && (s("party") == "" || it.code == s("party")) &&
            (s("branch") == "" || it.branch == s("branch")) && (s("agent") == "" || it.agent == s("agent"))
    }

    fun name(p: Party) = if (eu) co?.name ?: "" else p.name
    fun partyLabel(suppliers: Boolean) = if (eu || suppliers) "Supplier" else "Customer"
}

val REPORT_FNS: Map<String, (Q) -> List<Row>> = mapOf(
    "ReportOutstanding" to { q -> outstanding(q, false) },
    "ReportOutstandingSupplier" to { q -> outstanding(q, true) },
    "ReportCustomerSummary" to ::partySummary,
    "ReportCustomerLedger" to { q -> ledger(q, false) },
    "ReportSupplierLedger" to { q -> ledger(q, true) },
    "ReportProductInOut" to ::productInOut,
    "ReportStockAdjustment" to ::stockStatement,
    "ReportNetPositionOfFund" to ::netPosition,
    "ReportSalesAndCollectionSummary" to ::salesCollection,
    "GetPaymentList" to ::paymentList
)

/** PDF Build actions (the policy's download urls) → the report they print. */
val BUILDS = REPORTS.values.associateWith { "Report" + it.removePrefix("Build") }

fun reportActions(): Map<String, Action> =
    REPORT_FNS.mapValues { (_, f) -> list(ROW) { c -> f(Q(c.data, c.user, c.params())).map(::rowJson) } }

fun pdfReport(d: Data, u: User, name: String, p: Map<String, String>): ByteArray {
    val q = Q(d, u, p)
    val title = name.removePrefix("Report").replace(Regex("([a-z])([A-Z])"), "$1 $2")
    val period = if (p.containsKey("ason")) "as on ${q.asOn}" else "from ${q.from} to ${q.to}"
    return pdf(title, "${q.co?.name ?: "No company"}   $period", REPORT_FNS.getValue(name)(q))
}

private fun outstanding(q: Q, sup: Boolean): List<Row> {
    val d = q.d
    val byDue = q.s("reporton").startsWith("Due", true)
    val rows = q.parties(sup).mapNotNull { p ->
        val billed = d.billsOf(p, q.asOn).sumOf { it.amount() }
        val paid = d.paysOf(p, q.asOn).sumOf { it.amount }
        val bal = billed - paid
        if (abs(bal) < 0.005 || bal < 0 && !q.yes("unadjustedcredit")) return@mapNotNull null
        val open = d.openBills(p, q.asOn)
        val overdue = open.filter { plusDays(it.first.date, p.creditDays) < q.asOn }.sumOf { it.second }
        val age = open.firstOrNull()?.let { days(if (byDue) plusDays(it.first.date, p.creditDays) else it.first.date, q.asOn) }
        doubleArrayOf(bal, overdue, billed, paid) to
            Row(q.name(p), amt(bal), amt(overdue), amt(billed), amt(paid), age?.toString() ?: "", p.code, p.phoneNo)
    }
    val t = (0..3).map { i -> rows.sumOf { it.first[i] } }
    return listOf(Row("L:" + q.partyLabel(sup), "R:Balance", "R:Overdue", "R:Billed", "R:Paid", "R:Oldest Bill Age (days)", "L:Code", "L:Phone")) +
        rows.map { it.second } + Row("Total", amt(t[0]), amt(t[1]), amt(t[2]), amt(t[3]), total = true)
}

private fun partySummary(q: Q): List<Row> {
    val d = q.d
    val rows = q.parties(false).mapNotNull { p ->
        val open = d.balance(p, q.before)
        val debit = d.billsOf(p, q.to).filter { it.date >= q.from }.sumOf { it.amount() }
        val credit = d.paysOf(p, q.to).filter { it.date >= q.from }.sumOf { it.amount }
        val close = open + debit - credit
        if (!q.yes("showZeroBalance") && abs(close) < 0.005) null
        else doubleArrayOf(debit, close, open, credit) to Row(q.name(p), amt(debit), amt(close), amt(open), amt(credit), p.code)
    }
    val t = (0..3).map { i -> rows.sumOf { it.first[i] } }
    return listOf(Row("L:" + q.partyLabel(false), if (q.eu) "R:Purchase" else "R:Sales", "R:Closing", "R:Opening",
        if (q.eu) "R:Paid" else "R:Collection", "L:Code")) +
        rows.map { it.second } + Row("Total", amt(t[0]), amt(t[1]), amt(t[2]), amt(t[3]), total = true)
}

/** In/out ledger: data3 out (debit), data4 in (credit), data5 running balance, data6 remarks; last row the closing balance. */
private fun ledger(q: Q, sup: Boolean): List<Row> {
    val d = q.d
    if (q.co == null) return emptyList()
    val parties = q.parties(sup)
    val flip = sup || q.eu // bills come in and payments go out
    val pdc = q.yes("includePDC")
    var bal = parties.sumOf { d.balance(it, q.before, pdc) }
    class E(val date: String, val text: String, val bill: Double, val pay: Double, val remarks: String, val items: String)
    val entries = parties.flatMap { p ->
        val who = if (parties.size > 1) " - " + p.name else ""
        d.billsOf(p, q.to).filter { it.date >= q.from }.map { i ->
            E(i.date, (if (i.type == "P") "Purchase " else if (q.eu) "Bill " else "Sales ") + i.no + who, i.amount(), 0.0, i.remarks,
                i.lines.joinToString("; ") { "${d.product(it.item)?.name ?: it.item} ${qty(it.qty)} x ${num(it.rate)}" })
        } + d.paysOf(p, q.to, pdc).filter { it.date >= q.from }.map { y ->
            val how = if (y.chequeNo != "") "Cheque ${y.chequeNo}${if (y.pdc) " (PDC)" else ""} " else if (y.type == "P") "Payment " else "Receipt "
            E(y.date, how + y.no + who, 0.0, y.amount, y.remarks, "")
        }
    }.sortedBy { it.date }
    val rows = mutableListOf(Row("L:Date", "L:Particulars", "R:Debit", "R:Credit", "R:Balance", "L:Remarks", "L:Item Details"),
        Row(q.from, "Opening Balance", "", "", amt(bal)))
    for (e in entries) {
        bal += e.bill - e.pay
        val bill = if (e.bill > 0) amt(e.bill) else ""
        val pay = if (e.pay > 0) amt(e.pay) else ""
        rows += Row(e.date, e.text, if (flip) pay else bill, if (flip) bill else pay, amt(bal),
            if (q.yes("showRemarks")) e.remarks else "", if (q.yes("includeItemDetails")) e.items else "")
    }
    return rows + Row("Closing Balance", "", amt(bal), total = true)
}

/** Quantity ledger of the chosen product (all when none): sales out, purchases in; an end user's bills come in. */
private fun productInOut(q: Q): List<Row> {
    val d = q.d
    val co = q.co ?: return emptyList()
    val prods = d.products.filter { it.company == co.code && (q.s("product") == "" || it.code == q.s("product")) }.map { it.code }
    val moves = d.invoices.filter { i ->
        i.company == co.code && i.date <= q.to &&
            if (q.eu) i.party == q.own?.code else q.s("branch") == "" || d.party(i.party)?.branch == q.s("branch")
    }.flatMap { i -> i.lines.filter { it.item in prods }.map { Triple(i, it, q.eu || i.type == "P") } }.sortedBy { it.first.date }
    fun signed(m: Triple<Invoice, Line, Boolean>) = if (m.third) m.second.qty else -m.second.qty
    var bal = (if (q.eu) 0.0 else prods.sumOf { d.product(it)?.openingStock ?: 0.0 }) +
        moves.filter { it.first.date < q.from }.sumOf(::signed)
    val rows = mutableListOf(Row("L:Date", "L:Particulars", "R:Out Qty", "R:In Qty", "R:Balance Qty", "L:Remarks", "R:Rate", "L:Product"),
        Row(q.from, "Opening Stock", "", "", qty(bal)))
    for (m in moves.filter { it.first.date >= q.from }) {
        bal += signed(m)
        val p = d.product(m.second.item)
        val q2 = qty(m.second.qty)
        rows += Row(m.first.date, "${m.first.no} ${d.party(m.first.party)?.name ?: ""} - ${p?.name ?: ""}", if (m.third) "" else q2,
            if (m.third) q2 else "", qty(bal), m.first.remarks, num(m.second.rate), p?.name ?: "")
    }
    return rows + Row("Closing Stock", "", qty(bal), total = true)
}

/** Sales and stock statement: sales value at invoice (S) or purchase (P) rates, stock at purchase (P) or sales (S) rates. */
private fun stockStatement(q: Q): List<Row> {
    val d = q.d
    val co = q.co ?: return emptyList()
    val div = q.s("currency").toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0
    val rows = d.products.filter { it.company == co.code && (q.s("productcompany") == "" || it.manufacturer == q.s("productcompany")) }.map { p ->
        val lines = d.invoices.filter { it.company == co.code && it.date >= q.from && it.date <= q.to }
            .flatMap { i -> i.lines.filter { it.item == p.code }.map { i.type to it } }
        val sold = lines.filter { it.first == "S" }.map { it.second }
        val soldQty = sold.sumOf { it.qty }
        val sales = (if (q.s("salesvalue") == "P") soldQty * p.purchaseRate else sold.sumOf { it.amount() }) / div
        val closing = d.stock(p, q.to)
        val stock = closing * (if (q.s("stockvalue") == "S") p.salesRate else p.purchaseRate) / div
        doubleArrayOf(sales, stock) to Row(p.name, amt(sales), amt(stock), qty(soldQty), qty(closing), qty(d.stock(p, q.before)),
            qty(lines.filter { it.first == "P" }.sumOf { it.second.qty }), p.unit, p.manufacturerName)
    }
    return listOf(Row("L:Product", "R:Sales Value", "R:Stock Value", "R:Sold Qty", "R:Closing Qty", "R:Opening Qty", "R:Purchased Qty",
        "L:Unit", "L:Product Company")) + rows.map { it.second } +
        Row("Total", amt(rows.sumOf { it.first[0] }), amt(rows.sumOf { it.first[1] }), total = true)
}

private fun netPosition(q: Q): List<Row> {
    val d = q.d
    val co = q.co ?: return emptyList()
    val t = q.asOn
    val head = Row("L:Particulars", "R:Amount")
    if (q.eu) {
        val p = q.own ?: return listOf(head)
        val bal = d.balance(p, t)
        return listOf(head, Row("Purchases", amt(d.billsOf(p, t).sumOf { it.amount() })), Row("Paid", amt(d.paysOf(p, t).sumOf { it.amount })),
            Row("Payable", amt(-bal)), Row("Net Position", amt(-bal), total = true))
    }
    val recv = d.customers.filter { it.company == co.code }.sumOf { d.balance(it, t) }
    val pay = d.suppliers.filter { it.company == co.code }.sumOf { d.balance(it, t) }
    val stock = d.products.filter { it.company == co.code }.sumOf { d.stock(it, t) * it.purchaseRate }
    val cash = d.payments.filter { it.company == co.code && it.status != "Rejected" && it.date <= t }
        .sumOf { if (it.type == "R") it.amount else -it.amount }
    return listOf(head, Row("Cash and Bank", amt(cash)), Row("Receivables", amt(recv)), Row("Stock Value", amt(stock)),
        Row("Payables", amt(-pay)), Row("Net Position", amt(cash + recv + stock - pay), total = true))
}

private fun salesCollection(q: Q): List<Row> {
    val d = q.d
    val co = q.co ?: return emptyList()
    val bills = d.invoices.filter { it.company == co.code && it.type == "S" && it.date in q.from..q.to && (!q.eu || it.party == q.own?.code) }
    val pays = d.payments.filter {
        it.company == co.code && it.type == "R" && it.status != "Rejected" && it.date in q.from..q.to && (!q.eu || it.party == q.own?.code)
    }
    val rows = (bills.map { it.date.take(7) } + pays.map { it.date.take(7) }).distinct().sorted().map { m ->
        val b = bills.filter { it.date.startsWith(m) }
        val p = pays.filter { it.date.startsWith(m) }
        Row(m, amt(b.sumOf { it.amount() }), amt(p.sumOf { it.amount }), b.size.toString(), p.size.toString())
    }
    return listOf(Row("L:Month", if (q.eu) "R:Purchase" else "R:Sales", if (q.eu) "R:Paid" else "R:Collection", "R:Bills", "R:Receipts")) +
        rows + Row("Total", amt(bills.sumOf { it.amount() }), amt(pays.sumOf { it.amount }), bills.size.toString(), pays.size.toString(), total = true)
}

/** Collections (payment list): agents see their own, end users those of their account. */
private fun paymentList(q: Q): List<Row> {
    val d = q.d
    val co = q.co ?: return emptyList()
    val list = d.payments.filter {
        it.company == co.code && it.type == "R" && it.date in q.from..q.to && (q.s("status") == "" || it.status == q.s("status")) &&
            (!d.isAgent(q.u) || it.user == q.u.username) && (!q.eu || it.party == q.own?.code)
    }.sortedByDescending { it.date }
    return listOf(Row("L:" + q.partyLabel(false), "L:Date", "R:Amount", "L:Status", "L:Receipt No", "L:Cheque No", "L:Cheque Date",
        "L:Bank", "L:PDC", "L:Collected By", "L:Remarks")) + list.map {
        Row(d.party(it.party)?.let { p -> q.name(p) } ?: it.party, it.date, amt(it.amount), it.status, it.receiptNo, it.chequeNo,
            it.chequeDate, it.bank, if (it.pdc) "Yes" else "No", it.user, it.remarks)
    } + Row("Total", "${list.size} payment(s)", amt(list.sumOf { it.amount }), total = true)
}
