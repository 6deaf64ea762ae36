/*
 * Holds, for each of nine reports, an enabled flag, a text value and a download URL string, plus a
 * token-expired flag. Every field is public and mutable and starts as false or an empty string, so
 * a fresh instance shows every report as disabled until its fields are set.
 */
package com.calvanor.finpro.models

/**
 * Each report uses three fields that share a prefix: the bare name, the name with _Enabled, and
 * the name with _DownloadURL.
 */
public class ReportPolicy {
    public var tokenExpired:Boolean = false
    public var outStanding_Enabled:Boolean = false
    public var outStanding: String = ""
    public var outStanding_DownloadURL: String = ""
    public var customerSummary_Enabled:Boolean = false
    public var customerSummary: String = ""
    public var customerSummary_DownloadURL: String = ""
    public var customerLedger_Enabled:Boolean = false
    public var customerLedger: String = ""
    public var customerLedger_DownloadURL: String = ""
    public var supplierLedger_Enabled:Boolean = false
    public var supplierLedger: String = ""
    public var supplierLedger_DownloadURL: String = ""
    public var outStandingSuppier_Enabled:Boolean = false
    public var outStandingSuppier: String = ""
    public var outStandingSuppier_DownloadURL: String = ""
    public var netpostionofFund_Enabled:Boolean = false
    public var netpostionofFund: String = ""
    public var netpostionofFund_DownloadURL: String = ""
    public var productInOut_Enabled:Boolean = false
    public var productInOut: String = ""
    public var productInOut_DownloadURL: String = ""
    public var salesAndStockStatement_Enabled:Boolean = false
    public var salesAndStockStatement: String = ""
    public var salesAndStockStatement_DownloadURL: String = ""
    public var salesAndCollectionSummary_Enabled:Boolean = false
    public var salesAndCollectionSummary: String = ""
    public var salesAndCollectionSummary_DownloadURL: String = ""
}
