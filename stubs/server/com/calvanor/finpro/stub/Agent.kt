// Stand-in of the back-office API for running and testing the app: routes, customers, ageing, collection, products and orders.
package com.calvanor.finpro.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun customerJson(d: Data, p: Party) = json(
    "tokenExpired" to false, "initialId" to p.company, "company" to (d.company(p.company)?.name ?: ""),
    "customerCode" to p.code, "customerName" to p.name, "email" to p.email, "phoneNo" to p.phoneNo,
    "address" to p.address, "amount" to amt(d.balance(p))
)

fun itemJson(d: Data, p: Product) = json(
    "tokenExpired" to false, "initialId" to p.company, "itemCode" to p.code, "itemName" to p.name,
    "rateControl" to p.rateControl, "scheme" to p.scheme, "manfacturer" to p.manufacturer,
    "manfacturerName" to p.manufacturerName, "unit" to p.unit, "stock" to num(d.stock(p)), "salesRate" to num(p.salesRate),
    "showStock" to p.showStock, "stockColor" to p.stockColor,
    "allowNegative" to (p.allowNegative || d.company(p.company)?.allowNegativeStock == true),
    "pack" to p.pack, "packageDetails" to p.packageDetails
)

/** The customer named (or coded) `name` in a company the user may see; the app sends names. */
fun customerNamed(d: Data, u: User, name: String, company: String = "") = d.customers.find {
    (it.name.equals(name.trim(), true) || it.code == name) && (company == "" || it.company == company) && d.access(u, it.company) != null
}

/** Product companies (manufacturers) of a company: id manufacturer, id2 company. */
private fun makers(d: Data, company: String?) = d.products.filter { it.company == company }
    .distinctBy { it.manufacturer }.map { li(it.manufacturer, it.manufacturerName, it.company) }

private fun companyCustomers(c: Call, registered: Boolean): List<Json> {
    val cos = c.data.companiesOf(c.user).filter { c.s("requestId") == "" || it.code == c.s("requestId") }.map { it.code }
    return c.data.customers.filter { it.company in cos && (!registered || it.user != "") }.map { customerJson(c.data, it) }
}

