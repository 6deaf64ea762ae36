// Stand-in of the back-office API for running and testing the app: the seed data model and the plain computations over it.
package com.calvanor.finpro.stub

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale

class Named(var id: String = "", var name: String = "")

class Company(
    var code: String = "", var name: String = "", var category: String = "", var email: String = "",
    var contactPerson: String = "", var phoneNo: String = "", var contactPerson2: String = "", var phoneNo2: String = "",
    var allowNegativeStock: Boolean = false, var logo: String = "", var fiscalStart: String = "", var lastSync: String = "",
    var branches: MutableList<Named> = mutableListOf()
)

/** category: CU company user (type Admin, or an agent with task B/O/P), AU administrator, anything else end user. */
class User(
    var username: String = "", var password: String = "", var fullName: String = "", var email: String = "",
    var phoneNo: String = "", var address: String = "", var category: String = "EU", var type: String = "",
    var task: String = "", var company: String = "", var reports: MutableList<String> = mutableListOf()
)

class Route(var id: String = "", var name: String = "", var company: String = "", var agents: MutableList<String> = mutableListOf())

/** A customer or a supplier of one company; user links a customer to the end user who buys as it. */
class Party(
    var code: String = "", var name: String = "", var company: String = "", var route: String = "", var branch: String = "",
    var agent: String = "", var email: String = "", var phoneNo: String = "", var address: String = "",
    var creditDays: Int = 30, var user: String = ""
)

class Product(
    var code: String = "", var name: String = "", var company: String = "", var manufacturer: String = "",
    var manufacturerName: String = "", var unit: String = "", var openingStock: Double = 0.0, var salesRate: Double = 0.0,
    var purchaseRate: Double = 0.0, var rateControl: String = "ED", var showStock: String = "1", var stockColor: String = "2",
    var allowNegative: Boolean = false, var pack: String = "", var packageDetails: String = "", var scheme: String = ""
)

class Line(var item: String = "", var qty: Double = 0.0, var rate: Double = 0.0, var discount: Double = 0.0, var status: String = "") {
    fun amount() = qty * rate * (1 - discount / 100)
}

/** type S: sale to a customer, P: purchase from a supplier. */
class Invoice(
    var no: String = "", var company: String = "", var date: String = "", var party: String = "", var type: String = "S",
    var remarks: String = "", var lines: MutableList<Line> = mutableListOf()
) {
    fun amount() = lines.sumOf { it.amount() }
}

class Order(
    var no: String = "", var company: String = "", var date: String = "", var party: String = "", var user: String = "",
    var status: String = "Pending", var remarks: String = "", var lines: MutableList<Line> = mutableListOf()
)

/** type R: received from a customer, P: paid to a supplier. */
class Payment(
    var no: String = "", var company: String = "", var date: String = "", var party: String = "", var type: String = "R",
    var amount: Double = 0.0, var pdc: Boolean = false, var chequeNo: String = "", var chequeDate: String = "",
    var bank: String = "", var receiptNo: String = "", var remarks: String = "", var user: String = "",
    var status: String = "Approved", var miti: String = "0"
)

/** An end user's registration request to a company: P pending, A accepted, R rejected. */
class Request(var user: String = "", var company: String = "", var status: String = "")

class Notification(var user: String = "", var code: String = "", var message: String = "")

