/*
 * Builds and holds the filter options of one report. The add and getList methods create options,
 * register each one in allData in call order and give it a pdfName, and keep date and title
 * options in their own slots as well. toJson serialises every option's value as flat JSON keyed by
 * id, and toPdfJson as a query string keyed by pdfName. load hands a named view to the first
 * option that claims it, with end as the fallback. getClone rebuilds the option list and the links
 * between options on a new instance.
 */
package com.calvanor.finpro.models

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

public class ReportSetting{
    /**
     * These slots point at particular options; loadTitle and loadDate read their displayValue, and
     * getClone maps them onto the cloned options by layoutId.
     */
    private var title: IRptOption?=null
    private var asOn : IRptOption?=null
    private var from : IRptOption?=null
    private var to : IRptOption?=null
    var syncInfo:SyncInfo ?= null
    var reportUrl: String=""

    /**
     * Both passes rely on rpt.allData having the same order and indices as allData, because the
     * first pass appends clones in the original order.
     */
    public fun getClone():ReportSetting{
        val rpt = ReportSetting()

        allData.forEachIndexed() {index,item->
            val citem = item.clone;
            // Copied explicitly, so the clone carries the same pdfName whatever the clone property
            // itself sets.
            citem.pdfName = item.pdfName;
            rpt.allData.add(citem);
            // The else-if chain lets one cloned option fill at most one slot, and the null check
            // lets each slot take only the first option whose layoutId matches. A title whose
            // layoutId matches no option in allData stays null in the clone.
            if (this.asOn != null && rpt.asOn == null && citem.layoutId == this.asOn?.layoutId) {
                rpt.asOn = citem;
            } else if (this.from != null && rpt.from == null && citem.layoutId == this.from?.layoutId) {
                rpt.from = citem;
            } else if (this.to != null && rpt.to == null && citem.layoutId == this.to?.layoutId) {
                rpt.to = citem;
            } else if (this.title != null && rpt.title == null && citem.layoutId == this.title?.layoutId) {
                rpt.title = citem;
            }
        }

        // Re-link each cloned option to the cloned counterparts of its child spinners
        allData.forEachIndexed {index,citem->
            val item = rpt.allData[index];
            // For each child of an original option, the first clone with the same layoutId is
            // linked to the clone at the same index. Children with no match are skipped.
            citem.childSpinner.forEach{ child->
                for (a in rpt.allData) {
                    if(a.layoutId == child.layoutId){
                        item.loadChild(a);
                        break;
                    }
                }
            }
        };

        return rpt;
    }
    /**
     * The order of add calls sets the field order in toJson, the parameter order in toPdfJson and
     * which option wins in load.
     */
    internal var allData: MutableList<IRptOption> = mutableListOf();
    /**
     * Used by load when no option in allData claims the view.
     */
    private var end: IRptOption? = NoMatch()

    private fun addItem(option: IRptOption):IRptOption{
        allData.add(option);
        return option;
    }

    /**
     * The ist flag puts a comma before every entry except the first. For ids from and to with
     * values a"b and c, the result is {"from":"a\"b","to":"c"}; an empty allData gives {}. Only
     * values are escaped, ids are not.
     */
    public fun toJson():String{
        var json = "{";
        var ist = true;
        allData.forEach {data->
            if(ist){
                ist = false;
            }
            else{
                json += ",";
            }

                json += "\"" + data.id + "\":\"" + processJSON(data.value) + "\"";


        }
        json = "$json}"
        return json;
    }

    /**
     * Always starts with ?downloadPdf=1, then adds &pdfName=value for each option. For a from date
     * with value x the result is ?downloadPdf=1&txtFromDate=x.
     */
    public fun toPdfJson():String{
        var json = "?downloadPdf=1";
        allData.forEach {data->
            json += "&" + data.pdfName + "=" + processJSON(data.value);
        }
        return json;
    }

    /**
     * Backslashes are doubled first so the ones added in front of quotes are not doubled again:
     * a\b becomes a\\b and a"b becomes a\"b.
     */
    private fun processJSON(value: String):String{
        return value.replace("\\","\\\\").replace(
            "\"",
            "\\\""
        );
    }

    /**
     * True only while initiate runs its loop over the options.
     */
    internal var initiating:Boolean = false
    internal var dateGetter: Date ? = null
    public fun setTitle(title: IRptOption){
        this.title = title
    }
    /**
     * addItem returns the option it registers, so loadConnection runs on it after it is in
     * allData. This is the only date helper that sets setting directly.
     */
    public fun addAsOnDate(parent: IRptOption,url:String){
        this.asOn = this.addItem(Date("ason")).loadConnection(url);
        this.asOn!!.pdfName = "txtAsOnDate";
        this.asOn!!.setting = this;
        parent.loadChild(this.asOn!!);
    }
    /**
     * Registers from and then to, both as children of parent and both connected to the same url.
     */
    public fun addDateRange(parent: IRptOption,url:String){
        this.from = this.addItem(Date("from")).loadConnection(url);
        this.from!!.pdfName = "txtFromDate";
        parent.loadChild(this.from!!);
        this.to = this.addItem(Date("to")).loadConnection(url);
        this.to!!.pdfName = "txtToDate";
        parent.loadChild(this.to!!);
    }
    /**
     * The id is passed as all three constructor arguments.
     */
    public fun getList(id: String,url:String) : IRptOption{
        return this.addItem(List(id, id, id).loadConnection(url));
    }
    /**
     * Adds from and to without a connection or a parent link.
     */
    public fun addDateRange(){
        var item = Date("from");
        item.pdfName = "txtFromDate";
        this.from = this.addItem(item);
        item = Date("to");
        item.pdfName = "txtToDate";
        this.to = this.addItem(item);
    }

