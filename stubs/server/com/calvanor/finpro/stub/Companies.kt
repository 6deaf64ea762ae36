// Stand-in of the back-office API for running and testing the app: categories, companies (suppliers) and registration requests.
package com.calvanor.finpro.stub

fun companyJson(d: Data, u: User, co: Company) = json(
    "tokenExpired" to false, "registeredCount" to d.customers.count { it.company == co.code && it.user != "" },
    "allowNegativeStock" to co.allowNegativeStock, "companyCode" to co.code, "companyName" to co.name,
    "companyEmail" to co.email, "contactPerson" to co.contactPerson, "contactPerson2" to co.contactPerson2,
    "phoneNo" to co.phoneNo, "phoneNo2" to co.phoneNo2, "requestStatus" to (if (d.isEU(u)) d.regStatus(u, co.code) else "")
)

fun companyActions(): Map<String, Action> = mapOf(
    "GetAllCategories" to list(LISTITEM) { c -> listOf(li("", "All Categories")) + c.data.categories.map { li(it.id, it.name) } },
    "GetCategoriesForOrder" to list(LISTITEM) { c ->
        val cats = c.data.companiesOf(c.user).map { it.category }
        c.data.categories.filter { it.id in cats }.map { li(it.id, it.name) }
    },
    // requestId: a category id, empty for all.
    "GetCompanyList" to list(COMPANY) { c ->
        c.data.companies.filter { c.s("requestId") == "" || it.category == c.s("requestId") }.map { companyJson(c.data, c.user, it) }
    },
    "GetCompanyListForOrder" to list(COMPANY) { c ->
        (if (c.data.isEU(c.user)) c.data.companiesOf(c.user) else emptyList()).map { companyJson(c.data, c.user, it) }
    },
    // Body: the ItemCompany the end user tapped.
    "CompanySendRequest" to resp { c ->
        val d = c.data
        val co = d.company(c.s("companyCode"))
        val status = co?.let { d.regStatus(c.user, it.code) } ?: ""
        when {
            co == null -> sr(true, "Company ${c.s("companyCode")} not found")
            !d.isEU(c.user) -> sr(true, "Only end users can send registration requests")
            status == "1" -> sr(true, "You are already registered with ${co.name}")
            status == "P" -> sr(true, "Request already sent to ${co.name}")
            status == "A" -> sr(true, "${co.name} has already accepted your request")
            else -> {
                d.requests.removeIf { it.user == c.user.username && it.company == co.code }
                d.requests.add(Request(c.user.username, co.code, "P"))
                sr(false, "Request sent to ${co.name}")
            }
        }
    }
)
