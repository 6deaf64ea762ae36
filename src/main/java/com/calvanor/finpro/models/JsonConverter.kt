/*
 * Converts between the app's model objects and JSON text. Outgoing DTOs and ordered-item lists are
 * serialized with Gson, while server replies are parsed by hand with org.json into single models
 * or lists of models. Single-object parsers return null for an empty string and otherwise read
 * every field with strict getters, so a missing key makes a JSONException reach the caller. List
 * parsers first go through toJsonArray, which turns null, empty, "[]" or unparseable text into an
 * empty list. Most parsers also write the shared TOKEN_EXPIRED value: single-object parsers
 * overwrite it, and list parsers only ever raise it to true.
 */
package com.calvanor.finpro.models

import kotlin.collections.List
import com.google.gson.Gson
import com.calvanor.finpro.TOKEN_EXPIRED
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no fields; each call builds its own Gson or JSONObject, so results never depend on earlier
 * calls except through the shared TOKEN_EXPIRED value.
 */
class JsonConverter {
    /**
     * Gson serializes the DTO's fields by reflection into one JSON object string, building a fresh
     * Gson for each call.
     */
    fun toJson(item: SendDTO): String {
        val gson = Gson()

        return gson.toJson(item)
    }

    /**
     * The list is serialized as a JSON array, one object per ItemOrdered, so an empty list becomes
     * "[]".
     */
    fun toJson(items: List<ItemOrdered>): String {
        val gson = Gson()

        return gson.toJson(items)
    }

    /**
     * Unlike the parsers below, there is no empty-string check here, so "" or any text that is not
     * a JSON object throws JSONException to the caller.
     */
    fun toJsonObj(jsonStr: String):JSONObject{
        return JSONObject(jsonStr)
    }

    /**
     * Returns null only for exactly "", and does not touch TOKEN_EXPIRED. Any other text must be a
     * JSON object carrying all five keys, or a JSONException is thrown.
     */
    fun toServerResponse(jsonStr: String): ServerResponse? {
        if(jsonStr == "")
            return null
        val json_object = JSONObject(jsonStr)

        val model = ServerResponse()

        model.error = json_object.getBoolean("error")
        model.category = json_object.getString("category")
        model.response = json_object.getString("response")
        model.userType = json_object.getString("userType")
        model.userTask = json_object.getString("userTask")

        return model
    }

    /**
     * Returns null for "". Otherwise all five keys are required, and tokenExpired must hold a
     * boolean value.
     */
    fun toProfile(jsonStr: String): ItemProfile? {
        if(jsonStr == "")
            return null
        val json_object = JSONObject(jsonStr)

        val profile = ItemProfile()
        profile.tokenExpired = json_object.getBoolean("tokenExpired")
        profile.userName = json_object.getString("userName")
        profile.address = json_object.getString("address")
        profile.email = json_object.getString("email")
        profile.phoneNo = json_object.getString("phoneNo")

        // This is a plain assignment, so a profile that reports false clears an expiry that an
        // earlier list parse set to true.
        TOKEN_EXPIRED = profile.tokenExpired
        return profile
    }

    /**
     * Returns null for null, "" or "[]", and every public list parser turns that null into an
     * empty list. So an empty server reply and an empty array both look the same to callers.
     */
    private fun toJsonArray(jsonStr: String?): JSONArray? {
        if(jsonStr == null) return null
        if(jsonStr == "") return null
        if(jsonStr == "[]") return null

        // Wrap the raw array in an object so it can be parsed and read back as "data"
        return try {
            // For example, "[{...}]" becomes {"data":[{...}]}. If the text is a JSON object rather
            // than an array, it still parses, but optJSONArray returns null because "data" is not
            // an array. Text that cannot be parsed throws, and the catch maps that to null as
            // well.
            val obj = JSONObject("{\"data\":" + jsonStr + "}")
            obj.optJSONArray("data")
        } catch (e: Exception){
            null
        }
    }

