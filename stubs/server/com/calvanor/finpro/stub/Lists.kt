// Stand-in of the back-office API for running and testing the app: report filter lists and the order list.
package com.calvanor.finpro.stub

private val ALL = li("", "All")

/** A filter list that is a child of the company list: requestId is the company's code. */
private fun child(f: (Data, Company) -> List<Json>) = list(LISTITEM) { c ->
    c.data.access(c.user, c.s("requestId"))?.let { listOf(ALL) + f(c.data, it) } ?: emptyList<Json>()
}

fun orderJson(d: Data, o: Order) = json(
    "tokenExpired" to false, "orderNo" to o.no, "orderDate" to o.date, "partyName" to (d.party(o.party)?.name ?: o.party),
    "itemCount" to o.lines.size.toString(), "amount" to amt(o.lines.sumOf { it.amount() }), "status" to o.status,
    "user" to o.user, "remarks" to o.remarks,
    "details" to o.lines.map {
        val p = d.product(it.item)
        json("item" to (p?.name ?: it.item), "unit" to (p?.unit ?: ""), "qty" to qty(it.qty), "rate" to amt(it.rate),
            "amount" to amt(it.amount()), "status" to it.status.ifBlank { o.status })
    }
)

fun listActions(): Map<String, Action> = mapOf(
    "GetAllInitial" to list(LISTITEM) { c -> c.data.companiesOf(c.user).map { li(it.code, it.name) } },
    // Dates as yyyy-MM-dd: from the company's fiscal year start to today; lastSyncDate as the seed has it.
    "GetInitialInformation" to obj(SYNC) { c ->
        val co = c.data.access(c.user, c.s("requestId"))
        json("tokenExpired" to false, "fromDate" to (co?.fiscalStart ?: today()), "toDate" to today(), "lastSyncDate" to (co?.lastSync ?: ""))
    },
    "GetOrderUserList" to child { d, co -> d.users.filter { it.category == "CU" && it.company == co.code }.map { li(it.username, it.fullName) } },
    "GetStatus" to list(LISTITEM) { listOf(ALL) + listOf("Pending", "Approved", "Rejected").map { li(it, it) } },
    "GetBranch" to child { _, co -> co.branches.map { li(it.id, it.name) } },
    "GetCustomer" to child { d, co -> d.customers.filter { it.company == co.code }.map { li(it.code, it.name) } },
    "GetSupplier" to child { d, co -> d.suppliers.filter { it.company == co.code }.map { li(it.code, it.name) } },
    "GetAgent" to child { d, co -> d.users.filter { d.isAgent(it) && it.company == co.code }.map { li(it.username, it.fullName) } },
    "GetProduct" to child { d, co -> d.products.filter { it.company == co.code }.map { li(it.code, it.name) } },
    "GetProductCompany" to child { d, co ->
        d.products.filter { it.company == co.code }.distinctBy { it.manufacturer }.map { li(it.manufacturer, it.manufacturerName) }
    },
    "GetStockRateType" to list(LISTITEM) { c -> if (c.data.access(c.user, c.s("requestId")) == null) emptyList() else listOf(li("P", "Purchase Rate"), li("S", "Sales Rate")) },
    "GetSellRateType" to list(LISTITEM) { c -> if (c.data.access(c.user, c.s("requestId")) == null) emptyList() else listOf(li("S", "Sales Rate"), li("P", "Purchase Rate")) },
    // id: the divisor applied to amounts.
    "GetCurrency" to list(LISTITEM) { c ->
        if (c.data.access(c.user, c.s("requestId")) == null) emptyList() else listOf(li("1", "Rupees"), li("1000", "Rupees in Thousand"))
    },
    // Body: ReportSetting.toJson {initial, from, to, [user], status}; agents see their own orders, end users those of their account.
    "GetOrderList" to list(ORDER) { c ->
        val d = c.data
        val q = Q(d, c.user, c.params())
        d.orders.filter { o ->
            o.company == q.co?.code && o.date >= q.from && o.date <= q.to && (q.s("status") == "" || o.status == q.s("status")) &&
                (q.s("user") == "" || o.user == q.s("user")) && (!d.isAgent(c.user) || o.user == c.user.username) &&
                (!q.eu || o.party == q.own?.code)
        }.sortedByDescending { it.date }.map { orderJson(d, it) }
    }
)