class Data(
    var categories: MutableList<Named> = mutableListOf(), var companies: MutableList<Company> = mutableListOf(),
    var users: MutableList<User> = mutableListOf(), var routes: MutableList<Route> = mutableListOf(),
    var customers: MutableList<Party> = mutableListOf(), var suppliers: MutableList<Party> = mutableListOf(),
    var products: MutableList<Product> = mutableListOf(), var invoices: MutableList<Invoice> = mutableListOf(),
    var orders: MutableList<Order> = mutableListOf(), var payments: MutableList<Payment> = mutableListOf(),
    var requests: MutableList<Request> = mutableListOf(), var notifications: MutableList<Notification> = mutableListOf()
) {
    fun company(code: String) = companies.find { it.code == code }
    fun product(code: String) = products.find { it.code == code }
    fun party(code: String) = customers.find { it.code == code } ?: suppliers.find { it.code == code }
    fun isEU(u: User) = u.category.trim().uppercase() != "CU" && u.category.trim().uppercase() != "AU"
    fun isAgent(u: User) = u.category == "CU" && !u.type.equals("Admin", true)

    /** "1" when a customer of the company is linked to the end user, else the request's status or "". */
    fun regStatus(u: User, company: String): String =
        if (ownParty(u, company) != null) "1" else requests.find { it.user == u.username && it.company == company }?.status ?: ""

    fun ownParty(u: User, company: String) = customers.find { it.company == company && it.user == u.username }

    /** Companies whose data the user may see: a company user's own, an administrator's all, an end user's registered ones. */
    fun companiesOf(u: User): List<Company> = when (u.category.trim().uppercase()) {
        "CU" -> companies.filter { it.code == u.company }
        "AU" -> companies
        else -> companies.filter { regStatus(u, it.code) == "1" }
    }

    fun access(u: User, code: String) = companiesOf(u).find { it.code == code }

    fun isSupplier(p: Party) = suppliers.contains(p)
    fun billsOf(p: Party, to: String = "9999") =
        invoices.filter { it.company == p.company && it.party == p.code && it.date <= to }.sortedBy { it.date }
    fun paysOf(p: Party, to: String = "9999", pdc: Boolean = true) = payments.filter {
        it.company == p.company && it.party == p.code && it.status != "Rejected" && (pdc || !it.pdc) && it.date <= to
    }.sortedBy { it.date }
    fun balance(p: Party, to: String = "9999", pdc: Boolean = true) =
        billsOf(p, to).sumOf { it.amount() } - paysOf(p, to, pdc).sumOf { it.amount }

    /** Bills still unpaid on asOn, payments settling the oldest bills first. */
    fun openBills(p: Party, asOn: String): List<Pair<Invoice, Double>> {
        var paid = paysOf(p, asOn).sumOf { it.amount }
        return billsOf(p, asOn).mapNotNull {
            val used = minOf(it.amount(), paid); paid -= used
            if (it.amount() - used > 0.005) it to it.amount() - used else null
        }
    }

    /** Stock of a product after the opening stock, purchases and sales dated up to `to`. */
    fun stock(p: Product, to: String = "9999"): Double = p.openingStock + invoices.filter { it.company == p.company && it.date <= to }
        .sumOf { inv -> inv.lines.filter { it.item == p.code }.sumOf { if (inv.type == "P") it.qty else -it.qty } }

    fun nextNo(prefix: String, used: List<String>) =
        prefix + ((used.filter { it.startsWith(prefix) }.mapNotNull { it.removePrefix(prefix).toIntOrNull() }.maxOrNull() ?: 0) + 1)
}

fun today(): String = LocalDate.now().toString()

/** Accepts yyyy/MM/dd, yyyy-MM-dd or dd/MM/yyyy (and a trailing time) and gives yyyy-MM-dd, or null. */
fun iso(s: String): String? {
    val p = s.trim().substringBefore(' ').split('/', '-')
    if (p.size < 3) return null
    return try {
        if (p[0].length == 4) LocalDate.of(p[0].toInt(), p[1].toInt(), p[2].toInt()).toString()
        else LocalDate.of(p[2].toInt(), p[1].toInt(), p[0].toInt()).toString()
    } catch (e: Exception) { null }
}

fun days(from: String, to: String) = ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to))
fun plusDays(date: String, n: Int) = LocalDate.parse(date).plusDays(n.toLong()).toString()
fun amt(x: Double) = String.format(Locale.US, "%,.2f", x)
fun num(x: Double) = String.format(Locale.US, "%.2f", x)
fun qty(x: Double) = if (x == Math.floor(x)) String.format(Locale.US, "%.0f", x) else String.format(Locale.US, "%.2f", x)

/** One report row: up to 14 cells; the first row of a report is its header, cells prefixed L:/R: for alignment. */
class Row(vararg c: String, val total: Boolean = false) {
    val cells = Array(14) { c.getOrElse(it) { "" } }
}