    fun toReportPolicy(jsonStr: String): ReportPolicy? {
        if(jsonStr == "")
            return null
        val json_object = JSONObject(jsonStr)

        // Reads nine reports, each as a caption string, an _Enabled flag and a _DownloadURL
        // string, for 27 fields plus tokenExpired. Every key must match the server's spelling
        // exactly, or getString or getBoolean throws.
        val policy = ReportPolicy()
        policy.tokenExpired = json_object.getBoolean("tokenExpired")
        policy.outStanding = json_object.getString("outStanding")
        policy.outStanding_Enabled = json_object.getBoolean("outStanding_Enabled")
        policy.outStanding_DownloadURL = json_object.getString("outStanding_DownloadURL")
        policy.supplierLedger = json_object.getString("supplierLedger")
        policy.supplierLedger_Enabled = json_object.getBoolean("supplierLedger_Enabled")
        policy.supplierLedger_DownloadURL = json_object.getString("supplierLedger_DownloadURL")
        policy.outStandingSuppier = json_object.getString("outStandingSuppier")
        policy.outStandingSuppier_Enabled = json_object.getBoolean("outStandingSuppier_Enabled")
        policy.outStandingSuppier_DownloadURL = json_object.getString("outStandingSuppier_DownloadURL")
        policy.netpostionofFund = json_object.getString("netpostionofFund")
        policy.netpostionofFund_Enabled = json_object.getBoolean("netpostionofFund_Enabled")
        policy.netpostionofFund_DownloadURL = json_object.getString("netpostionofFund_DownloadURL")
        policy.customerSummary = json_object.getString("customerSummary")
        policy.customerSummary_Enabled = json_object.getBoolean("customerSummary_Enabled")
        policy.customerSummary_DownloadURL = json_object.getString("customerSummary_DownloadURL")
        policy.customerLedger = json_object.getString("customerLedger")
        policy.customerLedger_Enabled = json_object.getBoolean("customerLedger_Enabled")
        policy.customerLedger_DownloadURL =json_object.getString("customerLedger_DownloadURL")
        policy.productInOut = json_object.getString("productInOut")
        policy.productInOut_Enabled = json_object.getBoolean("productInOut_Enabled")
        policy.productInOut_DownloadURL = json_object.getString("productInOut_DownloadURL")
        policy.salesAndStockStatement = json_object.getString("salesAndStockStatement")
        policy.salesAndStockStatement_Enabled = json_object.getBoolean("salesAndStockStatement_Enabled")
        policy.salesAndStockStatement_DownloadURL = json_object.getString("salesAndStockStatement_DownloadURL")
        policy.salesAndCollectionSummary = json_object.getString("salesAndCollectionSummary")
        policy.salesAndCollectionSummary_Enabled = json_object.getBoolean("salesAndCollectionSummary_Enabled")
        policy.salesAndCollectionSummary_DownloadURL = json_object.getString("salesAndCollectionSummary_DownloadURL")

        // The flag is overwritten here, not only raised, just as in toProfile.
        TOKEN_EXPIRED = policy.tokenExpired
        return policy
    }

    /**
     * Each array element must be a JSON object with all three keys. An element that is not an
     * object, or that lacks a key, throws out of the loop, and the partly built list is lost to
     * the caller.
     */
    fun toNotificationItem(jsonStr: String): List<ItemNotification> {
        val items = mutableListOf<ItemNotification>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)
            val model = ItemNotification()

            model.tokenExpired = json_objectdetail.getBoolean("tokenExpired")
            model.message = json_objectdetail.getString("message")
            model.notificationCode = json_objectdetail.getString("notificationCode")