fun agentActions(): Map<String, Action> = mapOf(
    "GetRoutes" to list(ROUTE) { c ->
        c.data.routes.filter { c.data.access(c.user, it.company) != null && (!c.data.isAgent(c.user) || c.user.username in it.agents) }
            .map { json("tokenExpired" to false, "routeId" to it.id, "routeName" to it.name) }
    },
    "GetRouteCustomers" to list(CUSTOMER) { c ->
        val r = c.data.routes.find { it.id == c.s("requestId") && c.data.access(c.user, it.company) != null }
        c.data.customers.filter { r != null && it.route == r.id && it.company == r.company }.map { customerJson(c.data, it) }
    },
    // Rows after the header: slab number in data1 (bill-wise) and data2 (due-wise), slab bounds in data3..data5,
    // bill-wise amount in data6 and due-wise amount in data7; ages are counted on the company's last sync date.
    "ReportAgeing" to list(ROW) { c ->
        val p = c.data.customers.find { it.code == c.s("party") && it.company == c.s("initial") && c.data.access(c.user, it.company) != null }
        if (p == null) emptyList() else {
            val asOn = iso(c.data.company(p.company)?.lastSync ?: "") ?: today()
            val open = c.data.openBills(p, asOn)
            fun slab(age: Long) = when { age <= 30 -> 1; age <= 60 -> 2; age <= 90 -> 3; else -> 4 }
            val bill = open.groupBy { slab(days(it.first.date, asOn)) }
            val due = open.groupBy { slab(days(plusDays(it.first.date, p.creditDays), asOn)) }
            (listOf(Row("L:Bill Slab", "L:Due Slab", "R:Slab 1", "R:Slab 2", "R:Slab 3", "R:Bill-wise", "R:Due-wise")) + (1..4).map { s ->
                Row("$s", "$s", "30", "60", "90", amt(bill[s]?.sumOf { it.second } ?: 0.0), amt(due[s]?.sumOf { it.second } ?: 0.0))
            }).map(::rowJson)
        }
    },
    "GetInitialsForCustomer" to list(LISTITEM) { c ->
        c.data.companiesOf(c.user).mapNotNull { co -> customerNamed(c.data, c.user, c.s("requestId"), co.code)?.let { li(co.code, co.name, it.code) } }
    },
    "SavePayment" to resp { c ->
        val d = c.data
        val p = customerNamed(d, c.user, c.s("glCode"), c.s("initialId"))
        val amount = c.s("amount").replace(",", "").toDoubleOrNull() ?: 0.0
        val pdc = (c.s("isPDC") + c.s("pDC") + c.s("PDC")).startsWith("1")
        when {
            d.isEU(c.user) || c.user.task == "O" -> sr(true, "You are not allowed to collect payments")
            p == null -> sr(true, "Customer ${c.s("glCode")} not found in ${c.s("initialId")}")
            amount <= 0 -> sr(true, "Amount must be greater than zero")
            pdc && c.s("chequeNo").isBlank() -> sr(true, "Cheque no. is mandatory for PDC")
            else -> {
                val no = d.nextNo("RC-", d.payments.map { it.no })
                d.payments.add(Payment(no, p.company, today(), p.code, "R", amount, pdc, c.s("chequeNo"),
                    iso(c.s("chequeDate")) ?: "", c.s("bankName"), c.s("receiptNo"), c.s("remarks"), c.user.username, "Pending", c.s("miti")))
                sr(false, "Payment $no of ${amt(amount)} saved for ${p.name}")
            }
        }
    },
    "GetAllCompanyForProductCatalog" to list(LISTITEM) { c -> c.data.companiesOf(c.user).map { li(it.code, it.name) } },
    "GetAllCustomers" to list(CUSTOMER) { c -> companyCustomers(c, false) },
    "GetRegisteredCustomers" to list(CUSTOMER) { c -> companyCustomers(c, true) },
    "GetAllProducts" to list(ITEM) { c ->
        val co = c.data.access(c.user, c.s("requestId"))
        c.data.products.filter { it.company == co?.code }.map { itemJson(c.data, it) }
    },
    "GetProductCompanyForAgentOrder" to list(LISTITEM) { c -> makers(c.data, customerNamed(c.data, c.user, c.s("requestId"))?.company) },
    "GetProductCompanyForEUOrder" to list(LISTITEM) { c -> makers(c.data, c.data.access(c.user, c.s("requestId"))?.code) },
    // requestId: the customer's name (agents) or the supplier's code (end users); requestId2 manufacturer, requestId3 company.
    "GetItemListForOrder" to list(ITEM) { c ->
        val d = c.data
        val co = d.access(c.user, c.s("requestId3"))?.code ?: d.access(c.user, c.s("requestId"))?.code
            ?: customerNamed(d, c.user, c.s("requestId"))?.company
        d.products.filter { it.company == co && (c.s("requestId2") == "" || it.manufacturer == c.s("requestId2")) }.map { itemJson(d, it) }
    },
    "PlaceOrder" to resp { c -> placeOrder(c) }
)

/** Body: the list of ItemOrdered; glCode is the customer's name for agents and empty for end users. */
private fun placeOrder(c: Call): Json {
    val d = c.data
    val lines = (c.body as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
    fun JsonObject.s(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    fun JsonObject.n(k: String) = s(k).replace(",", "").toDoubleOrNull() ?: 0.0
    if (lines.isEmpty()) return sr(true, "At least one item is mandatory")
    if (c.user.task == "P" || d.isEU(c.user) && c.user.type.equals(REPORTING_ONLY, true)) return sr(true, "You are not allowed to place orders")
    val co = d.access(c.user, lines[0].s("initialId")) ?: return sr(true, "Company ${lines[0].s("initialId")} not available")
    val gl = lines[0].s("glCode")
    val party = (if (gl.isNotBlank()) customerNamed(d, c.user, gl, co.code) else d.ownParty(c.user, co.code))
        ?: return sr(true, "Customer not found in ${co.name}")
    val order = Order(d.nextNo("ORD-", d.orders.map { it.no }), co.code, today(), party.code, c.user.username, "Pending", lines[0].s("remarks"))
    for (l in lines) {
        val p = d.products.find { it.code == l.s("itemCode") && it.company == co.code } ?: return sr(true, "Item ${l.s("itemCode")} not found")
        val q = l.n("qty")
        if (q <= 0) return sr(true, "Quantity of ${p.name} must be greater than zero")
        if (!p.allowNegative && !co.allowNegativeStock && q > d.stock(p)) return sr(true, "No stock available for ${p.name}")
        order.lines.add(Line(p.code, q, if (p.rateControl == "ED" && l.n("rate") > 0) l.n("rate") else p.salesRate, l.n("discount")))
    }
    d.orders.add(order)
    return sr(false, "Order ${order.no} placed successfully")
}