    public fun loadTitle(text: TextView ){
        if(this.title == null) {
            text.visibility = View.GONE;
        }
        else{
            text.visibility = View.VISIBLE;
            text.text=title!!.displayValue
        }
    }
    /**
     * An as-on date takes priority over a range, giving "(as on X)" or "(for A - B)". It assumes
     * to is set whenever from is, as both addDateRange variants ensure.
     */
    public fun loadDate(text: TextView ){
        if(this.asOn == null && this.from == null) {
            text.visibility = View.GONE;
        }
        else{
            text.visibility = View.VISIBLE;
            if(this.asOn != null){
                text.text="(as on ${asOn!!.displayValue})"
            }
            else {
                text.text =
                    "(for ${from!!.displayValue} - ${to!!.displayValue})"
            }
        }
    }
    /**
     * Like the add helpers below, this creates a List with a fixed id and label, sets the pdfName
     * used as the query key in toPdfJson, and registers it.
     */
    public fun addInitial(label: String) : IRptOption{
        var lst = List("initial", label, "initial");
        lst.pdfName = "cmbInitial";
        return this.addItem(lst);
    }
    public fun addParty(label: String,id:String) : IRptOption{
        var lst = List("party", label, id);
        lst.pdfName = "cmbParty";
        return this.addItem(lst);
    }
    public fun addProduct(label: String,id:String): IRptOption{
        var lst =  List("product", label, id);
        lst.pdfName = "cmbProduct";
        return this.addItem(lst);
    }
    public fun addBranch(): IRptOption{
        var lst =  List("branch", "Branch", "branch");
        lst.pdfName = "cmbBranch";
        return this.addItem(lst);
    }
    public fun addStatus(id:String): IRptOption{
        var lst =  List("status", "Status", id);
        lst.pdfName = "cmbStatus";
        return this.addItem(lst);
    }
    public fun addUserlist(id:String): IRptOption{
        var lst =  List("user", "User", id);
        lst.pdfName = "User";
        return this.addItem(lst);
    }
    public fun addProductCompany(id:String): IRptOption{
        var lst =  List("productcompany", "Product Company", id);
        lst.pdfName = "cmbProductCompany";
        return this.addItem(lst);
    }
    public fun addStockValueIn(id:String): IRptOption{
        var lst =  List("stockvalue", "Stock Value In", id);
        lst.pdfName = "cmbStockValue";
        return this.addItem(lst);
    }
    public fun addSalesValueIn(id:String): IRptOption{
        var lst =  List("salesvalue", "Sales Value In", id);
        lst.pdfName = "cmbSalesValue";
        return this.addItem(lst);
    }
    public fun addCurrency(id:String): IRptOption{
        var lst =  List("currency", "Currency", id);
        lst.pdfName = "cmbCurrency";
        return this.addItem(lst);
    }
    public fun addAgent(id:String): IRptOption{
        var lst =  List("agent", "Agent", id);
        lst.pdfName = "cmbAgent";
        return this.addItem(lst);
    }
    public fun addUnAdjustedCredit(id:String): IRptOption{
        var lst =  List("unadjustedcredit", "Show Unadjusted Credit", id);
        lst.pdfName = "cmbUnAdjustedCredit";
        return this.addItem(lst);
    }
    public fun addDateSelection(id:String): IRptOption{
        var lst =  List("miti", "Show Date In", id);
        lst.pdfName = "cmbMiti";
        // The option comes pre-filled with two entries keyed "0" and "1".
        return this.addItem(lst).addListItem("0","English").addListItem("1","Miti");
    }
    public fun addShowzeroBalance(id:String): IRptOption{
        var lst =  List("showZeroBalance", "Show Zero Balance", id);
        lst.pdfName = "cmbShowZeroBalance";
        return this.addItem(lst);
    }
    public fun addShowPDC(id:String): IRptOption{
        var lst =  List("includePDC", "Include PDC", id);
        lst.pdfName = "cmbIncludePDC";
        return this.addItem(lst);
    }
    public fun addShowItem(id:String): IRptOption{
        var lst =  List("includeItemDetails", "Include Item Details", id);
        lst.pdfName = "cmbIncludeItemDetails";
        return this.addItem(lst);
    }
    public fun addShowRemarks(id:String): IRptOption{
        var lst =  List("showRemarks", "Show Remarks", id);
        lst.pdfName = "cmbShowRemarks";
        return this.addItem(lst);
    }
    public fun addReportOn(id:String): IRptOption{
        var lst =  List("reporton", "Report On", id);
        lst.pdfName = "cmbReportOn";
        return this.addItem(lst);
    }

    public fun initiate(){
        this.initiating = true;
        allData.forEach {
            it.initiate();
        }
        this.initiating = false;
    }

    /**
     * The name is trimmed and lowercased with the default locale before matching. The first option
     * whose load returns true gets this setting and ends the search. If none claims the view, end
     * handles it, and end starts as NoMatch.
     */
    public fun load(context: AppCompatActivity,container: LinearLayout, name: String, view: Any, label: TextView?){
        val pname = name.trim().lowercase(Locale.getDefault());
        for(i in allData){
            if(i.load(context,container,pname,view,label)){
                i.setting = this;
                return;
            }
        }
        if(end!=null) {
            end!!.load(context, container, pname, view, label)
        }
    }

}