            // TOKEN_EXPIRED is only set to true here and never reset to false. So one expired
            // element marks the whole reply as expired, while the remaining elements are still
            // parsed and returned.
            if (model.tokenExpired) {
                TOKEN_EXPIRED = true
            }
            items.add(model)
        }
        return items
    }

    /**
     * Same flow as toNotificationItem, but reads only the tokenExpired and message keys from each
     * element.
     */
    fun toNotificationInfo(jsonStr: String): List<ItemNotificationInfo> {
        val items = mutableListOf<ItemNotificationInfo>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)
            val model = ItemNotificationInfo()

            model.tokenExpired = json_objectdetail.getBoolean("tokenExpired")
            model.message = json_objectdetail.getString("message")

            if (model.tokenExpired) {
                TOKEN_EXPIRED = true
            }
            items.add(model)
        }
        return items
    }
    fun toCustomerList(jsonStr: String): List<ItemCustomer> {
        val items = mutableListOf<ItemCustomer>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)


            // The arguments are passed by position, so their order must follow ItemCustomer's
            // constructor parameters. Swapping two getString lines would silently swap the values,
            // with no error.
            val model = ItemCustomer(
                json_objectdetail.getBoolean("tokenExpired"),
                json_objectdetail.getString("initialId"),
                json_objectdetail.getString("company"),
                json_objectdetail.getString("customerCode"),
                json_objectdetail.getString("customerName"),
                json_objectdetail.getString("email"),
                json_objectdetail.getString("phoneNo"),
                json_objectdetail.getString("address"),
                json_objectdetail.getString("amount")
            )
            if (model.tokenExpired) {
                TOKEN_EXPIRED = true
            }
            items.add(model)
        }
        return items
    }


    /**
     * Each element needs tokenExpired, routeId and routeName. An expired element is still added to
     * the list and does not stop the loop.
     */
    fun toRouteList(jsonStr: String): List<ItemRoute> {
        val items = mutableListOf<ItemRoute>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)
            val model = ItemRoute()

            model.tokenExpired = json_objectdetail.getBoolean("tokenExpired")
            model.routeId = json_objectdetail.getString("routeId")
            model.routeName = json_objectdetail.getString("routeName")

            if (model.tokenExpired) {
                TOKEN_EXPIRED = true
            }
            items.add(model)
        }
        return items
    }
    /**
     * Unlike the other list parsers, this one stops at the first element whose tokenExpired is
     * true.
     */
    fun toOrderList(jsonStr: String): List<ItemOrder> {
        val items = mutableListOf<ItemOrder>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)
            val dto = ItemOrder()
            // The order is added before its fields are read. So when the expiry check breaks out
            // of the loop, the list ends with an ItemOrder whose only set field is tokenExpired.
            // For example, with three orders where the second is expired, the result has two
            // entries, and the second one is nearly empty.
            items.add(dto)

            dto.tokenExpired = json_objectdetail.getBoolean("tokenExpired")
            if(dto.tokenExpired) {
                TOKEN_EXPIRED = true
                // Later elements are skipped entirely, so callers cannot rely on the list length
                // matching the server array once the flag is set.
                break
            }

            // Starts each order with a fresh, empty mutable list, which keeps the non-null
            // assertion on details below from failing.
            dto.details = mutableListOf()
            dto.amount = json_objectdetail.getString("amount")
            dto.itemCount = json_objectdetail.getString("itemCount")
            dto.orderDate = json_objectdetail.getString("orderDate")
            dto.orderNo = json_objectdetail.getString("orderNo")
            dto.partyName = json_objectdetail.getString("partyName")
            dto.status = json_objectdetail.getString("status")
            dto.user = json_objectdetail.getString("user")
            dto.remarks = json_objectdetail.getString("remarks")

            // getJSONArray requires the "details" key to hold an array, so an order that lacks it
            // throws, even when the order has no lines.
            val details = json_objectdetail.getJSONArray("details")

            for (j in 0 until details.length()) {
                val detObj = details.getJSONObject(j)
                val det = ItemOrderDetails()
                // Each line is attached to the order before its fields are filled in. A missing
                // key in any line throws out of the method, not just out of this order.
                dto.details!!.add(det)

                det.amount = detObj.getString("amount")
                det.item = detObj.getString("item")
                det.qty = detObj.getString("qty")
                det.rate = detObj.getString("rate")
                det.status = detObj.getString("status")
                det.unit = detObj.getString("unit")
            }
        }
        return items
    }

    /**
     * Sixteen positional arguments. The order must follow ItemInventory's constructor, where
     * tokenExpired and allowNegative are booleans and every other value is read as a string.
     */
    fun toItemList(jsonStr: String): List<ItemInventory> {
        val items = mutableListOf<ItemInventory>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)

            val model = ItemInventory(
                json_objectdetail.getBoolean("tokenExpired"),
                json_objectdetail.getString("initialId"),
                json_objectdetail.getString("itemCode"),
                json_objectdetail.getString("itemName"),
                json_objectdetail.getString("rateControl"),
                json_objectdetail.getString("scheme"),
                json_objectdetail.getString("manfacturer"),
                json_objectdetail.getString("manfacturerName"),
                json_objectdetail.getString("unit"),
                json_objectdetail.getString("stock"),
                json_objectdetail.getString("salesRate"),
                json_objectdetail.getString("showStock"),
                json_objectdetail.getString("stockColor"),
                json_objectdetail.getBoolean("allowNegative"),
                json_objectdetail.getString("pack"),
                json_objectdetail.getString("packageDetails")
            )
            if (model.tokenExpired) {
                TOKEN_EXPIRED = true
            }
            items.add(model)
        }
        return items
    }

    fun toCompanyList(jsonStr: String): List<ItemCompany> {
        val items = mutableListOf<ItemCompany>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)
            val model = ItemCompany()

            model.tokenExpired = json_objectdetail.getBoolean("tokenExpired")
            // registeredCount is read with getInt, so a value that cannot be converted to an int
            // throws, unlike the string fields around it.
            model.registeredCount = json_objectdetail.getInt("registeredCount")
            model.allowNegativeStock = json_objectdetail.getBoolean("allowNegativeStock")
            model.companyCode = json_objectdetail.getString("companyCode")
            model.companyName = json_objectdetail.getString("companyName")
            model.companyEmail = json_objectdetail.getString("companyEmail")
            model.contactPerson = json_objectdetail.getString("contactPerson")
            model.contactPerson2 = json_objectdetail.getString("contactPerson2")
            model.phoneNo = json_objectdetail.getString("phoneNo")
            model.phoneNo2 = json_objectdetail.getString("phoneNo2")
            model.requestStatus = json_objectdetail.getString("requestStatus")

            if (model.tokenExpired) {
                TOKEN_EXPIRED = true
            }

            items.add(model)
        }
        return items
    }

    /**
     * Each element needs tokenExpired, id, id2 and caption. An expired element still stays in the
     * result.
     */
    fun toReportItemList(jsonStr: String): List<ReportListItem> {
        val items = mutableListOf<ReportListItem>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)
            val model = ReportListItem()

            model.tokenExpired = json_objectdetail.getBoolean("tokenExpired")
            model.id = json_objectdetail.getString("id")
            model.id2 = json_objectdetail.getString("id2")
            model.caption = json_objectdetail.getString("caption")

            if (model.tokenExpired) {
                TOKEN_EXPIRED = true
            }

            items.add(model)
        }
        return items
    }

    /**
     * Every row must carry all fourteen data keys and the total flag, even when a report uses
     * fewer columns. A row missing any one of them throws and loses the whole list.
     */
    fun toReportViewItemList(jsonStr: String): List<ReportItem> {
        val items = mutableListOf<ReportItem>()
        val json_array = this.toJsonArray(jsonStr) ?: return items

        for (i in 0 until json_array.length()) {
            val json_objectdetail = json_array.getJSONObject(i)
            val model = ReportItem()

            model.tokenExpired = json_objectdetail.getBoolean("tokenExpired")
            model.total = json_objectdetail.getBoolean("total")
            model.data1 = json_objectdetail.getString("data1")
            model.data2 = json_objectdetail.getString("data2")
            model.data3 = json_objectdetail.getString("data3")
            model.data4 = json_objectdetail.getString("data4")
            model.data5 = json_objectdetail.getString("data5")
            model.data6 = json_objectdetail.getString("data6")
            model.data7 = json_objectdetail.getString("data7")
            model.data8 = json_objectdetail.getString("data8")
            model.data9 = json_objectdetail.getString("data9")
            model.data10 = json_objectdetail.getString("data10")
            model.data11 = json_objectdetail.getString("data11")
            model.data12 = json_objectdetail.getString("data12")
            model.data13 = json_objectdetail.getString("data13")
            model.data14 = json_objectdetail.getString("data14")

            if (model.tokenExpired) {
                TOKEN_EXPIRED = true
            }

            items.add(model)
        }
        return items
    }

    /**
     * Returns null for "". Otherwise it needs tokenExpired, fromDate, toDate and lastSyncDate, and
     * it overwrites TOKEN_EXPIRED with the parsed flag, the same way toProfile and toReportPolicy
     * do.
     */
    fun toSyncInfo(jsonStr: String): SyncInfo? {
        if(jsonStr == "")
            return null
        val json_object = JSONObject(jsonStr)

        val syncInfo = SyncInfo()
        syncInfo.tokenExpired = json_object.getBoolean("tokenExpired")
        syncInfo.fromDate = json_object.getString("fromDate")
        syncInfo.toDate = json_object.getString("toDate")
        syncInfo.lastSyncDate = json_object.getString("lastSyncDate")

        TOKEN_EXPIRED = syncInfo.tokenExpired
        return syncInfo
    }
}
