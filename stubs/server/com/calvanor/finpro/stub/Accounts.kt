// Stand-in of the back-office API for running and testing the app: log in, sign up, password, profile, dashboard and notifications.
package com.calvanor.finpro.stub

/** ReportPolicy keys → the Build action of their PDF. */
val REPORTS = linkedMapOf(
    "outStanding" to "BuildOutstanding", "outStandingSuppier" to "BuildOutstandingSupplier",
    "customerSummary" to "BuildCustomerSummary", "customerLedger" to "BuildCustomerLedger",
    "supplierLedger" to "BuildSupplierLedger", "productInOut" to "BuildProductInOut",
    "salesAndStockStatement" to "BuildStockAdjustment", "netpostionofFund" to "BuildNetPositionOfFund",
    "salesAndCollectionSummary" to "BuildSalesAndCollectionSummary"
)
const val REPORTING_ONLY = "Agent (Reporting Only)"

fun policy(u: User?) = json("tokenExpired" to (u == null)).apply {
    REPORTS.forEach { (k, build) ->
        put(k, k); put(k + "_Enabled", u != null && k in u.reports); put(k + "_DownloadURL", build)
    }
}

fun accountActions(): Map<String, Action> = mapOf(
    "LogIn" to Action(SR_EXPIRED, open = true) { c ->
        val u = c.data.users.find { it.username.equals(c.s("username").trim(), true) }
        if (u == null || u.password != c.s("password")) sr(true, "Invalid username or password")
        else sr(false, c.api.issueToken(u), u)
    },
    "RegisterEndUser" to Action(SR_EXPIRED, open = true) { c ->
        val name = c.s("userName").trim()
        when {
            c.s("fullName").isBlank() || name == "" || c.s("email").isBlank() || c.s("password").isBlank() ->
                sr(true, "Full name, username, email and password are mandatory")
            c.s("password") != c.s("confirmPassword") -> sr(true, "Password mismatched")
            c.data.users.any { it.username.equals(name, true) } -> sr(true, "Username $name is already taken")
            else -> {
                // SignUp sends 4 - position in its user_type list: 4 Retailer, 3 Wholesaler, 2 reporting only
                val type = when (c.s("userType")) { "2" -> REPORTING_ONLY; "3" -> "Wholesaler"; else -> "Retailer" }
                c.data.users.add(User(name, c.s("password"), c.s("fullName").trim(), c.s("email").trim(), c.s("phoneNo"),
                    c.s("address"), "EU", type, reports = mutableListOf("outStanding", "customerLedger", "salesAndCollectionSummary")))
                sr(false, "Registration successful, you can log in as $name")
            }
        }
    },
    // The app sends the e-mail address in the password field.
    "ForgetPassword" to Action(SR_EXPIRED, open = true) { c ->
        val u = c.data.users.find { it.username.equals(c.s("username").trim(), true) }
        if (u == null || !u.email.equals(c.s("password").trim(), true)) sr(true, "Username and email do not match")
        else {
            c.data.notifications.add(Notification(u.username, "PWD", "A password reset was requested for your account"))
            sr(false, "Password reset instructions were sent to ${u.email}")
        }
    },
    "UpdatePassword" to resp { c ->
        val new = c.s("newPassword")
        when {
            c.s("password") != c.user.password -> sr(true, "Invalid old password")
            new.isBlank() || new.contains(" ") -> sr(true, "New password must not be empty or contain spaces")
            else -> { c.user.password = new; sr(false, "Password changed successfully") }
        }
    },
    // userName is the user's display name; the login name never changes.
    "GetUserProfile" to obj(PROFILE) { c ->
        json("tokenExpired" to false, "userName" to c.user.fullName, "address" to c.user.address, "email" to c.user.email, "phoneNo" to c.user.phoneNo)
    },
    "UpdateUserProfile" to resp { c ->
        if (c.s("email").isBlank()) sr(true, "Email is mandatory")
        else {
            c.user.apply {
                fullName = c.s("userName").ifBlank { fullName }; address = c.s("address"); email = c.s("email").trim(); phoneNo = c.s("phoneNo")
            }
            sr(false, "Profile updated successfully")
        }
    },
    "GetCompanyLogo" to resp { c -> sr(false, c.data.company(c.user.company)?.logo ?: "", c.user) },
    "GetReportPolicy" to obj(policy(null)) { c -> policy(c.user) },
    "GetTopParty" to list(ROW) { c -> top(c, true) },
    "GetTopProduct" to list(ROW) { c -> top(c, false) },
    "GetSummary" to list(ROW) { c -> summary(c.data, c.user).map(::rowJson) },
    "GetNotification" to list(NOTE) { c ->
        c.data.notifications.filter { it.user == c.user.username }
            .map { json("tokenExpired" to false, "message" to it.message, "notificationCode" to it.code) }
    },
    "ClearNotification" to list(NOTE) { c -> c.data.notifications.removeIf { it.user == c.user.username }; emptyList<Any>() }
)

/** Invoices the user's dashboard counts: a company's sales, or an end user's purchases from registered suppliers. */
private fun dashInvoices(d: Data, u: User) = if (d.isEU(u)) d.invoices.filter { i -> d.ownParty(u, i.company)?.code == i.party }
    else d.invoices.filter { i -> d.access(u, i.company) != null && i.type == "S" }

/** Top five customers (suppliers for end users) by amount, or products by quantity; no header row. */
private fun top(c: Call, parties: Boolean): List<Json> {
    val d = c.data
    val inv = dashInvoices(d, c.user)
    val rows = if (parties) inv.groupBy { if (d.isEU(c.user)) d.company(it.company)?.name ?: "" else d.party(it.party)?.name ?: it.party }
        .map { (name, l) -> name to l.sumOf { it.amount() } }.sortedByDescending { it.second }.map { Row(it.first, amt(it.second)) }
    else inv.flatMap { it.lines }.groupBy { it.item }.map { (code, l) -> (d.product(code) ?: Product(name = code)) to l.sumOf { it.qty } }
        .sortedByDescending { it.second }.map { Row(it.first.name, qty(it.second) + " " + it.first.unit) }
    return rows.take(5).map(::rowJson)
}

private fun summary(d: Data, u: User): List<Row> {
    val eu = d.isEU(u)
    val parties = if (eu) d.companiesOf(u).mapNotNull { d.ownParty(u, it.code) }
        else d.customers.filter { d.access(u, it.company) != null }
    val pays = parties.flatMap { d.paysOf(it) }
    val orders = d.orders.filter { o -> parties.any { it.code == o.party } && (!d.isAgent(u) || o.user == u.username) }
    return listOf(
        Row(if (eu) "Total Purchase" else "Total Sales", amt(parties.sumOf { p -> d.billsOf(p).sumOf { it.amount() } })),
        Row(if (eu) "Total Paid" else "Total Collection", amt(pays.sumOf { it.amount })),
        Row(if (eu) "Payable" else "Receivable", amt(parties.sumOf { d.balance(it) })),
        Row("Pending Orders", orders.count { it.status == "Pending" }.toString()),
        Row("Pending Collections", pays.count { it.status == "Pending" }.toString())
    )
}
